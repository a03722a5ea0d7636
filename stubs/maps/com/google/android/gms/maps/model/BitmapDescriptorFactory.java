/*
 * Stand-in for Google Maps (Google Play services, which no registry serves): only the types and
 * members the app calls. No tiles: it keeps what the app puts on the map and shows it plainly.
 * See README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0F;
    public static final float HUE_AZURE = 210.0F;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(Color.HSVToColor(new float[]{hue, 1f, 0.85f}));
    }
}
