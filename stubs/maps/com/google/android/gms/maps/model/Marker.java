/*
 * Stand-in for Google Maps (Google Play services, which no registry serves): only the types and
 * members the app calls. No tiles: it keeps what the app puts on the map and shows it plainly.
 * See README.md, "Stand-ins".
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable infoWindow;

    /** Made by the stand-in GoogleMap; infoWindow opens this marker's window there. */
    public Marker(MarkerOptions options, Runnable infoWindow) {
        this.options = options;
        this.infoWindow = infoWindow;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        infoWindow.run();
    }
}
