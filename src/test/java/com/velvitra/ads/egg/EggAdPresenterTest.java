/*
 * Checks when EggAdPresenter lets the egg show, from the show times kept in the EGG_LAST_SHOW_TIME
 * string set of the default preferences. Each case in showsAfter builds a fresh activity and
 * container, clears the preferences, seeds the given earlier show times, asks the presenter to
 * show once and reads the container's visibility. The single test walks through the hour gap, the
 * two-per-day limit and the pruning of shows from other days.
 */
package com.velvitra.ads.egg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.camera.funny.face.R;
import com.velvitra.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EggAdPresenterTest {

    /** Whether the egg shows after earlier shows at the given times. */
    private static boolean showsAfter(long... shownAt) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup container = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.activity_main, null).findViewById(R.id.eggAdsLayout);
        // Clearing first keeps the show times of the previous case out of this one.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        for (long t : shownAt) {
            PrefUtils.addToStringSet("EGG_LAST_SHOW_TIME", String.valueOf(t));
        }
        EggAdPresenter egg = new EggAdPresenter(activity, container);
        int before = PrefUtils.getStringSet("EGG_LAST_SHOW_TIME").size();
        egg.showIfAllowed();
        // Drains the main looper before the container's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = container.getVisibility() == View.VISIBLE;
        // A show must add exactly one stored time and a refusal must add none.
        assertEquals(shown ? before + 1 : before, PrefUtils.getStringSet("EGG_LAST_SHOW_TIME").size());
        return shown;
    }

    @Test
    public void showsTwiceADayAtLeastAnHourApart() {
        long now = System.currentTimeMillis();
        long minute = 60 * 1000;
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // No earlier show allows one; a show 30 minutes ago blocks it; a show 61 minutes ago is
        // past the hour and allows it.
        assertEquals(true, showsAfter());
        assertEquals(false, showsAfter(now - 30 * minute));
        assertEquals(true, showsAfter(now - 61 * minute));
        // Two shows today end the day's shows; a month ago on the same date is another day.
        Calendar morning = Calendar.getInstance();
        // Setting only the hour to 0 puts both seeded times early on today's date, so today
        // already holds two shows.
        morning.set(Calendar.HOUR_OF_DAY, 0);
        assertEquals(false, showsAfter(morning.getTimeInMillis(), morning.getTimeInMillis() + minute));
        assertEquals(true, showsAfter(monthAgo.getTimeInMillis() - 2 * minute, monthAgo.getTimeInMillis()));
        // Shows of other days leave the stored set.
        assertEquals(1, PrefUtils.getStringSet("EGG_LAST_SHOW_TIME").size());
    }
}
