/*
 * Opens AdActivity through Robolectric with an image id, and in the second test an ad unit id too,
 * then checks the bitmap it shows, the image's height at screen width, whether the default block
 * shows, and that the back button finishes the activity.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.camera.funny.face.R;
import com.velvitra.utils.ScreenUtils;
import com.velvitra.view.AspectImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    /**
     * setup runs the activity through create, start, resume and visible, so the layout exists when
     * it returns.
     */
    private AdActivity open(Intent intent) {
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheImageOfItsIdAtScreenWidth() {
        AdActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("img_id", 5));

        AspectImageView image = (AspectImageView) activity.findViewById(R.id.img_ad);
        // The bitmap loaded for image id 5 must be 360 px wide.
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Without an ad unit the default block shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_defalut).getVisibility());
        // The image keeps its 360x200 ratio at screen width.
        int width = ScreenUtils.getScreenWidth();
        // Measured exactly at screen width with free height, so AspectImageView's own rule sets
        // the height: at 720 px wide, a 360x200 image gives 720 * 200 / 360 = 400.
        image.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals((int) (width * 200f / 360), image.getMeasuredHeight());

        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(true, activity.isFinishing());
        // ButterKnife takes clicks again after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAdUnitReplacesTheDefaultBlockWithItsCover() {
        AdActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra("img_id", 2).putExtra("ad_sid", 139692));

        // Giving an ad unit id hides the default block instead of showing it.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_defalut).getVisibility());
        // The plain creative has no cover image: loading it clears the asset image.
        assertNull(((AspectImageView) activity.findViewById(R.id.img_ad)).getDrawable());
    }
}
