package com.velvitra.camera;

import android.hardware.Camera;

import com.velvitra.frame.CapturedFrame;

/**
 * A camera controller as its listeners see it.
 */
public interface CameraCallbacks {

    /** Facing 0 is the front camera, 1 the back one. */
    void open(int facing);

    int getCameraFacing();

    void stopCamera();

    void destroy();

    void setAspectRatio(AspectRatio ratio);

    AspectRatio getAspectRatio();

    void setPreviewCallback(CameraFrameListener listener);

    void setErrorListener(CameraOpenListener listener);

    int getPreviewWidth();

    int getPreviewHeight();

    int getPreviewRotation();

    /** 1 when the preview is mirrored, else 0. */
    int isMirrored();

    Camera getCamera();

    void focusAt(float touchX, float touchY, int displayWidth, int displayHeight);

    interface CameraOpenListener {

        void onCameraOpened(CameraCallbacks callbacks);

        void onCameraError(CameraCallbacks callbacks, int code, Object extra);
    }

    interface CameraFrameListener {

        /** The listener owns the frame and releases it when done. */
        void onFrameReady(CapturedFrame frame, int width, int height, CameraCallbacks callbacks);
    }
}
