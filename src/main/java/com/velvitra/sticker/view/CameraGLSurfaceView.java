/*
 * Shows the camera preview through OpenGL ES 2 with face overlays and a swipe-selected filter.
 * setUpSurfaceTexture binds the camera to an external texture. Each onDrawFrame then latches the
 * newest camera frame, runs queued pre-draw tasks, draws the face cover through FaceDrawer,
 * applies the current GLFilter through FilterPipeline, and draws the result to the window with
 * ScreenRenderer. After that it runs post-draw tasks and signals the video encoder. Other threads
 * reach the GL thread through the two task queues, a lock around the cover bitmap, and the
 * volatile cameraOpened flag. setupGlView has to run before the surface is created, because it is
 * the only place FaceDrawer and FilterPipeline are built.
 */
package com.velvitra.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.idl.facesdk.FaceInfo;
import com.camera.funny.face.R;
import com.velvitra.analytics.ReportKit;
import com.velvitra.app.VelviTraApp;
import com.velvitra.camera.CameraCallbacks;
import com.velvitra.camera.CameraSurfaceCallback;
import com.velvitra.camera.SizeChangeListener;
import com.velvitra.media.VideoEncoder;
import com.velvitra.effect.FaceDrawer;
import com.velvitra.effect.FilterPipeline;
import com.velvitra.render.FilterChangeListener;
import com.velvitra.render.ScreenRenderer;
import com.velvitra.render.filter.FilterFactory;
import com.velvitra.render.filter.GLFilter;
import com.velvitra.record.RecordingState;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.ScreenUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        CameraSurfaceCallback {

    /**
     * Current filter; it is swapped only on the GL thread, through the task that setFilter queues.
     */
    private GLFilter filter;
    /**
     * Aspect ratio used to derive the measured view height and the filter's output height; 0 means
     * unset in onMeasure.
     */
    private int aspectWidth;
    private int aspectHeight;
    /**
     * GL texture name that receives camera frames, created in setUpSurfaceTexture.
     */
    private int textureId;
    /**
     * Filled from any thread while locked on the queue itself, and drained on the GL thread at the
     * start of each frame.
     */
    private final Queue<Runnable> preDrawTasks;
    /**
     * Drained after the frame reaches the default framebuffer, so tasks here can read the
     * displayed pixels.
     */
    private final Queue<Runnable> postDrawTasks;
    /**
     * Holds the GL surface size from onSurfaceChanged, not the camera's preview size.
     */
    private int previewWidth;
    private int previewHeight;
    private SurfaceTexture surfaceTexture = null;
    private Lock bitmapLock;

    /**
     * Volatile because the frame-available listener and setCameraOpenStatus write it while the GL
     * thread reads it.
     */
    private volatile boolean cameraOpened = false;

    private FaceDrawer faceDrawer;
    private FilterPipeline filterPipeline;

    /**
     * Recycled right after it is drawn, so each bitmap set here is drawn on at most one frame.
     */
    private Bitmap faceCoverBitmap;

    private FaceInfo[] faceInfos;
    private VideoEncoder videoEncoder;
    /**
     * Texture produced by the last drawn frame, handed to the video encoder as its source.
     */
    private int outputTexture;

    private SurfaceCreatedListener surfaceListener;

    private boolean beautyEnabled = true;
    private ScreenRenderer screenRenderer;
    private String[] filterNames;
    private FilterChangeListener filterChangeListener;
    /**
     * Limits a gesture to one filter switch until the next ACTION_DOWN.
     */
    private boolean filterSwitched = false;
    private int touchStartX;
    private Camera camera;
    private boolean surfaceReady;
    private boolean needsUpdate;
    private SizeChangeListener sizeListener;
    /**
     * Swipe distance of 60 dp converted to pixels, which must be exceeded before a filter switch.
     */
    private static final int swipeThreshold = (int) ScreenUtils.dipToPx(60.0F);

    /**
     * Asks for an RGBA8888 config with a 16-bit depth buffer and no stencil buffer; in when-dirty
     * mode a frame is drawn only after requestRender.
     */
    public void setupGlView() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();

        filterNames = getContext().getResources().getStringArray(R.array.filter_name);
        faceDrawer = new FaceDrawer();
        filterPipeline = new FilterPipeline();
    }

    public void setCameraOpenStatus(boolean cameraOpened) {
        this.cameraOpened = cameraOpened;
    }

    /**
     * Only creates the task queues and lock; setupGlView still has to be called.
     */
    public CameraGLSurfaceView(Context context) {
        super(context);


        preDrawTasks = new LinkedList<>();
        postDrawTasks = new LinkedList<>();
        bitmapLock = new ReentrantLock();
    }

    /**
     * Releases GL objects of the filter and drawers on the GL thread, queued before the view
     * pauses; onSurfaceCreated re-inits the drawer and filter when the surface returns.
     */
    @Override
    public void onPause() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (filter != null) {
                    filter.release();
                }
                faceDrawer.release();
                filterPipeline.release();
            }
        });
        super.onPause();
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preDrawTasks = new LinkedList<>();
        postDrawTasks = new LinkedList<>();
        bitmapLock = new ReentrantLock();
    }

    public void markSurfaceReady() {
        surfaceReady = true;
    }

    @Override
    public boolean isSurfaceReady() {
        return this.surfaceReady;
    }

    @Override
    public void markNeedsUpdate() {
        needsUpdate = true;
    }

    @Override
    public void setSizeListener(SizeChangeListener l) {
        this.sizeListener = l;
    }


    /**
     * The width and height passed in are not used; the method only re-binds the camera to a fresh
     * SurfaceTexture.
     */
    @Override
    public void onPreviewSizeChanged(CameraCallbacks callbacks, int previewWidth, int previewHeight) throws IOException {
        camera = callbacks.getCamera();
        setUpSurfaceTexture(camera);
    }

    /**
     * Runs on the GL thread and opens the camera at the view's laid-out size; sizeListener must
     * already be set.
     */
    public void notifyViewSize() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                sizeListener.openCamera(getWidth(), getHeight());
                requestRender();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        int x = (int) motionEvent.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                filterSwitched = false;
                touchStartX = x;
                break;
            case MotionEvent.ACTION_MOVE:{
                // Distance is measured from the ACTION_DOWN point, not from the previous move.
                final int deltaX = x - touchStartX;

                // A horizontal swipe switches once per gesture to the previous or next filter
                if (!filterSwitched && filterNames != null && filterNames.length > 0
                        && Math.abs(deltaX) > swipeThreshold) {

                    // A right swipe goes to the previous filter and a left swipe to the next; e.g.
                    // with 5 filters at index 0, a right swipe gives -1, and (-1 % 5 + 5) % 5 = 4
                    // wraps it to the last one.
                    int currentIndex = VelviTraApp.filterIndex;
                    if (deltaX > swipeThreshold) {
                        currentIndex--;
                    } else if (deltaX < -swipeThreshold){
                        currentIndex++;
                    }

                    int filterCount = filterNames.length;
                    currentIndex = (currentIndex % filterCount + filterCount) % filterCount;
                    VelviTraApp.filterIndex = currentIndex;

                    // Listener notification and the analytics event need a listener, but the
                    // filter below is applied either way.
                    if (filterChangeListener != null) {
                        filterChangeListener.onFilterChanged(VelviTraApp.filterIndex);

                          String filterName = filterNames[VelviTraApp.filterIndex];
                        ReportKit.logTagged("Operation", "Action_Filter_SWITH", filterName);

                    }

                    // setFilter only queues the swap, so the new filter shows from the next drawn
                    // frame.
                    GLFilter glFilter = FilterFactory.createFilter(VelviTraApp.getAppContext(), filterNames[VelviTraApp.filterIndex]);
                    setFilter(glFilter);

                    filterSwitched = true;
                }

                break;
            }
        }

        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Height follows width and ratio, and the height spec is ignored; e.g. width 1080 with
        // ratio 3:4 gives 1080 × 4 / 3 = 1440.
        if (aspectWidth != 0 && aspectHeight != 0) {
            final float scaledHeight = (width * 1f * aspectHeight) / aspectWidth;
            setMeasuredDimension(width, (int) scaledHeight);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Blocks the caller until a drawn frame runs the capture task, so it must not be called on the
     * GL thread. Post-draw tasks only run while cameraOpened is true.
     */
    public Bitmap captureBitmap() {
        final Bitmap[] result = new Bitmap[1];
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        queuePostDraw(new Runnable() {

            @Override
            public void run() {


                // Four bytes per RGBA pixel; a 1080×1440 surface needs 6,220,800 bytes.
                ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(previewWidth * previewHeight * 4);
                ((Buffer) pixelBuffer).position(0);
                GLES20.glReadPixels(0, 0, previewWidth, previewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

                } catch (OutOfMemoryError e) {
                    // Retries allocation once after a collection; a second OutOfMemoryError is not
                    // caught here.
                    System.gc();
                    System.runFinalization();
                    bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
                }
                bitmap.copyPixelsFromBuffer(pixelBuffer);
                ((Buffer) pixelBuffer).clear();

                // GL rows start at the bottom, so the read image is turned the right way up
                result[0] = BitmapUtils.rotateBitmap(180, true, bitmap);

                countDownLatch.countDown();

            }
        });

        try {
            requestRender();
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    public void applyFaceOverlay(Bitmap faceBitmap, int[] indices, int width, int height, double rectX, double rectY, double rectWidth, double rectHeight) {
        faceDrawer.setFaceOverlay(faceBitmap, indices, width, height, rectX, rectY, rectWidth, rectHeight);
    }

    public void clearFaces() {
        faceDrawer.clearFaces();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // A new surface comes with a fresh GL context, so the drawer and any current filter
        // rebuild their GL objects here.
        faceDrawer.init();

        markSurfaceReady();

        screenRenderer = new ScreenRenderer();
        screenRenderer.setDisplayMode(ScreenRenderer.DisplayMode.NONE);

        if (sizeListener != null) {
            // On first creation previewWidth and previewHeight are still 0, since onSurfaceChanged
            // has not run yet.
            sizeListener.openCamera(previewWidth, previewHeight);
        }

        if (filter != null) {
            filter.init();
        }

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        GLES20.glEnable(GLES20.GL_BLEND);

        if (surfaceListener != null){

            surfaceListener.notifySurfaceCreated();
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        faceDrawer.onSizeChanged(width, height);
        filterPipeline.onSizeChanged(width, height);

        // Used later by capture, screen drawing and setFilter to size their work.
        previewWidth = width;
        previewHeight = height;

         if (filter != null) {
            // The filter's output height comes from the aspect ratio, not the surface height; e.g.
            // width 1080 at 3:4 gives 1440.
            int scaledHeight = (int) (1.0f * width * aspectHeight / aspectWidth);
            filter.onOutputSizeChanged(width, scaledHeight);
        }


    }

    /**
     * Does not request a layout; the ratio applies at the next measure and the next surface or
     * filter change.
     */
    public void setAspectRatio(int aspectWidth, int aspectHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
    }


    public void setFilter(final GLFilter newFilter) {
        queuePreDraw(new Runnable() {
            @Override
            public void run() {
                // The old filter is released before the new one is set up, so only one filter's GL
                // objects exist at a time.
                final GLFilter oldFilter = filter;
                if (oldFilter != null) {
                    oldFilter.release();
                }
                filter = newFilter;
                filter.init();
                final int scaledHeight = (int) (1.0f * previewWidth * aspectHeight / aspectWidth);
                filter.onOutputSizeChanged(previewWidth, scaledHeight);
            }
        });
    }

    public void setBeautyEnabled(boolean beautyEnabled) {
        this.beautyEnabled = beautyEnabled;

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture != null) {
            // Latches the newest camera frame into textureId; this needs the GL context, so it
            // only works on the GL thread.
            surfaceTexture.updateTexImage();
        }


        // Tasks run after the latch, so a SurfaceTexture created by a task is first updated on the
        // following frame.
        synchronized (preDrawTasks) {
            while (!preDrawTasks.isEmpty()) {
                preDrawTasks.poll().run();
            }
        }


        if (!cameraOpened) {

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
             // The lock stops setFaceCoverBitmap from swapping the bitmap in the middle of a draw.
             bitmapLock.lock();

             if (surfaceTexture != null && faceCoverBitmap != null && !faceCoverBitmap.isRecycled()) {

                 float[] transformMatrix = new float[16];
                 surfaceTexture.getTransformMatrix(transformMatrix);
                 faceDrawer.drawFrame(textureId, faceCoverBitmap, faceInfos, transformMatrix);

                 faceCoverBitmap.recycle();
             }
              bitmapLock.unlock();

             // Without a fresh cover bitmap drawFrame is skipped, and the drawer's previous output
             // texture is reused.
             outputTexture = faceDrawer.getOutputTexture();

            if (filter != null) {
                filterPipeline.draw(outputTexture, filter);
                outputTexture = filterPipeline.getOutputTexture();
            }

             // Rebinds the window framebuffer, since the pipeline renders into its own targets.
             GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            screenRenderer.draw(outputTexture, previewWidth, previewHeight);

             synchronized (postDrawTasks) {
                while (!postDrawTasks.isEmpty()) {
                    postDrawTasks.poll().run();
                }
            }
             // Each drawn frame marks recording active and signals the encoder to take
             // outputTexture.
             if (videoEncoder != null) {

                RecordingState.recording = true;



                 videoEncoder.frameAvailable();
             }
        }
    }


    public void setFaceCoverBitmap(Bitmap faceCoverBitmap) {
        // Waits while a frame is drawing the previous bitmap, then replaces it for the next frame.
        bitmapLock.lock();
        this.faceCoverBitmap = faceCoverBitmap;
        bitmapLock.unlock();

    }

    public void setFaceInfos(FaceInfo[] faceInfos) {
        this.faceInfos = faceInfos;
    }

    /**
     * Camera frames then set cameraOpened through the listener, so the full draw path starts with
     * the first frame that arrives.
     */
    public void setUpSurfaceTexture(final Camera camera) {
        queuePreDraw(new Runnable() {
            @Override
            public void run() {

                // The last camera's SurfaceTexture is released before a new one replaces it.
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                int[] textures = new int[1];
                // Texture that receives the camera preview frames
                GLES20.glGenTextures(1, textures, 0);
                textureId = textures[0];
                surfaceTexture = new SurfaceTexture(textureId);
                surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        cameraOpened = true;
                    }
                });

                try {
                    camera.setPreviewTexture(surfaceTexture);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues work without requesting a render, so it waits until something else triggers a frame.
     */
    public void queuePreDraw(Runnable runnable) {
        synchronized (preDrawTasks) {
            preDrawTasks.add(runnable);
        }
    }

    public void queuePostDraw(Runnable runnable) {
        synchronized (postDrawTasks) {
            postDrawTasks.add(runnable);
        }
    }

    public void setVideoEncoder(final VideoEncoder encoder) {
        // Runs on the GL thread so that eglGetCurrentContext returns this view's context, for the
        // encoder to share with outputTexture.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (encoder != null) {
                        encoder.setEglContext(EGL14.eglGetCurrentContext(),
                                outputTexture);
                    }
                    videoEncoder = encoder;
                }
            }
        });
    }


    /**
     * Passes the beauty setting to FaceDrawer; the beautyEnabled field is a separate value.
     */
    public void setIsBeauty(boolean isBeauty) {
        faceDrawer.setBeauty(isBeauty);
    }

    public void setFilterChangeListener(FilterChangeListener filterChangeListener) {
        this.filterChangeListener = filterChangeListener;
    }

    public void setSurfaceListener(SurfaceCreatedListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    /**
     * Called on the GL thread at the end of onSurfaceCreated, after the drawer, renderer and GL
     * state are ready.
     */
    public interface SurfaceCreatedListener{

        public void notifySurfaceCreated();
    }


}
