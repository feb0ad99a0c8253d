/*
 * Singleton that builds an ACTION_SEND intent for text or a local file and picks up to three
 * installed apps from a fixed preference list to share it with. packageNames and iconResIds are
 * parallel arrays: a matching app gets the bundled icon at the same index, and that index sets its
 * order. The target list and the latest intent are instance state rebuilt by each call, so a
 * returned list changes on the next call.
 */
package com.velvitra.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.camera.funny.face.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ShareManager {

    /**
     * The order here sets display priority; index i pairs with iconResIds[i], so both arrays must
     * keep the same length and order.
     */
    private static final String[] packageNames = {
            "com.facebook.katana",
            "com.instagram.android",
            "com.whatsapp",
            "com.snapchat.android",
            "com.twitter.android",
            "com.facebook.orca",
    };

    private static final int[] iconResIds = {
            R.drawable.icon_fb,
            R.drawable.icon_in,
            R.drawable.icon_ws,
            R.drawable.icon_snapchat,
            R.drawable.icon_tw,
            R.drawable.icon_messenger,
    };

    private volatile static ShareManager instance;

    private Intent shareIntent;

    private ShareManager(Context context) {
        // Keeps the application context rather than the context passed in.
        this.context = context.getApplicationContext();
    }

    private Context context;

    public static ShareManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager(context);
                }
            }
        }
        return instance;
    }

    private ArrayList<ShareTarget> targets = new ArrayList<ShareTarget>(6);

    public List<ShareTarget> getShareTargets(String type, String url) {
        // A null url returns the list from the previous call unchanged, or an empty list if there
        // was none.
        if (url == null) {
            return targets;
        }
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType(type);
        // type must not be null; text/plain sends the url as text, and any other type treats it as
        // a file path.
        if (type.equals("text/plain")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        } else {
            url = url.replace("file://", "");
            File media = new File(url);
            Uri uri = Uri.fromFile(media);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        apps.clear();
        apps.addAll(packageManager.queryIntentActivities(shareIntent, 0));

        targets.clear();
        ShareTarget target;
        // Keyed by index in packageNames, so iteration follows preference order whatever order
        // PackageManager returns; an app with several matching activities keeps only the last one
        // seen.
        Map<Integer, ShareTarget> sortedTargets = new TreeMap<Integer, ShareTarget>();
        for (ResolveInfo info : apps) {
            target = new ShareTarget(info.loadLabel(packageManager), info.loadIcon(packageManager), info.activityInfo.packageName, info);
            int length = packageNames.length;
            for (int k = 0; k < length; k++) {
                if (target.packageName.equals(packageNames[k])) {
                    // The icon loaded from the system is replaced by the bundled one.
                    target.icon = getIconForPackage(target.packageName);
                    sortedTargets.put(k, target);
                }
            }
        }
        // Keep at most three known apps, in the order of packageNames
        Set<Map.Entry<Integer, ShareTarget>> entries = sortedTargets.entrySet();
        for (Map.Entry<Integer, ShareTarget> entry : entries) {
            // e.g. if indices 1, 2, 4 and 5 match, the list holds the apps at 1, 2 and 4.
            if (targets.size() < 3) {
                targets.add(entry.getValue());
            }
        }
        return targets;
    }

    /**
     * Returns the bundled drawable at the matching index, or null for a package not in the list.
     */
    private Drawable getIconForPackage(String packageName) {
        Drawable drawable = null;
        int length = packageNames.length;
        for (int i = 0; i < length; i++) {
            if (packageName.equals(packageNames[i])) {
                drawable = context.getResources().getDrawable(iconResIds[i]);
            }
        }
        return drawable;
    }

}
