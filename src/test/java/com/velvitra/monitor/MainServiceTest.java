/*
 * Checks that MainService, started with the keeplive action, writes last_check_push_time when no
 * time is stored or the stored time is more than four hours old, and leaves a newer one alone.
 */
package com.velvitra.monitor;

import android.content.Intent;

import com.velvitra.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private static void keepAlive() {
        Intent intent = new Intent("com.facesnap.action.keeplive");
        // Runs create and then startCommand with flags 0 and start id 1, delivering the intent
        // once.
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theCheckTimeIsStoredAtMostEveryFourHours() {
        long before = System.currentTimeMillis();
        keepAlive();
        long stored = PrefUtils.get("last_check_push_time", 0L);
        assertTrue(stored >= before);

        // Three hours ago is inside the four-hour window, so the stored value must stay as it is.
        long threeHoursAgo = before - 3 * 3600000L;
        PrefUtils.put("last_check_push_time", threeHoursAgo);
        keepAlive();
        assertEquals(threeHoursAgo, PrefUtils.get("last_check_push_time", 0L));

        // Five hours ago is outside the window, so the value is replaced with the current time.
        PrefUtils.put("last_check_push_time", before - 5 * 3600000L);
        keepAlive();
        assertTrue(PrefUtils.get("last_check_push_time", 0L) >= before);
    }
}
