package com.velvitra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void theWatermarkLandsInTheBottomRightCornerInsetByTheMargins() {
        Bitmap photo = filled(20, 10, Color.WHITE);
        Bitmap out = BitmapUtils.overlayBitmap(photo, filled(4, 3, Color.RED), 2, 1);

        // the mark covers x 14..17 and y 6..8
        assertEquals(Color.RED, out.getPixel(14, 6));
        assertEquals(Color.RED, out.getPixel(17, 8));
        assertEquals(Color.WHITE, out.getPixel(13, 6));
        assertEquals(Color.WHITE, out.getPixel(18, 8));
        assertEquals(Color.WHITE, out.getPixel(14, 9));
        assertEquals(Color.WHITE, out.getPixel(14, 5));
        assertEquals(Color.WHITE, photo.getPixel(14, 6));
    }

    @Test
    public void turningByHalfAndMirroringPutsGlRowsTheRightWayUp() {
        Bitmap out = BitmapUtils.rotateBitmap(180, true, filled(3, 2, Color.BLUE));

        // the matrix (legacy bitmaps keep no pixels) keeps columns, flips rows
        float[] point = {1, 2};
        shadowOf(out).getCreatedFromMatrix().mapPoints(point);
        assertEquals(3, out.getWidth());
        assertEquals(1, point[0], 0.001f);
        assertEquals(-2, point[1], 0.001f);
    }

    @Test
    public void aSavedPhotoDecodesAndAMissingFrameIsNull() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String path = tmp.getRoot() + "/velvitra/album/1.jpg";
        BitmapUtils.saveBitmap(filled(8, 6, Color.GREEN), path);

        Bitmap frame = BitmapUtils.decodeBitmap(null, path, false, new BitmapFactory.Options());
        assertEquals(8, frame.getWidth());
        assertEquals(6, frame.getHeight());

        // the sticker loader counts frames by decoding until one is missing
        assertNull(BitmapUtils.decodeBitmap(null, tmp.getRoot() + "/cat/head_9.png", false, null));
        assertNull(BitmapUtils.decodeBitmap(null, "cat/head_9.png", true, null));
        assertNull(BitmapUtils.decodeBitmap("com.theme.missing", "stickers/cat/head_0.png", true, null));
        assertNull(BitmapUtils.loadAssetBitmap("ad/99.jpg"));
    }
}
