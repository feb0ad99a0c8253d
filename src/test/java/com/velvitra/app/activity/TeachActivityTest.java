/*
 * Robolectric tests of TeachActivity's screen: a ListView of six rows (a header, four examples and
 * a footer) plus an ad card. With a network, the first test checks each example's text, the ad
 * card's visibility and title, and that the footer's recommended-app view opens a market link.
 * With no active network, the second test expects the ad card and the footer's placeholder to be
 * GONE. Each test idles the main looper after setup so posted work has run before views are read.
 */
package com.velvitra.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.camera.funny.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeachActivityTest {

    @Test
    public void showsFourExamplesTheRecommendedAppAndTheAd() {
        TeachActivity activity = Robolectric.setupActivity(TeachActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.teach_lv);
        ListAdapter adapter = list.getAdapter();
        // Header, four examples, footer.
        assertEquals(6, adapter.getCount());
        int[] texts = {R.string.teach_eg_1, R.string.teach_eg_2, R.string.teach_eg_3, R.string.teach_eg_4};
        for (int i = 0; i < 4; i++) {
            // Offsets by one to skip the header; for i = 0 this asks for position 1, which must
            // show teach_eg_1.
            View row = adapter.getView(i + 1, null, list);
            assertEquals(activity.getString(texts[i]),
                    ((TextView) row.findViewById(R.id.teach_eg_text)).getText().toString());
        }

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals("Ad 139693", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());

        // Position 5 is the footer, the last of the six rows; while the ad shows, its placeholder
        // must be VISIBLE.
        View footer = adapter.getView(5, null, list);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.vw_ad_placeholder).getVisibility());
        // The click is expected to start an ACTION_VIEW intent for com.camera.snapfliter, read
        // back from the application shadow.
        footer.findViewById(R.id.recom_view).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://details?id=com.camera.snapfliter&referrer="));
    }

    @Test
    public void adErrorHidesTheCardAndItsPlaceholder() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the only change from the first test, and it must leave the ad
        // card and the footer placeholder GONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        TeachActivity activity = Robolectric.setupActivity(TeachActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        // The same footer position as in the first test, asked for with a null parent since only
        // the returned view's child is read.
        View footer = ((ListView) activity.findViewById(R.id.teach_lv)).getAdapter().getView(5, null, null);
        assertEquals(View.GONE, footer.findViewById(R.id.vw_ad_placeholder).getVisibility());
    }
}
