/*
 * Exercises ReportKit end to end against StandInServer, started as a proxy so the kit's uploads
 * reach it. Items are added through the kit's static methods, Robolectric's clock is pushed past
 * the kit's flush delay, and the record that arrives for a purpose is parsed as JSON and checked
 * field by field. The last test stops the server so the upload fails, waits for the record to be
 * written into the kit's files folder, then restarts the server and calls the kit's private resend
 * method by reflection.
 */
package com.velvitra.analytics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** ReportKit's records of counts and strings, as the report server stand-in receives them. */
@RunWith(RobolectricTestRunner.class)
public class ReportRecordTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server and so its own queue of received reports.
        server = StandInServer.startAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        // The proxy setting is cleared after stopping, so the next test starts without it.
        StandInServer.clearProxy();
    }

    /** The record of the purpose; the kit flushes 10 s after an item arrives. */
    private JSONObject awaitRecord(String purpose) throws Exception {
        // Up to 150 rounds, each moving the clock 11 s, past the 10 s flush delay, and waiting up
        // to 200 ms for a report: roughly 30 s of real waiting before null is returned.
        for (int i = 0; i < 150; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            StandInServer.Report report = server.reports.poll(200, TimeUnit.MILLISECONDS);
            // Matches on the raw JSON text first, skipping reports of other types or purposes, and
            // parses only the record whose rpt_pps equals the purpose.
            if (report != null && report.type.equals("act") && report.json.contains("\"rpt_pps\":\"" + purpose + "\"")) {
                return new JSONObject(report.json);
            }
        }
        return null;
    }

    @Test
    public void countsAndStringsOfOnePurposeReachTheServerAsOneRecordWithTheDeviceParams() throws Exception {
        // The assertions expect the two counts of id 12 merged into one entry with value 3 and t
        // 1, the two strings of id 13 kept as t 2 with the later value, and the empty string of id
        // 14 left out of the record.
        ReportKit.addCount(12, 1, "Counts");
        ReportKit.addCount(12, 2, "Counts");
        ReportKit.addStringItem(13, "first", "Counts");
        ReportKit.addStringItem(13, "second", "Counts");
        ReportKit.addStringItem(14, "", "Counts");

        JSONObject record = awaitRecord("Counts");

        assertNotNull(record);
        assertEquals(1, record.getJSONObject("T12").getInt("t"));
        assertEquals("3", record.getJSONObject("T12").getString("v"));
        assertEquals(2, record.getJSONObject("T13").getInt("t"));
        assertEquals("second", record.getJSONObject("T13").getString("v"));
        assertFalse(record.has("T14"));
        assertEquals("com.camera.funny.face", record.getString("HostPacket"));
        assertFalse(record.getString("GUID").isEmpty());
    }

    @Test
    public void eventsOfOneTagReachTheServerAsOneRecordWithDeviceAndAppParams() throws Exception {
        // Three calls share one tag; the record is expected to count all three in t but keep only
        // two values, the info message and the tagged one joined as message|tag.
        ReportKit.logInfo("TestOperation", "Action_Camera_Switch");
        ReportKit.logTagged("TestOperation", "Action_Filter_Item_Click", "Beauty");
        ReportKit.logWarning("TestOperation", "View_Result");

        JSONObject record = awaitRecord("TestOperation");

        assertNotNull(record);
        JSONObject events = record.getJSONObject("T1");
        assertEquals(3, events.getInt("t"));
        JSONArray values = events.getJSONArray("v");
        assertEquals(2, values.length());
        assertEquals("Action_Camera_Switch", values.getString(0));
        assertEquals("Action_Filter_Item_Click|Beauty", values.getString(1));
        // device params, then what VelviTraApp's listener adds
        assertEquals("com.camera.funny.face", record.getString("HostPacket"));
        assertEquals("1", record.getString("Ver"));
        assertFalse(record.getString("Model").isEmpty());
        assertEquals("1.1.0", record.getString("av"));
        assertEquals("en", record.getString("la"));
        assertEquals("mbt", record.getString("SDKName"));
    }

    /** How many records of the purpose the kit saved for later. */
    private static int saved(Context context, String purpose) throws Exception {
        int count = 0;
        // Saved records are files whose names start with L-mbt-; reading them as ISO-8859-1 maps
        // every byte to one character, so the purpose can be found whatever else the file holds.
        for (File file : context.getFilesDir().listFiles()) {
            if (file.getName().startsWith("L-mbt-")
                    && new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains(purpose)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aRecordTheServerDoesNotTakeIsSavedAndSentAtTheNextStart() throws Exception {
        // The kit's own context is read by reflection so the test looks into the same files folder
        // the kit writes to.
        Field field = ReportKit.class.getDeclaredField("appContext");
        field.setAccessible(true);
        Context kitContext = (Context) field.get(null);
        // With the server stopped the upload of the next flush fails.
        server.stop();

        ReportKit.addCount(15, 4, "Offline");
        // Up to 100 rounds of moving the clock past the flush delay and giving the kit's thread
        // 100 ms, ending as soon as one saved file holds the purpose.
        for (int i = 0; i < 100 && saved(kitContext, "Offline") == 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            Thread.sleep(100);
        }
        assertEquals(1, saved(kitContext, "Offline"));

        // the next start sends what was saved, 15 s after init
        server = StandInServer.startAsProxy();
        Method reportOfflineData = ReportKit.class.getDeclaredMethod("reportOfflineData", Context.class);
        reportOfflineData.setAccessible(true);
        // The resend method is static, so it is invoked with a null target; calling it directly
        // replaces the wait after init.
        reportOfflineData.invoke(null, kitContext);
        JSONObject record = awaitRecord("Offline");

        assertNotNull(record);
        assertEquals("4", record.getJSONObject("T15").getString("v"));
        assertEquals("com.camera.funny.face", record.getString("HostPacket"));
        // After the server has taken the record, no saved file holds the purpose any more.
        assertEquals(0, saved(kitContext, "Offline"));
    }
}
