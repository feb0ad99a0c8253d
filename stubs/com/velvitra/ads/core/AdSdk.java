// Stand-in for the ad service SDK's entry point: keeps the application context for the ad units.
package com.velvitra.ads.core;

import android.content.Context;

public class AdSdk {
    static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
