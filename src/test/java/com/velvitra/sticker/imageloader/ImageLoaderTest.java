/*
 * Loads a file URL, a drawable resource and a missing file through ImageLoader into an ImageView.
 * Glide options set a placeholder, an error image and a 96 px size, and each result is identified
 * by one pixel's colour. Each load first expects the placeholder's colour, then polls the main
 * looper until the colour changes or about four seconds pass.
 */
package com.velvitra.sticker.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.camera.funny.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The reference colour for the placeholder, read from the same pixel as every result.
     */
    private final int placeholderColor = color(context.getDrawable(R.drawable.sticker_glasses));

    // A 96 px image's colour at its top middle, inside the icons' circle, above their word.
    private static int color(Drawable drawable) {
        // (48, 10) is the top middle of a 96 px bitmap; a drawable that is not a BitmapDrawable
        // would fail the cast.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(48, 10);
    }

    // Shows the placeholder at once, then waits for the result from Glide's threads.
    private int load(ImageRequestBuilder<Drawable> request) throws Exception {
        ImageView view = new ImageView(context);
        request.apply(new RequestOptions().placeholder(R.drawable.sticker_glasses)
                .error(R.drawable.sticker_cat).override(96, 96)).into(view);
        assertEquals(placeholderColor, color(view.getDrawable()));
        // Stops as soon as the pixel differs from the placeholder's; up to 200 rounds of 20 ms.
        for (int i = 0; i < 200 && color(view.getDrawable()) == placeholderColor; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return color(view.getDrawable());
    }

    @Test
    public void loadsUrlAndResourceIntoViewWithPlaceholderAndError() throws Exception {
        ImageLoader loader = ImageLoader.with(context);
        File png = new File(context.getCacheDir(), "red.png");
        String url = "file://" + png.getPath();
        // A 96x96 all-red PNG in the cache folder, so the URL load must give plain red at the
        // sampled pixel.
        Bitmap red = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Color.RED, load(loader.load(url)));
        // A resource id loads that drawable; the expected colour is read from the resource itself.
        assertEquals(color(context.getDrawable(R.drawable.sticker_party)), load(loader.load(R.drawable.sticker_party)));
        // A path with no file behind it falls back to the error drawable, sticker_cat.
        assertEquals(color(context.getDrawable(R.drawable.sticker_cat)), load(loader.load(url + ".missing")));
    }
}
