/*
 * Shows short and long toasts of string resources through the application context returned by
 * VelviTraApp.getAppContext, so callers need no context of their own.
 */
package com.velvitra.utils;

import android.widget.Toast;

import com.velvitra.app.VelviTraApp;

public class Toaster {

    public static void showToast(int resId) {
        Toast.makeText(VelviTraApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stays on screen longer than showToast.
     */
    public static void showWarning(int resId) {
        Toast.makeText(VelviTraApp.getAppContext(), resId, Toast.LENGTH_LONG).show();
    }
}
