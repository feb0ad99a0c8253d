package com.velvitra.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.velvitra.app.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Records one video into a new MP4 file in the video cache directory: the encoders made for it
 * write their tracks into the file's muxer, which starts once every track has joined.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";
    private static final long STOP_TIMEOUT_MS = 3000;

    private final String outputPath = StoragePaths.newVideoFilePath();
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private MediaMuxer muxer;
    private int trackCount;
    private int stoppedCount;
    private boolean muxerStarted;
    private volatile boolean recording;

    void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    /** Opens the output file and makes the encoders' codecs. */
    public void prepare() throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void start() {
        recording = true;
        for (MediaEncoder encoder : encoders) {
            encoder.start();
        }
    }

    /** Ends the encoders and waits until the file is closed, so that it can be played. */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        for (MediaEncoder encoder : encoders) {
            encoder.stop();
        }
        long end = System.currentTimeMillis() + STOP_TIMEOUT_MS;
        synchronized (this) {
            long left;
            while (stoppedCount < encoders.size() && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Stops and deletes the file. */
    public void cancel() {
        stop();
        new File(outputPath).delete();
    }

    public boolean isRecording() {
        return recording;
    }

    public String getOutputPath() {
        return outputPath;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++trackCount == encoders.size()) {
            muxer.start();
            muxerStarted = true;
        }
        return track;
    }

    synchronized boolean isMuxerStarted() {
        return muxerStarted;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (muxerStarted) {
            muxer.writeSampleData(track, data, info);
        }
    }

    synchronized void onEncoderStopped() {
        if (++stoppedCount == encoders.size()) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (IllegalStateException e) {
                // A track without samples leaves the file unplayable.
                Log.e(TAG, "stop failed", e);
            }
            muxer.release();
        }
        notifyAll();
    }
}
