/*
 * Has two branches: a boot broadcast restarts NotificationService, and any other broadcast shows
 * the reminder when the open_alarm setting is 1. Every reminder is posted under one fixed id, and
 * tapping it opens GuideActivity.
 */
package com.evvizo.tiku.recevier;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evvizo.tiku.R;
import com.evvizo.tiku.activity.GuideActivity;
import com.evvizo.tiku.service.NotificationService;
import com.evvizo.tiku.until.PrefsManager;

/**
 * Receives NotificationService's daily alarm and shows the study reminder, which opens the app;
 * after a reboot it starts NotificationService again to re-arm the alarm.
 */
public class StartRecivier extends BroadcastReceiver {

    private static final String CHANNEL_ID = "remind";
    private static final int NOTIFICATION_ID = 19172440;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is the receiver of equals, so an Intent without an action goes to the
        // reminder branch instead of throwing. That branch reads preferences bound by
        // PrefsManager.init, so init must already have run in this process.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, NotificationService.class));
        } else if (PrefsManager.getInstance().getInt("open_alarm") == 1) {
            // 提醒关闭后已设置的闹钟不再提示
            showReminder(context);
        }
    }

    private void showReminder(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification without a channel is not shown. Creating a channel
            // that already exists leaves it unchanged, so repeating this call on every reminder is
            // harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "学习提醒", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, GuideActivity.class);
        // The receiver's context is not an Activity, so starting an activity from it needs a new
        // task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder reuse one PendingIntent,
        // updating it instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("该学习啦，今天也来做几道题吧")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Because NOTIFICATION_ID is fixed, a later reminder replaces an earlier one still
        // showing. setAutoCancel removes the notification once it is tapped.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
