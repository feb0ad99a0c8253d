/*
 * Checks that BitmapUtils.rotateBitmap with 180 degrees and mirroring keeps the width and flips
 * rows only, as read from the matrix Robolectric records for the new bitmap.
 */
package com.velvitra.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void turningByHalfAndMirroringPutsGlRowsTheRightWayUp() {
        Bitmap out = BitmapUtils.rotateBitmap(180, true, filled(3, 2, Color.BLUE));

        // the matrix (legacy bitmaps keep no pixels) keeps columns, flips rows
        float[] point = {1, 2};
        shadowOf(out).getCreatedFromMatrix().mapPoints(point);
        assertEquals(3, out.getWidth());
        assertEquals(1, point[0], 0.001f);
        // Turning by 180 maps (1,2) to (-1,-2), and the mirror negates x again, giving (1,-2).
        assertEquals(-2, point[1], 0.001f);
    }
}
