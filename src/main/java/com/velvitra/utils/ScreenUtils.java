package com.velvitra.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen sizes from the system resources, so that they can be read before any view exists.
 */
public class ScreenUtils {

    public static float dipToPx(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                Resources.getSystem().getDisplayMetrics());
    }

    public static int dipToPxRounded(float dip) {
        return Math.round(dipToPx(dip));
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean hasNavigationBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /**
     * 0 when the device has no navigation bar.
     */
    public static int getNavigationBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return hasNavigationBar() && id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
