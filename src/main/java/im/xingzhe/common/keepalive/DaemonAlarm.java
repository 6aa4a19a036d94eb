package im.xingzhe.common.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Keeps a service alive with a repeating alarm that starts it every interval seconds; an interval
 * below 0 cancels the alarm. The pid is passed to the service as "daemon_pid".
 */
public class DaemonAlarm {

    public static void schedule(Context context, Class<? extends Service> serviceClass, int intervalSeconds, int pid) {
        Intent intent = new Intent(context, serviceClass).putExtra("daemon_pid", pid);
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        if (intervalSeconds < 0) {
            am.cancel(operation);
            return;
        }
        long interval = intervalSeconds * 1000L;
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, operation);
    }
}
