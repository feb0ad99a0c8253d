/*
 * Checks that the application Robolectric builds from the manifest is VelviTraApp and that its
 * start-up leaves the app context set, the report thread running, the ad SDK handing out a unit
 * and a service started.
 */
package com.velvitra.app;

import android.app.Application;
import android.content.Intent;

import com.velvitra.ads.core.AdManager;
import com.velvitra.analytics.ReportKit;
import com.velvitra.monitor.Service1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VelviTraAppTest {

    @Test
    public void theManifestsApplicationStartsReportingAdsAndTheDaemonService() {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(app instanceof VelviTraApp);
        // getAppContext must return the very Application object, not a wrapper of it.
        assertSame(app, VelviTraApp.getAppContext());
        // ReportKit runs its own looper thread once init has been called
        assertTrue(ReportKit.getInstance().isAlive());
        // the ad SDK hands out units once it has been initialised
        assertNotNull(AdManager.getInstance().getAdUnit(139697));
        // The service start recorded by the application's shadow must name Service1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Service1.class.getName(), started.getComponent().getClassName());
    }
}
