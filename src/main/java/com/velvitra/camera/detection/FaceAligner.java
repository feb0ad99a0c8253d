/*
 * Wraps a face-tracking SDK tracker to find facial key points in ARGB frames. create keeps one
 * shared instance and rebuilds it only when a different alignment method is asked for. track
 * checks SDK authorization, caching a positive answer in a static flag, then runs the tracker and
 * turns an empty result into null.
 */
package com.velvitra.camera.detection;

import android.content.Context;

import com.baidu.faceplay.facecore.detection.FaceSDKLicense;
import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceTracker;
import com.velvitra.utils.Analytics;
import com.velvitra.utils.SyncLock;

/**
 * Description: 脸部关键点检测器
 */
public class FaceAligner {
    /**
     * Shared instance, replaced by create whenever the requested alignment method differs.
     */
    private static FaceAligner instance;

    private Context context;
    private FaceTracker tracker;
    private FaceSDK.AlignMethodType alignMethod;

    private static boolean authorized;

    private static SyncLock lock = new SyncLock();

    public FaceAligner(Context context) {
        // Uses the SDK's 7-point SDM alignment by default.
        this(context, FaceSDK.AlignMethodType.SDM_7PTS);
    }

    public FaceAligner(Context context, FaceSDK.AlignMethodType alignMethod) {
        this.context = context;
        this.alignMethod = alignMethod;
        tracker = new FaceTracker(this.context.getAssets(),
                this.context, "YOUR_LICENSE_ID",
                FaceSDKLicense.getToken(),
                alignMethod, FaceSDK.ParsMethodType.NOT_USE);
        // Fine alignment and liveness checks are turned off; these settings are made once here and
        // apply to every later track call.
        tracker.set_isFineAlign(false);
        tracker.set_isVerifyLive(false);
        tracker.set_min_face_size(50);
    }

    public static FaceAligner create(Context context, FaceSDK.AlignMethodType
            alignMethodType) {
        // For example, asking for a different method than the cached one builds a new tracker,
        // while repeating the same method returns the existing instance.
        if (instance == null || instance.alignMethod != alignMethodType) {
            instance = new FaceAligner(context, alignMethodType);
        }
        return instance;
    }

    public static boolean isAuthorized() {
        // Only a success is cached; while authorization fails, the SDK is asked again on each
        // call.
        if (!authorized) {
            authorized = FaceSDK.isAuthoritySucceeded();
        }
        return authorized;
    }

    /**
     * 脸部对齐
     */
    public FaceInfo[] track(int[] data, int gray, int h) {
        FaceInfo[] infos = null;
        if (!isAuthorized()) {
            Analytics.logError("FaceDetector", "track error! FaceSDK is not Authenticated!");
            System.exit(1);
        } else {
            tracker.track(data, h, gray, FaceSDK.ImgType.ARGB.ordinal(), 2);
            infos = tracker.get_TrackedFaceInfo();
            // A null or empty result becomes null, so callers need only a null check.
            if (infos == null || infos.length <= 0) {
                infos = null;
            }
        }
        return infos;
    }

}
