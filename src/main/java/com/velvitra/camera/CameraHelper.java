/*
 * Static access to one CameraFocusManager held for the process; setCameraConfig and focusOnTouch
 * pass their arguments straight to it, so every caller reaches the same instance.
 */
package com.velvitra.camera;

import android.hardware.Camera;

/**
 * The one CameraFocusManager of the open camera.
 */
public class CameraHelper {

    private static final CameraFocusManager focusManager = new CameraFocusManager();

    public static void setCameraConfig(CameraConfig config) {
        focusManager.configure(config);
    }

    public static void focusOnTouch(Camera camera, int focusWidth, int focusHeight, int x, int y,
                                    int previewWidth, int previewHeight) {
        focusManager.applyFocus(camera, focusWidth, focusHeight, x, y, previewWidth, previewHeight);
    }
}
