/*
 * Drives MainActivity end to end under Robolectric, with StandInServer as proxy. Before each test
 * two shadow cameras are registered with extra preview sizes and focus support, the activity is
 * launched from the package's launch intent, its GL surface callbacks are called by hand and the
 * test waits until stickers, initialisation and preview are all ready. Private fields of the
 * activity and of other classes are read and written by reflection through get and set. The tests
 * then tap, click and drain the main looper to check stickers, photo and video capture, saving
 * with or without the watermark, camera switching, aspect ratio, focus, filters, sticker packs and
 * ad placements.
 */
package com.velvitra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.funny.face.R;
import com.velvitra.app.StoragePaths;
import com.velvitra.app.VelviTraApp;
import com.velvitra.camera.AspectRatio;
import com.velvitra.camera.CameraController2;
import com.velvitra.render.filter.FilterFactory;
import com.velvitra.sticker.AudioPlayer;
import com.velvitra.sticker.loader.StickerPlayer;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.utils.PrefUtils;
import com.velvitra.view.RecordButton2;
import com.velvitra.watermark.CongratulationsDialog;
import com.velvitra.watermark.WatermarkTaskDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import server.StandInServer;

/**
 * Each test starts the app from its launcher, with the servers' stand-in; the test plays the GL host (surface and frame
 * callbacks), since a GLSurfaceView gets no GL context here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Camera ids as registered with the shadow: 0 faces back and 1 faces front.
     */
    private static final int FRONT = 1, BACK = 0;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraGLSurfaceView cameraView;
    private StandInServer server;

    /**
     * Lets waitFor take checks that throw, as the reflective reads in them can.
     */
    interface Condition {
        boolean met() throws Exception;
    }

    @Before
    public void startFromLauncher() throws Exception {
        // The chosen sizes are cached for the process, the supported ratios in the preferences
        // that each test starts without: a new process here.
        set(AspectRatio.class, null, "ratioCache", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StandInServer.startAsProxy();
        // Both cameras are registered before the activity opens either of them.
        for (int id : new int[]{BACK, FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
            // 4:3 sizes come with the shadow; 16:9, 1:1 and focus areas are added.
            ShadowCamera.ShadowParameters params = Shadow.extract(Camera.open(id).getParameters());
            // 1280x720 supplies the 16:9 choice and 720x720 the 1:1 choice that the ratio test
            // steps to; one focus area lets a tap set a focus region.
            params.addSupportedPreviewSize(1280, 720);
            params.addSupportedPreviewSize(720, 720);
            params.setSupportedFocusModes("auto");
            params.setMaxNumFocusAreas(1);
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.camera.funny.face");
        // The launch intent must resolve to MainActivity, which ties each test to the manifest's
        // launcher entry.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        cameraView = (CameraGLSurfaceView) activity.findViewById(R.id.face_camera_preview);
        // Called by hand with null GL objects and the view's laid-out size.
        cameraView.onSurfaceCreated(null, null);
        cameraView.onSurfaceChanged(null, cameraView.getWidth(), cameraView.getHeight());
        // Ready means the sticker engine exists, the activity's private initialized flag is true
        // and the camera is previewing.
        waitFor(new Condition() {
            public boolean met() throws Exception {
                return stickers() != null && (Boolean) get("initialized") && camera().isPreviewing();
            }
        });
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
        // AudioPlayer is a shared instance, so sticker sound is stopped separately from the
        // activity's teardown.
        AudioPlayer.getInstance().stop();
        server.stop();
        StandInServer.clearProxy();
    }

    /**
     * Writes a declared field of cls whatever its access; a null target writes a static field.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Reads a declared field of MainActivity from the activity under test; callers cast the result
     * to the type they expect.
     */
    private Object get(String name) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }

    private StickerPlayer stickers() throws Exception {
        return (StickerPlayer) get("stickerEngine");
    }

    private CameraController2 camera() throws Exception {
        return (CameraController2) get("cameraController");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the camera's GL thread run until the condition holds. */
    private static void waitFor(Condition condition) throws Exception {
        // Up to 250 rounds of 50 ms looper time and 20 ms real sleep, the sleep giving other
        // threads time to run: about 5 s of real waiting, then the test fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.met()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point 50 ms apart, delivered to the view and followed by a
        // drain of the main looper.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static int drawableId(ImageView view) {
        // Identifies a shown image by the resource id its shadow drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The photo the capture hands to the preview: a plain green picture. */
    private File savePhoto() {
        // A solid green 320x240 bitmap lets hasWatermark tell the photo from the watermark by
        // colour.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        ((ImageView) activity.findViewById(R.id.img_photo_preview)).setImageBitmap(photo);
        click(R.id.img_save_result);
        File[] saved = new File(StoragePaths.getSaveDir()).listFiles();
        // Exactly one saved file is expected, and it is returned.
        assertEquals(1, saved.length);
        return saved[0];
    }

    /** Whether the watermark (160x40, 2 and 4 px from the bottom right corner) is in the JPEG. */
    private static boolean hasWatermark(File jpeg) throws Exception {
        BufferedImage image = ImageIO.read(jpeg);
        // Pixel (10, 10) must still be the green photo, so a failed decode or a wrong picture
        // fails here instead of passing as a photo without watermark.
        int photo = image.getRGB(10, 10);
        assertTrue(Color.green(photo) > 0xc0 && Color.red(photo) < 0x40);
        // With the 160x40 mark inset 2 px from the right and 4 px from the bottom, its centre lies
        // 82 px from the right and 24 px from the bottom; red above 0x80 there cannot come from
        // the green photo.
        int pixel = image.getRGB(image.getWidth() - 82, image.getHeight() - 24);
        return Color.red(pixel) > 0x80;
    }

    @Test
    public void startsWithPreviewToolbarsStickerStripAndFilterList() throws Exception {
        assertTrue(activity.getApplication() instanceof VelviTraApp);
        assertTrue(cameraView.isShown());
        assertTrue(activity.mTopToolbar.isShown());
        assertTrue(activity.mBottomToolbar.isShown());
        String[] stickerNames = activity.getResources().getStringArray(R.array.sticker_name);
        // The strip must hold one child per sticker name, and the first name must be the active
        // sticker at start.
        assertEquals(stickerNames.length, activity.mStickerListView.getChildCount());
        assertEquals(activity.getResources().getStringArray(R.array.filter_name).length,
                activity.mFilterListView.getAdapter().getItemCount());
        assertEquals(stickerNames[0], stickers().getStickerName());
        // The front camera, id 1, must be the one opened at start.
        assertEquals(FRONT, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void stickerPickedFromTheStripTurnsOffWhenTappedAgain() throws Exception {
        String[] names = activity.getResources().getStringArray(R.array.sticker_name);
        View item = activity.mStickerListView.getChildAt(1);
        // Centre of item 1 in the strip's coordinates, tapped twice at the same point.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getHeight() / 2f;
        tap(activity.mStickerListView, x, y);
        assertEquals(names[1], stickers().getStickerName());
        assertTrue(activity.mStickerListView.getChildAt(1).isSelected());

        tap(activity.mStickerListView, x, y);
        assertEquals(activity.getString(R.string.sticker_none), stickers().getStickerName());
        assertFalse(activity.mStickerListView.getChildAt(1).isSelected());
    }

    @Test
    public void stickerMusicPausesWithTheScreenAndResumesWithIt() throws Exception {
        // Every media source reports a 300 ms duration and no preparation delay, so the sticker
        // sound can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Picking item 2 is expected to start the audio player.
        View party = activity.mStickerListView.getChildAt(2);
        tap(activity.mStickerListView, party.getLeft() + party.getWidth() / 2f, party.getHeight() / 2f);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        controller.pause();
        assertFalse(AudioPlayer.getInstance().isPlaying());
        controller.resume();
        assertTrue(AudioPlayer.getInstance().isPlaying());
    }

    @Test
    public void photoIsPreviewedThenSavedWithWatermarkIntoTheAlbumAndShared() throws Exception {
        // In photo mode a tap on the record button takes the photo; the preview stays empty until
        // a frame is drawn.
        tap(activity.mBtnRecord, 10, 10);
        final ImageView preview = (ImageView) activity.findViewById(R.id.img_photo_preview);
        // The GL host draws frames; the capture reads the one drawn after the shutter.
        waitFor(new Condition() {
            public boolean met() {
                cameraView.onDrawFrame(null);
                return preview.isShown() && preview.getDrawable() != null;
            }
        });

        File photo = savePhoto();
        assertTrue(photo.getName().endsWith(".jpg"));
        assertTrue(hasWatermark(photo));
        // The share screen is started for a result with request code 1000, the code the ad tests
        // pass back to onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        Intent share = started.intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(photo.getPath(), share.getStringExtra("video_play_path"));
        // ext_from is 0 when sharing from here and 1 when sharing from the album.
        assertEquals(0, share.getIntExtra("ext_from", -1));
        assertEquals(stickers().getStickerName(), share.getStringExtra("ext_sticker"));
        // One save leaves pref_gp_star_times at 1.
        assertEquals(1, PrefUtils.getInt("pref_gp_star_times", 0));
    }

    @Test
    public void afterTheWatermarkTaskPhotosAreSavedWithoutItAndCongratulationsShows() throws Exception {
        click(R.id.img_watermark);
        Dialog task = ShadowDialog.getLatestDialog();
        assertTrue(task instanceof WatermarkTaskDialog && task.isShowing());

        // The ad SDK reports the install of the task's app.
        activity.sendBroadcast(new Intent("com.duapps.ad.ACTION_INSTALL").putExtra("ad_inct_rank", 1));
        idle();
        // Leaving and returning makes the activity act on the install: the task dialog closes, the
        // congratulations dialog shows and the watermark button hides.
        controller.pause().stop().restart().resume();
        idle();
        Dialog congratulations = ShadowDialog.getLatestDialog();
        assertTrue(congratulations instanceof CongratulationsDialog && congratulations.isShowing());
        assertFalse(task.isShowing());
        assertFalse(activity.findViewById(R.id.img_watermark).isShown());

        // The photo saved now has no red at the watermark's centre.
        assertFalse(hasWatermark(savePhoto()));
    }

    @Test
    public void videoIsRecordedPreviewedAndCopiedIntoTheAlbum() throws Exception {
        // shot_mode switches to video, so the record button starts a recording instead of taking a
        // photo.
        click(R.id.shot_mode);
        tap(activity.mBtnRecord, 10, 10);
        // While recording, the cancel button shows and the top toolbar hides.
        assertTrue(activity.cancelShotBtn.isShown());
        assertFalse(activity.mTopToolbar.isShown());
        // Sleeps in real time because the recording start is taken from System.currentTimeMillis,
        // as the longest-length test shows; 2.1 s is long enough to keep the clip, while an
        // immediate second tap gives too short a clip.
        Thread.sleep(2100);
        tap(activity.mBtnRecord, 10, 10);
        final View video = activity.findViewById(R.id.vv_preview);
        assertTrue(video.isShown());
        String recorded = (String) get("recordedVideoPath");
        assertTrue(new File(recorded).length() > 0);

        click(R.id.img_save_result);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(recorded, share.getStringExtra("video_play_path"));
        assertFalse(share.getBooleanExtra("rm_watermark", true));
        // actual_file_path names a copy in the save folder, and the test waits until the copy's
        // length equals the recording's.
        final File copy = new File(share.getStringExtra("actual_file_path"));
        assertEquals(new File(StoragePaths.getSaveDir()), copy.getParentFile());
        waitFor(new Condition() {
            public boolean met() {
                return copy.length() == new File(recorded).length();
            }
        });
    }

    @Test
    public void videoStopsByItselfAtTheLongestAndIsReportedFinishedOnce() throws Exception {
        final int[] finished = {0};
        // Passes each callback on to the activity while counting how often finished is reported.
        activity.mBtnRecord.setListener(new RecordButton2.RecordListener() {
            public void onRecordStart() { activity.onRecordStart(); }
            public void onRecordFinished(long time) { finished[0]++; activity.onRecordFinished(time); }
            public void onRecordCancel() { activity.onRecordCancel(); }
        });
        click(R.id.shot_mode);
        tap(activity.mBtnRecord, 10, 10);
        // the longest recording is 10 s: it began that long ago
        set(RecordButton2.class, activity.mBtnRecord, "recordStartTime", System.currentTimeMillis() - 10000);
        // After 50 ms of looper time with the start 10 s back, the preview must show and finished
        // must have been reported exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.findViewById(R.id.vv_preview).isShown());
        assertEquals(1, finished[0]);
    }

    @Test
    public void shortVideoIsDroppedAndBackLeavesThePreviewForTheCamera() throws Exception {
        click(R.id.shot_mode);
        tap(activity.mBtnRecord, 10, 10);
        // An immediate second tap ends a clip too short to keep: a toast, no preview, and the
        // toolbar back.
        tap(activity.mBtnRecord, 10, 10);
        assertEquals(activity.getString(R.string.shooting_time_to_short), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.vv_preview).isShown());
        assertTrue(activity.mTopToolbar.isShown());

        // shot_mode again returns to photo mode for a capture.
        click(R.id.shot_mode);
        tap(activity.mBtnRecord, 10, 10);
        final View preview = activity.findViewById(R.id.img_photo_preview);
        waitFor(new Condition() {
            public boolean met() {
                cameraView.onDrawFrame(null);
                return preview.isShown();
            }
        });
        // The first back only closes the photo preview; the second, with no preview open, finishes
        // the activity.
        activity.onBackPressed();
        assertFalse(preview.isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchesCameraRatioAndBeautyFocusesOnTapAndPicksFilters() throws Exception {
        click(R.id.btn_camera_switch);
        waitFor(new Condition() {
            public boolean met() {
                return ShadowCamera.getLastOpenedCameraId() == BACK;
            }
        });
        assertEquals(1, camera().getCameraFacing());

        // 4:3 first, then 1:1 and 16:9 as the camera supports them.
        assertTrue(activity.mBtnAspectRatio.isShown());
        assertEquals(R.drawable.ratio3_4_black, drawableId(activity.mBtnAspectRatio));
        // One click steps from 4:3 to 1:1, and the camera reinitialises at the 720x720 preview
        // size added before the test.
        click(R.id.btn_aspect_ratio);
        waitFor(new Condition() {
            public boolean met() throws Exception {
                return (Boolean) get("initialized") && camera().getPreviewWidth() == 720;
            }
        });
        assertEquals(720, camera().getPreviewHeight());
        assertEquals(R.drawable.ratio1_1_black, drawableId(activity.mBtnAspectRatio));

        // Two clicks turn beauty off and back on, each changing the button's drawable.
        click(R.id.btn_switch_filter);
        assertEquals(R.drawable.beauty_off_black, drawableId(activity.mBtnBeauty));
        click(R.id.btn_switch_filter);
        assertEquals(R.drawable.beauty_on, drawableId(activity.mBtnBeauty));

        // A tap at (100, 60) must show the focus mark centred on x 100 within 1 px and set a focus
        // area inside the camera's -1000 to 1000 range.
        tap(cameraView, 100, 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        View mark = activity.findViewById(R.id.focus_iv);
        assertTrue(mark.isShown());
        assertEquals(100, mark.getX() + mark.getWidth() / 2f, 1);
        Rect area = camera().getCamera().getParameters().getFocusAreas().get(0).rect;
        assertTrue(new Rect(-1000, -1000, 1000, 1000).contains(area));

        String[] names = activity.getResources().getStringArray(R.array.filter_name);
        click(R.id.btn_filter);
        assertTrue(activity.mFilterListView.isShown());
        // The filter list is measured and laid out by hand at 320x88 so its view holders exist
        // when looked up by position.
        activity.mFilterListView.measure(0, 0);
        activity.mFilterListView.layout(0, 0, 320, 88);
        activity.mFilterListView.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.img_list_item).performClick();
        idle();
        // Picking item 3 sets the filter name, the app-wide filterIndex and the tip text, all from
        // index 3.
        assertEquals(names[3], FilterFactory.getName());
        assertEquals(3, VelviTraApp.filterIndex);
        assertEquals(activity.getResources().getStringArray(R.array.filter_tips_name)[3],
                activity.filterNameTipsTxt.getText().toString());
    }

    @Test
    public void moreStickersOpensTheMarketOrTheInstalledPackAndTheStoreButtonTheStore() throws Exception {
        String pack = "com.camera.snapfliter";
        click(R.id.btn_sticker_more);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.imgbtn_gotogp).performClick();
        Intent market = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(market.getDataString().startsWith("market://details?id=" + pack));

        // Installs the pack with a launcher activity in the shadow package manager, so the next
        // click offers to open it instead.
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(pack, pack + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, launcher);
        click(R.id.btn_sticker_more);
        android.support.v7.app.AlertDialog open = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of that dialog must start the pack's launcher activity.
        open.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(main, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());

        // The store button starts StickerStoreActivity from the activity.
        click(R.id.btn_sticker_store);
        assertEquals(StickerStoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adPlacementsLoadAndShowTheirDialogs() throws Exception {
        // Home: the entry shows the loaded home ad.
        click(R.id.btn_ad);
        Dialog home = ShadowDialog.getLatestDialog();
        assertTrue(home instanceof WatermarkTaskDialog && home.isShowing());
        assertEquals("Ad 139692", ((TextView) home.findViewById(R.id.txt_app_name)).getText().toString());
        assertTrue(home.findViewById(R.id.btn_install).isShown());

        // Result-back: coming back from the share screen shows the result ad once.
        activity.onActivityResult(1000, 1001, null);
        idle();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result != home && result.isShowing());
        assertEquals(1, PrefUtils.getInt("pref_result_quit_ad_count", 0));
        // A second return right away leaves the count at 1, since the interval after the first
        // show has not passed.
        activity.onActivityResult(1000, 1001, null);
        idle();
        assertEquals(1, PrefUtils.getInt("pref_result_quit_ad_count", 0));

        // Egg: loaded on resume, it opens its ad dialog and hides.
        assertTrue(activity.eggAdsLayout.isShown());
        // Clicking the egg opens its ad dialog and hides the egg layout.
        activity.findViewById(R.id.iv_egg_ads).performClick();
        idle();
        Dialog egg = ShadowDialog.getLatestDialog();
        assertTrue(egg != result && egg.isShowing());
        assertFalse(activity.eggAdsLayout.isShown());
    }

    @Test
    public void resultBackAdShowsThreeTimesADayTwentyMinutesApart() throws Exception {
        long now = System.currentTimeMillis();
        long minute = 60 * 1000;
        // count, minutes since the last show, expected count after coming back
        long[][] cases = {{1, 10, 1}, {1, 21, 2}, {2, 21, 3}, {3, 21, 3}, {3, 25 * 60, 1}};
        // Each case writes the count and last-show time into the activity's private fields and the
        // count into preferences, then returns from the share screen: 10 minutes is too soon, 21
        // minutes allows a show up to a count of 3, a fourth is refused, and after 25 hours the
        // count starts again at 1.
        for (long[] c : cases) {
            set(MainActivity.class, activity, "resultQuitAdCount", (int) c[0]);
            set(MainActivity.class, activity, "resultQuitAdTime", now - c[1] * minute);
            PrefUtils.put("pref_result_quit_ad_count", (int) c[0]);
            activity.onActivityResult(1000, 1001, null);
            idle();
            assertEquals(c[2], (int) (Integer) get("resultQuitAdCount"));
        }
    }
}
