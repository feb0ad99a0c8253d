package com.velvitra.frame;

/**
 * One preview frame in a buffer of a BufferPool; release hands the buffer back once.
 */
public class CapturedFrame {

    private final BufferPool pool;
    private final byte[] data;
    private boolean released;

    public CapturedFrame(BufferPool pool, byte[] data) {
        this.pool = pool;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public synchronized void release() {
        if (!released) {
            released = true;
            pool.recycle(data);
        }
    }
}
