/*
 * Plain holder for one section's name, total length, average speed and coordinate.
 */
package com.brivimex.developer.cdacris;

import com.google.android.gms.maps.model.LatLng;

public class SectionSpeed {
    int id;
    String Name;
    int TotalLength;
    int Avg_Speed;
    LatLng Cordinate;
}
