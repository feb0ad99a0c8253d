// Stand-in for the ad service's unit callbacks, all on the main thread.
package com.velvitra.ads.core;

public interface AdListener {

    void onAdError(AdUnit adUnit, AdError error);

    void onAdLoaded(AdUnit adUnit);

    void onAdClicked(AdUnit adUnit);
}
