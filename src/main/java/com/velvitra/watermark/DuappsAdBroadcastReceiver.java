/*
 * Listens for broadcasts and acts only on the ad install action. On a match it records the current
 * time through WatermarkStamp.saveTimestamp and logs a success event through ReportKit, so
 * isRecent reports true for the following seven days.
 */
package com.velvitra.watermark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvitra.analytics.ReportKit;

public class DuappsAdBroadcastReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("com.duapps.ad.ACTION_INSTALL")) {
            Bundle extras = intent.getExtras();
            extras.getInt("ad_inct_rank",-1);
            WatermarkStamp.saveTimestamp();
            ReportKit.logInfo("Operation","Action_Ad_Watermark_Suc");
        }
    }
}
