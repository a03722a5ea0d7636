/*
 * Holds one sector's id, name, description and phone, along with a list of its messages.
 */
package com.brivimex.developer.cdacris;

import java.util.ArrayList;

public class SectorClass {

    public int Sector_ID;
    public String Sector_Name;
    public String Sector_Desc;
    public String Sector_Phone;

    ArrayList<MessagClass> messages=new ArrayList<MessagClass>();
    public void AddMessages(){
    }


}
