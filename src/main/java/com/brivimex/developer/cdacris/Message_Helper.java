/*
 * Immutable holder for one message entry, pairing its text with where it applies: a kilometre
 * range, sector and zone ids, and a map position. The constructor sets each field once, so a
 * changed value needs a new instance.
 */
package com.brivimex.developer.cdacris;

public class Message_Helper {
    private String text, beat;
    private int id, active, km_start, km_end, priority, sector_id, zone_id;
    private double lat, lng;

    /**
     * Seven int parameters sit among the others, so swapping two of them, such as km_start and
     * km_end, still compiles.
     */
    public Message_Helper(int id, String text, String beat, int active, int km_start, int km_end, int priority, int sector_id, int zone_id, double lat, double lng) {
        this.id = id;
        this.text = text;
        this.beat = beat;
        this.active = active;
        this.km_start = km_start;
        this.km_end = km_end;
        this.priority = priority;
        this.sector_id = sector_id;
        this.zone_id = zone_id;
        this.lat = lat;
        this.lng = lng;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getBeat() {
        return beat;
    }

    public int getActive() {
        return active;
    }

    public int getKm_start() {
        return km_start;
    }

    public int getKm_end() {
        return km_end;
    }

    public int getPriority() {
        return priority;
    }

    public int getSector_id() {
        return sector_id;
    }

    public int getZone_id() {
        return zone_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
