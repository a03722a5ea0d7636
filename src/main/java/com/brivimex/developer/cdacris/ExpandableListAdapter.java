/*
 * Turns a list of List_Helper groups into rows for an ExpandableListView: each group is one header
 * row, and its Messages are the child rows. Header_type picks the group layout. Type 0 gives a
 * colored header with a tappable phone number, and type 1 gives a header with a description and a
 * colored message label. Child rows are colored by priority. The adapter also handles taps on
 * phone labels by opening the dialer.
 */
package com.brivimex.developer.cdacris;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private Context context;
    /**
     * The caller's list is not copied; the adapter reads it directly.
     */
    private List<List_Helper> MyList;

    public ExpandableListAdapter(Context context,
                                 List<List_Helper> listDataChild) {

        this.context = context;
        this.MyList = listDataChild;

    }

    @Override
    public int getGroupCount() {
        return MyList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are counted from each group's own Messages list.
        return MyList.get(groupPosition).Messages.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return MyList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return MyList.get(groupPosition).Messages.get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as IDs, and hasStableIds returning false tells the list that they can
        // change when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        List_Helper MainHeader = (List_Helper) getGroup(groupPosition);
        Log.d("Log ",MainHeader.Header_Text+" :: "+MainHeader.Header_type+" : ");


        if (MainHeader.Header_type == 0) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on every call and convertView is ignored, because the two
            // header types use different layouts and a recycled view might be the wrong one.
            convertView = infalInflater.inflate(R.layout.row_first, null);
            RelativeLayout BackLayout=convertView.findViewById(R.id.Back);
            int Color1 = context.getResources().getColor(R.color.Step1);
            BackLayout.setBackgroundColor(Color1);
            TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(MainHeader.Header_Text);

            TextView Contact = convertView.findViewById(R.id.LblContact);
            SpannableString cont = new SpannableString("Ph:" + MainHeader.Header_Phone);
            // Underlines from index 4 to the end, so for "Ph:98765" the underlined part is "8765".
            cont.setSpan(new UnderlineSpan(), 4, cont.length(), 0);
            Contact.setText(cont);
            Contact.setTag("Phone");
            // Only type 0 headers get this listener. Type 1 sets the same tag but has no listener,
            // so onClick dials only from type 0 headers.
            Contact.setOnClickListener(this);
        } else if (MainHeader.Header_type == 1) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_second, null);

            TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(MainHeader.Header_Text);

            TextView Contact = convertView.findViewById(R.id.LblContact);
            // Header_Phone supplies the text in front of " Messages", so "5" gives "5 Messages".
            SpannableString cont = new SpannableString(MainHeader.Header_Phone + " Messages");
            cont.setSpan(new UnderlineSpan(), 4, cont.length(), 0);
            // Font color code 3 gives red, 2 orange, 1 white, and any other value gray.
            if (MainHeader.Header_Font_Color == 3)
                Contact.setTextColor(Color.RED);
            else if (MainHeader.Header_Font_Color == 2)
                Contact.setTextColor(context.getResources().getColor(R.color.ORANGE));
            else if (MainHeader.Header_Font_Color == 1)
                Contact.setTextColor(Color.WHITE);
            else
                Contact.setTextColor(context.getResources().getColor(R.color.GRAY));
            Contact.setText(cont);
            Contact.setTag("Phone");


            TextView Description = convertView.findViewById(R.id.lblListDesc);
            Description.setText(MainHeader.Header_Desc);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        Message_Helper MainChild = (Message_Helper) getChild(groupPosition, childPosition);

        // All child rows share one layout, so a recycled view is reused and a new one is inflated
        // only when none is passed in.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_third, null);
        }
        TextView txtListChild = convertView.findViewById(R.id.lblListItem);

        // Priority 3 gives red, 2 blue, and anything else black.
        if(MainChild.getPriority()==3)
            txtListChild.setTextColor(Color.RED);
        else if(MainChild.getPriority()==2)
            txtListChild.setTextColor(Color.BLUE);
        else
            txtListChild.setTextColor(Color.BLACK);
        txtListChild.setText(MainChild.getText());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getTag().toString().equals("Phone")){
            String ph_no=((TextView)v).getText().toString();
            // Splits on the colon, so "Ph:98765" gives ["Ph", "98765"] and index 1 is the number.
            ph_no=ph_no.split(":")[1];
            Uri uri = Uri.parse("tel:"+ph_no);
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            // NEW_TASK lets the dialer start from a context that may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
