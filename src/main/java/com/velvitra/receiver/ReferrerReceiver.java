/*
 * Accepts the install-referrer broadcast sent by another app. It marks the original channel as
 * "inner" and saves the referrer, but only when the broadcast comes from a different package and
 * names this app as the offer.
 */
package com.velvitra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvitra.analytics.ReferrerTracker;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.PrefUtils;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action) || !action.equals("faceswap.intent.action.INSTALL_REFERRER")) {
                return;
            }
            String org_pkg = intent.getStringExtra("orgPkg");
            String offer = intent.getStringExtra("offer");
            String referrer = intent.getStringExtra("referrer");
            String pkg = AppUtils.getAppPackageName();
            // Only accept referrals from another app that point at this one
            if (!pkg.equals(org_pkg) && pkg.equals(offer)) {
                PrefUtils.putString("key_org_channel", "inner");
                ReferrerTracker.saveReferrer(referrer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
