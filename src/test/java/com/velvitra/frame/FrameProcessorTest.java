package com.velvitra.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.baidu.idl.facesdk.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrameProcessorTest {

    /** The debug build's path: detection on a quarter-size frame, landmarks scaled back. */
    @Test
    public void compressedFrameIsDownsampledAndLandmarksScaledBack() {
        byte[] nv21 = new byte[1440 * 1080 * 3 / 2];
        Arrays.fill(nv21, 1440 * 1080, nv21.length, (byte) 128);
        nv21[0] = (byte) 255;
        FrameProcessor processor = new FrameProcessor();
        // A back camera's 1440x1080 preview, as MainActivity passes it.
        processor.configure(1080, 1440, 0, 90, false);
        ArgbFrame frame = processor.process(nv21, true);
        assertEquals(270, frame.getWidth());
        assertEquals(360, frame.getHeight());
        // The back sensor's top left is the upright image's top right.
        assertEquals(0xffffffff, frame.getPixels()[269]);
        assertEquals(0xff000000, frame.getPixels()[0]);

        FaceInfo face = new FaceInfo();
        face.landmarks = new int[]{10, 20};
        processor.scaleLandmarks(new FaceInfo[]{face});
        assertArrayEquals(new int[]{40, 80}, face.landmarks);
    }
}
