/*
 * Data holder for one share destination with its label, icon, package name and source ResolveInfo;
 * ShareManager fills it and may swap in a bundled icon, and ShareAdapter shows the icon.
 */
package com.velvitra.share;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class ShareTarget {
    public Drawable icon;
    public CharSequence label;
    public String packageName;
    public ResolveInfo resolveInfo;

    public ShareTarget() {
    }

    public ShareTarget(CharSequence label, Drawable icon, String packageName, ResolveInfo resolveInfo) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.resolveInfo = resolveInfo;
    }
}
