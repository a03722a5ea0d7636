/*
 * Checks that sending a broadcast to AlarmReciever posts notification 1 with the expected title.
 * The test also checks that the notification opens HomeActivity and that the receiver schedules
 * itself again more than six days ahead.
 */
package com.brivimex.developer.cdacris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmRecieverTest extends AppTestBase {
    @Test
    public void broadcastPostsTheNotificationThatOpensHomeAndRearms() {
        app().sendBroadcast(new Intent(app(), AlarmReciever.class));
        // The broadcast is delivered only when the main looper runs.
        idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1, the id under which the receiver posts it.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Recipie Time", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmReciever.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // More than six whole days must lie between now and the next trigger.
        assertTrue(next.triggerAtTime > System.currentTimeMillis() + 6 * AlarmManager.INTERVAL_DAY);
    }
}
