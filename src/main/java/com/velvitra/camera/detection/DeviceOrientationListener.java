/*
 * Sorts the device's sensor orientation in degrees into one of four Rotation quadrants and keeps
 * the raw value, through one shared instance bound to the application context. Values change only
 * through OrientationEventListener callbacks, which the platform sends only after enable() is
 * called; the getters return the last values stored.
 */
package com.velvitra.camera.detection;

import android.content.Context;
import android.view.OrientationEventListener;

import com.velvitra.app.VelviTraApp;
import com.velvitra.render.common.Rotation;

public class DeviceOrientationListener extends OrientationEventListener {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DeviceOrientationListener instance;
    private Rotation rotation = Rotation.NORMAL;
    /**
     * Signed distance in degrees from the centre of the current quadrant.
     */
    private int rotationAngle = 0;
    private int rawOrientation = 0;

    private DeviceOrientationListener(Context context) {
        super(context);
    }

    public static DeviceOrientationListener getInstance() {
        if (instance == null) {
            instance = new DeviceOrientationListener(VelviTraApp.getAppContext());
        }
        return instance;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // A device laid flat reports ORIENTATION_UNKNOWN; the last rotation then stays.
        if (orientation != ORIENTATION_UNKNOWN) {
            updateRotation(orientation);
        }
    }

    private void updateRotation(int orientation) {
        // The quadrants meet at 45, 135, 225 and 315, each bound belonging to the lower range. 100
        // gives ROTATION_90 with offset 10, and 300 falls to the last branch as ROTATION_270 with
        // offset 30.
        if (orientation > 315 || orientation <= 45) {
            // 0度
            rotation = Rotation.NORMAL;
            if (orientation > 0) {
                rotationAngle = orientation;
            } else {
                rotationAngle = orientation - 360;
            }
        } else if (orientation > 45 && orientation <= 135) {
            // 90度
            rotation = Rotation.ROTATION_90;
            rotationAngle = orientation - 90;
        } else if (orientation > 135 && orientation <= 225) {
            // 180度
            rotation = Rotation.ROTATION_180;
            rotationAngle = orientation - 180;
        } else {
            // 270度
            rotation = Rotation.ROTATION_270;
            rotationAngle = orientation - 270;
        }
        // Kept exactly as reported, in the 0 to 359 range, since unknown readings never reach this
        // method.
        rawOrientation = orientation;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public int getRawOrientation() {
        return rawOrientation;
    }
}
