/*
 * Immutable holder for one zone's id, name, description and contact, set once and read through
 * getters.
 */
package com.brivimex.developer.cdacris;

public class Zone_Helper {
    private String name,contact,desc;
    private int id;

    /**
     * desc comes before contact here, and both are Strings, so swapped arguments still compile.
     */
    public Zone_Helper(int id,String name,String desc,String contact) {
        this.id=id;
        this.name = name;
        this.contact=contact;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getcontact() {
        return contact;
    }

    public String getName(){
        return name;
    }
    public String getDesc(){
        return desc;
    }

}
