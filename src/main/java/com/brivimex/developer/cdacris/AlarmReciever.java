/*
 * On each alarm broadcast, arms the next weekly alarm and posts a notification that opens
 * HomeActivity.
 */
package com.brivimex.developer.cdacris;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReciever extends BroadcastReceiver {
    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(context, HomeActivity.class);
            i.putExtra("Type","Hello Word");
            // Re-arming here on every broadcast keeps the weekly chain going, using ID 10.
            new AlaramService(context, 10).startAlarm();

        // CLEAR_TOP together with SINGLE_TOP reuses a HomeActivity already on the stack instead of
        // stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification myNotication = new Notification.Builder(context)
                .setContentTitle("Recipie Time")
                .setSmallIcon(R.drawable.common_google_signin_btn_icon_dark)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .getNotification();
        // The fixed ID 1 makes each new notification replace the one posted before it.
        manager.notify(1, myNotication);

    }
}
