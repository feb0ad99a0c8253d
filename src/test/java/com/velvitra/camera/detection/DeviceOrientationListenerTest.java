/*
 * Feeds raw degrees to the DeviceOrientationListener singleton and checks the quarter-turn
 * rotation and raw value it reports, including that an unknown orientation keeps both the last
 * rotation and the last raw value.
 */
package com.velvitra.camera.detection;

import static org.junit.Assert.assertEquals;

import android.view.OrientationEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceOrientationListenerTest {

    @Test
    public void sortsSensorDegreesIntoQuarterTurns() {
        DeviceOrientationListener listener = DeviceOrientationListener.getInstance();
        // Boundaries: up to 45 is 0, 46 to 135 is 90, 136 to 225 is 180, 226 to 315 is 270, and
        // 316 wraps back to 0.
        int[][] degreesAndRotation = {{0, 0}, {45, 0}, {46, 90}, {135, 90}, {136, 180}, {225, 180},
                {226, 270}, {315, 270}, {316, 0}};
        for (int[] c : degreesAndRotation) {
            listener.onOrientationChanged(c[0]);
            assertEquals(c[1], listener.getRotation().getDegrees());
            assertEquals(c[0], listener.getRawOrientation());
        }
    }

    @Test
    public void flatDeviceKeepsTheLastRotation() {
        DeviceOrientationListener listener = DeviceOrientationListener.getInstance();
        listener.onOrientationChanged(100);
        // ORIENTATION_UNKNOWN (-1) arrives when the device lies flat; neither the rotation nor the
        // raw value may change.
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(90, listener.getRotation().getDegrees());
        assertEquals(100, listener.getRawOrientation());
    }
}
