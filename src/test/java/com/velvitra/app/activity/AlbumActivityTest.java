/*
 * Starts AlbumActivity the way the launcher would, over files created in the save folder, and
 * checks the grid adapter's items and the cell views it builds. In these assertions item type 0 is
 * the empty cell, 1 a video, 2 a photo and 3 the ad. A tap on a photo cell must start
 * ShareActivity with the photo's path, and a tap on the empty cell must start MainActivity and
 * finish the album.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.camera.funny.face.R;
import com.velvitra.app.StoragePaths;
import com.velvitra.model.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the album from its launcher entry, as the launcher lists it for the app's package. */
    private AlbumActivity open() {
        // Asks the package manager for the launcher activities of the app's package and starts the
        // album from its entry, so the test fails if the manifest does not list the album as a
        // launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.camera.funny.face");
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0)) {
            if (entry.activityInfo.name.equals(AlbumActivity.class.getName())) {
                launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, launcher).setup().get();
                // Lets work posted during start-up run before the caller reads the grid.
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
        }
        throw new AssertionError("the album has no launcher entry");
    }

    private static MediaItem item(ListAdapter adapter, int position) {
        return (MediaItem) adapter.getItem(position);
    }

    @Test
    public void listsSavedPhotosAndVideosNewestFirstAndOpensOne() throws Exception {
        String dir = StoragePaths.getSaveDir();
        // The names are millisecond times, created out of order; newest first they sort as 5.mp4,
        // 4.jpg, 3.jpg, 2.mp4, 1.jpg, and the text file must not appear, since six items means
        // five files and one ad.
        for (String name : new String[]{"1500000000001.jpg", "1500000000005.mp4", "1500000000003.jpg",
                "1500000000002.mp4", "1500000000004.jpg", "notes.txt"}) {
            new File(dir, name).createNewFile();
        }
        // The recorded duration of 7400 ms is what the video cell must show as 00:07.
        ShadowMediaMetadataRetriever.addMetadata(dir + "/1500000000005.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "7400");
        AlbumActivity activity = open();

        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        ListAdapter adapter = grid.getAdapter();
        // Five files, newest first, and the loaded ad in the fifth cell.
        assertEquals(6, adapter.getCount());
        assertEquals(dir + "/1500000000005.mp4", item(adapter, 0).getPath());
        assertEquals(1, item(adapter, 0).getType());
        assertEquals(dir + "/1500000000004.jpg", item(adapter, 1).getPath());
        assertEquals(2, item(adapter, 1).getType());
        assertEquals(dir + "/1500000000002.mp4", item(adapter, 3).getPath());
        // The ad takes index 4, which pushes the oldest file to index 5.
        assertEquals(3, item(adapter, 4).getType());
        assertEquals(dir + "/1500000000001.jpg", item(adapter, 5).getPath());

        // Cells are built without a convertView: the video's cell shows its duration text, a photo
        // cell hides it, and the ad cell shows its ad mark.
        View video = adapter.getView(0, null, grid);
        TextView duration = (TextView) video.findViewById(R.id.txt);
        assertEquals(View.VISIBLE, duration.getVisibility());
        // 7400 ms becomes 7 whole seconds, written as minutes and seconds.
        assertEquals("00:07", duration.getText().toString());
        assertEquals(View.GONE, adapter.getView(1, null, grid).findViewById(R.id.txt).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(4, null, grid).findViewById(R.id.ad_mark).getVisibility());

        View photo = adapter.getView(1, null, grid);
        // Clicking a photo's image must start ShareActivity with the photo's path and ext_from 1.
        photo.findViewById(R.id.imageview).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(dir + "/1500000000004.jpg", share.getStringExtra("video_play_path"));
        assertEquals(1, share.getIntExtra("ext_from", 0));
        // The same cell taken again for the ad opens no photo.
        adapter.getView(4, photo, grid).findViewById(R.id.imageview).performClick();
        // The start made by the photo click has already been taken from the shadow, so null means
        // the click on the rebound cell started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyAlbumLeadsToTheCamera() {
        AlbumActivity activity = open();

        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        ListAdapter adapter = grid.getAdapter();
        // With no saved files the first item is the empty cell, type 0.
        assertEquals(0, item(adapter, 0).getType());
        // The ad goes after the empty cell.
        assertEquals(3, item(adapter, 1).getType());

        adapter.getView(0, null, grid).findViewById(R.id.imageview).performClick();
        // The camera start is read from the application's shadow, not the activity's.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
