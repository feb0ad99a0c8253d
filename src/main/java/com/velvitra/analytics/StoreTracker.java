package com.velvitra.analytics;

public class StoreTracker {

    /**
     * A store entry on the channel's screen sent the user to get the package.
     */
    public static void logStoreClick(String channel, String pkg) {
        ReferrerTracker.recordInstall(channel, pkg);
    }
}
