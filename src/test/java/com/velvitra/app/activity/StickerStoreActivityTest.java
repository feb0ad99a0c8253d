/*
 * Robolectric tests of StickerStoreActivity's list of theme apps. One test fills the list from the
 * server that StandInServer.startAsProxy starts, with one package marked installed, and then
 * clicks the first row. The other test seeds the stored list under key_sticker_store and checks
 * that it shows at once. The packages helper reads the adapter's items back as package names, so
 * both tests compare plain lists. The first test polls the main looper until rows appear, and its
 * finally block stops the server and clears the proxy.
 */
package com.velvitra.app.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.camera.funny.face.R;
import com.velvitra.app.adapter.BaseRecyclerAdapter;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerStoreActivityTest {

    /**
     * Casts the adapter to BaseRecyclerAdapter and each item to ApkEntity, so it throws
     * ClassCastException if the activity uses another adapter or item type; the result keeps the
     * adapter's order, which is what the assertions compare.
     */
    private static List<String> packages(RecyclerView list) {
        List<String> pkgs = new ArrayList<>();
        for (Object apk : ((BaseRecyclerAdapter) list.getAdapter()).getItems()) {
            pkgs.add(((ApkEntity) apk).getPkg());
        }
        return pkgs;
    }

    @Test
    public void listsTheServersThemeAppsUninstalledFirstAndOpensOne() throws Exception {
        StandInServer server = StandInServer.startAsProxy();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.facetheme.pirate";
            // Marks pirate as installed in the shadow package manager before the activity is set
            // up, so it is already installed when the list is built.
            shadowOf(app.getPackageManager()).installPackage(installed);

            StickerStoreActivity activity = Robolectric.setupActivity(StickerStoreActivity.class);
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
            // Waits up to 250 rounds of 20 ms, about five seconds, running main-looper tasks each
            // round so a posted callback can fill the adapter; if nothing arrives, the assertion
            // below fails on an empty list.
            for (int i = 0; i < 250 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Kitty is not installed and comes first; pirate, installed above, comes last.
            assertEquals(Arrays.asList("com.example.facetheme.kitty", "com.example.facetheme.pirate"),
                    packages(list));

            // Idles once more so tasks posted while the adapter filled run before a child view is
            // clicked.
            shadowOf(Looper.getMainLooper()).idle();
            list.getChildAt(0).performClick();
            Intent market = shadowOf(app).getNextStartedActivity();
            // Only the prefix is checked, because a referrer value follows the package id.
            assertTrue(market.getDataString().startsWith("market://details?id=com.example.facetheme.kitty&referrer="));
        } finally {
            server.stop();
            // Doing both in finally means a failed assertion still stops the server and clears the
            // proxy.
            StandInServer.clearProxy();
        }
    }

    @Test
    public void thePrefetchedListShowsWithoutAsking() {
        // Two entries with pkg, n and ic fields; no server is started in this test, and the list
        // must show them in stored order straight after setup, with no polling.
        PrefUtils.putString("key_sticker_store", "[{\"pkg\":\"com.theme.cats\",\"n\":\"Cats\",\"ic\":\"\"},"
                + "{\"pkg\":\"com.theme.dogs\",\"n\":\"Dogs\",\"ic\":\"\"}]");

        StickerStoreActivity activity = Robolectric.setupActivity(StickerStoreActivity.class);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("com.theme.cats", "com.theme.dogs"), packages(list));
    }
}
