/*
 * Carries a mobile number and a password; it has setters and no getters.
 */
package com.travel.system.bean;

public class AccountLoginModel {
    private String Mobile;
    private String Password;

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
