package com.velvitra.camera;

/**
 * The state of the open camera: what CameraController2 reads from it and CameraFocusManager uses.
 */
public class CameraConfig {

    public int previewWidth;

    public int previewHeight;

    public int pictureWidth;

    public int pictureHeight;

    /** The camera sensor's orientation in degrees. */
    public int orientation;

    /** A front camera's image is mirrored. */
    public boolean frontFacing;

    public boolean autoFocusSupported;

    public boolean focusAreaSupported;

    public boolean meteringAreaSupported;
}
