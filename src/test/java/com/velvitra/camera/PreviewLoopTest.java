/*
 * Checks that PreviewLoop, once started, calls its listener from another thread at the rate set by
 * setFps, that a second start adds no second caller, and that stop ends the calls.
 */
package com.velvitra.camera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreviewLoopTest {

    @Test
    public void callsListenerAtTheSetRateUntilStopped() throws Exception {
        final List<Long> calls = Collections.synchronizedList(new ArrayList<Long>());
        final CountDownLatch fiveCalls = new CountDownLatch(5);
        PreviewLoop loop = new PreviewLoop(new PreviewLoop.PreviewFrameListener() {
            @Override
            public void onPreviewFrame(PreviewLoop l) {
                calls.add(System.nanoTime());
                fiveCalls.countDown();
            }
        });
        loop.setFps(12);
        loop.start();
        // A repeated start must not start a second loop; the gap check below would catch one.
        loop.start();
        // Waits up to five seconds for five calls, then stops at once.
        assertTrue(fiveCalls.await(5, TimeUnit.SECONDS));
        loop.stop();
        int count = calls.size();
        for (int i = 1; i < count; i++) {
            // Nanoseconds to whole milliseconds, truncated, so 83.3 ms reads as 83, above the 75
            // ms floor.
            long gapMs = (calls.get(i) - calls.get(i - 1)) / 1000000;
            // 12 fps is one call every 83 ms; a second thread or the default rate would be faster.
            assertTrue("gap " + gapMs, gapMs >= 75);
        }
        // 300 ms leaves room for about three more calls at 12 fps if stop had no effect.
        Thread.sleep(300);
        // At most the call that was under way when stop came.
        assertTrue(calls.size() <= count + 1);
    }
}
