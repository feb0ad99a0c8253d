package com.velvitra.analytics;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ReportKitTest {

    private HttpServer server;
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    @Before
    public void startReportServer() throws IOException {
        // Plays the report server: reached as sync.example through the JVM's HTTP proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                posts.add(exchange.getRequestURI() + " " + decode(readAll(exchange.getRequestBody())));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopReportServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Base64, then gunzip: the reverse of DeviceInfo.encodeData. */
    private static String decode(byte[] body) throws IOException {
        byte[] zipped = Base64.decode(body, Base64.NO_WRAP);
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), "UTF-8");
    }

    /** The record posted for the tag; the kit flushes 10 s after an item arrives. */
    private JSONObject awaitRecord(String tag) throws Exception {
        for (int i = 0; i < 50; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
            String post = posts.poll(200, TimeUnit.MILLISECONDS);
            if (post != null && post.startsWith("http://sync.example/cgi-bin-py/ad_sdk.cgi?ty=act&enc=2&bt=1 ")) {
                JSONObject record = new JSONObject(post.substring(post.indexOf(' ') + 1));
                if (tag.equals(record.optString("rpt_pps"))) {
                    return record;
                }
            }
        }
        return null;
    }

    @Test
    public void eventsOfOneTagReachTheServerAsOneRecordWithDeviceAndAppParams() throws Exception {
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
}
