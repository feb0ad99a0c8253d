/*
 * Mutable holder for a downsampled YUV buffer with its dimensions, rotation, mirror and byte
 * count; FrameProcessor keeps one and rewrites its rotation every frame.
 */
package com.velvitra.frame;

public class YuvFrame {

    public byte[] data;
    public int width;
    public int height;
    public int rotation = 0;
    public int mirror = 0;
    public int size;

    public YuvFrame(byte[] data, int width, int height, int rotation, int mirror, int size) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.mirror = mirror;
        this.size = size;
    }

}
