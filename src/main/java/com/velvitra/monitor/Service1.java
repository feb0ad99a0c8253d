/*
 * Sticky service that, on every start command, starts MainService with the keep-alive action and
 * sets an alarm to start itself again twenty minutes later, so the cycle repeats each time the
 * alarm fires. start launches it from any context and adds a ReportKit count. On platforms older
 * than Jelly Bean MR2 it runs in the foreground with an empty notification.
 */
package com.velvitra.monitor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velvitra.analytics.ReportKit;
import com.velvitra.app.VelviTraApp;

public class Service1 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(0x1011, new Notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        keepAlive(this, intent);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public void keepAlive(Context context, Intent intent) {
        startMainService();
        scheduleAlarm(context);
    }

    // Restarts this service in twenty minutes
    public static void scheduleAlarm(Context context) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, Service1.class);
        try {
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this service, so
            // repeated starts leave a single alarm pending.
            PendingIntent pi = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // 1200000 ms is twenty minutes; RTC_WAKEUP fires even if the device is asleep.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1200000L, pi);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, Service1.class);
        context.startService(intent);
        // Counted on each call, whether or not the service was already running.
        ReportKit.addGenericCount(750003);
    }

    public void startMainService() {
        Intent intent = new Intent(VelviTraApp.getAppContext(), MainService.class);
        intent.setAction("com.facesnap.action.keeplive");
        VelviTraApp.getAppContext().startService(intent);
    }

}
