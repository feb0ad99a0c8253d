/*
 * Service that, when it gets the keep-alive action from Service1, stores the current time in
 * preferences at most once every four hours, adds a ReportKit count and stops itself.
 */
package com.velvitra.monitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velvitra.analytics.ReportKit;
import com.velvitra.utils.PrefUtils;

public class MainService extends Service {

    public long lastCheckTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // Restored from preferences so the four-hour gap survives the service being recreated;
        // with nothing stored it is 0, so the first action updates it.
        lastCheckTime = PrefUtils.get("last_check_push_time", 0L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.facesnap.action.keeplive".equals(intent.getAction())) {
            long now = System.currentTimeMillis();
            // Four hours
            if (now - lastCheckTime > 14400000L) {
                lastCheckTime = now;
                PrefUtils.put("last_check_push_time", lastCheckTime);
            }
            // Counted on every keep-alive action, whether or not the time was updated.
            ReportKit.addGenericCount(750000);
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
