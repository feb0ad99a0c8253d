package com.velvitra.camera;

/**
 * Told by the preview surface, on its GL thread, that it is ready at the given view size.
 */
public interface SizeChangeListener {

    void openCamera(int viewWidth, int viewHeight);
}
