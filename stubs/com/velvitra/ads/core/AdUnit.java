// Stand-in for the ad service's ad unit (one placement): a load delivers, on the main thread, a
// plain text creative that names its placement id and has no images; the unit shows nothing of its
// own, and a click on a registered view reaches onAdClicked. It never installs anything.
package com.velvitra.ads.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class AdUnit {
    /** The type of a plain creative; type 2 is a native ad with media, which this never serves. */
    private static final int TYPE_PLAIN = 1;

    private final Context context;
    private final int placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private String title;
    private String description;

    private final View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null && !destroyed) {
                listener.onAdClicked(AdUnit.this);
            }
        }
    };

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                if (listener != null) {
                    listener.onAdError(AdUnit.this, new AdError("no network"));
                }
                return;
            }
            title = "Ad " + placementId;
            description = "Plain creative of placement " + placementId;
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(AdUnit.this);
            }
        }
    };

    AdUnit(Context context, int placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Asks for a creative; the answer comes later on the main thread. */
    public void load() {
        if (!destroyed) {
            handler.post(loadTask);
        }
    }

    /** Asks for a fresh creative; the caller shows it from onAdLoaded. */
    public void show() {
        load();
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacks(loadTask);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getPlacementId() {
        return placementId;
    }

    public int getAdType() {
        return TYPE_PLAIN;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return loaded ? "Open" : null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getCoverUrl() {
        return null;
    }

    /** The SDK's native ad object; a plain creative has none. */
    public Object getNativeAd() {
        return null;
    }

    public void registerView(View view) {
        registerView(view, Collections.singletonList(view));
    }

    public void registerView(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(clickHandler);
        }
    }
}
