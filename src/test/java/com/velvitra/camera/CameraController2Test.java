/*
 * Robolectric tests of CameraController2 against two shadow cameras: back id 0 at 90 degrees and
 * front id 1 at 270, whose preview sizes come from ShadowPhoneCamera.sizes. Each test builds a
 * controller on a fresh activity and CameraGLSurfaceView, and logs open and error callbacks as
 * strings in events. The open helper calls open and then openCamera with a 1080x1920 surface. The
 * tests cover switching facings, per-camera size choice, aspect ratios, the camera lock under
 * interruption, a missing facing, tap-to-focus areas, and turning an NV21 preview frame into an
 * upright ARGB frame through FrameProcessor.
 */
package com.velvitra.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;

import com.velvitra.frame.ArgbFrame;
import com.velvitra.frame.CapturedFrame;
import com.velvitra.frame.FrameProcessor;
import com.velvitra.sticker.view.CameraGLSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraController2Test.ShadowPhoneCamera.class)
public class CameraController2Test {

    /** The device's cameras offer 4:3, 16:9 and 1:1 preview sizes. */
    @Implements(Camera.class)
    public static class ShadowPhoneCamera extends ShadowCamera {
        /**
         * Comma-separated WxH list; tests may change it between opens, and each getParameters call
         * reads the current value.
         */
        static String sizes;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // preview-size-values is the key Camera.Parameters parses for
            // getSupportedPreviewSizes, so the controller chooses among these sizes.
            parameters.set("preview-size-values", sizes);
            return parameters;
        }
    }

    private final List<String> events = new ArrayList<>();
    private CameraController2 controller;

    @Before
    public void setUp() {
        // A ratio's size and the camera ids are kept for the process; each test is a new process.
        ReflectionHelpers.setStaticField(AspectRatio.class, "ratioCache", null);
        ReflectionHelpers.setStaticField(CameraController2.class, "frontCameraId", null);
        ReflectionHelpers.setStaticField(CameraController2.class, "backCameraId", null);
        // 4:3 at 640x480 and 1440x1080, 16:9 at 1280x720 and 1920x1080, 1:1 at 720x720; the tests
        // expect 1440x1080 by default, 1920x1080 for 16:9 and 720x720 for 1:1.
        ShadowPhoneCamera.sizes = "640x480,1280x720,1440x1080,1920x1080,720x720";
        // Controller facing 0 opens id 1 (front) and facing 1 opens id 0 (back), as
        // opensFrontThenSwitchesToBack asserts.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new CameraController2(activity, new CameraGLSurfaceView(activity));
        controller.setErrorListener(new CameraCallbacks.CameraOpenListener() {
            @Override
            public void onCameraOpened(CameraCallbacks c) {
                // For example, the back camera logs 1440x1080 rotation 90 mirrored 0, and the
                // front logs rotation -90 mirrored 1.
                events.add(c.getPreviewWidth() + "x" + c.getPreviewHeight() + " rotation "
                        + c.getPreviewRotation() + " mirrored " + c.isMirrored());
            }

            @Override
            public void onCameraError(CameraCallbacks c, int code, Object extra) {
                events.add("error " + code);
            }
        });
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Opens a facing as MainActivity does, then plays the GL view's part: its surface is ready. */
    private Camera open(int facing) {
        controller.open(facing);
        // The preview sizes the tests assert are those chosen for this portrait 1080x1920 surface.
        controller.openCamera(1080, 1920);
        return controller.getCamera();
    }

    @Test
    public void opensFrontThenSwitchesToBack() {
        Camera front = open(0);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, controller.getCameraFacing());
        // The front sensor at 270 on an unrotated display gives (360 - 270) % 360 = 90, the same
        // as the back sensor's 90.
        assertEquals(90, shadowOf(front).getDisplayOrientation());
        assertTrue(shadowOf(front).isPreviewing());

        Camera back = open(1);
        // Opening the other facing must release the front camera; id 0 is then the last opened.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(controller.isPreviewing());
        assertEquals(Arrays.asList("1440x1080 rotation -90 mirrored 1",
                "1440x1080 rotation 90 mirrored 0"), events);

        // After destroy, the back camera must be released, getCamera null and previewing false.
        controller.destroy();
        assertTrue(shadowOf(back).isReleased());
        assertNull(controller.getCamera());
        assertFalse(controller.isPreviewing());
    }

    @Test
    public void backOpenedFirstKeepsItsOwnInfo() {
        // With no front open before it, the first event must still carry the back camera's own
        // rotation and mirror flag.
        open(1);
        assertEquals("1440x1080 rotation 90 mirrored 0", events.get(0));
    }

    @Test
    public void eachCameraGetsASizeOfItsOwn() {
        open(1);
        // The list shrinks to two 4:3 sizes before the front opens; it must get 1280x960 from the
        // new list rather than reuse the 1440x1080 chosen for the back camera.
        ShadowPhoneCamera.sizes = "640x480,1280x960";
        assertEquals(1280, open(0).getParameters().getPreviewSize().width);
    }

    @Test
    public void interruptedOpenLeavesTheLockAsItWas() {
        // With the interrupt flag already set, openCamera is expected to fail with a
        // RuntimeException.
        Thread.currentThread().interrupt();
        assertThrows(RuntimeException.class, () -> controller.openCamera(1080, 1920));
        Semaphore lock = ReflectionHelpers.getField(controller, "cameraLock");
        // One free permit means the failed open neither kept the lock nor released one it never
        // took, which would leave two.
        assertEquals(1, lock.availablePermits());
    }

    @Test
    public void missingFacingIsReportedAsError1() {
        // Only a back camera remains, so opening facing 0 must report error 1 and hold no camera.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        open(0);
        assertEquals(Arrays.asList("error 1"), events);
        assertNull(controller.getCamera());
    }

    @Test
    public void aspectRatioChangesThePreviewSize() {
        open(1);
        // A fresh controller starts at 4:3, and the supported ratios come in the order 4:3, 1:1,
        // 16:9.
        assertEquals(AspectRatio.RATIO_4_3, controller.getAspectRatio());
        String[] names = AspectRatio.getSupportedRatios();
        assertArrayEquals(new String[]{"4:3", "1:1", "16:9"}, names);

        // A new ratio takes effect on the next open: 16:9 gives 1920x1080, the larger of its two
        // sizes.
        controller.setAspectRatio(AspectRatio.fromName(names[2]));
        Camera.Size size = open(1).getParameters().getPreviewSize();
        assertEquals(1920, size.width);
        assertEquals(1080, size.height);

        controller.setAspectRatio(AspectRatio.fromName(names[1]));
        open(1);
        // Index 2 is the third open's log; 1:1 has only 720x720.
        assertEquals("720x720 rotation 90 mirrored 0", events.get(2));
    }

    @Test
    public void tapToFocusSetsAreasInsideTheDriverRange() {
        Camera camera = open(1);
        // Taps at both corners of a 1080x1920 view: the areas are kept inside the preview.
        controller.focusAt(0, 0, 1080, 1920);
        Camera.Parameters parameters = camera.getParameters();
        Rect focus = parameters.getFocusAreas().get(0).rect;
        Rect metering = parameters.getMeteringAreas().get(0).rect;
        // The top-left tap maps, through the back sensor's 90-degree turn, to an area 533 by 400
        // units whose left and bottom edges sit on the -1000 and 1000 limits.
        assertEquals(new Rect(-1000, 600, -467, 1000), focus);
        // Metering must hold the focus area and be wider than it.
        assertTrue(metering.contains(focus) && metering.width() > focus.width());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        controller.focusAt(1080, 1920, 1080, 1920);
        // The opposite corner gives the mirror-image rect, and the metering area must still lie
        // within the -1000 to 1000 range.
        assertEquals(new Rect(467, -1000, 1000, -600), camera.getParameters().getFocusAreas().get(0).rect);
        assertTrue(new Rect(-1000, -1000, 1000, 1000).contains(camera.getParameters().getMeteringAreas().get(0).rect));
    }

    @Test
    public void previewFrameBecomesAnUprightArgbFrame() {
        final List<CapturedFrame> frames = new ArrayList<>();
        controller.setPreviewCallback(new CameraCallbacks.CameraFrameListener() {
            @Override
            public void onFrameReady(CapturedFrame frame, int width, int height, CameraCallbacks c) {
                frames.add(frame);
            }
        });
        Camera camera = open(0);
        // 1440x1080 NV21 is a full Y plane plus half as many interleaved chroma bytes. Luma 0 with
        // neutral chroma 128 is black, and the single luma of 255 at index 0 is one white pixel at
        // the sensor's top left.
        byte[] nv21 = new byte[1440 * 1080 * 3 / 2];
        Arrays.fill(nv21, 1440 * 1080, nv21.length, (byte) 128);
        nv21[0] = (byte) 255;
        // Delivered through the controller's preview callback, which hands the listener a
        // CapturedFrame.
        shadowOf(camera).invokePreviewCallback(nv21);

        // As MainActivity configures the processor: portrait sizes, mirror and rotation.
        FrameProcessor processor = new FrameProcessor();
        // Height goes first as the width, so the output is 1080 wide and 1440 high; the last flag
        // is true because facing 0 is the front camera.
        processor.configure(controller.getPreviewHeight(), controller.getPreviewWidth(),
                controller.isMirrored(), controller.getPreviewRotation(), controller.getCameraFacing() == 0);
        ArgbFrame argb = processor.process(frames.get(0).getData(), false);
        assertEquals(1080, argb.getWidth());
        assertEquals(1440, argb.getHeight());
        // The front sensor's top left is the mirrored portrait image's bottom right.
        int[] pixels = argb.getPixels();
        assertEquals(0xffffffff, pixels[pixels.length - 1]);
        assertEquals(0xff000000, pixels[0]);

        // A released frame's buffer is handed to the camera again.
        frames.get(0).release();
        // assertSame shows the very nv21 array was added back to the camera, not a copy.
        shadowOf(camera).invokePreviewCallback(new byte[nv21.length]);
        List<byte[]> queued = shadowOf(camera).getAddedCallbackBuffers();
        assertSame(nv21, queued.get(queued.size() - 1));
    }
}
