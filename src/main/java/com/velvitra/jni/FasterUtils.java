package com.velvitra.jni;

/**
 * Frame helpers, in plain Java.
 */
public class FasterUtils {

    /**
     * Downsamples an NV21 image of rows x cols pixels by factor in both directions, keeping every
     * factor-th pixel; dst receives size bytes of the smaller NV21 image, rows and cols first as
     * the face SDK's conversion takes them.
     */
    public static void yuvCompress(byte[] src, byte[] dst, int rows, int cols, int factor, int size) {
        int outRows = rows / factor;
        int outCols = cols / factor;
        int i = 0;
        for (int r = 0; r < outRows && i < size; r++) {
            for (int c = 0; c < outCols && i < size; c++) {
                dst[i++] = src[r * factor * cols + c * factor];
            }
        }
        // Each VU pair covers 2x2 pixels: the smaller image takes every factor-th pair.
        for (int r = 0; r < outRows / 2 && i + 1 < size; r++) {
            for (int c = 0; c < outCols / 2 && i + 1 < size; c++) {
                int s = rows * cols + r * factor * cols + c * factor * 2;
                dst[i++] = src[s];
                dst[i++] = src[s + 1];
            }
        }
    }
}
