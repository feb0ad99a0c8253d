package com.velvitra.analytics;

import com.velvitra.utils.ChannelResolver;
import com.velvitra.utils.PrefUtils;

/**
 * Credits the install of a promoted package to the screen (channel) that last sent the user to
 * it, and keeps the referrer this app was installed with.
 */
public class ReferrerTracker {

    /**
     * The user looked at the package on the channel's screen.
     */
    public static void recordVisit(String channel, String pkg) {
        PrefUtils.putString(ChannelResolver.KEY_PREFIX + pkg, channel);
        ReportKit.logTagged("Referrer", "Visit", channel + "|" + pkg);
    }

    /**
     * The user went from the channel's screen to install the package.
     */
    public static void recordInstall(String channel, String pkg) {
        PrefUtils.putString(ChannelResolver.KEY_PREFIX + pkg, channel);
        ReportKit.logTagged("Referrer", "Install", channel + "|" + pkg);
    }

    /**
     * The promoted package has been installed.
     */
    public static void recordReferrer(String channel, String pkg) {
        ReportKit.logTagged("Referrer", "Installed", channel + "|" + pkg);
    }

    public static void clearReferrer(String channel, String pkg) {
        PrefUtils.putString(ChannelResolver.KEY_PREFIX + pkg, "");
    }

    /**
     * How this app came to be installed: "inner" when another app referred it.
     */
    public static String getCurrentChannel() {
        return PrefUtils.getString("key_org_channel", "");
    }

    public static String buildReferrer(String orgPkg, String channel, String currentChannel, String pkg) {
        return "utm_source=" + orgPkg + "&utm_medium=" + channel + "&utm_campaign=" + currentChannel
                + "&utm_content=" + pkg;
    }

    public static void saveReferrer(String referrer) {
        PrefUtils.putString("key_referrer", referrer);
    }
}
