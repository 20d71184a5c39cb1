/*
 * Exposes one Id string through a getter and has no setter.
 */
package com.travel.system.bean;

public class UserLoginInfo {
    private String Id;

    public String getId() {
        return Id;
    }
}
