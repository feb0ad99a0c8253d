package com.velvitra.monitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The second daemon service: it keeps the daemon's second process (:process2) alive, while
 * Service1 in :process1 does the work.
 */
public class Service2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
