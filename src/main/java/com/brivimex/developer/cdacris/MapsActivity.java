/*
 * Draws a Google Map from lists that another screen left in MyApplication. In traffic mode it
 * draws every traffic message in its priority color and refreshes a section line once a second.
 * Otherwise it draws all messages in red and opens the info window of the selected one. In both
 * modes it adds the markers of the chosen type. The map arrives asynchronously in onMapReady, and
 * onResume redraws only once it has come.
 */
package com.brivimex.developer.cdacris;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    TextView SectionInfo;
    /**
     * The handler is built while the activity is constructed on the main thread, so SectionUpdate
     * runs on the main thread and may touch SectionInfo.
     */
    Handler handler = new Handler();
    // keeps the traffic map's section line current while the screen is open
    Runnable SectionUpdate = new Runnable() {
        @Override
        public void run() {
            TrafficData t = ((MyApplication) getApplication()).MYTraffic;
            SectionInfo.setText("Current: " + t.Current_Section + " (" + t.Current_TravelTime + ")\nNext: " + t.Next_Section + " (" + t.Next_TravelTime + ")");
            // The runnable posts itself again each second. It stops only when removeCallbacks
            // runs, in onPause or at the start of ShowData.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar returns null when the theme has no action bar. The empty catch
            // lets the screen open in that case.
            this.getSupportActionBar().hide();
        }
        catch (NullPointerException e){}
        setContentView(R.layout.activity_maps);
        SectionInfo = findViewById(R.id.SectionInfo);
        ImageButton Back = findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyApplication) getApplication()).ShowTraffic = false;
                onBackPressed1();
            }
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    private void onBackPressed1() {
        super.onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
        ShowData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before onMapReady has run there is no map to draw on. The first drawing is then left to
        // onMapReady.
        if (mMap != null)
            ShowData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The refresh loop stops while the screen is hidden, and ShowData starts it again on
        // resume.
        handler.removeCallbacks(SectionUpdate);
    }

    // draws what the screen that opened the map left in MyApplication
    private void ShowData() {
        MyApplication app = (MyApplication) getApplication();
        // Clearing first keeps repeated calls from onMapReady and onResume from drawing the same
        // markers twice.
        mMap.clear();
        LatLng focus = null;
        Marker selected = null;
        // Removing before posting leaves at most one pending SectionUpdate, so the refresh never
        // runs twice per second.
        handler.removeCallbacks(SectionUpdate);
        SectionInfo.setVisibility(app.ShowTraffic ? View.VISIBLE : View.GONE);
        if (app.ShowTraffic) {
            handler.post(SectionUpdate);
            float[] hsv = new float[3];
            for (MessagClass m : app.GlobalTraffic) {
                // Color.parseColor needs m.Color to be set, which GetTraffic does. The hue taken
                // from HSV picks the default marker's tint.
                Color.colorToHSV(Color.parseColor(m.Color), hsv);
                AddMessage(m, hsv[0]);
                // The camera centers on the first message in the list.
                if (focus == null)
                    focus = new LatLng(m.lat, m.lng);
            }
        } else if (app.Zi >= 0 && app.Si >= 0) {
            Message_Helper sel = app.MyList.get(app.Zi).Messages.get(app.Si);
            focus = new LatLng(sel.getLat(), sel.getLng());
            for (MessagClass m : app.GlobalMessages) {
                Marker marker = AddMessage(m, BitmapDescriptorFactory.HUE_RED);
                // MessagClass keeps its id as a string, so the selected message's int id is
                // converted before comparing.
                if (m.id.equals(Integer.toString(sel.getId())))
                    selected = marker;
            }
        }
        for (Marker_Helper h : app.GlobalMarkers) {
            // Only markers whose type equals MarkerType are drawn. When nothing else set the
            // focus, the first such marker becomes the focus.
            if (h.getType() == app.MarkerType) {
                mMap.addMarker(new MarkerOptions().position(new LatLng(h.getLat(), h.getLng())).title(h.getTitle())
                        .snippet(h.getDescription()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                if (focus == null)
                    focus = new LatLng(h.getLat(), h.getLng());
            }
        }
        if (focus != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(focus, 13));
        if (selected != null)
            selected.showInfoWindow();
    }

    /**
     * Titles a message marker as "sector / zone" and uses the message text as its snippet.
     */
    private Marker AddMessage(MessagClass m, float hue) {
        return mMap.addMarker(new MarkerOptions().position(new LatLng(m.lat, m.lng)).title(m.SectorName + " / " + m.Zone)
                .snippet(m.message).icon(BitmapDescriptorFactory.defaultMarker(hue)));
    }
}
