/*
 * Converts camera YUV frames into ARGB pixels for face detection, either at full size or, in
 * compressed mode, from a downsampled copy. configure must run before process: it stores the frame
 * size, mirror and rotation, picks the downsample factor and flags that the downsampled buffers
 * must be rebuilt. process reuses its byte and int buffers and a single ArgbFrame between calls,
 * so each call overwrites the pixels returned by the last one. scaleLandmarks multiplies landmark
 * coordinates by the factor when the latest process call was compressed.
 */
package com.velvitra.frame;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.velvitra.app.VelviTraApp;
import com.velvitra.camera.detection.DeviceOrientationListener;
import com.velvitra.jni.FasterUtils;
import com.velvitra.utils.AppUtils;

public class FrameProcessor {

    /**
     * Destination of the downsample; reallocated only when the required byte count changes.
     */
    private byte[] yuvBuffer;
    private int[] argbBuffer = null;
    private ArgbFrame frame;

    private YuvFrame yuvFrame = null;
    private int frameWidth;
    private int frameHeight;
    private int rotation;
    private int mirror;

    /**
     * Set by configure; the next compressed process call rebuilds the downsampled frame and
     * buffers, then clears it.
     */
    private boolean configChanged;
    private boolean compressed;
    /**
     * Divisor for both dimensions in compressed mode, and the multiplier scaleLandmarks uses to
     * map coordinates back.
     */
    private int downsampleFactor;
    private boolean frontCamera;

    public void configure(int frameWidth, int frameHeight, int mirror, int rotation, boolean isFront) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Brings negative angles of -360 or more into 0..359, e.g. -90 becomes 270.
        this.rotation = ((rotation + 360) % 360);
        this.mirror = mirror;
        configChanged = true;
        frontCamera = isFront;
        // High-density screens get factor 6 for 1920x1080, e.g. 1920/6 = 320 by 1080/6 = 180;
        // other widths above 720 use 4 and the rest 2.
        if (AppUtils.isHighDensityScreen(VelviTraApp.getAppContext())) {
            if (this.frameWidth == 1920 && this.frameHeight == 1080) {
                this.downsampleFactor = 6;
            } else if (this.frameWidth > 720) {
                this.downsampleFactor = 4;
            } else {
                this.downsampleFactor = 2;
            }
        } else {
            if (this.frameWidth > 720) {
                this.downsampleFactor = 4;
            } else {
                this.downsampleFactor = 2;
            }
        }
    }

    /**
     * Returns the shared ArgbFrame; the compressed flag picks the downsampled path and is
     * remembered for scaleLandmarks.
     */
    public ArgbFrame process(byte[] yuvData, boolean compressed) {
        if (frame == null) {
            frame = new ArgbFrame();
        }

        this.compressed = compressed;
        if (!compressed) {
            // The full-size path reallocates only when the pixel count differs, e.g. 1280x720
            // needs 921600 ints.
            if (argbBuffer == null || argbBuffer.length != frameHeight * frameWidth) {
                argbBuffer = new int[frameHeight * frameWidth];
            }
            FaceSDK.getARGBFromYUVimg(yuvData, argbBuffer, frameWidth, frameHeight, rotation, mirror);
        } else {
            // Compressed mode converts a downsampled copy of the frame
            if (yuvFrame == null || configChanged) {
                configChanged = false;
                int width = frameWidth / downsampleFactor;
                int height = frameHeight / downsampleFactor;
                // Byte size of a 4:2:0 YUV image, a full luma plane plus half as much chroma, e.g.
                // 320x180 gives 86400 bytes.
                int yuvSize = (int) (width * height * 1.5f);
                if (yuvBuffer == null || yuvBuffer.length != yuvSize) {
                    yuvBuffer = new byte[yuvSize];
                }
                yuvFrame = new YuvFrame(yuvBuffer, width, height, rotation, mirror, yuvSize);
                // Cleared so the ARGB buffer is reallocated below at the new size.
                argbBuffer = null;
            }

            if (!frontCamera) {
                // Back camera: a base angle of 90, or 270 on the one model checked below, plus the
                // device orientation in degrees, wrapped to 0..359.
                int portRotate = 90;
                if (android.os.Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
                    portRotate = 270;
                }
                yuvFrame.rotation = (portRotate + DeviceOrientationListener.getInstance().getRotation().getDegrees()) % 360;
            } else {
                // Front camera: with rotation 90 the orientation is subtracted from 90 and
                // wrapped; otherwise it is subtracted from 270 with no wrapping.
                if (rotation == 90) {
                    yuvFrame.rotation = (90 - DeviceOrientationListener.getInstance().getRotation().getDegrees() + 360) % 360;
                } else {
                    yuvFrame.rotation = (270 - DeviceOrientationListener.getInstance().getRotation().getDegrees());
                }
            }

            // Writes the downsampled image into yuvBuffer, the same array yuvFrame.data refers to,
            // so the conversion below reads it.
            FasterUtils.yuvCompress(yuvData, yuvBuffer, frameWidth, frameHeight, downsampleFactor, yuvFrame.size);
            // Odd multiples of 90 keep the buffer's width and height, while 0 and 180 swap them,
            // e.g. a 320x180 buffer at 0 gives 180 wide by 320 high.
            int width = yuvFrame.rotation / 90 % 2 != 0 ? yuvFrame.width : yuvFrame.height;
            int height = yuvFrame.rotation / 90 % 2 != 0 ? yuvFrame.height : yuvFrame.width;
            // Allocated once per configuration; width*height is the same product in either
            // orientation.
            if (argbBuffer == null) {
                argbBuffer = new int[width * height];
            }
            FaceSDK.getARGBFromYUVimg(yuvFrame.data, argbBuffer, yuvFrame.width, yuvFrame.height, yuvFrame.rotation, yuvFrame.mirror);
            frame.setPixels(argbBuffer);
            frame.setWidth(width);
            frame.setHeight(height);

            return frame;
        }
        // The full-size result keeps the configured dimensions whatever the rotation.
        frame.setPixels(argbBuffer);
        frame.setHeight(frameHeight);
        frame.setWidth(frameWidth);
        return frame;
    }

    // Landmarks found on a downsampled frame are scaled back to full size
    public void scaleLandmarks(FaceInfo[] faces) {
        // Does nothing unless the latest process call was compressed; e.g. with factor 4 a
        // coordinate of 50 becomes 200. Scaling is in place, so a second call scales again.
        if (compressed && faces != null) {
            for (FaceInfo face : faces) {
                if (face != null && face.landmarks != null) {
                    for (int i = 0; i < face.landmarks.length; i++) {
                        face.landmarks[i] = face.landmarks[i] * downsampleFactor;
                    }
                }
            }
        }
    }

}
