/*
 * Shows the shared MyList from MyApplication in an expandable list and opens the map for the
 * tapped entry. A child tap stores the group and child positions in the application's Zi and Si
 * fields and brings MapsActivity forward. The Back button resets both fields to -1 before leaving.
 * Because positions rather than ids are stored, they refer to entries by their place in the list's
 * current ordering.
 */
package com.brivimex.developer.cdacris;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VmsMarkers extends AppCompatActivity {
    private ExpandableListAdapter listAdapter;
    private ExpandableListView lv;
    private ExpandableListView listView;
    private List<String> listDataHeader,listDataPhone;
    private HashMap<String, List<String>> listHash;
    private List<List_Helper> MyList;
    ArrayList<String> ZoneSpinner = new ArrayList<String>(),Sector = new ArrayList<String>(),MessagesDisplay = new ArrayList<String>();
    Spinner vmsspinner;
    ArrayList<ZoneClass> Zone_Data;
    ArrayList<MessagClass> VmsMessages;
    public void ShowDialogBox(String Tittle,String Body) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(Tittle);
        alertDialog.setMessage(Body);
        alertDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.getSupportActionBar().hide();
        }
        catch (NullPointerException e){}
        setContentView(R.layout.activity_vms_markers);
        // Takes the shared list reference from the application. RefreshData must run after this,
        // since it builds the adapter from MyList.
        MyList = ((MyApplication) getApplication()).MyList;
        RefreshData();
        ImageButton imageButton=findViewById(R.id.Back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication app=((MyApplication) getApplication());
                // Clearing both indexes to -1 drops the selection before returning.
                app.Zi=-1;
                app.Si=-1;
                onBackPressed1();
            }
        });

    }

    private void onBackPressed1() {
        super.onBackPressed();
    }
    /**
     * Each call binds a new adapter over MyList, replacing the earlier adapter and its child-click
     * listener.
     */
    public void RefreshData(){
        lv=findViewById(R.id.vmslist);
        listAdapter =new ExpandableListAdapter(getApplicationContext(),MyList);
        lv.setAdapter(listAdapter);
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                MyApplication app=((MyApplication) getApplication());
                app.Zi=groupPosition;
                app.Si=childPosition;
                Intent intent=new Intent(getApplicationContext(),MapsActivity.class);
                // Reuses an existing MapsActivity in the task by moving it to the front instead of
                // starting another instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }


}
