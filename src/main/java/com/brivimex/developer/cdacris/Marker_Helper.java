/*
 * An immutable value for one map marker. DBHandler builds it from the markers table, and
 * MapsActivity reads its position, title, description and type.
 */
package com.brivimex.developer.cdacris;

public class Marker_Helper {
    private String title, description, icon_url;
    private int id, status, type;
    /**
     * These are latitude and longitude in degrees, passed directly to LatLng.
     */
    private double lat, lng;

    public Marker_Helper(int id, String title, String description, int status, int type, double lat, double lng, String icon_url) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.status = status;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        this.icon_url = icon_url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        // MapsActivity compares this type with MyApplication.MarkerType to decide which markers to
        // draw.
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
