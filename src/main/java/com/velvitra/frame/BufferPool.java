package com.velvitra.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps released frame buffers for reuse, up to maxBytes in all.
 */
public class BufferPool {

    private final int maxBytes;
    private final List<byte[]> free = new ArrayList<>();
    private int freeBytes;

    public BufferPool(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    /**
     * A free buffer of exactly size bytes, or a new one.
     */
    public synchronized CapturedFrame obtain(int size) {
        for (int i = 0; i < free.size(); i++) {
            if (free.get(i).length == size) {
                byte[] data = free.remove(i);
                freeBytes -= size;
                return new CapturedFrame(this, data);
            }
        }
        return new CapturedFrame(this, new byte[size]);
    }

    synchronized void recycle(byte[] data) {
        if (freeBytes + data.length <= maxBytes) {
            free.add(data);
            freeBytes += data.length;
        }
    }
}
