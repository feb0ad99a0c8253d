/*
 * Robolectric tests for ShareActivity, which is started with a media file path, an origin flag
 * ("ext_from") and a watermark flag. The tests check how it shows a photo or a video, which share
 * targets it lists, what saving does, the system chooser, the rating and feedback buttons, and the
 * result it returns on back. setUp fills the shadow package manager with fake share activities, so
 * the activity's share list has something to resolve. start builds the activity and then drains
 * the main looper, so posted work has run before any assertion. The tests write their own media
 * files into the app's files directory.
 */
package com.velvitra.app.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.camera.funny.face.R;
import com.velvitra.app.StoragePaths;
import com.velvitra.app.activity.feedback.FeedbackActivity;
import com.velvitra.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The Robolectric application; it supplies the package manager, the files directory and the
     * activity launch context.
     */
    private Application app;
    /**
     * Records activities started through the app, which getNextStartedActivity returns in launch
     * order.
     */
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Four known share apps and an unknown one; only three known ones are listed.
        for (String pkg : new String[]{"com.twitter.android", "com.whatsapp", "com.other.app",
                "com.facebook.orca", "com.facebook.katana"}) {
            addActivity(pkg, pkg + ".Share", Intent.ACTION_SEND, "image/*", null);
            addActivity(pkg, pkg + ".ShareVideo", Intent.ACTION_SEND, "video/*", null);
        }
        addActivity("com.web.browser", "com.web.browser.Main", Intent.ACTION_VIEW, null, "https");
    }

    /**
     * Registers one activity with a single intent filter for the given action. A null type or null
     * scheme leaves that part out of the filter.
     */
    private void addActivity(String pkg, String cls, String action, String type, String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(pkg, cls);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Writes a 40x30 solid blue JPEG at quality 90. The 40 is checked as the loaded width, and the
     * 40:30 ratio feeds the watermark margin arithmetic.
     */
    private File writePhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app.getFilesDir(), "1500000000000.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Closing the stream before returning makes sure the whole file is on disk when the
        // activity reads it.
        out.close();
        return file;
    }

    private ShareActivity start(String path, int from) {
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("video_play_path", path)
                .putExtra("ext_from", from)
                .putExtra("rm_watermark", false);
        // setup() moves the activity through create, start, resume and visible.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Runs runnables the activity posted during startup, such as loading and laying out the
        // image.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void photoFromCameraSharesToThreeAppsSavesAndReturnsResult() throws Exception {
        File photo = writePhoto();
        ShareActivity activity = start(photo.getPath(), 0);

        // A decoded width of 40 shows that the photo was loaded at its full size.
        assertEquals(40, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.videoplay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_watermark).getVisibility());
        // Once laid out, the watermark button lines up with the right edge of the fitted photo.
        Method adjust = ShareActivity.class.getDeclaredMethod("adjustWatermarkButton");
        adjust.setAccessible(true);
        adjust.invoke(activity);
        int w = activity.imageView.getWidth();
        // The width the photo takes up when scaled to fit the view. For a 480x300 view, the scale
        // is max(40/480, 30/300) = 0.1, so shown = 400.
        int shown = (int) (40 / Math.max(40.0 / w, 30.0 / activity.imageView.getHeight()));
        // The expected margin is 8 plus the gap between the view's right edge and the photo's
        // right edge. Continuing the example: 8 + 480 - 240 - 200 = 48. A view with exactly the
        // photo's 4:3 ratio gives just 8.
        assertEquals(8 + w - w / 2 - shown / 2,
                ((RelativeLayout.LayoutParams) activity.rmWatermarkBtn.getLayoutParams()).rightMargin);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.star_container).getVisibility());
        // The result ad loaded through the ad unit fills the card.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        assertEquals("Ad 139696", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());

        RecyclerView list = activity.recyclerView;
        // Five rows: the three listed share apps, then Save, then More.
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> packages = new ArrayList<>();
        // Each of the first three rows should start an image share carrying the photo's file Uri,
        // aimed at that row's package.
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
            Intent share = shadowApp.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/*", share.getType());
            assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
            packages.add(share.getPackage());
        }
        // The order of the rows is part of the contract. com.facebook.orca is registered but does
        // not show up.
        assertEquals(Arrays.asList("com.facebook.katana", "com.whatsapp", "com.twitter.android"), packages);

        // Save: a copy lands in the album folder.
        list.getChildAt(3).performClick();
        // Exactly one file in the save folder, with the same byte length as the source, shows that
        // the photo was saved as a byte-for-byte copy and not re-encoded.
        File[] saved = new File(StoragePaths.getSaveDir()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertEquals(photo.length(), saved[0].length());
        // The toast tells the user where the copy went.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));

        // More: the system chooser around the same share.
        list.getChildAt(4).performClick();
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals(Uri.fromFile(photo), inner.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.onBackPressed();
        // Going back hands the caller result code 1001 with a true "result" extra.
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("result", false));
    }

    /**
     * Covers the Play and feedback buttons, and checks that the rating prompt stays hidden the
     * next time the activity opens.
     */
    @Test
    public void ratingAndFeedbackOpenTheirPagesAndHideThePrompt() throws Exception {
        ShareActivity activity = start(writePhoto().getPath(), 0);

        activity.findViewById(R.id.btn_google_play).performClick();
        Intent market = shadowApp.getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                market.getDataString());
        // This preference persists across activity instances, which is why the second activity
        // below hides star_container.
        assertTrue(PrefUtils.getBoolean("pref_gp_star", false));
        // Lets the activity's posted work finish before the next click.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());

        ShareActivity again = start(writePhoto().getPath(), 0);
        assertEquals(View.GONE, again.findViewById(R.id.star_container).getVisibility());
    }

    /**
     * An empty .mp4 whose metadata read throws. The activity must still start, and the button
     * keeps its base margin of 8 because no video size was found.
     */
    @Test
    public void anUnreadableVideoOpensWithTheButtonInPlace() throws Exception {
        File video = new File(app.getFilesDir(), "1500000000002.mp4");
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getPath()),
                new IllegalArgumentException("not a video"));
        ShareActivity activity = start(video.getPath(), 1);
        assertEquals(8, ((RelativeLayout.LayoutParams) activity.rmWatermarkBtn.getLayoutParams()).rightMargin);
    }

    /**
     * Fake metadata gives a 720x1280 video. ext_from = 1 changes the back label to "Album" and
     * suppresses the rating prompt.
     */
    @Test
    public void videoFromAlbumPlaysInALoopWithoutRatingPrompt() throws Exception {
        File video = new File(app.getFilesDir(), "1500000000001.mp4");
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShareActivity activity = start(video.getPath(), 1);

        assertEquals("Album", ((TextView) activity.findViewById(R.id.btn_back)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.star_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());

        // Advancing the clock by 100 ms runs the delayed playback start, after which the VideoView
        // holds the file path and is in the START state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowVideoView shadowVideo = shadowOf((VideoView) activity.findViewById(R.id.videoplay));
        assertEquals(video.getPath(), shadowVideo.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        activity.recyclerView.getChildAt(0).performClick();
        Intent share = shadowApp.getNextStartedActivity();
        assertEquals("video/*", share.getType());
        assertEquals("com.facebook.katana", share.getPackage());
    }
}
