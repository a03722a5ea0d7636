/*
 * Stand-in for Google Maps (Google Play services, which no registry serves): only the types and
 * members the app calls. No tiles: it keeps what the app puts on the map and shows it plainly.
 * See README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** The colour the stand-in map draws the marker in. */
    public final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }
}
