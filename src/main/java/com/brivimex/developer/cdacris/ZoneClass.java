/*
 * Holds one zone's id, name and contact, along with its sectors.
 */
package com.brivimex.developer.cdacris;

import java.util.ArrayList;

public class ZoneClass {

    public int Zone_ID;
    public String Zone_Name;
    public String Zone_Contact;

    ArrayList<SectorClass> Sectors=new ArrayList<SectorClass>();




}
