/*
 * Holds one road section's points, id, name, speed, colour, length and direction, plus distance
 * fields the constructor leaves unset.
 */
package com.brivimex.developer.cdacris;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class SectionLines {
    public int id,Length,Speed;
    public String Name,Colour,Direction="null";
    /**
     * A boxed Double, so it stays null until assigned, and unboxing it earlier throws
     * NullPointerException.
     */
    public Double DistanceFromLocation;
    public double Diffrence,RemainingDistance=0.0;
    public ArrayList<LatLng> points;
    public SectionLines(int id, String name, int speed, String colour,ArrayList<LatLng> Points,int length,String Dir){
        this.id=id;
        this.Name=name;
        this.Speed=speed;
        this.Colour=colour;
        this.points=Points;
        this.Length=length;
        this.Direction=Dir;
    }
}
