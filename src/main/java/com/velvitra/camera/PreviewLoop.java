/*
 * start() runs loop() on a new thread that keeps going while the shared thread field still points
 * to it. stop() ends it by nulling the field and waking the wait, and release() also drops the
 * listener so start() cannot restart.
 */
package com.velvitra.camera;

/**
 * A thread that calls its listener fps times a second between start and stop.
 */
public class PreviewLoop {

    public interface PreviewFrameListener {
        void onPreviewFrame(PreviewLoop loop);
    }

    private PreviewFrameListener listener;
    private volatile int fps = 30;
    private volatile Thread thread;
    private final Object lock = new Object();

    public PreviewLoop(PreviewFrameListener listener) {
        this.listener = listener;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public synchronized void start() {
        if (thread != null || listener == null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "PreviewLoop");
        thread.start();
    }

    private void loop() {
        Thread self = Thread.currentThread();
        // Copied once so that release() nulling the field cannot make a running loop hit null.
        PreviewFrameListener frameListener = listener;
        while (thread == self) {
            long begin = System.currentTimeMillis();
            frameListener.onPreviewFrame(this);
            // Sleeps for the rest of the frame: at 30 fps, 1000/30 is 33 ms, so a 10 ms callback
            // waits 23 ms and one taking over 33 ms does not wait at all.
            long wait = 1000 / fps - (System.currentTimeMillis() - begin);
            synchronized (lock) {
                // Checked under the same lock that stop() notifies with, so a stop cannot slip in
                // between this check and the wait.
                if (thread == self && wait > 0) {
                    try {
                        lock.wait(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    public synchronized void stop() {
        thread = null;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void release() {
        stop();
        listener = null;
    }
}
