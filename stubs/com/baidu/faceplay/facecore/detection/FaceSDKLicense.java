// Stand-in for the Baidu face SDK's licence token source: no token exists for this build.
package com.baidu.faceplay.facecore.detection;

public class FaceSDKLicense {

    public static String getToken() {
        return null;
    }
}
