// Stand-in for the DU ad SDK's media view: a plain View; no ad media is played.
package com.duapps.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DuAdMediaView extends View {

    public DuAdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setNativeAd(Object nativeAd) {
    }
}
