/*
 * Tests ApiManager against the server that StandInServer.startAsProxy starts before each test and
 * that is stopped after it. One test runs the sticker-category and apk list calls synchronously
 * and checks the parsed entities. The other runs fetchConfig with the server down, then up, then
 * down again, polling the main looper for its callback. It also expects the first successful fetch
 * to fill ThemeApkStore, so a later fetch succeeds without the server.
 */
package com.velvitra.network;

import android.os.Looper;

import com.velvitra.network.entity.ApkEntity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeApkEntity;
import com.velvitra.network.entity.ThemeApkStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.startAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        StandInServer.clearProxy();
    }

    @Test
    public void theServersListsArriveAsEntities() throws Exception {
        // execute runs on the test thread, so body is ready at once with no looper idling.
        List<StickerCategoryEntity> categories = ApiManager.getInstance().getStickerCategories().execute().body();

        assertEquals(3, categories.size());
        StickerCategoryEntity funny = categories.get(0);
        assertEquals(1, funny.getT());
        StickerDetailEntity bunny = funny.getD().get(0);
        assertEquals("bunny", bunny.getFileName());
        assertEquals("http://api.host.example/camera/res/bunny.zip", bunny.getDl());
        // Only the md5's length, 32 hex characters, is checked, not its value.
        assertEquals(32, bunny.getMd5().length());
        assertEquals("1,", bunny.getV());
        assertEquals(2, categories.get(1).getT());
        assertEquals("com.example.facetheme.pirate", categories.get(1).getPkg());

        List<ApkEntity> apks = ApiManager.getInstance().getApkList().execute().body();
        assertEquals(2, apks.size());
        assertEquals("com.example.facetheme.kitty", apks.get(1).getPkg());
        assertEquals("Kitties", apks.get(1).getN());
        assertEquals("http://api.host.example/camera/res/kitty/icon.png", apks.get(1).getIc());
    }

    /** What fetchConfig called back: "ok", "failed 0", or "" while it has not. */
    private static String fetchConfig() throws InterruptedException {
        // Either callback appends to it, and a non-empty builder ends the polling loop below.
        final StringBuilder result = new StringBuilder();
        ApiManager.getInstance().fetchConfig(new ApiManager.Callback() {
            @Override
            public void onSuccess() {
                result.append("ok");
            }

            @Override
            public void onFailure(int code) {
                result.append("failed ").append(code);
            }
        });
        // Retrofit calls back on the main looper
        for (int i = 0; i < 200 && result.length() == 0; i++) {
            // Up to 200 rounds of 50 ms, about ten seconds, stopping as soon as either callback
            // has written.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.toString();
    }

    @Test
    public void fetchConfigFailsWhileTheServerIsDownThenFillsTheThemeStoreOnce() throws Exception {
        // With the server stopped, the failure must be reported with code 0.
        server.stop();
        assertEquals("failed 0", fetchConfig());

        // Assigned to the field so that stopServer after the test stops this new server.
        server = StandInServer.startAsProxy();
        assertEquals("ok", fetchConfig());
        // how the config fills the store is ThemeApkStoreTest's
        ThemeApkEntity pirates = ThemeApkStore.getInstance().findByPackage("com.example.facetheme.pirate");
        assertTrue(pirates.getSi().get(1).isLock());

        // once loaded, the store answers without the server
        server.stop();
        assertEquals("ok", fetchConfig());
    }
}
