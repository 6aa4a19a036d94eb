/*
 * Keeps extensions refreshed on a timer. schedule requests an immediate update of all extensions
 * and sets a repeating wake-up alarm, and each alarm broadcast becomes an ACTION_UPDATE_EXTENSIONS
 * start of NotificationCenterService with reason 2.
 */
package im.xingzhe.lib.devices.bryton.ncs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

public class PeriodicExtensionRefreshReceiver extends WakefulBroadcastReceiver {
    public static final int SECOND_MS = 1000;
    public static final int MINUTE_MS = SECOND_MS * 60;

    private static final String ACTION_PERIODIC_ALARM =
            "com.brytonsport.ncs.action.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent != null && ACTION_PERIODIC_ALARM.equals(intent.getAction())) {
            Intent i = buildIntent(context, 2);
            // startWakefulService holds a wake lock until the service passes this intent to
            // completeWakefulIntent.
            startWakefulService(context, i);
        }
    }

    private static Intent buildIntent(Context context, int reason) {
        return new Intent(context, NotificationCenterService.class)
                .setAction(NotificationCenterService.ACTION_UPDATE_EXTENSIONS)
                .putExtra(NotificationCenterService.EXTRA_UPDATE_REASON, reason);
    }

    public static void schedule(Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // request an immediate update of all extensions.
        context.startService(buildIntent(context, 6));

        // Request code 0 and the same action give the same PendingIntent on every call, so the
        // cancel below removes any alarm set by an earlier call.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(context, PeriodicExtensionRefreshReceiver.class)
                        .setAction(ACTION_PERIODIC_ALARM),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 15 minutes is 900000 ms and 30 minutes is 1800000 ms, both well within int range.
        int alarmInitialOffsetMs = 15 * MINUTE_MS;
        int binderRefreshAlarmPeriodMs = 30 * MINUTE_MS;
        long alarmStartTimeMs =
                Calendar.getInstance().getTimeInMillis() + alarmInitialOffsetMs;

        // Cancel any previously scheduled alarm.
        am.cancel(pi);
        // RTC_WAKEUP wakes the device; because the alarm is inexact, Android may shift and batch
        // firings around the 30-minute period.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                alarmStartTimeMs, binderRefreshAlarmPeriodMs, pi);
    }
}
