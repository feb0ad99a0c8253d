/*
 * Drives the sticker download path end to end under Robolectric. The catalogue comes from a server
 * started as a proxy, and a tap in the category grid asks the NetworkManager singleton for a
 * download. The test then acts as the system download service: it fetches each queued URI into its
 * destination file and broadcasts completion. A listener records the names of completed stickers
 * in a shared list, and the polling helpers alternate short sleeps with main-looper idles until a
 * count or name appears. The singleton is reset before each test, and the server and proxy are
 * torn down after it.
 */
package com.velvitra.network.download;

import android.animation.Animator;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.camera.funny.face.R;
import com.velvitra.app.StoragePaths;
import com.velvitra.app.adapter.StickerCategoryPagerAdapter;
import com.velvitra.app.adapter.StickerClickDispatcher;
import com.velvitra.network.ApiManager;
import com.velvitra.network.NetworkConfig;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.sticker.item.StickerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed system download service; its request count and rows are what the helpers poll
     * and complete.
     */
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    private StandInServer server;
    /**
     * Every read and write locks on the list itself, so the callback and the polling loops never
     * touch it unsynchronized.
     */
    private final List<String> completed = new ArrayList<>();
    private final NetworkManager.DownloadCallback listener = new NetworkManager.DownloadCallback() {
        @Override
        public void onDownloadComplete(StickerDetailEntity entity) {
            synchronized (completed) {
                completed.add(entity.getN());
            }
        }
    };

    @Before
    public void start() throws Exception {
        // The proxy is cleared again in stop, so each test gets its own server.
        server = StandInServer.startAsProxy();
        // A manager of this test's application: the singleton would keep an earlier one's
        Field instance = NetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field null, getInstance builds a fresh manager for this test's
        // application, and the listener is added to that one.
        instance.set(null, null);
        NetworkManager.getInstance().addListener(listener);
    }

    @After
    public void stop() {
        server.stop();
        StandInServer.clearProxy();
    }

    /**
     * Parent folders are created first; read returns -1 at end of stream, which ends the loop, and
     * a zero-byte read would end it too.
     */
    private static void fetch(String url, File to) throws Exception {
        to.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Sleeps briefly so background threads can progress, then runs every task queued on the main
     * looper, so callbacks posted there take effect.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the download service to hold the given number of requests. */
    private void awaitRequests(int count) throws InterruptedException {
        // Gives up after 500 rounds, about ten seconds of sleeps, and the assertion then reports
        // the count actually reached.
        for (int i = 0; i < 500 && shadowOf(downloads).getRequestCount() < count; i++) {
            idle();
        }
        assertEquals(count, shadowOf(downloads).getRequestCount());
    }

    /** Plays the download service: fetches each request's URI into its destination, then says it is done. */
    private void completeDownloads() throws Exception {
        // An empty query matches every request the shadow holds; for each row the file is written
        // before the status is set and the broadcast sent, so the file is already in place when
        // completion is announced.
        Cursor cursor = downloads.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            fetch(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)),
                    new File(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()));
            // The shadow request's status is what later status queries report, so it is set to
            // successful before the broadcast goes out.
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        cursor.close();
    }

    /**
     * Polls the list under its lock for up to 500 rounds; on timeout, assertTrue(false) fails with
     * the sticker name in the message.
     */
    private void awaitCompleted(String name) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (completed) {
                if (completed.contains(name)) {
                    return;
                }
            }
            idle();
        }
        assertTrue(name + " completed", false);
    }

    /** The category's sticker grid, as the category pager builds it. */
    private static BaseAdapter grid(StickerCategoryEntity category, FrameLayout container) {
        List<StickerCategoryEntity> categories = new ArrayList<>();
        categories.add(category);
        View page = (View) new StickerCategoryPagerAdapter(categories, new StickerClickDispatcher()).instantiateItem(container, 0);
        return (BaseAdapter) ((GridView) page).getAdapter();
    }

    @Test
    public void aTappedStickerIsDownloadedUnzippedAndMarkedInTheGrid() throws Exception {
        FrameLayout container = new FrameLayout(app);
        // Category 0 of the server's catalogue; in its grid, item 0 is the none entry and item 1
        // is bunny.
        StickerCategoryEntity funny = ApiManager.getInstance().getStickerCategories().execute().body().get(0);
        BaseAdapter grid = grid(funny, container);
        StickerDetailEntity bunny = (StickerDetailEntity) grid.getItem(1);
        assertEquals("bunny", bunny.getN());
        // After one idle, bunny is not yet on disk and its status reads 1.
        idle();
        assertEquals(1, bunny.getDownStatus());

        View cell = grid.getView(1, null, container);
        // The click moves the status to 2 at once, before any request reaches the download
        // service.
        cell.performClick();
        assertEquals(2, bunny.getDownStatus());
        View spinner = cell.findViewById(R.id.img_downing);
        // The spinner keeps its animator as its tag, which lets the test check that the animation
        // has stopped once the cell is reused.
        Animator spin = (Animator) spinner.getTag();
        // The cell taken again for the none entry shows no download, and its spinner stops.
        grid.getView(0, cell, container);
        assertEquals(View.GONE, spinner.getVisibility());
        assertFalse(spin.isStarted());
        // Exactly one request is queued for bunny; completing it writes the zip and broadcasts,
        // and the listener must then hear bunny's name.
        awaitRequests(1);
        completeDownloads();
        awaitCompleted("bunny");

        // The unzipped folder must hold a loadable config whose left-ear image decodes.
        String folder = StoragePaths.getFilePath("bunny");
        StickerConfig config = StickerConfig.load(null, folder, false);
        assertNotNull(config);
        assertNotNull(BitmapFactory.decodeFile(config.getEarLeft().getPath()));
        // Status 3 can arrive after the completion callback, so it is polled separately.
        for (int i = 0; i < 500 && bunny.getDownStatus() != 3; i++) {
            idle();
        }
        assertEquals(3, bunny.getDownStatus());

        // a new grid finds the sticker on disk, and only that one
        StickerCategoryEntity again = ApiManager.getInstance().getStickerCategories().execute().body().get(0);
        // A fresh catalogue gives fresh entities, so status 3 on item 1 can only come from the
        // disk check, while pirate, never downloaded, stays at 1.
        BaseAdapter grid2 = grid(again, container);
        StickerDetailEntity pirate = (StickerDetailEntity) grid2.getItem(2);
        for (int i = 0; i < 500 && ((StickerDetailEntity) grid2.getItem(1)).getDownStatus() != 3; i++) {
            idle();
        }
        assertEquals(3, ((StickerDetailEntity) grid2.getItem(1)).getDownStatus());
        assertEquals(1, pirate.getDownStatus());
    }

    @Test
    public void aZipWhoseMd5MatchesIsUnzippedWithoutDownloadAndAStaleOneIsFetchedAgain() throws Exception {
        // Gathers the stickers of every category that has a detail list; index 1 is pirate and
        // index 2 is kitty.
        List<StickerDetailEntity> stickers = new ArrayList<>();
        for (StickerCategoryEntity category : ApiManager.getInstance().getStickerCategories().execute().body()) {
            if (category.getD() != null) {
                stickers.addAll(category.getD());
            }
        }
        StickerDetailEntity pirate = stickers.get(1), kitty = stickers.get(2);
        // pirate.zip gets pirate's own bytes, so its MD5 matches; kitty.zip also gets pirate's
        // bytes, so it does not match kitty.
        fetch(pirate.getDl(), new File(NetworkConfig.downloadDir, "pirate.zip"));
        File staleKitty = new File(NetworkConfig.downloadDir, "kitty.zip");
        fetch(pirate.getDl(), staleKitty);

        // With a matching zip, no request is queued, yet the completion callback fires and the
        // head image loads from the unzipped folder.
        NetworkManager.getInstance().downloadSticker(Uri.parse(pirate.getDl()), pirate);
        awaitCompleted("pirate");
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertNotNull(StickerConfig.load(null, StoragePaths.getFilePath("pirate"), false).getHead());

        // The mismatched kitty.zip is gone by the time the request is queued, and the download
        // then brings the real file.
        NetworkManager.getInstance().downloadSticker(Uri.parse(kitty.getDl()), kitty);
        awaitRequests(1);
        assertFalse(staleKitty.exists());
        completeDownloads();
        awaitCompleted("kitty");
        assertNotNull(StickerConfig.load(null, StoragePaths.getFilePath("kitty"), false).getMustache());
    }
}
