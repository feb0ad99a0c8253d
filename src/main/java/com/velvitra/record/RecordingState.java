package com.velvitra.record;

/**
 * Set by the camera view while a video encoder takes the frames it draws.
 */
public class RecordingState {
    public static volatile boolean recording;
}
