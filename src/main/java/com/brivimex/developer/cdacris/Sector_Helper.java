/*
 * Immutable holder for one sector and its parent zone id, set once by the constructor and read
 * through getters.
 */
package com.brivimex.developer.cdacris;

public class Sector_Helper {
    private String name, contact, desc;
    private int id, Zone_ID;

    /**
     * desc comes before contact here, unlike the field order. Both are Strings, so swapping them
     * still compiles.
     */
    public Sector_Helper(int id, String name, String desc, String contact, int zone_id) {
        this.id = id;
        this.name = name;
        this.contact = contact;
        this.desc = desc;
        this.Zone_ID = zone_id;
    }

    public int getId() {
        return id;
    }

    public String getcontact() {
        return contact;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getZone_ID() {
        return Zone_ID;
    }
}
