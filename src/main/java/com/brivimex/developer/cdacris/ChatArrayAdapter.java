/*
 * Shows chat lines in a list. It reuses or inflates one row layout per line. The user's lines are
 * placed on the right and the control room's on the left, each with its own background color.
 */
package com.brivimex.developer.cdacris;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {
    private int layout;

    /**
     * The layout id is kept in a field so that getView can inflate the same row that the
     * superclass was given.
     */
    public ChatArrayAdapter(Context context, int layout) {
        super(context, layout);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = getItem(position);
        // A recycled row arrives as convertView and is refilled in place. Inflating with
        // attachToRoot false lets the ListView attach the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        // the user's own lines (side true) stand on the right in green, the control room's on the left in blue
        TextView text = convertView.findViewById(R.id.singleMessage);
        text.setText(chatMessage.message);
        text.setBackgroundColor(chatMessage.side ? 0xFF2E7D32 : 0xFF1565C0);
        ((LinearLayout) convertView).setGravity(chatMessage.side ? Gravity.RIGHT : Gravity.LEFT);
        return convertView;
    }
}
