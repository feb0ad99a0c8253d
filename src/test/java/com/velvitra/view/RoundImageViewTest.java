package com.velvitra.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.camera.funny.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundImageViewTest {

    private static int centre(View view) {
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out.getPixel(100, 100);
    }

    @Test
    public void fillColourAndSelectedDrawableComeFromItsAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fill_color, "#ff00ff00")
                .addAttribute(R.attr.selected_drawable, "@color/filter_txt_checked")
                .build();
        RoundImageView view = new RoundImageView(Robolectric.setupActivity(android.app.Activity.class), attrs);
        // A transparent image lets the fill behind it show.
        view.setImageBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);

        assertEquals(Color.GREEN, centre(view));
        view.setSelected(true);
        assertEquals(view.getResources().getColor(R.color.filter_txt_checked), centre(view));
    }
}
