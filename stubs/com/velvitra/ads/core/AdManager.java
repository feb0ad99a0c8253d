// Stand-in for the ad service's unit manager: hands out a unit for a placement id once AdSdk.init
// has run, and null before.
package com.velvitra.ads.core;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public AdUnit getAdUnit(int placementId) {
        if (AdSdk.appContext == null) {
            return null;
        }
        return new AdUnit(AdSdk.appContext, placementId);
    }
}
