/*
 * Drives the legacy android.hardware.Camera API for a face-camera preview. It picks a front or
 * back camera and opens it with torch, white balance, focus and a preview size fitted to the
 * aspect ratio and target height. It then streams preview frames to a listener through pooled
 * buffers. startCamera opens at once when the view's surface is ready and otherwise asks the view
 * to update first. openCamera and closeCamera are serialized by a one-permit semaphore. Open and
 * error events go to the CameraOpenListener, and each successful open publishes the camera config
 * to CameraHelper.
 */
package com.velvitra.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import com.velvitra.frame.BufferPool;
import com.velvitra.frame.CapturedFrame;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.utils.Analytics;
import com.velvitra.utils.Checks;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CameraController2 implements SizeChangeListener, CameraCallbacks {

    private static final String TAG = "FaceCamera";
    private int cameraFacing;
    private AspectRatio aspectRatio;
    private int previewRotation;
    private int displayOrientation;
    private int mirrored;
    /**
     * Target preview height given to AspectRatio.chooseOptimalSize; it keeps its last value across
     * startCamera calls and is used by open(facing).
     */
    private int targetHeight = 720;

    private CameraSurfaceCallback previewView;

    /**
     * Byte size of one preview frame, computed in openCamera from the preview area and format;
     * every buffer queued to the camera is obtained with this size.
     */
    private int bufferSize;
    private CameraSize previewSize;

    /**
     * Torch state: what the caller asked for, whether the opened camera offers torch mode, and
     * what the last open actually set; resetFlashState clears all three on close.
     */
    private boolean flashRequested;
    private boolean flashSupported;
    private boolean flashApplied;

    private CameraFrameListener previewListener;

    private CameraOpenListener errorListener;

    private BufferPool frameBufferPool;
    /**
     * One permit, so opening and closing never overlap: openCamera gives up after 2.5 s, while
     * closeCamera waits without limit.
     */
    private Semaphore cameraLock = new Semaphore(1);
    private Activity activity;
    /**
     * Static, so the ids found by the first scan in findCameraInfo are reused by every later
     * controller in the process.
     */
    private static Integer frontCameraId;
    private static Integer backCameraId;

    private int cameraId = 0;
    private Camera camera;
    private Camera.Parameters cameraParameters;

    /**
     * Receives frames filled into buffers registered with addCallbackBuffer; previewSize is set
     * before this callback is registered, so the width and height passed on match the buffer
     * layout.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {

            if (previewListener != null) {
                CapturedFrame preview = new CapturedFrame(frameBufferPool, bytes);
                previewListener.onFrameReady(preview, previewSize.width, previewSize.height,
                        CameraController2.this);
            }

            // With setPreviewCallbackWithBuffer the camera only fills buffers it has been given,
            // so a fresh pooled buffer must be queued after each frame or the preview callbacks
            // stop once the queue is empty.
            camera.addCallbackBuffer(frameBufferPool.obtain(bufferSize).getData());
        }
    };

    /**
     * Forwards the raw camera error code with no extra info, so listeners receive platform codes
     * here and codes 1 or 2 from openCamera and closeCamera.
     */
    private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            Analytics.log(TAG, "ErrorCallback error=" + error);
            if (errorListener != null) {
                errorListener.onCameraError(CameraController2.this, error, null);
            }

        }
    };

    public CameraController2(Activity activity, CameraSurfaceCallback surfaceCallback) {
        Checks.notNull(activity, "activity");
        Checks.notNull(surfaceCallback, "activity");
        this.activity = activity;
        this.previewView = surfaceCallback;

        // One pool serves the controller's whole lifetime; both the first buffer and every
        // re-queued buffer come from it.
        frameBufferPool = new BufferPool(4 * 1024 * 1024);
        // Registers this controller to hear size changes from the preview view.
        surfaceCallback.setSizeListener(this);
    }


    @Override
    public void open(int facing) {
        startCamera(facing, targetHeight);
    }

    /**
     * Facing and target height are stored before any close or open so that whichever path opens
     * the camera next uses them. An already open camera is closed first, which makes this a
     * switch, for example from front to back.
     */
    public void startCamera(int facing, int targetH) {
        cameraFacing = facing;
        targetHeight = targetH;

        if (camera != null) {
            stopCamera();
        }

        // A GL view is only asked to report its size; other views open the camera directly with
        // their current size.
        if (previewView.isSurfaceReady()) {
            if (previewView instanceof CameraGLSurfaceView) {
                ((CameraGLSurfaceView) previewView).notifyViewSize();
            } else {
                openCamera(previewView.getWidth(), previewView.getHeight());
            }
        } else {
            // Surface not ready yet: the camera stays closed and the view is flagged for a later
            // update.
            previewView.markNeedsUpdate();
        }
    }

    @Override
    public void stopCamera() {
        closeCamera();
    }

    /**
     * Listeners are dropped after stopping, so a close that runs here cannot call back into the
     * released activity.
     */
    @Override
    public void destroy() {
        stopCamera();
        activity = null;
        previewListener = null;
        errorListener = null;
    }

    @Override
    public int getCameraFacing() {
        return cameraFacing;
    }

    @Override
    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setPreviewCallback(CameraFrameListener previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    public void setErrorListener(CameraOpenListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public int getPreviewWidth() {
        // Returns 0 until an open has chosen a preview size.
        return previewSize != null ? previewSize.width : 0;
    }

    @Override
    public int getPreviewHeight() {
        return previewSize != null ? previewSize.height : 0;
    }

    @Override
    public int getPreviewRotation() {
        return previewRotation;
    }

    @Override
    public int isMirrored() {
        return mirrored;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    /**
     * True from a successful Camera.open until closeCamera releases the camera, even if later
     * setup steps failed.
     */
    public boolean isPreviewing() {
        return camera != null;
    }

    /**
     * Notifies about successful initialization
     */
    private void notifyOpened() {
        if (errorListener != null) {
            errorListener.onCameraOpened(this);
        }
    }

    /**
     * Notifies about camera errors
     *
     * @param error error code
     */
    private void notifyError(int error, Object errorInfo) {
        if (errorListener != null) {
            errorListener.onCameraError(this, error, errorInfo);
        }
    }

    // facing 0 selects the front camera, 1 the back camera
    private Pair<Integer, Camera.CameraInfo> findCameraInfo(int facing) {
        Pair<Integer, Camera.CameraInfo> idAndInfo = null;
        if (facing == 0 && frontCameraId != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(frontCameraId, info);
            idAndInfo = new Pair<>(frontCameraId, info);
        } else if (facing == 1 && backCameraId != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(backCameraId, info);
            idAndInfo = new Pair<>(backCameraId, info);
        } else {
            // A full scan fills both cached ids, keeping the last camera of each facing. With
            // cameras 0 back, 1 front and 2 back, backCameraId ends as 2 and a back request
            // returns id 2.
            final int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                // A new info per camera, so the one returned is not overwritten by later cameras.
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                    if (facing == 0) {
                        idAndInfo = new Pair<>(frontCameraId, info);
                    }
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                    if (facing == 1) {
                        idAndInfo = new Pair<>(backCameraId, info);
                    }
                }
            }
        }

        return idAndInfo;
    }

    @Override
    public void openCamera(final int viewWidth, final int viewHeight) {
        // Only a permit actually taken is released in the finally block.
        boolean locked = false;
        try {
            Log.d(TAG, "tryAcquire");
            locked = cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS);
            if (!locked) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            // A second open while one camera is held returns without notifying the listener again.
            if (camera != null) {
                // 已经开启了，直接返回
                return;
            }

            // 寻找摄像头
            Pair<Integer, Camera.CameraInfo> idAndInfo = findCameraInfo(cameraFacing);
            int cameraId = idAndInfo.first;
            Camera.CameraInfo cameraInfo = idAndInfo.second;
            this.cameraId = cameraId;
            camera = Camera.open(cameraId);
            cameraParameters = camera.getParameters();

            // Orientation is set right after opening, before any parameter is applied or the
            // preview starts.
            configureDisplayOrientation(cameraInfo, camera);

            // 设置闪光灯
            if (cameraParameters.getSupportedFlashModes() != null) {
                flashSupported = cameraParameters.getSupportedFlashModes().contains(
                        Camera.Parameters.FLASH_MODE_TORCH);
            }
            if (flashSupported) {
                if (flashRequested) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
            // 设置白平衡
            if (cameraParameters.isAutoWhiteBalanceLockSupported()) {
                Analytics.log(TAG, "Auto white balance is supported");
                cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            // 设置auto focus...
            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                    cameraParameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

            // 调整最佳预览尺寸
            previewSize = chooseBestPreviewSize(cameraParameters.getSupportedPreviewSizes());
            // The size is stored on the local parameters object; the camera sees it only at
            // setParameters below.
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);

            Analytics.log(TAG, "openCamera width=" + viewWidth + " height=" + viewHeight
                    + " previewSize=" + previewSize.width + "x" + previewSize.height);

            // The view learns the new preview size before the preview starts, so it can size its
            // output first.
            previewView.onPreviewSizeChanged(this, previewSize.width, previewSize.height);

            Analytics.log(TAG, "getSupportedPreviewFormats=" + camera
                    .getParameters()
                    .getSupportedPreviewFormats());
            // All parameter changes are applied at once here; anything set on cameraParameters
            // after this line would not reach the camera.
            camera.setParameters(cameraParameters);
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.setErrorCallback(errorCallback);

            // Allocate buffer for preview callback
            int bitsPerPixel = ImageFormat.getBitsPerPixel(camera.getParameters()
                    .getPreviewFormat());
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            int previewArea = previewSize.width * previewSize.height;
            bufferSize = previewArea * bitsPerPixel / Byte.SIZE;
            CapturedFrame capturedFrame = frameBufferPool.obtain(bufferSize);
            camera.addCallbackBuffer(capturedFrame.getData());
            camera.startPreview();

            // flashApplied changes only when torch is supported, so it stays false on cameras
            // without torch.
            if (flashSupported) {
                flashApplied = flashRequested;
            }
            notifyOpened();
            CameraHelper.setCameraConfig(getCameraState());
        } catch (NullPointerException e) {
            e.printStackTrace();
            notifyError(1, e);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            notifyError(2, e);
        } catch (InterruptedException e) {
            // An interrupt while waiting for the lock becomes an unchecked exception instead of an
            // error callback.
            throw new RuntimeException("Interrupted while trying to lock camera opening.");
        } finally {
            // Released only if the permit was really taken, so a timed-out attempt cannot add a
            // permit and let two opens run together.
            if (locked) {
                cameraLock.release();
            }
        }
    }

    /**
     * Blocks until any open in progress finishes. Flash state is cleared even when no camera is
     * open, so a torch request does not carry over to the next open.
     */
    public void closeCamera() {
        boolean locked = false;
        try {
            cameraLock.acquire();
            locked = true;
            resetFlashState();

            // Close camera
            if (camera != null) {
                // The preview is stopped before the surfaces and callbacks are detached and the
                // camera is released; after release the field is nulled so openCamera can run
                // again.
                camera.stopPreview();
                camera.setPreviewTexture(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewCallback(null);
                camera.setPreviewDisplay(null);
                camera.setErrorCallback(null);
                camera.release();
                camera = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            notifyError(2, e);
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            if (locked) {
                cameraLock.release();
            }
        }
    }

    private void resetFlashState() {
        flashRequested = false;
        flashSupported = false;
        flashApplied = false;
    }

    /**
     * Adjusts orientation according to device rotation
     *
     * @param cameraInfo info of the opened camera
     * @param camera     where need to adjust orientation
     */
    private void configureDisplayOrientation(Camera.CameraInfo cameraInfo, Camera camera) {

        Analytics.log(TAG, "Camera Orientation: " + cameraInfo.orientation);

        int windowRotation = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                windowRotation = 0;
                break;
            case Surface.ROTATION_90:
                windowRotation = 90;
                break;
            case Surface.ROTATION_180:
                windowRotation = 180;
                break;
            case Surface.ROTATION_270:
                windowRotation = 270;
                break;
            // An unrecognized display rotation is treated as 0 degrees.
            default:
                break;
        }

        Analytics.log(TAG, "Window Rotation: " + windowRotation);

        int rotation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (360 - (windowRotation + cameraInfo.orientation) % 360) % 360;
            // previewRotation and mirrored depend only on facing, not on window rotation: front
            // gives -90 and mirrored 1, back gives 90 and 0.
            previewRotation = -90;
            mirrored = 1;
        } else {  // back-facing
            rotation = (cameraInfo.orientation - windowRotation + 360) % 360;
            previewRotation = 90;
            mirrored = 0;
        }

        Analytics.log(TAG, "Display Orientation: " + rotation);

        camera.setDisplayOrientation(rotation);
        this.displayOrientation = rotation;
    }

    /**
     * Chooses preview size for the current aspect ratio and target height
     */
    private CameraSize chooseBestPreviewSize(List<Camera.Size> previewSizes) {
        LinkedList<Camera.Size> previewSizeLinkedList = new LinkedList<>(previewSizes);

        Collections.sort(previewSizeLinkedList, new Comparator<Camera.Size>() {
            // 从大到小排序
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return o2.width - o1.width;
            }
        });
        if (aspectRatio == null) {
            aspectRatio = AspectRatio.RATIO_4_3;
        }

        return AspectRatio.chooseOptimalSize(
                previewSizeLinkedList,
                aspectRatio,
                targetHeight);
    }


    /**
     * @return current camera preview config
     */
    public CameraConfig getCameraState() {
        CameraConfig cameraState = new CameraConfig();
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        cameraState.previewWidth = previewSize.width;
        cameraState.previewHeight = previewSize.height;
        cameraState.orientation = cameraInfo.orientation;
        cameraState.frontFacing =
                cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.Size pictureSize = camera.getParameters().getPictureSize();
        cameraState.pictureWidth = pictureSize.width;
        cameraState.pictureHeight = pictureSize.height;

        Camera.Parameters params = getCamera().getParameters();
        if (params != null) {
            cameraState.autoFocusSupported = isAutoFocusSupported(params);
            cameraState.focusAreaSupported = isFocusAreaSupported(params);
            cameraState.meteringAreaSupported = isMeteringSupported(params);
        }

        return cameraState;
    }

    /**
     * Focus areas count only when the camera allows at least one area and also supports auto focus
     * mode.
     */
    public boolean isFocusAreaSupported(Camera.Parameters params) {
        return (params != null
                && params.getMaxNumFocusAreas() > 0
                && isFocusModeSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                params.getSupportedFocusModes()));
    }

    public boolean isFocusModeSupported(String focusMode, List<String> supportedFocusModes) {
        return (supportedFocusModes != null) && (supportedFocusModes.indexOf(focusMode) >= 0);
    }

    public boolean isMeteringSupported(Camera.Parameters params) {
        return (params != null && params.getMaxNumMeteringAreas() > 0);
    }

    public boolean isAutoFocusSupported(Camera.Parameters params) {
        List<String> allSupportedFocusMode = params.getSupportedFocusModes();
        if ((allSupportedFocusMode != null) &&
                (allSupportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a touch from display pixels to preview pixels, with a square focus area one fifth of
     * the preview width. With a 1280x720 preview on a 1080x1920 display, a touch at (540, 960)
     * becomes (640, 360) with a 256-pixel area.
     */
    @Override
    public void focusAt(float touchX, float touchY, int displayWidth,
                        int displayHeight) {
        CameraConfig previewState = getCameraState();
        int cameraPreviewWidth = previewState.previewWidth;
        int cameraPreviewHeight = previewState.previewHeight;

        int focusAreaSize = cameraPreviewWidth / 5;

        CameraHelper.focusOnTouch(camera,
                focusAreaSize, focusAreaSize,
                (int) (touchX * cameraPreviewWidth / displayWidth),
                (int) (touchY * cameraPreviewHeight / displayHeight),
                cameraPreviewWidth, cameraPreviewHeight);
    }

}
