/*
 * Holds one road polyline's points, title, condition and a colour parsed from a fixed hex string.
 */
package com.brivimex.developer.cdacris;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public  class RoadLines {
    ArrayList<LatLng> coordList = new ArrayList<LatLng>();
    String Title,Condition;
    int myColor= Color.parseColor("#24AB31");

}
