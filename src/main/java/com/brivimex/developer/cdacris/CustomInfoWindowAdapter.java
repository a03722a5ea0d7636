/*
 * Supplies the Google Maps info window for markers. It fills one reused view with the marker's
 * title and its snippet in upper case, set in a font loaded from the app's assets. For a marker
 * with an empty title, both callbacks return null, so the map falls back to its default window.
 */
package com.brivimex.developer.cdacris;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    private final View mWindow;


    public CustomInfoWindowAdapter(Context context) {
        mContext = context;
        // Inflated once with no parent and reused for every marker, so each render overwrites the
        // text left by the previous one.
        mWindow = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
    }
    public void renderWindowText(Marker marker, View view) {

        String title = marker.getTitle();
        TextView tvTitle = view.findViewById(R.id.title);
        if (!title.equals("")) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("");
        }

        // The typeface is loaded from assets again on every render.
        Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/mty.otf");
        String snippet = marker.getSnippet();
        TextView tvSnippet = view.findViewById(R.id.snippet);
        tvSnippet.setTypeface(myTypeface);
        tvSnippet.setTextSize(20);
        if (!snippet.equals("")) {
            // A snippet of "gate 4" is shown as "GATE 4".
            tvSnippet.setText(snippet.toUpperCase());
        }else {
            tvSnippet.setText("");
        }
    }
    @Override
    public View getInfoWindow(Marker marker) {
        renderWindowText( marker, mWindow);
        // Returning null here makes the map ask getInfoContents next, and that method applies the
        // same empty-title rule.
        if(marker.getTitle().equals(""))
            return null;
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        renderWindowText( marker, mWindow);
        if(marker.getTitle().equals(""))
            return null;
        return mWindow;
    }
}
