package com.brivimex.developer.cdacris;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

public class AlarmRecieverTest extends AppTestBase {
    @Test
    public void broadcastPostsTheNotificationThatOpensHomeAndRearms() {
        app().sendBroadcast(new Intent(app(), AlarmReciever.class));
        idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Recipie Time", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmReciever.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }
}
