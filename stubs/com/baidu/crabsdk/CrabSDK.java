// Stand-in for the Baidu CrabSDK crash reporting service: a crash is written to the Android log
// with the custom values set, then handed on to the handler that was there before.
package com.baidu.crabsdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrabSDK {
    private static final String TAG = "CrabSDK";
    private static final Map<String, String> customValues = new LinkedHashMap<>();
    private static boolean installed;

    public static synchronized void init(Context context, String appKey) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                synchronized (CrabSDK.class) {
                    Log.e(TAG, "crash in " + thread.getName() + " " + customValues, e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static synchronized void setUsersCustomKV(String key, String value) {
        customValues.put(key, value);
    }
}
