// Stand-in for the Baidu face SDK's FaceInfo: one tracked face as the SDK hands it out.
package com.baidu.idl.facesdk;

public class FaceInfo {
    /**
     * x,y pairs: 7 points (14 values) for SDM_7PTS, 72 points (144 values) for CDNN.
     */
    public int[] landmarks;
    /**
     * [0] pitch, [1] yaw, in degrees.
     */
    public float[] headPose;
}
