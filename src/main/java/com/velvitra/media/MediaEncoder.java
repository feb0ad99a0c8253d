package com.velvitra.media;

import android.media.MediaCodec;

import java.io.IOException;

/**
 * One track of a VideoRecorder: a MediaCodec fed on a thread of its own, whose output goes to the
 * recorder's muxer. The encoder joins its recorder when it is made.
 */
public abstract class MediaEncoder implements Runnable {

    public interface MediaEncoderListener {
        void onEncoderStarted(MediaEncoder encoder);

        void onEncoderStopped(MediaEncoder encoder);
    }

    protected static final long TIMEOUT_US = 10000;
    /** Waits of TIMEOUT_US for the end of the stream before the last output is given up. */
    private static final int END_WAITS = 100;

    private final VideoRecorder recorder;
    private final MediaEncoderListener listener;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    protected MediaCodec codec;
    protected volatile boolean running;
    private int track = -1;

    protected MediaEncoder(VideoRecorder recorder, MediaEncoderListener listener) {
        this.recorder = recorder;
        this.listener = listener;
        recorder.addEncoder(this);
    }

    /** Makes and starts the codec. */
    abstract void prepare() throws IOException;

    /** Feeds the codec once: a frame drawn, or a block of sound read. */
    protected abstract void encode();

    /** Tells the codec that no more input comes. */
    protected abstract void endInput();

    /** Frees what feeds the codec. */
    protected abstract void releaseInput();

    void start() {
        running = true;
        listener.onEncoderStarted(this);
        new Thread(this, getClass().getSimpleName()).start();
    }

    synchronized void stop() {
        running = false;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            while (running) {
                encode();
                drain(false);
            }
            endInput();
            drain(true);
        } finally {
            releaseInput();
            codec.stop();
            codec.release();
            listener.onEncoderStopped(this);
            recorder.onEncoderStopped();
        }
    }

    /**
     * Hands what the codec has encoded to the muxer: what is ready, or at the end all up to the end
     * of the stream. Output waits in the codec until every track has joined the muxer.
     */
    private void drain(boolean end) {
        int waits = 0;
        while (end || track < 0 || recorder.isMuxerStarted()) {
            int index = codec.dequeueOutputBuffer(info, end ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!end || ++waits > END_WAITS) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = recorder.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    recorder.writeSampleData(track, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
