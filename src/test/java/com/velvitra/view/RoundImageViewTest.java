/*
 * Renders a RoundImageView on a Robolectric canvas and checks that its fill colour and selected
 * drawable come from XML attributes. A custom Canvas shadow records the colour of each drawCircle
 * call. The legacy canvas shadow's description and rect history show the image drawn across the
 * full 200 by 200 view, and show a rectangle appearing only once the view is selected.
 */
package com.velvitra.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.camera.funny.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoundImageViewTest.Circles.class)
public class RoundImageViewTest {

    @Implements(Canvas.class)
    public static class Circles extends ShadowLegacyCanvas {
        /**
         * Static, so it keeps the last colour across draws and tests; only the final drawCircle
         * before an assert counts.
         */
        static int colour;

        @Implementation
        protected void drawCircle(float x, float y, float r, Paint paint) {
            colour = paint.getColor();
        }
    }

    @Test
    public void fillColourAndSelectedDrawableComeFromItsAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fill_color, "#ff00ff00")
                .addAttribute(R.attr.selected_drawable, "@color/filter_txt_checked")
                .build();
        RoundImageView view = new RoundImageView(Robolectric.setupActivity(android.app.Activity.class), attrs);
        view.setImageBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 200, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Circles sees the view's own canvases: the last circle is the fill under the image, which spans the view.
        assertEquals(0xff00ff00, Circles.colour);
        assertTrue(shadowOf(canvas).getDescription().contains("at (0,0) with height=200 and width=200"));
        // While the view is not selected, nothing rectangular is drawn, so the selected drawable
        // is absent.
        assertEquals(0, shadowOf(canvas).getRectPaintHistoryCount());
        view.setSelected(true);
        view.draw(canvas);
        // After selection the first recorded rect is painted with the colour resource named in
        // selected_drawable.
        assertEquals(view.getResources().getColor(R.color.filter_txt_checked),
                shadowOf(canvas).getDrawnRect(0).paint.getColor());
    }
}
