package com.velvitra.camera;

import java.io.IOException;

/**
 * The preview surface a camera controller draws into.
 */
public interface CameraSurfaceCallback {

    void setSizeListener(SizeChangeListener listener);

    boolean isSurfaceReady();

    /** Asks for a surface; the controller opens the camera when the listener hears of it. */
    void markNeedsUpdate();

    /** Called with the camera open and its preview size chosen, before the preview starts. */
    void onPreviewSizeChanged(CameraCallbacks callbacks, int previewWidth, int previewHeight) throws IOException;

    int getWidth();

    int getHeight();
}
