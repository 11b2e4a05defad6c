/*
 * Schedules a daily reminder alarm from stored preferences. Each handled intent reads the hour,
 * the minute and an on-off flag. When the flag is 1, it sets Constant.isOpend and registers a
 * repeating RTC_WAKEUP alarm that broadcasts to StartRecivier once a day.
 */
package com.evvizo.tiku.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvizo.tiku.constant.Constant;
import com.evvizo.tiku.recevier.StartRecivier;
import com.evvizo.tiku.until.PrefsManager;

import java.util.Calendar;
import java.util.TimeZone;

public class NotificationService extends IntentService {

    private Calendar calendar;
    private PrefsManager preferences;
    private int remindHour;
    private int remindMinute;
    private int alarmEnabled;

    public NotificationService(String name) {
        super(name);
    }

    public NotificationService() {
        super("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("service","NotificationService_destroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        preferences = PrefsManager.getInstance();
        // Without a stored time, the reminder defaults to 20:00.
        remindHour = preferences.getInt("remind_hour", 20);
        remindMinute = preferences.getInt("remind_minute", 0);
        alarmEnabled = preferences.getInt("open_alarm");
        if (alarmEnabled == 1) {
            Constant.isOpend = 1;
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            long times = System.currentTimeMillis();
            Log.e("times", String.valueOf(times));
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The zone is changed after the current instant is set, so the hour and minute below
            // are applied in GMT+8 whatever the device zone is.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            calendar.set(Calendar.HOUR_OF_DAY, remindHour);
            calendar.set(Calendar.MINUTE, remindMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // If today's slot has already passed, the first alarm moves to the next day: at 21:30
            // with a 20:00 reminder, it first fires at 20:00 the following day.
            if (times > calendar.getTimeInMillis())
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            Intent intents = new Intent(this, StartRecivier.class);
            intents.setAction("recivier.startRecivier");
            intents.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // The request code and intent are the same each time, so a new setRepeating call
            // replaces the earlier alarm instead of adding a second one.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intents, 0);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }
    }

}
