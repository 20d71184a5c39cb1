/*
 * Schedules and cancels a repeating alarm that starts a given service with a given action. Both
 * methods build the same PendingIntent (request code 0, same class and action), so stop cancels
 * the alarm that start set.
 */
package com.travel.system.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PollingUtils {
    /** Starts the service cls with the action at triggerAtTime, then every seconds. */
    public static void startPollingService(Context context, long triggerAtTime, int seconds, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device. The interval is
        // converted to milliseconds as a long, e.g. 30 becomes 30000.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, seconds * 1000L,
                pollingIntent(context, cls, action));
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pollingIntent(context, cls, action));
    }

    private static PendingIntent pollingIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
