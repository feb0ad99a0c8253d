// Stand-in for the Baidu face SDK's FaceTracker: landmark tracking is not rebuilt, so it finds no
// faces.
package com.baidu.idl.facesdk;

import android.content.Context;
import android.content.res.AssetManager;

public class FaceTracker {

    public FaceTracker(AssetManager assets, Context context, String licenseId, String token,
                       FaceSDK.AlignMethodType alignMethod, FaceSDK.ParsMethodType parsMethod) {
    }

    public void set_isFineAlign(boolean fineAlign) {
    }

    public void set_isVerifyLive(boolean verifyLive) {
    }

    public void set_min_face_size(int minFaceSize) {
    }

    public void track(int[] argb, int width, int height, int imgType, int maxFaces) {
    }

    public FaceInfo[] get_TrackedFaceInfo() {
        return new FaceInfo[0];
    }
}
