/*
 * Stand-in for Google Maps (Google Play services, which no registry serves): only the types and
 * members the app calls. No tiles: it keeps what the app puts on the map and shows it plainly.
 * See README.md, "Stand-ins".
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
