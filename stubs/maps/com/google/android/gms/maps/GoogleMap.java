/*
 * Stand-in for Google Maps (Google Play services, which no registry serves): only the types and
 * members the app calls. No tiles: it keeps what the app puts on the map and shows it plainly.
 * See README.md, "Stand-ins".
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** The map: a camera line, the open info window and a list of the markers (tap one to open its window). */
public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final ScrollView view;
    private final TextView camera;
    private final LinearLayout infoWindow;
    private final LinearLayout markers;
    private InfoWindowAdapter adapter;

    GoogleMap(Context context) {
        this.context = context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.rgb(0xE8, 0xF5, 0xE9));
        camera = text(Color.DKGRAY);
        infoWindow = new LinearLayout(context);
        markers = new LinearLayout(context);
        markers.setOrientation(LinearLayout.VERTICAL);
        content.addView(camera);
        content.addView(infoWindow);
        content.addView(markers);
        view = new ScrollView(context);
        view.addView(content);
    }

    View getView() {
        return view;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Google Maps moves and zooms the view here, but this stub only writes the target and zoom
     * into its camera text line.
     */
    public void moveCamera(CameraUpdate update) {
        camera.setText("Camera: " + update.target.latitude + ", " + update.target.longitude + " (zoom " + update.zoom + ")");
    }

    public void clear() {
        markers.removeAllViews();
        infoWindow.removeAllViews();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(marker[0]);
            }
        });
        TextView row = text(Color.BLACK);
        row.setText("\u25CF " + options.getTitle());
        row.setTextColor(options.getIcon() == null ? Color.RED : options.getIcon().color);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker[0].showInfoWindow();
            }
        });
        markers.addView(row);
        return marker[0];
    }

    private void showInfoWindow(Marker marker) {
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null && adapter != null) {
            window = adapter.getInfoContents(marker);
        }
        // This stub opens a window even for an untitled marker and prints a null snippet as null.
        // Google Maps shows no window for a marker without a title.
        if (window == null) {
            TextView plain = text(Color.BLACK);
            plain.setText(marker.getTitle() + "\n" + marker.getSnippet());
            window = plain;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindow.removeAllViews();
        infoWindow.addView(window);
    }

    private TextView text(int color) {
        TextView text = new TextView(context);
        text.setPadding(16, 8, 16, 8);
        text.setTextColor(color);
        return text;
    }
}
