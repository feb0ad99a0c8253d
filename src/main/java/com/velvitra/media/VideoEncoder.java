/*
 * Feeds an H.264 codec through its input Surface from the camera view's frame texture. The view's
 * GL thread first passes its EGL context and texture id through setEglContext, then signals each
 * finished frame through frameAvailable. The encoder thread waits in encode for a signal. On the
 * first frame it builds its own EGL context, which shares the view's textures, and draws the
 * texture into the codec surface with a ScreenRenderer. Signals that arrive between two draws
 * become one frame. releaseInput tears down the EGL objects on that same thread.
 */
package com.velvitra.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.velvitra.render.ScreenRenderer;

import java.io.IOException;

/**
 * The picture track: H.264 from the camera view's finished frame texture, drawn into the codec's
 * input surface by a GL context that shares the view's textures.
 */
public class VideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "video/avc";
    /** EGL_RECORDABLE_ANDROID: a config whose surfaces a video codec can take. */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final int width;
    private final int height;
    private final int frameRate;
    private Surface inputSurface;
    /**
     * Written on the view's GL thread and read on the encoder thread.
     */
    private volatile EGLContext sharedContext;
    private volatile int texture;
    /**
     * Count of frames signalled but not yet drawn, guarded by this object's lock.
     */
    private int pendingFrames;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private ScreenRenderer renderer;

    public VideoEncoder(VideoRecorder recorder, MediaEncoderListener listener, int width, int height,
                        int frameRate) {
        super(recorder, listener);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // For 1280x720 at 30 fps the bit rate is 1280*720*30/5 = 5,529,600 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * frameRate / 5);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows the input surface to be made only after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    /**
     * Called on the view's GL thread: the context whose textures are shared, and the texture that
     * holds each finished frame.
     */
    public void setEglContext(EGLContext sharedContext, int texture) {
        // The texture is written before the volatile context, so a reader that sees the context
        // also sees this texture.
        this.texture = texture;
        this.sharedContext = sharedContext;
    }

    /** Called on the view's GL thread once a frame is finished in the texture. */
    public void frameAvailable() {
        // Before start and after stop, frames are not counted.
        if (!running) {
            return;
        }
        // The other context reads the texture only after this one has written it.
        GLES20.glFinish();
        synchronized (this) {
            pendingFrames++;
            notifyAll();
        }
    }

    @Override
    protected void encode() {
        synchronized (this) {
            // The wait is capped at 100 ms; stop locks the same object and calls notifyAll, so it
            // can end the wait early.
            if (pendingFrames == 0 && running) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // A timeout, an interrupt-free wake from stop, or a spurious wake with no frame draws
            // nothing.
            if (pendingFrames == 0) {
                return;
            }
            // Every pending frame collapses into one draw of what the texture holds now: three
            // signals give one encoded frame.
            pendingFrames = 0;
        }
        // The context must be current on the thread that draws, so it is built here, and setup is
        // tried again on each frame until setEglContext has supplied a context.
        if (surface == EGL14.EGL_NO_SURFACE && !setUpEgl()) {
            return;
        }
        renderer.draw(texture, width, height);
        // Stamps the frame with the time it is drawn, in nanoseconds; the codec carries this time
        // into its output.
        EGLExt.eglPresentationTimeANDROID(display, surface, System.nanoTime());
        EGL14.eglSwapBuffers(display, surface);
    }

    private boolean setUpEgl() {
        if (sharedContext == null) {
            return false;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // Takes the first config that offers 8-bit RGBA, ES 2 and recordable surfaces.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
        // Sharing with the view's context makes the view's texture id usable here.
        context = EGL14.eglCreateContext(display, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        // Stays current on the encoder thread for the rest of the recording.
        EGL14.eglMakeCurrent(display, surface, surface, context);
        renderer = new ScreenRenderer();
        return true;
    }

    @Override
    protected void endInput() {
        codec.signalEndOfInputStream();
    }

    @Override
    protected void releaseInput() {
        if (renderer != null) {
            renderer.release();
        }
        // Runs only after setUpEgl has run; the context is unbound before the surface and context
        // are destroyed.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
        }
        if (inputSurface != null) {
            inputSurface.release();
        }
    }
}
