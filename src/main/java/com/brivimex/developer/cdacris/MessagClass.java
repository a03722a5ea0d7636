/*
 * Holds one map message: its text, title, position, zone and sector, kilometre range, icon, line
 * coordinates and alert flags.
 */
package com.brivimex.developer.cdacris;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MessagClass {
    public String id;
    public String message,tittle;
    public double lat,lng;
    public String TimeFrom;
    public int Xind,Yind;
    public String Zone,SectorName;
    public int ZoneID,SectorID;
    public int km1,km2;
    String Color;
    public Bitmap icon;
    ArrayList<LatLng> LineCordinates = new ArrayList<>();
    public boolean AlertGenrated = false;
    public boolean Genrate_Alert = true;

    /**
     * Declared void, so this is an ordinary method rather than a constructor. It stores the passed
     * list reference itself.
     */
    public void MessagClass(String message, double lat, double lng,ArrayList<LatLng> cor){
        this.message = message;//assign text
        this.LineCordinates=cor;
        this.lat=lat;
        this.lng=lng;
    }
}
