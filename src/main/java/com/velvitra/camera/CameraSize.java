package com.velvitra.camera;

import android.hardware.Camera;

/**
 * A preview size taken from the camera's own list.
 */
public class CameraSize {

    public int width;

    public int height;

    public CameraSize(Camera.Size size) {
        width = size.width;
        height = size.height;
    }
}
