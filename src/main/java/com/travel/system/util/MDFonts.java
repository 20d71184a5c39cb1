/*
 * Named single-character string constants, implicitly public static final.
 */
package com.travel.system.util;

public @interface MDFonts {
    String User="\ue76a";
    String Partner="\ue6b0";
    String Location="\ue715";
    String AddPartner="\ue865";
    String Record="\ue76c";
    String Uplaod="\ue669";
    String Return="\ue760";
    String Area="\ue76b";
}
