/*
 * Id and name pair; the name has a getter, the id only a setter.
 */
package com.travel.system.response;

public class Area {
    private String Id;
    private String Name;

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
