/*
 * Application subclass that holds shared state for the activities. Screens cast getApplication()
 * to it to read and write fields such as MyList, Zi and Si, which last as long as the process.
 * onCreate builds the DBHandler before any activity starts.
 */
package com.brivimex.developer.cdacris;

import android.app.Application;
import android.location.Location;
import android.media.MediaPlayer;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    DBHandler db;
    ArrayList<Marker_Helper> GlobalMarkers;
    ArrayList<ComplaintsData> GlobalComplaints=new ArrayList<ComplaintsData>();
    ArrayList<MessagClass> GlobalMessages,GlobalTraffic;
    ChatData GlobalChats=new ChatData();
    TrafficData MYTraffic=new TrafficData();
    ArrayList<ZoneClass> ZoneData;
    List<List_Helper> MyList;
    String UserID,ServerIP,NewMessageText;
    Location MyLocation;
    /**
     * Zi and Si start at -1. VmsMarkers sets them to the tapped group and child positions and
     * resets them to -1 on its Back button.
     */
    int MarkerType=0,MessageInd=-1,Zi=-1,Si=-1,Mi=-1;
    Boolean ShowTraffic=false,InitialStage=true,IsLocation=false,NewMessage=false;
    ArrayList<String> PendingVoices=new ArrayList<String>();
    LatLng PrvLatLng,CurLatLng;
    MediaPlayer mediaPlayer = new MediaPlayer();
    Boolean RadioPlaing=false,Drive=false;

    @Override
    public void onCreate() {
        super.onCreate();
        db = new DBHandler(this);
    }

}
