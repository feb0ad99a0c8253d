/*
 * Captures mono 16-bit PCM at 44.1 kHz from the microphone and queues it, a block at a time, into
 * an AAC-LC codec. MediaEncoder's thread calls encode in a loop, then endInput once, then
 * releaseInput. prepare must run before start, because start begins recording on the AudioRecord
 * that prepare makes.
 */
package com.velvitra.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track: AAC from the microphone.
 */
public class AudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /** Bytes of one AAC frame: 1024 samples of 16 bits. */
    private static final int FRAME_BYTES = 2048;

    private AudioRecord audioRecord;

    public AudioEncoder(VideoRecorder recorder, MediaEncoderListener listener) {
        super(recorder, listener);
    }

    @Override
    void prepare() throws IOException {
        // One channel, matching the CHANNEL_IN_MONO capture set up below.
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The capture buffer is at least 8192 bytes, room for four AAC frames, even where the
        // device's minimum is smaller.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 8192));
    }

    @Override
    void start() {
        audioRecord.startRecording();
        super.start();
    }

    @Override
    protected void encode() {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            // Reads at most one AAC frame, or less if the codec's buffer is smaller; a negative
            // result is clamped to zero below, so the buffer is still queued and handed back to
            // the codec.
            int read = audioRecord.read(buffer, Math.min(buffer.capacity(), FRAME_BYTES));
            // The timestamp is the time the block is queued, in microseconds, not the time it was
            // captured.
            codec.queueInputBuffer(index, 0, Math.max(read, 0), System.nanoTime() / 1000, 0);
        }
    }

    @Override
    protected void endInput() {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            // If no input buffer frees within TIMEOUT_US, no end-of-stream flag is sent, and
            // drain(true) gives up after its END_WAITS empty waits.
            codec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Override
    protected void releaseInput() {
        audioRecord.stop();
        audioRecord.release();
    }
}
