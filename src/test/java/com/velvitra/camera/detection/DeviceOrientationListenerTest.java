package com.velvitra.camera.detection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceOrientationListenerTest {

    @Test
    public void sortsSensorDegreesIntoQuarterTurns() {
        DeviceOrientationListener listener = DeviceOrientationListener.getInstance();
        int[][] degreesAndRotation = {{0, 0}, {45, 0}, {46, 90}, {135, 90}, {136, 180}, {225, 180},
                {226, 270}, {315, 270}, {316, 0}};
        for (int[] c : degreesAndRotation) {
            listener.onOrientationChanged(c[0]);
            assertEquals(c[1], listener.getRotation().getDegrees());
            assertEquals(c[0], listener.getRawOrientation());
        }
    }
}
