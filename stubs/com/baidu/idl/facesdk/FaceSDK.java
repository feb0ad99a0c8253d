// Stand-in for the Baidu face SDK's FaceSDK: the licence is never granted (no licence id or token
// exists) and the NV21 to ARGB conversion with rotation and mirror is done in plain Java.
package com.baidu.idl.facesdk;

public class FaceSDK {

    public enum AlignMethodType { SDM_7PTS, CDNN }

    public enum ParsMethodType { NOT_USE }

    public enum ImgType { ARGB }

    /**
     * No licence can be had for this build, so the authorisation always refuses.
     */
    public static boolean isAuthoritySucceeded() {
        return false;
    }

    /**
     * Converts an NV21 frame of rows x cols pixels (cols wide) into ARGB pixels, turned clockwise
     * by rotation degrees (0, 90, 180, 270) and then flipped left to right when mirror is not 0.
     * For 90 and 270 the result is rows pixels wide and cols pixels high.
     */
    public static void getARGBFromYUVimg(byte[] nv21, int[] argb, int rows, int cols,
                                         int rotation, int mirror) {
        int width = cols;
        int height = rows;
        rotation = ((rotation % 360) + 360) % 360;
        boolean swap = rotation == 90 || rotation == 270;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max((nv21[y * width + x] & 0xff) - 16, 0);
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int c = 1192 * luma;
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);

                int outX;
                int outY;
                if (rotation == 90) {
                    outX = height - 1 - y;
                    outY = x;
                } else if (rotation == 180) {
                    outX = width - 1 - x;
                    outY = height - 1 - y;
                } else if (rotation == 270) {
                    outX = y;
                    outY = width - 1 - x;
                } else {
                    outX = x;
                    outY = y;
                }
                if (mirror != 0) {
                    outX = outWidth - 1 - outX;
                }
                argb[outY * outWidth + outX] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
