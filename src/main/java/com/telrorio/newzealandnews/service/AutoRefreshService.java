package com.telrorio.newzealandnews.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AutoRefreshService {

    /**
     * Schedules a refresh of all feeds every hour. The alarm's intent stays the same, so a later
     * call replaces the earlier alarm.
     */
    public static void initAutoRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent refreshIntent = PendingIntent.getService(context, 0,
                new Intent(context, FetcherService.class).setAction("net.fred.feedex.REFRESH"), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, refreshIntent);
    }
}
