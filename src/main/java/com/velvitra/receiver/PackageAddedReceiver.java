/*
 * When a package is installed, looks up a channel for it. If one exists, records it, broadcasts an
 * install-referrer intent carrying this app's package, the new package, the current channel and a
 * built referrer string, and then clears the stored referrer.
 */
package com.velvitra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvitra.analytics.ReferrerTracker;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.ChannelResolver;

public class PackageAddedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action) || !action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                return;
            }
            // Package name from the data uri, for example "package:com.example" gives
            // "com.example".
            String pack = intent.getData().getSchemeSpecificPart();
            String channel = ChannelResolver.getInstance().resolveChannel(pack);
            // Packages without a channel end here, and nothing is broadcast.
            if (TextUtils.isEmpty(channel)) {
                return;
            }
            ReferrerTracker.recordReferrer(channel, pack);
            // Tell the newly installed package which app referred it
            Intent install = new Intent("faceswap.intent.action.INSTALL_REFERRER");
            // Lets the just-installed package receive the broadcast even though it has not been
            // launched yet.
            install.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            install.putExtra("orgPkg", AppUtils.getAppPackageName());
            install.putExtra("offer", pack);
            String current_channel = ReferrerTracker.getCurrentChannel();
            install.putExtra("channel", current_channel);
            install.putExtra("referrer", ReferrerTracker.buildReferrer(AppUtils.getAppPackageName(),
                    channel, current_channel, pack));
            context.sendBroadcast(install);
            // Cleared only after the broadcast is sent; any exception, such as missing intent
            // data, is printed.
            ReferrerTracker.clearReferrer(channel, pack);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
