/*
 * Schedules a weekly wake-up alarm that broadcasts to AlarmReciever with the given ID as an extra.
 * The PendingIntent is built once in the constructor, and startAlarm reuses it.
 */
package com.brivimex.developer.cdacris;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlaramService {
    private int id = 0;
    private Context context;
    private PendingIntent mAlarmSender;

    public AlaramService(Context context,int id) {
        this.context = context;
        this.id = id;
        Intent myIntent = new Intent(context , AlarmReciever.class);
        myIntent.putExtra("ID",id);
        mAlarmSender = PendingIntent.getBroadcast(context, 0, myIntent, 0);
    }

    public void startAlarm() {
        Calendar calendar = Calendar.getInstance();
        // The first trigger is exactly seven days after the current time, so a call made Monday at
        // 09:00 fires the following Monday at 09:00.
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        long firstMillis = calendar.getTimeInMillis(); // alarm fires a week from now

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, firstMillis, mAlarmSender);
        // 7 * INTERVAL_DAY is one week in milliseconds, 604,800,000.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 7*AlarmManager.INTERVAL_DAY, mAlarmSender); // repeats weekly
    }
}
