package com.evvizo.tiku.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * TODO skeleton
 */
public class StartRecivier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
