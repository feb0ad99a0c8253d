/*
 * Application subclass that publishes itself in a static field for global context access, then
 * sets up statistics, crash reporting, ads and a background service. onCreate starts statistics in
 * every process and runs the rest only in the process whose name matches the package, or whose
 * name cannot be found. Below Android M it gives DaemonApplication two configurations, each
 * pairing a process name with a service and a receiver, and from M upward it returns null. isDebug
 * is hard-wired to false, so the branch that fetches sticker categories and the APK list into
 * preferences never runs as written.
 */
package com.velvitra.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.baidu.crabsdk.CrabSDK;
import com.velvitra.ads.core.AdSdk;
import com.velvitra.analytics.ReportKit;
import com.velvitra.analytics.ReportListener;
import com.velvitra.monitor.Receiver1;
import com.velvitra.monitor.Receiver2;
import com.velvitra.monitor.Service1;
import com.velvitra.monitor.Service2;
import com.velvitra.network.ApiManager;
import com.velvitra.network.download.NetworkManager;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.JsonUtils;
import com.velvitra.utils.PrefUtils;
import com.marswin89.marsdaemon.DaemonApplication;
import com.marswin89.marsdaemon.DaemonConfigurations;

import java.lang.reflect.Method;
import java.util.List;

public class VelviTraApp extends DaemonApplication {
    /**
     * Assigned at the start of onCreate, so getAppContext and getInstance return null before then.
     */
    private static Application application;
    public static int filterIndex = 0;
    public static Context getAppContext() {
        return application;
    }

    public static boolean isDebug() {
        return false;
    }

    private void initServices() {
        initCrashReporting();
        disableSamsungClipboard();
        if (isDebug()) {
            ApiManager.getInstance().getStickerCategories().enqueue(new Callback<List<StickerCategoryEntity>>() {
                @Override
                public void onResponse(Call<List<StickerCategoryEntity>> call, Response<List<StickerCategoryEntity>> response) {
                    PrefUtils.putString("key_sticker_category", JsonUtils.toJson(response.body()));
                }

                @Override
                public void onFailure(Call<List<StickerCategoryEntity>> call, Throwable t) {

                }
            });

            ApiManager.getInstance().getApkList().enqueue(new Callback<List<ApkEntity>>() {
                @Override
                public void onResponse(Call<List<ApkEntity>> call, Response<List<ApkEntity>> response) {
                    PrefUtils.putString("key_sticker_store", JsonUtils.toJson(response.body()));
                }

                @Override
                public void onFailure(Call<List<ApkEntity>> call, Throwable t) {
                    
                }
            });


            NetworkManager.getInstance();
        }
        // Runs only in the main process, after crash reporting is set up.
        AdSdk.init(getApplicationContext());
        Service1.start(this);
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so getAppContext already returns this instance while
        // DaemonApplication's onCreate runs.
        application = this;
        super.onCreate();
        initStatistics();

        String processName = getProcessName(getApplicationContext());
        // A null name, from a null process list or no pid match, is treated as the main process so
        // that the services still start.
        if (processName == null || processName.equals(getPackageName())) {
            initServices();
        }
    }

    private String getProcessName(Context context) {
        // Finds this process's name by matching its pid against ActivityManager's running-process
        // list.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
                break;
            }
        }
        return processName;
    }


    private void initCrashReporting() {
        Context context = getApplicationContext();
        CrabSDK.init(this, "YOUR_CRAB_APP_KEY");
        // Each crash report carries the app's version name under the key "revision".
        CrabSDK.setUsersCustomKV("revision", AppUtils.getVersionName(context));
    }

    private void disableSamsungClipboard() {
        // Only on Samsung devices, this reflectively calls the static getInstance of a
        // Samsung-only class with this application; any failure, including the class being absent,
        // is caught and printed.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Class clazz = Class.forName("android.sec.clipboard.ClipboardUIManager");
                Method m = clazz.getDeclaredMethod("getInstance", Context.class);
                m.setAccessible(true);
                m.invoke(null, VelviTraApp.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static VelviTraApp getInstance() {
        return (VelviTraApp)application;
    }

    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
        int version = Build.VERSION.SDK_INT;
        Log.d("DaemonConfigurations", version + "");
        // From Android M upward no daemon configuration is supplied.
        if (version >= Build.VERSION_CODES.M) {
            return null;
        }

        // Each configuration names a process and the canonical class names of the service and
        // receiver it uses; Service1 is also the service started in initServices.
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.camera.funny.face:process1",
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.camera.funny.face:process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        DaemonConfigurations.DaemonListener callbacks = new DaemonCallbacks();
        return new DaemonConfigurations(configuration1, configuration2, callbacks);
    }

    /**
     * All three listener callbacks are empty, so daemon events are ignored.
     */
    class DaemonCallbacks implements DaemonConfigurations.DaemonListener {

        @Override
        public void a() {

        }

        @Override
        public void a(Context context) {

        }

        @Override
        public void b(Context context) {

        }
    }

    private void initStatistics() {
        ReportKit.getInstance().init(application, AppUtils.getUid(), new ReportListener() {

            @Override
            public ReportKit.ReportRecord onRecordCreated(ReportKit.ReportRecord record, String tag) {
                // Every record created gets av, la and sn params, whatever its tag.
                return record.putParam("av", AppUtils.getAppVersionName())
                        .putParam("la", AppUtils.getLanguageCode())
                        .putParam("sn", AppUtils.getChannel());
            }
        }, "mbt");
    }
}
