package com.velvitra.sticker.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.camera.funny.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.sticker_glasses).error(R.drawable.sticker_cat).override(96, 96);
    private final int placeholderColor = color(context.getDrawable(R.drawable.sticker_glasses));
    private final int errorColor = color(context.getDrawable(R.drawable.sticker_cat));

    // The colour of a drawable near its top middle, inside the icons' circle and above their word.
    private static int color(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 96, 96);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(48, 10);
    }

    // Shows the placeholder at once, then waits for Glide's threads to deliver the result.
    private int load(Object model) throws InterruptedException {
        ImageView view = new ImageView(context);
        ImageRequestBuilder<Drawable> request = model instanceof Integer
                ? ImageLoader.with(context).load((Integer) model) : ImageLoader.with(context).load((String) model);
        request.apply(options).into(view);
        assertEquals(placeholderColor, color(view.getDrawable()));
        for (int i = 0; i < 200 && color(view.getDrawable()) == placeholderColor; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return color(view.getDrawable());
    }

    @Test
    public void loadsUrlAndResourceIntoViewWithPlaceholderAndError() throws Exception {
        File png = new File(context.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Color.RED, load("file://" + png.getPath()));
        assertEquals(color(context.getDrawable(R.drawable.sticker_party)), load(R.drawable.sticker_party));
        assertEquals(errorColor, load("file://" + png.getPath() + ".missing"));
    }
}
