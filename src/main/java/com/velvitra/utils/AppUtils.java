/*
 * Static helpers that most of the app calls directly. They read this app's package metadata
 * (version, signing certificate subject, a stored uid), open other apps or their store pages with
 * referrer query strings, work out image file paths from camera intents, and apply activity
 * transitions. Most methods use the application context from VelviTraApp rather than a caller's
 * context, so they start activities with FLAG_ACTIVITY_NEW_TASK. The uid, version name and channel
 * are cached in static fields on the first call that yields a non-empty value. Errors are mostly
 * caught and printed, and a default such as "", -1, null or false is returned.
 */
package com.velvitra.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.camera.funny.face.R;
import com.velvitra.app.VelviTraApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 基本涵盖整个应用的各个模块的工具类，内容庞杂
public class AppUtils {

    // Utm constant
    private final static String UTM_SOURCE = "FaceSwap";
    /**
     * Medium values for buildReferrerParams; each ends up as the utm_campaign value in the
     * referrer string.
     */
    private final static String UTM_MEDIUM_MARKET = "market";
    private final static String UTM_MEDIUM_HOMEPAGE = "homepage";
    private final static String UTM_MEDIUM_STICKERLIST = "stickerlist";
    private final static String UTM_MEDIUM_BANNER = "Camerahomebanner";

    /**
     * Appended as the utm suffix when no referrer should be added to a store URI.
     */
    private static String empty = "";
    /**
     * Cache for getChannel; while it is empty, the next call computes it again.
     */
    private static String channel = "";

    /**
     * Returns "" if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";

        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns -1 if the package lookup fails, so callers can tell that from a real version code.
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;

        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Reads a whole text resource either from assets (of this app, or of packageName when it is
     * non-empty) or from a file path. It returns null on any failure, including when the other
     * package cannot be found.
     */
    public static String readText(String packageName, String name,
            boolean isAsset) {
        String text = null;

        InputStream ims = null;
        try {
            if (isAsset) {
                Context context = VelviTraApp.getAppContext();
                if (!TextUtils.isEmpty(packageName)) {
                    // Uses a context of the other package so that its asset manager opens that
                    // package's assets, not ours.
                    context = createContextForPackage(packageName);
                }
                if (context == null) {
                    return text;
                } else {
                    ims = context.getAssets().open(name);
                }
            } else {
                ims = new FileInputStream(new File(name));
            }

            // The buffer is sized from available() and filled by a single read() call.
            int size = ims.available();
            byte[] buffer = new byte[size];
            ims.read(buffer);

            // Decoded with the platform default charset.
            text = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != ims) {
                try {
                    ims.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return text;
    }

    public static boolean isPackageInstalled(String pkg) {
        try {
            Context appContext = VelviTraApp.getAppContext();
            // getPackageInfo throws NameNotFoundException for a missing package, and that lands in
            // the empty catch, so the result is false.
            if (appContext.getPackageManager().getPackageInfo(pkg, 0) != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String buildReferrerParams(String utm_source, String utm_medium) {
        // The '=' and '&' inside the referrer value are percent-encoded (%3D, %26), so the whole
        // value stays one market-URI parameter. For example, getMarketReferrer() gives
        // "&referrer=utm_source%3DFaceSwap%26utm_campaign%3Dmarket". The leading '&' lets it be
        // appended straight after "id=pkg".
        return "&referrer=utm_source%3D" + utm_source + "%26utm_campaign%3D"
                + utm_medium;
    }

    public static String getMarketReferrer() {
        return buildReferrerParams(
                UTM_SOURCE, UTM_MEDIUM_MARKET);
    }

    public static String getHomepageReferrer() {
        return buildReferrerParams(
                UTM_SOURCE, UTM_MEDIUM_HOMEPAGE);
    }

    public static String getStickerListReferrer() {
        return buildReferrerParams(
                UTM_SOURCE, UTM_MEDIUM_STICKERLIST);
    }

    /**
     * Spaces are stripped so the source is valid inside the URI, e.g. "Face Cam" becomes
     * "FaceCam".
     */
    public static String getBannerReferrer(String pkg) {
        return buildReferrerParams(
                        pkg.replaceAll(" ", ""), UTM_MEDIUM_BANNER);
    }

    /**
     * With an empty utm, a missing app opens its store page without any referrer.
     */
    public static void launchApp(String pkgName) {
        launchOrOpenMarket(pkgName, empty);
    }

    /**
     * Returns true if pkgName is installed, in which case its launcher activity is started.
     * Returns false if it is not installed, in which case the store details page is opened with
     * utm appended directly after the id, so utm should start with '&'.
     */
    public static boolean launchOrOpenMarket(String pkgName, String utm) {
        boolean install = false;

        PackageInfo packageInfo = null;
        try {
            packageInfo = VelviTraApp.getAppContext().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            if (utm == null) {
                utm = empty;
            }
            // Jump to Market
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName + utm));
            // Logs the same URI that the intent carries.
            Analytics.logEvent("MARKET_URI", "market://details?id=" + pkgName + utm);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isPackageInstalled("com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            try {
                VelviTraApp.getAppContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            install = true;
            // Launch APP
            Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToResolve.setPackage(packageInfo.packageName);
            // Looks up only this package's launcher activities, so an installed app without one is
            // not started, yet the method still returns true.
            List<ResolveInfo> ril = VelviTraApp.getAppContext().getPackageManager()
                    .queryIntentActivities(intentToResolve, 0);
            Iterator<ResolveInfo> iterator = ril.iterator();
            if (null != iterator && iterator.hasNext()) {
                // Uses the first launcher activity the package manager returns.
                ResolveInfo ri = ril.iterator().next();
                if (null != ri) {
                    String packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName componentName = new ComponentName(
                            packageName, className);
                    launchIntent.setComponent(componentName);

                    // Required because the start goes through the application context, not an
                    // Activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    VelviTraApp.getAppContext().startActivity(launchIntent);
                }
            }
        }
        return install;
    }

    /**
     * Each of these must be called right after startActivity or finish for the override to apply
     * to that transition.
     */
    public static void applyFadeTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void applySlideTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }

    public static void applySlideFromLeftTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_from_left_to_right_2, R.anim.slide_from_left_to_right);
    }

    public static boolean isHighDensityScreen(Context context) {
        boolean is = false;

        Resources resources = context.getResources();
        if (resources != null) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // DENSITY_XHIGH is 320 dpi, so a 480 dpi screen gives true and a 240 dpi screen gives
            // false.
            if (displayMetrics != null && displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
                is = true;
            }
        }

        return is;
    }

    public static void openInPlayStore(Context context, String appPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        if (intent.resolveActivity(context.getPackageManager()) != null && AppUtils.isPlayStoreInstalled(context)) {
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } else {
            // Falls back to the web details page. If no browser resolves that either, nothing is
            // started.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    public static boolean isPlayStoreInstalled(Context context) {
        try {
            // GET_UNINSTALLED_PACKAGES also counts a store package that was uninstalled but still
            // has its data kept.
            context.getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    static boolean fileExists(String path) {
        // Null or empty paths count as missing instead of being passed to File.
        return TextUtils.isEmpty(path) ? false : new File(path).exists();
    }

    /**
     * Finds the picture file after a capture or pick. First it tries the Uri returned in
     * dataIntent. If that gives no existing file, it takes the EXTRA_OUTPUT Uri from the request
     * intent, but only when the scheme starts with "file". If neither step sets a new value, the
     * path resolved from dataIntent is still returned even when no such file exists.
     */
    public static final String getPathFromIntent(Context context, Intent sourceIntent, Intent dataIntent) {
        String pathCandidate = null;
        try {
            if (dataIntent != null) {
                Uri data = dataIntent.getData();
                if (data != null) {
                    // UriPathResolver.getPath turns the content or file Uri into a filesystem
                    // path, which may be null.
                    pathCandidate = UriPathResolver.getPath(context, data);
                }
                if (fileExists(pathCandidate)) {
                    return pathCandidate;
                }
                Log.i("retrievePath", String.format("retrievePath failed from dataIntent:%s, extras:%s", dataIntent, dataIntent.getExtras()));
            }
            // Fall back to the output uri the capture was requested with
            if (sourceIntent != null) {
                Uri uri = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (scheme != null && scheme.startsWith("file")) {
                        pathCandidate = uri.getPath();
                    }
                }
                if (!TextUtils.isEmpty(pathCandidate)) {
                    File file = new File(pathCandidate);
                    // A missing output file is only logged; the path is still returned.
                    if (!file.exists() || !file.isFile()) {
                        Log.i("retrievePath", String.format("retrievePath file not found from sourceIntent path:%s", pathCandidate));
                    }
                }
            }
            return pathCandidate;
        } finally {
            // Runs on every return path, logging both intents and the final value.
            Log.i("retrievePath", "retrievePath(" + sourceIntent + "," + dataIntent + ") ret: " + pathCandidate);
        }
    }

    public static List<String> getResolvingPackages(Context context, String action) {
        // for example : action="com.android.camera.action.IMAGE_CAPTURE"
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which is what
        // implicit startActivity would reach. A package with several matching activities appears
        // once per activity.
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        List<String> lst;
        if (resolves == null || resolves.isEmpty()) {
            lst = new ArrayList<String>(0);
        } else {
            lst = new ArrayList<String>(resolves.size());
            for (ResolveInfo ri : resolves) {
                lst.add(ri.activityInfo.packageName);
            }
        }
        return lst;
    }

    public static Context createContextForPackage(String package_name) {
        Context context = null;
        try {
            // CONTEXT_IGNORE_SECURITY allows the context to be created for any installed package.
            // For a package that is not installed, null is returned.
            context = VelviTraApp.getAppContext().createPackageContext(package_name, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context;
    }

    // config
    private static String cachedUid;

    /**
     * Returns the part of the stored id before the first '|', caching it in memory. The full id is
     * kept in default shared preferences under "uid", so it is generated only once per install.
     */
    public static String getUid() {
        if (TextUtils.isEmpty(cachedUid)) {
            String complexUid = null;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VelviTraApp.getAppContext());
            if (prefs != null) {
                complexUid = prefs.getString("uid", "");

            }
            if (TextUtils.isEmpty(complexUid)) {
                try {
                    // No stored id yet, so one is produced by this call and persisted with apply()
                    // before use.
                    complexUid = com.baidu.a.a.c.a_2.a(VelviTraApp.getAppContext());
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("uid", complexUid);
                    edit.apply();
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(complexUid)) {
                try {
                    // For "abc|def" this caches "abc". Without a '|', indexOf is -1, substring
                    // throws, and the result stays null, so the next call retries.
                    cachedUid = complexUid.substring(0, complexUid.indexOf("|"));
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }

        return cachedUid;
    }


    /**
     * volatile so a value written by one thread is visible to others. Concurrent first calls may
     * each compute it, which is harmless because they compute the same value.
     */
    private static volatile String cachedVersionName;

    public static String getAppPackageName() {
        return VelviTraApp.getAppContext().getPackageName();
    }

    public static String getAppVersionName() {
        if (TextUtils.isEmpty(cachedVersionName)) {
            // This default is used when the package lookup throws.
            String versionName = "1.1.0";

            try {
                versionName = VelviTraApp.getAppContext().getPackageManager().getPackageInfo(
                        getAppPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            cachedVersionName = versionName;
        }


        return cachedVersionName;
    }

    /**
     * Two-letter code of the current configuration locale, e.g. "en".
     */
    public static String getLanguageCode() {
        return VelviTraApp.getAppContext().getResources().getConfiguration().locale
                .getLanguage();
    }

    /**
     * The channel is derived from the signing certificate: "debug" for a certificate whose subject
     * contains "Android Debug", otherwise the full subject DN string. If the signature or
     * certificate cannot be read, the subject is "", and the method will recompute it on later
     * calls.
     */
    public static String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        String subject = getCertSubject(getSigningSignature());

        if (subject.contains("Android Debug")) {
            channel = "debug";
        } else {
            channel = subject;
        }

        return channel;
    }


    public static Signature getSigningSignature() {
        try {
            // Lists every installed package with its signatures and picks out this app, which is
            // why OutOfMemoryError is caught below. It returns null if this app is not found or
            // has no signatures.
            List<PackageInfo> packages = VelviTraApp.getAppContext().getPackageManager()
                    .getInstalledPackages(PackageManager.GET_SIGNATURES);
            for (PackageInfo packageInfo : packages) {
                String targetPackageName = getAppPackageName();
                if (TextUtils.equals(packageInfo.packageName, targetPackageName)) {
                    if (packageInfo.signatures.length > 0) {
                        return packageInfo.signatures[0];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Frees memory left over from the failed package listing before returning null.
            System.gc();
        }

        return null;
    }

    /**
     * Parses the signature bytes as an X.509 certificate. A null signature or unparsable bytes
     * throw inside the try, so "" is returned.
     */
    public static String getCertSubject(Signature sign) {
        String subject = "";

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream input = new ByteArrayInputStream(sign.toByteArray());

            X509Certificate cert = (X509Certificate) cf.generateCertificate(input);
            subject = cert.getSubjectDN().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subject;
    }


    /**
     * Any exception thrown by Glide here is printed rather than passed to the caller.
     */
    public static void resumeImageRequests(Context context) {
        try {
            // Starts Glide only on the main thread; calls from other threads do nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.with(context).resumeRequests();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Others
    public static String joinWithPipe(String... values) {
        // For example, joinWithPipe("a", "b", "c") gives "a|b|c". Null elements become the text
        // "null".
        return TextUtils.join("|", values);
    }

}
