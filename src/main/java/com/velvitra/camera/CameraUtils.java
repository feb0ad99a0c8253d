package com.velvitra.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Geometry between the preview and the camera driver's area coordinates (-1000..1000).
 */
public class CameraUtils {

    /**
     * The clockwise rotation that shows the camera image upright on the portrait screen.
     */
    public static int calculateDisplayOrientation(CameraConfig config) {
        if (config.frontFacing) {
            return (360 - config.orientation % 360) % 360;
        }
        return config.orientation % 360;
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Maps driver coordinates (-1000..1000 on both axes) to a view of the given size.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                     int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }
}
