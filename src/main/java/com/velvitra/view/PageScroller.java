/*
 * Scroller whose every startScroll uses the duration held here instead of the one the caller
 * passes; it starts at 500 ms, and setDurationFactor sets 250 * factor, capped at 500 ms.
 */
package com.velvitra.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class PageScroller extends Scroller {

    private int scrollDuration = 500;   // 滑动时长（毫秒）

    public PageScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    // 自定义速度比例系数
    public void setDurationFactor(double factor) {
        scrollDuration = Math.min(500, (int) (250 * factor));
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
