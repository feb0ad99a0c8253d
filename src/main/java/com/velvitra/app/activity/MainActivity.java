/*
 * Runs the camera screen. It opens the camera, tracks faces on preview frames, draws stickers and
 * filters on a GL preview, and takes photos or records video, which the user can then preview,
 * save and share. Camera frames arrive in onFrameReady and are handed under frameLock to
 * cameraLoop, whose onPreviewFrame turns them into faceInfos. stickerLoop then draws a face-cover
 * bitmap for those faces and requests a render, or grabs a photo when a tap has set
 * takePhotoPending. The GL surface callback starts the camera and its three loops, onPause stops
 * them and onDestroy releases them. Ad units, a watermark task dialog and a sticker category panel
 * are driven from the same screen.
 */
package com.velvitra.app.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.camera.funny.face.R;
import com.velvitra.ads.core.AdError;
import com.velvitra.ads.core.AdListener;
import com.velvitra.ads.core.AdManager;
import com.velvitra.ads.core.AdUnit;
import com.velvitra.ads.egg.EggAdPresenter;
import com.velvitra.analytics.ReportKit;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.StoragePaths;
import com.velvitra.app.activity.feedback.FeedbackManager;
import com.velvitra.app.adapter.FilterAdapter;
import com.velvitra.app.adapter.StickerCategoryPagerAdapter;
import com.velvitra.app.adapter.StickerClickDispatcher;
import com.velvitra.app.adapter.StickerListAdapter;
import com.velvitra.app.adapter.StickerTitleAdapter;
import com.velvitra.camera.AspectRatio;
import com.velvitra.camera.CameraCallbacks;
import com.velvitra.camera.CameraController2;
import com.velvitra.camera.FocusIndicator;
import com.velvitra.camera.PreviewLoop;
import com.velvitra.camera.detection.FaceAligner;
import com.velvitra.camera.detection.DeviceOrientationListener;
import com.velvitra.frame.CapturedFrame;
import com.velvitra.media.AudioEncoder;
import com.velvitra.media.MediaEncoder;
import com.velvitra.media.VideoEncoder;
import com.velvitra.media.VideoRecorder;
import com.velvitra.frame.ArgbFrame;
import com.velvitra.frame.FrameProcessor;
import com.velvitra.render.FilterChangeListener;
import com.velvitra.render.filter.FilterFactory;
import com.velvitra.render.filter.GLFilter;
import com.velvitra.network.ApiManager;
import com.velvitra.network.download.NetworkManager;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.sticker.imageloader.ImageLoader2;
import com.velvitra.sticker.loader.StateListener;
import com.velvitra.sticker.loader.StickerBitmapLoader;
import com.velvitra.sticker.loader.StickerPlayer;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.AssetSource;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.FileUtils;
import com.velvitra.utils.JsonUtils;
import com.velvitra.utils.PrefUtils;
import com.velvitra.utils.ScreenUtils;
import com.velvitra.utils.TaskExecutor;
import com.velvitra.utils.Toaster;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.LightImageButton;
import com.velvitra.view.RecordButton2;
import com.velvitra.watermark.CongratulationsDialog;
import com.velvitra.watermark.WatermarkStamp;
import com.velvitra.watermark.WatermarkTaskDialog;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 拍照界面
 */
public class MainActivity extends BaseActivity implements
        AdListener,
        StickerClickDispatcher.StickerActionListener,
        CameraCallbacks.CameraOpenListener,
        CameraCallbacks.CameraFrameListener,
        PreviewLoop.PreviewFrameListener,
        FilterChangeListener,
        CameraGLSurfaceView.SurfaceCreatedListener, RecordButton2.RecordListener {

    /**
     * False until the first onCameraOpened after a start or an aspect change. It gates the
     * one-time layout pass and onTouchFocus, and switchAspectRatio clears it so the next open lays
     * the screen out again for the new ratio.
     */
    private boolean initialized = false;

    /**
     * Holds this activity so anonymous listeners can pass it to dialogs.
     */
    private Activity activity;

    /**
     * Owns the camera device; it reports frames to onFrameReady and open or error events to this
     * activity's callbacks.
     */
    private CameraController2 cameraController;

    /**
     * Face-detection loop; each tick calls this activity's onPreviewFrame, which takes and clears
     * currentFrame.
     */
    private PreviewLoop cameraLoop;

    /**
     * Written by the camera frame callback and taken by the preview loop on another thread, both
     * under frameLock, so a frame is either released unused or taken, never both.
     */
    volatile private CapturedFrame currentFrame;

    /**
     * Guards the handoff of currentFrame between the camera callback, the detection loop and
     * clearFrameTask.
     */
    private final Object frameLock = new Object();

    /**
     * Null until initStickerEngine first runs with a known preview size, so most handlers check
     * for null before using it.
     */
    private StickerPlayer stickerEngine;

    /**
     * Replaced by the sticker engine's state listener while holding the lock on this activity, the
     * same lock onPreviewFrame holds while tracking.
     */
    private FaceAligner faceAligner;

    /**
     * Latest tracking result with landmarks already rescaled by faceDecoder; set to null on
     * resume, on stop and on a ratio change so no stale faces are drawn.
     */
    private FaceInfo[] faceInfos;

    /**
     * Rebuilt on every sticker-loop tick once the preview size is known, and handed to the view
     * unless that tick takes a photo instead.
     */
    private Bitmap faceCoverBitmap;

    /**
     * Runs at 12 fps and draws the face cover; it is started and stopped together with cameraLoop
     * and preloadLoop.
     */
    private PreviewLoop stickerLoop;

    /**
     * Also runs at 12 fps; it only asks the bitmap loader to preload the loaded sticker's
     * directory.
     */
    private PreviewLoop preloadLoop;

    /**
     * Toggled by switchBeautyFilter; it drives both the view's beauty flag and the beauty button
     * icon.
     */
    private boolean beautyOn = true;

    // Draws the face cover for the current faces, or captures the photo when one is pending
    private PreviewLoop.PreviewFrameListener previewFrameListener = new PreviewLoop.PreviewFrameListener() {
        @Override
        public void onPreviewFrame(PreviewLoop loop) {
            // previewWidth stays 0 until onCameraOpened sets it, so ticks before the camera opens
            // do nothing.
            if (previewWidth != 0) {
                initStickerEngine();
                // Sizes are passed height first, which undoes the portrait swap: for a camera
                // preview of 1280x720, previewWidth is 720 and previewHeight is 1280, so the cover
                // is 1280 wide and 720 tall.
                faceCoverBitmap = Bitmap.createBitmap(previewHeight, previewWidth,
                        Bitmap.Config.ARGB_8888);
                stickerEngine.drawStickers(faceInfos, faceCoverBitmap, previewHeight, previewWidth, true);
                // A pending tap is cleared before capture so one tap yields one photo. The view's
                // current frame is grabbed on this loop thread, and the preview is shown on the UI
                // thread because it changes views.
                if (takePhotoPending) {
                    takePhotoPending = false;
                    final Bitmap photo = cameraView.captureBitmap();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPhotoPreview(photo);
                        }
                    });
                } else {
                    if (faceCoverBitmap != null) {
                        // The cover and face list are given to the view before requestRender so
                        // the next GL frame draws them together.
                        cameraView.setFaceCoverBitmap(faceCoverBitmap);
                    }
                    cameraView.setFaceInfos(faceInfos);
                    cameraView.requestRender();
                }
            }
        }
    };

    /**
     * Preloads only when the preview size is known and the engine has a sticker loaded, so an
     * empty engine costs no loading work.
     */
    private PreviewLoop.PreviewFrameListener preloadFrameListener = new PreviewLoop.PreviewFrameListener() {
        @Override
        public void onPreviewFrame(PreviewLoop loop) {
            if (previewWidth != 0 && stickerEngine != null && !stickerEngine.isEmpty()) {
                StickerBitmapLoader.getInstance().preloadStickers(stickerEngine.getStickerDir());
            }
        }
    };

    /**
     * Set by onRecordCancel, which the record button sends for a short press in photo mode, and
     * consumed by the next sticker-loop frame.
     */
    private boolean takePhotoPending = false;

    /**
     * Non-null from onRecordStart until a recording finishes long enough, or until cancelShot,
     * switchAspectRatio or onBackPressed stops it.
     */
    private VideoRecorder recorder;

    /**
     * Output file of the last recording long enough to keep; the save button passes it to the
     * share screen and copies it to the save directory.
     */
    private String recordedVideoPath;

    private FilterAdapter filterAdapter;

    private StickerListAdapter stickerAdapter;

    /**
     * Fans a sticker click out to every registered listener; here those are the quick-list adapter
     * and this activity.
     */
    private StickerClickDispatcher stickerSelector;

    private List<StickerCategoryEntity> stickerCategories;

    private StickerCategoryPagerAdapter categoryPagerAdapter;

    /**
     * Quick-list entries built in initStickerViews; the first entry also seeds the sticker engine,
     * so the list must not be empty when the camera opens.
     */
    private List<StickerListAdapter.StickerItem> stickerItems;

    /**
     * Grows by one per tap and is read modulo ratioNames.length, so with three ratios the taps
     * step through indices 1, 2, 0, 1 and so on.
     */
    private int ratioIndex = 0;

    private String[] ratioNames;

    /**
     * Ratio picked from ratioNames; the filter button icon and both preview layouts branch on it.
     */
    private AspectRatio currentRatio;

    private FocusIndicator focusIndicator;

    /**
     * The delayed focus runnable still waiting to run, kept so a newer touch can remove it.
     */
    private Runnable focusTask;

    private DeviceOrientationListener orientationListener;

    /**
     * Each ad unit below is fetched by numeric id in onCreate and reports to this activity's ad
     * callbacks.
     */
    private AdUnit homeInterstitialAd;

    private AdUnit resultQuitAd;

    private AdUnit watermarkAd;

    private EggAdPresenter eggAds;

    /**
     * Set when the watermark ad has loaded; showWatermarkDialog shows a network warning until
     * then.
     */
    private boolean watermarkAdReady;

    /**
     * How many result-quit ads were shown in the current one-day window; persisted by onAdLoaded
     * and reset by checkResultAd.
     */
    private int resultQuitAdCount = 0;

    private long resultQuitAdTime = 0;

    /**
     * Time taken by checkResultAd; onAdLoaded stores it as the show time, so a load is stamped
     * with the check that asked for it.
     */
    private long currentTime = 0;

    /**
     * 20 * 60 * 1000 = 1,200,000 ms, the least gap between two result-quit ads.
     */
    private final long resultAdIntervalMillis = 20 * 60 * 1000;

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, the window after which the result-quit ad count starts
     * over.
     */
    private final long oneDayMillis = 24 * 3600 * 1000;

    /**
     * Refreshed from WatermarkStamp in onStart. While false, saved photos get the watermark drawn
     * on and the video share intent gets rm_watermark set to false.
     */
    private boolean watermarkRemoved = true;

    /**
     * True until the GL surface is created, so onResume restarts the camera only after
     * notifySurfaceCreated has made the first start.
     */
    private boolean cameraPaused = true;

    /**
     * The three dialogs are built on first use and reused after that.
     */
    private WatermarkTaskDialog watermarkDialog;

    private WatermarkTaskDialog resultQuitDialog;

    private WatermarkTaskDialog homeAdDialog;

    /**
     * GL preview that applies filter, beauty and face cover; it also gives photo captures and
     * takes the video encoder while recording.
     */
    private CameraGLSurfaceView cameraView;

    @BindView(R.id.btn_camera_switch)
    ImageButton mBtnCamearSwitch;

    @BindView(R.id.btn_aspect_ratio)
    ImageButton mBtnAspectRatio;

    @BindView(R.id.btn_switch_filter)
    ImageButton mBtnBeauty;

    @BindView(R.id.btn_sticker_store)
    ImageButton mBtnStickerStore;

    @BindView(R.id.btn_filter)
    ImageButton mBtnFilter;

    @BindView(R.id.btn_ad)
    GifImageView mBtnAd;

    @BindView(R.id.iv_red)
    ImageView mRedDot;

    /**
     * Checked means video mode: the record button becomes recordable; unchecked means a tap takes
     * a photo.
     */
    @BindView(R.id.shot_mode)
    CheckBox shotModeCb;

    @BindView(R.id.filter_listview)
    RecyclerView mFilterListView;

    @BindView(R.id.filter_name_tips)
    TextView filterNameTipsTxt;

    @BindView(R.id.sticker_listview)
    HorizontalListView mStickerListView;

    @BindView(R.id.btn_sticker_more)
    ImageView mStickerMore;

    @BindView(R.id.btn_back)
    ImageButton mBtnBack;

    @BindView(R.id.view_record)
    RecordButton2 mBtnRecord;

    /**
     * Bottom controls block; applyAspectRatioLayout sets its bottom margin for each ratio.
     */
    @BindView(R.id.video_filter_layout)
    View filterContainer;

    @BindView(R.id.sticker_filter_layout)
    View stickerListContainer;

    @BindView(R.id.eggAdsLayout)
    ViewGroup eggAdsLayout;

    @BindView(R.id.top_toolbar)
    ViewGroup mTopToolbar;

    @BindView(R.id.bottom_toolbar)
    ViewGroup mBottomToolbar;

    /**
     * Sticker category panel; while shown, a touch above it closes it (see dispatchTouchEvent).
     */
    @BindView(R.id.layout_category)
    RelativeLayout layoutCategory;

    @BindView(R.id.tab_view)
    HorizontalListView hlvStickerCategory;

    @BindView(R.id.pager)
    ViewPager vpCategory;

    /**
     * The preview views below come from a ViewStub that initPreviewViews inflates once; they stay
     * null until the first layout or result preview.
     */
    private View previewContainer;

    private ImageView photoPreview;

    private VideoView videoPreview;

    private ImageView saveResultBtn;

    private ImageView cancelPreviewBtn;

    private ImageView watermarkView;

    /**
     * Portrait preview size: the camera's height and width swapped. Both are 0 until the camera
     * opens.
     */
    private int previewWidth, previewHeight;

    /**
     * Mirror flag and rotation as the camera callbacks report them, passed on to faceDecoder.
     */
    private int previewMirror, previewRotation;

    @BindView(R.id.img_cancel_shot)
    LightImageButton cancelShotBtn;

    /**
     * Turns raw frame bytes into an ARGB frame for tracking and rescales the found landmarks; it
     * is reconfigured on every camera open.
     */
    private FrameProcessor faceDecoder = new FrameProcessor();

    private StickerTitleAdapter categoryTabAdapter;

    private AlertDialog openMainPackDialog;

    private AlertDialog guideDialog;

    private ImageView guideGiftView;

    private View guideCloseView;

    /**
     * Binds views and builds the sticker and filter lists before the camera objects, because
     * initStickerEngine reads stickerItems.get(0). It then creates the controller and the three
     * loops, wires touch focus and fetches the ad units. The camera itself is not opened here;
     * notifySurfaceCreated does that once the GL surface exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding must come before initStickerViews, which uses the bound list views, buttons and
        // checkbox.
        ButterKnife.bind(this);

        cameraView = (CameraGLSurfaceView) findViewById(R.id.face_camera_preview);

        // Also sets the first filter on cameraView, so cameraView must be looked up before this
        // call.
        initStickerViews();

        cameraController = new CameraController2(this, cameraView);
        cameraController.setPreviewCallback(this);
        cameraController.setErrorListener(this);

        // This activity's own onPreviewFrame becomes the detection tick.
        cameraLoop = new PreviewLoop(this);
        // The sticker and preload loops are throttled to 12 fps, while cameraLoop runs at its
        // default rate for face detection.
        stickerLoop = new PreviewLoop(previewFrameListener);
        stickerLoop.setFps(12);
        preloadLoop = new PreviewLoop(preloadFrameListener);
        preloadLoop.setFps(12);

        faceAligner = new FaceAligner(getApplicationContext());

        cameraView.setupGlView();
        cameraView.setSurfaceListener(this);
        cameraView.setFilterChangeListener(this);

        focusIndicator = new FocusIndicator(findViewById(R.id.focus_iv));
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float focusX = event.getX();
                // Touch y is relative to the preview view; adding its top gives parent
                // coordinates, the same form the centre focus in onCameraOpened uses. Returning
                // false leaves the touch unconsumed.
                final float focusY = event.getY() + cameraView.getTop();
                onTouchFocus(focusX, focusY);
                return false;
            }
        });

        orientationListener = DeviceOrientationListener.getInstance();
        if (!VelviTraApp.isDebug()) {
            mBtnBack.setVisibility(View.GONE);
        }

        eggAds = new EggAdPresenter(this, eggAdsLayout);

        // Result-quit and home interstitial units are set up here; their show calls come later,
        // from checkResultAd and onResume.
        resultQuitAd = AdManager.getInstance().getAdUnit(139695);
        resultQuitAd.setListener(this);
        homeInterstitialAd = AdManager.getInstance().getAdUnit(139692);
        homeInterstitialAd.setListener(this);

        // The ad button shows the dialog that wraps the home interstitial, then asks the unit to
        // show, logging the click and the show.
        mBtnAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportKit.logInfo("Operation", "Action_Ad_HomeIntersti_EntryClick");
                if (homeAdDialog == null) {
                    homeAdDialog = new WatermarkTaskDialog(activity, false, homeInterstitialAd);
                }
                homeAdDialog.show();
                ReportKit.logInfo("Operation", "Action_Ad_HomeIntersti_Show");
                homeInterstitialAd.show();
            }
        });

        watermarkAd = AdManager.getInstance().getAdUnit(139697);
        watermarkAd.setListener(this);
        // The watermark unit is loaded at once so onAdLoaded can set watermarkAdReady before the
        // user taps the watermark.
        watermarkAd.load();
    }

    /**
     * Orientation sensing is turned back on and stale faces are cleared before super. The camera
     * restarts only once the GL surface exists, sticker audio resumes, and the home, egg and
     * watermark ads are asked to show.
     */
    @Override
    protected void onResume() {
        orientationListener.enable();
        clearFaceInfos();
        super.onResume();
        if (stickerEngine != null) {
            stickerEngine.resumeAudio();
        }

        if (!cameraPaused) {
            startCamera();
        }

        homeInterstitialAd.show();
        if (eggAds != null) {
            eggAds.showIfAllowed();
        }
        if (watermarkAd != null) {
            watermarkAd.show();
        }
    }

    /**
     * Re-reads the watermark stamp on every start. When it flips from not recent to recent between
     * starts, the open watermark dialog is dismissed and a congratulations dialog appears. Because
     * the field starts true, the first onStart cannot show that dialog.
     */
    @Override
    protected void onStart() {
        super.onStart();
        boolean old = watermarkRemoved;
        watermarkRemoved = WatermarkStamp.isRecent();
        if (watermarkRemoved && watermarkView != null) {
            watermarkView.setVisibility(View.INVISIBLE);
        }
        if (!old && watermarkRemoved) {
            if (watermarkDialog != null) {
                watermarkDialog.dismiss();
            }
            new CongratulationsDialog(this).show();
        }
    }

    /**
     * Stops the camera and the loops, then resets the record button and stops any recording; the
     * null argument is unused by cancelShot.
     */
    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        stopCamera();
        cancelShot(null);
    }

    /**
     * Releases the camera and loops, then the network manager and each ad unit that was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        NetworkManager.getInstance().release();
        if (homeInterstitialAd != null) {
            homeInterstitialAd.destroy();
        }
        if (resultQuitAd != null) {
            resultQuitAd.destroy();
        }
        if (eggAds != null) {
            eggAds.release();
        }
        if (watermarkAd != null) {
            watermarkAd.destroy();
        }
    }

    /**
     * The photo save path opens the share screen with request code 1000; when it returns result
     * code 1001, the result-quit ad check runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1001) {
            ReportKit.logInfo("Operation", "Action_ResultBack");
            checkResultAd();
        }
    }

    /**
     * Opens the camera with its current facing, then starts the three loops; ticks stay idle until
     * onCameraOpened sets the preview size.
     */
    public void startCamera() {
        cameraController.open(cameraController.getCameraFacing());
        cameraLoop.start();
        stickerLoop.start();
        preloadLoop.start();
    }

    /**
     * Stops the loops before the camera, marks the view closed and pauses sticker audio, then
     * drops the bitmap caches and face data so a later start begins without stale faces.
     */
    public void stopCamera() {
        cameraLoop.stop();
        stickerLoop.stop();
        preloadLoop.stop();
        cameraView.setCameraOpenStatus(false);
        if (stickerEngine != null) {
            stickerEngine.pauseAudio();
        }
        cameraController.stopCamera();
        StickerBitmapLoader.getInstance().clearCache();
        ImageLoader2.getInstance(VelviTraApp.getAppContext()).clearAll();
        clearFaceInfos();
    }

    /**
     * The frame is cleared on the UI thread, where clearFrameTask runs.
     */
    private void clearFaceInfos() {
        // faceInfos is cleared here at once so the sticker loop stops drawing faces, while
        // dropping the pending frame is posted.
        faceInfos = null;
        runOnUiThread(clearFrameTask);
    }

    /**
     * Final teardown: after stopCamera the controller is destroyed and the loops are released, so
     * startCamera must not follow.
     */
    public void releaseCamera() {
        stopCamera();
        cameraController.destroy();
        cameraLoop.release();
        stickerLoop.release();
        preloadLoop.release();
        if (stickerEngine != null) {
            stickerEngine.pauseAudio();
        }
        StickerBitmapLoader.getInstance().clearCache();
    }

    /**
     * The camera's sizes are stored swapped (width taken from height) so
     * the rest of the class works in portrait orientation.
     */
    @Override
    public void onCameraOpened(final CameraCallbacks callbacks) {
        previewWidth = callbacks.getPreviewHeight();
        previewHeight = callbacks.getPreviewWidth();
        previewMirror = callbacks.isMirrored();
        previewRotation = callbacks.getPreviewRotation();
        // The ratio list is read again on every open, and ratioIndex modulo its length picks the
        // current ratio.
        ratioNames = AspectRatio.getSupportedRatios();
        if (ratioNames != null && ratioNames.length > 0) {
            currentRatio = AspectRatio.fromName(ratioNames[ratioIndex % ratioNames.length]);
        }

        // Reconfigured on every open because size, mirror, rotation and facing can change after a
        // camera switch or a ratio change; the last argument tells whether facing is 0.
        if (faceDecoder == null) {
            faceDecoder = new FrameProcessor();
        }

        faceDecoder.configure(previewWidth, previewHeight, previewMirror, previewRotation,
                callbacks.getCameraFacing() == 0);

        // The view gets the sizes swapped back to the camera's order, height first.
        cameraView.setAspectRatio(previewHeight, previewWidth);
        // Layout runs once per start or ratio change; it is posted to the UI thread because it
        // changes views, and the ratio button is shown only when more than one ratio exists.
        if (!initialized) {
            initialized = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyAspectRatioLayout(callbacks.getAspectRatio());
                    if (ratioNames.length > 1) {
                        mBtnAspectRatio.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (stickerEngine != null) {
                stickerEngine.setViewSize(previewWidth, previewHeight);
            }
        }
        // 150 ms after opening, the aspect button that switchAspectRatio disabled is enabled again
        // and the view is told the camera is open.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnAspectRatio.setEnabled(true);
                    }
                });
                cameraView.setCameraOpenStatus(true);
            }
        }, 150);

        // Needs previewWidth and previewHeight, which are set above.
        initStickerEngine();

        // 800 ms after opening, the preview centre is focused, with the view's top added as in the
        // touch handler.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTouchFocus(cameraView.getWidth() / 2, cameraView.getHeight() / 2 + cameraView.getTop());
            }
        }, 800);
        // The record button accepts touches only after a successful open; onCameraError turns this
        // off again.
        mBtnRecord.setTouchable(true);
    }

    @Override
    public void onCameraError(CameraCallbacks callbacks, int code, Object extra) {
        mBtnRecord.setTouchable(false);
    }

    /**
     * Keeps only the newest frame: an unconsumed earlier frame is released before it is replaced,
     * so detection never falls behind and at most one frame is held.
     */
    @Override
    public void onFrameReady(CapturedFrame frame, int width, int height, CameraCallbacks callbacks) {
        synchronized (frameLock) {
            if (currentFrame != null) {
                currentFrame.release();
            }
            currentFrame = frame;
        }
    }

    /**
     * Syncs the filter list when the view changes the filter itself. position indexes
     * filter_tips_name, so it must be inside that array.
     */
    @Override
    public void onFilterChanged(int position) {
        filterAdapter.setSelectedPosition(position);
        filterAdapter.notifyDataSetChanged();
        showFilterTip(getResources().getStringArray(R.array.filter_tips_name)[position]);
    }

    /**
     * A "none" entry clears the stickers. Any other entry is logged by name but is loaded only
     * when getDownStatus() returns 3 and the engine exists.
     */
    @Override
    public void onStickerDetailClicked(View view, StickerDetailEntity entity) {
        if (entity.isNone()) {
            if (stickerEngine != null) {
                stickerEngine.clearStickers();
                ReportKit.logTagged("Operation", "Action_Sticker_Menu_Sticker", "NONE");
            }
        } else {
            ReportKit.logTagged("Operation", "Action_Sticker_Menu_Sticker", entity.getN());
            if (entity.getDownStatus() == 3 && stickerEngine != null) {
                stickerEngine.loadSticker(entity.getN());
            }
        }
    }

    /**
     * Theme stickers load from their package name and the asset path built from the sticker name;
     * a "none" entry clears the stickers.
     */
    @Override
    public void onThemeStickerClicked(View view, ThemeStickerEntity entity) {
        if (entity.isNone()) {
            if (stickerEngine != null) {
                stickerEngine.clearStickers();
            }
        } else if (stickerEngine != null) {
            stickerEngine.loadStickerFromDir(entity.getPkgName(),
                    AssetSource.getStickerAssetPath(entity.getStickerName()));
        }
    }

    /**
     * Takes and clears currentFrame under the lock, so the camera callback cannot release it while
     * it is used here. The frame is turned into ARGB and tracked, and the landmarks are rescaled,
     * all under the same lock the state listener takes when it swaps faceAligner. The frame is
     * released afterwards.
     */
    @Override
    public void onPreviewFrame(PreviewLoop loop) {
        CapturedFrame frame;
        synchronized (frameLock) {
            frame = currentFrame;
            currentFrame = null;
        }
        if (frame != null) {
            byte[] data = frame.getData();
            ArgbFrame argbFrame = faceDecoder.process(data, VelviTraApp.isDebug());
            synchronized (this) {
                faceInfos = faceAligner.track(argbFrame.getPixels(),
                        argbFrame.getHeight(), argbFrame.getWidth());
                faceDecoder.scaleLandmarks(faceInfos);
            }
            frame.release();
        }
    }

    /**
     * Posted to the UI thread by clearFaceInfos.
     */
    Runnable clearFrameTask = new Runnable() {
        @Override
        public void run() {
            synchronized (frameLock) {
                currentFrame = null;
            }
        }
    };

    /**
     * Creates the sticker engine on first use from the first sticker item; both the camera
     * callback and the sticker loop may call this.
     */
    private void initStickerEngine() {
        // Double-checked under the class lock so the camera callback and the sticker loop cannot
        // both build an engine.
        if (stickerEngine == null) {
            synchronized (MainActivity.class) {
                if (stickerEngine != null) {
                    return;
                }
                // Takes the first quick-list item as the starting sticker and passes the portrait
                // preview size to the engine.
                final StickerListAdapter.StickerItem item = stickerItems.get(0);
                stickerEngine = new StickerPlayer(getApplicationContext(), null,
                        previewHeight, item.stickerName, cameraView,
                        previewWidth, previewHeight, item.local);
                // Chooses the alignment method by engine state: SDM_7PTS when no sticker is
                // loaded, CDNN when one is.
                stickerEngine.setStateListener(new StateListener() {
                    @Override
                    public void onStateChanged(boolean isEmpty) {
                        synchronized (MainActivity.this) {
                            if (isEmpty) {
                                faceAligner = FaceAligner.create(getApplicationContext(),
                                        FaceSDK.AlignMethodType.SDM_7PTS);
                            } else {
                                faceAligner = FaceAligner.create(getApplicationContext(),
                                        FaceSDK.AlignMethodType.CDNN);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the quick sticker list from the icon and name resource arrays, the filter strip with
     * its starting filter, and the photo/video mode switch. In debug builds it also shows the red
     * dot and builds the category panel.
     */
    private void initStickerViews() {

        stickerSelector = new StickerClickDispatcher();

        // Resource ids are read out before the typed array is recycled; sticker_name must have at
        // least as many entries as sticker_icon, because both are indexed up to len.
        TypedArray ta = getResources().obtainTypedArray(R.array.sticker_icon);
        int len = ta.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            resIds[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();

        String[] stickerName = getResources().getStringArray(R.array.sticker_name);

        stickerItems = new ArrayList<>();

        // Debug builds put previously clicked stickers first, which moves every position in the
        // list, including the entry used to seed the engine.
        if(VelviTraApp.isDebug()){
            StickerListAdapter.addClickedStickers(stickerItems);
        }

        for (int i = 0; i < len; i++) {
            StickerListAdapter.StickerItem item = new StickerListAdapter.StickerItem();
            item.local = false;
            item.resId = resIds[i];
            item.stickerName = stickerName[i];
            stickerItems.add(item);
        }
        stickerAdapter = new StickerListAdapter(
                getApplicationContext(), stickerItems, R.layout.face_item);
        mStickerListView.setAdapter(stickerAdapter);
        // Tapping the loaded sticker toggles it off: stickers are cleared, the selection goes to
        // -1, the "none" name is loaded and sent to the listeners. Otherwise the item loads
        // through loadSticker when marked local, or by directory with no package, and is selected
        // and logged.
        mStickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                if (stickerEngine != null) {
                    if (stickerItems.get(position).stickerName.equals(stickerEngine.getStickerName())) {
                        stickerEngine.clearStickers();
                        stickerAdapter.setSelectedPosition(-1);
                        stickerEngine.loadStickerFromDir(null, getString(R.string.sticker_none));
                        stickerSelector.dispatchStickerNameClick(view,
                                getString(R.string.sticker_none));
                    } else {
                        if (stickerItems.get(position).local) {
                            stickerEngine.loadSticker(stickerItems.get(position).stickerName);
                        } else {
                            stickerEngine.loadStickerFromDir(null, stickerItems.get(position).stickerName);
                        }
                        stickerAdapter.setSelectedPosition(position);
                        stickerSelector.dispatchStickerNameClick(view, stickerItems.get(position).stickerName);
                        ReportKit.logTagged("Operation",
                                "Action_Sticker_List", stickerEngine.getStickerName());
                    }
                }
                // The list refreshes even when the engine does not exist yet.
                stickerAdapter.notifyDataSetChanged();
            }
        });

        // Debug builds fade the bottom toolbar out and the category panel in. Other builds show
        // the open dialog when the package named in the code is installed, and the guide dialog
        // when it is not.
        mStickerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(VelviTraApp.isDebug()){
                    mBottomToolbar.setVisibility(View.GONE);
                    stickerListContainer.setVisibility(View.INVISIBLE);
                    layoutCategory.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(mBottomToolbar, "alpha", 1.f, 0.f).setDuration(200).start();
                    ObjectAnimator.ofFloat(layoutCategory, "alpha", 0.f, 1.f).setDuration(200).start();

                    ReportKit.logInfo("Operation","Action_Sticker_More");
                }
                else {
                    if(AppUtils.isPackageInstalled("com.camera.snapfliter")){
                        showOpenMainPackDialog();
                    }
                    else {
                        showGuideDialog();
                    }
                }
            }
        });

        // The adapter is added before this activity, so it updates its selection before this
        // activity's callback runs.
        stickerSelector.addListener(stickerAdapter);
        stickerSelector.addListener(this);

        final String[] filterName = getResources().getStringArray(R.array.filter_name);
        final String[] filterTips = getResources().getStringArray(R.array.filter_tips_name);

        // A filter tap stores the index in the app-wide filterIndex, selects it, shows its tip and
        // builds the filter from filter_name at the same position, so the name and tip arrays must
        // line up.
        filterAdapter = new FilterAdapter(this);
        filterAdapter.setOnFilterClickListener(new FilterAdapter.OnFilterClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (pos != RecyclerView.NO_POSITION) {
                    VelviTraApp.filterIndex = pos;
                    filterAdapter.setSelectedPosition(pos);
                    filterAdapter.notifyDataSetChanged();

                    ReportKit.logTagged("Operation", "Action_Filter_Item_Click",
                            filterTips[pos]);
                    showFilterTip(filterTips[pos]);

                    GLFilter filter = FilterFactory.createFilter(
                            getApplicationContext(), filterName[pos]);
                    cameraView.setFilter(filter);
                }
            }
        });

        // Position 0 is selected first, then replaced below by position 1 whenever more than one
        // filter exists, which makes the second entry the starting filter.
        filterAdapter.setSelectedPosition(0);

        mFilterListView.setAdapter(filterAdapter);
        mFilterListView.addItemDecoration(new FilterAdapter.FilterSpacingDecoration());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterListView.setLayoutManager(layoutManager);

        if (filterName != null && filterName.length > 1) {
            VelviTraApp.filterIndex = 1;
            filterAdapter.setSelectedPosition(1);
            GLFilter filter = FilterFactory.createFilter(getApplicationContext(), filterName[1]);
            cameraView.setFilter(filter);
        }

        mBtnRecord.setListener(this);
        // The record button starts in whichever mode the checkbox holds, and later changes follow
        // the listener below.
        mBtnRecord.setRecordable(shotModeCb.isChecked());
        shotModeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mBtnRecord.setRecordable(isChecked);
                if (isChecked) {
                    ReportKit.logInfo("Operation",
                            "Action_Shot_Video_Mode");
                } else {
                    ReportKit.logInfo("Operation",
                            "Action_Shot_Photo_Mode");
                }
            }
        });

        if (VelviTraApp.isDebug()) {

            // The red dot stays visible until gotoStickerStore stores false under the same key.
            boolean isFirstRedDot = PrefUtils.get("key_show_red_dot", true);
            if (isFirstRedDot) {
                mRedDot.setVisibility(View.VISIBLE);
            } else {
                mRedDot.setVisibility(View.INVISIBLE);
            }

            // The cached category JSON is used only when it parses as JSON; otherwise the bundled
            // list.json asset is read.
            String cachedContent = PrefUtils.get("key_sticker_category", "");
            if (!ApiManager.getInstance().isJsonString(cachedContent)) {
                cachedContent = FileUtils.readAssetText(getApplicationContext(), "list.json");
            }
            loadStickerCategories(cachedContent);

        }
    }

    @Override
    public void onStickerNameClicked(View view, String name) {

    }

    /**
     * Parses the category JSON, drops categories and stickers that do not apply to this install,
     * appends one category per asset package, and binds the pager and the tab list to the same
     * list.
     */
    private void loadStickerCategories(String json) {
        Type type = new TypeToken<List<StickerCategoryEntity>>() {
        }.getType();
        List<StickerCategoryEntity> categoryList = (List<StickerCategoryEntity>) JsonUtils.fromJson(json, type);
        // A parse that yields null becomes an empty list, so the panel still gets built with only
        // the asset packages.
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }

        final int currentVersionCode = AppUtils.getVersionCode(getApplicationContext());
        Iterator<StickerCategoryEntity> iterator = categoryList.iterator();
        while (iterator.hasNext()) {

            StickerCategoryEntity categoryEntity = iterator.next();

            // Categories whose getT() is 2 are removed when their package is empty or already
            // installed, so the type-2 pages that remain name a package that was missing when the
            // list was loaded.
            if (categoryEntity.getT() == 2) {
                if (TextUtils.isEmpty(categoryEntity.getPkg()) ||
                        AppUtils.isPackageInstalled(categoryEntity.getPkg())) {
                    iterator.remove();
                    continue;
                }
            }

            // A category without details has nothing to filter by version and is kept as it is.
            if (categoryEntity.getD() == null || categoryEntity.getD().isEmpty()) {
                continue;
            }

            // Drop stickers whose "min,max" version range excludes this app version
            Iterator<StickerDetailEntity> detailIterator = categoryEntity.getD().iterator();
            while (detailIterator.hasNext()) {
                StickerDetailEntity entity = detailIterator.next();
                String version = entity.getV();
                // Only "digits,digits" strings are checked, and && binds tighter than ||. With
                // version code 110: ",105" is dropped (110 is above the max), "115," is dropped
                // (110 is below the min), "100,120" is kept, and "111,130" is dropped.
                if (!TextUtils.isEmpty(version) && version.matches("\\d*,\\d*")) {
                    if (version.startsWith(",") &&
                            currentVersionCode > Integer.valueOf(version.replace(",", ""))
                            || version.endsWith(",") &&
                            currentVersionCode < Integer.valueOf(version.replace(",", ""))
                            || !version.startsWith(",") && !version.endsWith(",") &&
                            (currentVersionCode < Integer.valueOf(
                                    version.split(",")[0]) || currentVersionCode >
                                    Integer.valueOf(version.split(",")[1]))) {
                        detailIterator.remove();
                    }
                }
            }
        }

        // Asset packages are appended after the filtering as categories with getT() of 3 and the
        // default icon.
        List<String> assetPkgs = AssetSource.getPackages();
        if (assetPkgs != null && !assetPkgs.isEmpty()) {
            for (String pkg : assetPkgs) {
                StickerCategoryEntity item = new StickerCategoryEntity();
                item.setIc(AssetSource.getDefaultIcon());
                item.setPkg(pkg);
                item.setT(3);
                categoryList.add(item);
            }
        }

        // The pager and the tab adapter share this list, so a tab position equals a page position.
        stickerCategories = new ArrayList<>(categoryList.size());
        stickerCategories.addAll(categoryList);
        categoryPagerAdapter = new StickerCategoryPagerAdapter(stickerCategories, stickerSelector);
        vpCategory.setAdapter(categoryPagerAdapter);

        categoryTabAdapter = new StickerTitleAdapter(getApplicationContext(), stickerCategories);
        hlvStickerCategory.setAdapter(categoryTabAdapter);

        // Keeps up to three pages on each side of the current one built.
        vpCategory.setOffscreenPageLimit(3);
        vpCategory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ReportKit.logTagged(
                        "Operation",
                        "Action_Sticker_Menu",
                        "MENU" + (position + 1)
                );
                categoryTabAdapter.setSelectedPosition(position);
                StickerCategoryEntity categoryEntity = stickerCategories.get(position);
                if (categoryEntity.getT() == 2) {
                    if (AppUtils.isPackageInstalled(categoryEntity.getPkg())) {
                        AppUtils.launchOrOpenMarket(
                                categoryEntity.getPkg(), AppUtils.getMarketReferrer());
                        hideCategoryPanel();
                        vpCategory.setCurrentItem(0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A tab tap moves the pager with a smooth scroll, and onPageSelected then does the rest.
        hlvStickerCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                vpCategory.setCurrentItem(position, true);
            }
        });
    }

    /**
     * Both the text entry and the store button open the store through the same method.
     */
    @OnClick(R.id.text_sticker_store)
    public void gotoStickerStore(View view) {
        gotoStickerStore();
    }

    /**
     * Storing false hides the red dot on later launches as well as now.
     */
    @OnClick(R.id.btn_sticker_store)
    public void gotoStickerStore() {
        PrefUtils.put("key_show_red_dot", false);
        mRedDot.setVisibility(View.INVISIBLE);
        startActivity(new Intent(getApplicationContext(), StickerStoreActivity.class));
        overridePendingTransition(R.anim.slide_right, R.anim.fade_out);
        ReportKit.logInfo("Operation", "Action_View_Store_From_Shot");
    }

    /**
     * Flips beauty for the view and refreshes the icon to match.
     */
    @OnClick(R.id.btn_switch_filter)
    public void switchBeautyFilter(ImageButton view) {
        beautyOn = !beautyOn;
        cameraView.setIsBeauty(beautyOn);
        updateBeautyIcon();
    }

    /**
     * With beauty off, the icon is white when the controller's ratio is 16:9 and black otherwise;
     * with beauty on, one icon is used for all ratios.
     */
    private void updateBeautyIcon(){
        if (beautyOn) {
            mBtnBeauty.setImageResource(R.drawable.beauty_on);
        } else {
            if(cameraController.getAspectRatio() == AspectRatio.RATIO_16_9){
                mBtnBeauty.setImageResource(R.drawable.beauty_off_white);
            }
            else {
                mBtnBeauty.setImageResource(R.drawable.beauty_off_black);
            }
        }
    }

    @OnClick(R.id.btn_back)
    public void exit(View view) {
        finish();
    }

    /**
     * Moves to the next ratio and disables the button until onCameraOpened enables it again.
     * Clearing initialized and restarting the camera makes the layout run again for the new ratio,
     * and any recorder is cancelled because its size came from the old preview.
     */
    @OnClick(R.id.btn_aspect_ratio)
    public void switchAspectRatio(View view) {
        if (ratioNames == null) {
            return;
        }
        ratioIndex = ratioIndex + 1;
        currentRatio = AspectRatio.fromName(ratioNames[ratioIndex % ratioNames.length]);
        mBtnAspectRatio.setEnabled(false);
        cameraController.setAspectRatio(currentRatio);
        initialized = false;
        stopCamera();
        cameraView.setFaceCoverBitmap(null);
        clearFaceInfos();
        startCamera();
        if (recorder != null) {
            recorder.cancel();
            recorder = null;
        }
    }

    /**
     * Resets the record button and stops any recorder, logging a cancel only when it was still
     * recording, then restores the capture controls and the ratio button.
     */
    @OnClick(R.id.img_cancel_shot)
    public void cancelShot(View view) {
        mBtnRecord.reset();
        if (recorder != null && recorder.isRecording()) {
            ReportKit.logInfo("Operation", "Action_Cancel_Video");
        }
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        cancelShotBtn.setVisibility(View.INVISIBLE);
        setCaptureControlsVisible(true);
        mBtnAspectRatio.setEnabled(true);
    }

    /**
     * Sizes the preview from the view width and the portrait preview size, then sets margins and
     * icon colours for the ratio, with a navigation bar moving the preview to the top. The photo
     * and video preview views are then given the same size and margins so results line up with the
     * live view.
     */
    private void applyAspectRatioLayout(AspectRatio ratio) {

        final boolean hasNavbar = ScreenUtils.hasNavigationBar();
        final int navbarHeight = ScreenUtils.getNavigationBarHeight();

        // Integer arithmetic: a 1080-wide view with previewWidth 720 and previewHeight 1280 gives
        // 1080 * 720 / 1280 = 607.
        int height = cameraView.getWidth() * previewWidth / previewHeight;

        RelativeLayout.LayoutParams filterTipsLayoutParams =
                (RelativeLayout.LayoutParams) filterNameTipsTxt.getLayoutParams();

        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);

        RelativeLayout.LayoutParams bottomControlsLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        bottomControlsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams stickerListlayoutParams =
                (RelativeLayout.LayoutParams) stickerListContainer.getLayoutParams();

        // 16:9 fills from the top with white icons; the sticker list is aligned to the bottom of
        // the filter list with no top margin.
        if (ratio == AspectRatio.RATIO_16_9) {
            previewLayoutParams.topMargin = 0;
            mBtnBack.setImageResource(R.drawable.back_white);
            mBtnCamearSwitch.setImageResource(R.drawable.btn_switch_camera_white);
            mBtnStickerStore.setImageResource(R.drawable.ic_shop_white);
            mBtnFilter.setImageResource(R.drawable.btn_filter_white);
            mBtnAspectRatio.setImageResource(R.drawable.ratio9_16_white);
            mBtnRecord.setTakePhotoDrawable(
                    getResources().getDrawable(R.drawable.btn_take_photo_white));
            shotModeCb.setBackgroundResource(R.drawable.shot_mode_selector_white);

            filterTipsLayoutParams.topMargin = ScreenUtils.dipToPxRounded(68);
            bottomControlsLayoutParams.bottomMargin = ScreenUtils.dipToPxRounded(120);
            bottomControlsLayoutParams.width = ScreenUtils.getScreenWidth();

            filterAdapter.setAspectMode(false);
            stickerAdapter.setDarkMode(false);
            mStickerMore.setImageResource(R.drawable.more_icon);
            stickerListlayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.filter_listview);
            stickerListlayoutParams.removeRule(RelativeLayout.ALIGN_TOP);
            stickerListlayoutParams.topMargin = 0;
        } else {
            // 4:3 and 1:1 use different top margins, tip offsets and bottom margins. Only 1:1
            // switches the adapters to their dark or aspect mode and aligns the sticker list to
            // the top of the filter list.
            if (ratio == AspectRatio.RATIO_4_3) {
                mBtnAspectRatio.setImageResource(R.drawable.ratio3_4_black);
                previewLayoutParams.topMargin = (int) ScreenUtils.dipToPx(48.f);
                filterTipsLayoutParams.topMargin = ScreenUtils.dipToPxRounded(20);
                bottomControlsLayoutParams.bottomMargin = ScreenUtils.dipToPxRounded(120);

                filterAdapter.setAspectMode(false);
                stickerAdapter.setDarkMode(false);
                mStickerMore.setImageResource(R.drawable.more_icon);
                stickerListlayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.filter_listview);
                stickerListlayoutParams.removeRule(RelativeLayout.ALIGN_TOP);
                stickerListlayoutParams.topMargin = 0;
            } else {
                mBtnAspectRatio.setImageResource(R.drawable.ratio1_1_black);
                previewLayoutParams.topMargin = ScreenUtils.dipToPxRounded(80);
                filterTipsLayoutParams.topMargin = ScreenUtils.dipToPxRounded(16);
                bottomControlsLayoutParams.bottomMargin = ScreenUtils.dipToPxRounded(108);

                filterAdapter.setAspectMode(true);
                stickerAdapter.setDarkMode(true);
                mStickerMore.setImageResource(R.drawable.more_icon_white);
                stickerListlayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.filter_listview);
                stickerListlayoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                stickerListlayoutParams.topMargin = ScreenUtils.dipToPxRounded(2);
            }

            // With a navigation bar, the preview moves to the top, the bottom controls rise by the
            // bar height, the tip drops by it, and the ratio icon turns white.
            if(hasNavbar){
                previewLayoutParams.topMargin = 0;
                bottomControlsLayoutParams.bottomMargin += navbarHeight;
                filterTipsLayoutParams.topMargin = ScreenUtils.dipToPxRounded(20)+navbarHeight;
                if (ratio == AspectRatio.RATIO_4_3) {
                    mBtnAspectRatio.setImageResource(R.drawable.ratio3_4_white);
                } else {
                    mBtnAspectRatio.setImageResource(R.drawable.ratio1_1_white);
                }
            }
        }

        // Icon colours follow the final top margin: 0 means the preview sits under the toolbar, so
        // icons are white; otherwise they are black. Both cases set the blue take-photo drawable.
        if (previewLayoutParams.topMargin == 0) {
            mBtnBack.setImageResource(R.drawable.back_white);
            mBtnCamearSwitch.setImageResource(R.drawable.btn_switch_camera_white);
            mBtnStickerStore.setImageResource(R.drawable.ic_shop_white);
            mBtnFilter.setImageResource(R.drawable.btn_filter_white);
            mBtnRecord.setTakePhotoDrawable(
                    getResources().getDrawable(R.drawable.btn_take_photo_blue));
            shotModeCb.setBackgroundResource(R.drawable.shot_mode_selector_white);
        } else {
            mBtnBack.setImageResource(R.drawable.back_black);
            mBtnCamearSwitch.setImageResource(R.drawable.btn_switch_camera_black);
            mBtnStickerStore.setImageResource(R.drawable.ic_shop_black);
            mBtnFilter.setImageResource(R.drawable.btn_filter_black);
            mBtnRecord.setTakePhotoDrawable(
                    getResources().getDrawable(R.drawable.btn_take_photo_blue));
            shotModeCb.setBackgroundResource(R.drawable.shot_mode_selector_black);
        }

        updateBeautyIcon();

        cameraView.setLayoutParams(previewLayoutParams);
        filterContainer.setLayoutParams(bottomControlsLayoutParams);
        filterNameTipsTxt.setLayoutParams(filterTipsLayoutParams);
        stickerListContainer.setVisibility(View.VISIBLE);

        // The preview views are inflated here on the first layout so they can receive the matching
        // parameters below.
        if (previewContainer == null) {
            initPreviewViews();
        }

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                previewLayoutParams.width, previewLayoutParams.height);
        videoParams.topMargin = previewLayoutParams.topMargin;
        videoParams.bottomMargin = previewLayoutParams.bottomMargin;
        videoPreview.setLayoutParams(videoParams);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                previewLayoutParams.width, previewLayoutParams.height);
        imgParams.topMargin = previewLayoutParams.topMargin;
        imgParams.bottomMargin = previewLayoutParams.bottomMargin;
        photoPreview.setLayoutParams(imgParams);
    }

    @OnClick(R.id.btn_camera_switch)
    public void switchCamera(View view) {
        // Switches between facing 1 and 0 by reopening the camera, which calls onCameraOpened
        // again. Beauty is enabled for facing 0 and disabled for 1.
        if (cameraController.getCameraFacing() == 1) {
            cameraController.open(0);
            cameraView.setBeautyEnabled(true);
        } else if (cameraController.getCameraFacing() == 0) {
            cameraController.open(1);
            cameraView.setBeautyEnabled(false);
        }
        ReportKit.logInfo("Operation", "Action_Camera_Switch");
    }

    @OnClick(R.id.btn_filter)
    public void switchFilterClick(View view) {
        setFilterListShown(true);
        ReportKit.logInfo("Operation", "Action_Filter_Click");
    }

    /**
     * Tracks whether the filter strip is open, so repeated requests for the same state do nothing.
     */
    private boolean filterListShown = false;
    private void setFilterListShown(boolean show) {

        if(filterListShown != show) {
            filterListShown = show;

            if(filterListShown){
                if(currentRatio == AspectRatio.RATIO_16_9){
                    mBtnFilter.setImageResource(R.drawable.btn_filter_open_16_9);
                }
                else {
                    mBtnFilter.setImageResource(R.drawable.btn_filter_open_white);
                }
            }
            else {
                if(currentRatio == AspectRatio.RATIO_16_9){
                    mBtnFilter.setImageResource(R.drawable.btn_filter_white);
                }
                else {
                    mBtnFilter.setImageResource(R.drawable.btn_filter_black);
                }
            }

            // The strip slides up by its own height while the sticker list slides down by the same
            // amount, and the reverse on close, over 300 ms.
            if (filterListShown) {
                mFilterListView.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(mFilterListView, "translationY",
                        mFilterListView.getHeight(), 0).setDuration(300).start();
                ObjectAnimator.ofFloat(stickerListContainer, "translationY",
                        0, mFilterListView.getHeight()).setDuration(300).start();
            } else {
                ObjectAnimator.ofFloat(mFilterListView, "translationY",
                        0, mFilterListView.getHeight()).setDuration(300).start();
                ObjectAnimator.ofFloat(stickerListContainer, "translationY",
                        mFilterListView.getHeight(), 0).setDuration(300).start();
            }
        }
    }

    /**
     * On a touch down, a touch above the visible category panel closes it, and a touch above or
     * below the open filter strip closes the strip. Either case consumes the touch so views
     * underneath do not also react.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (layoutCategory.isShown()) {
                Rect outRect = new Rect();
                layoutCategory.getGlobalVisibleRect(outRect);
                if (event.getY() < outRect.top) {
                    hideCategoryPanel();
                    return true;
                }
            } else if (filterListShown) {
                Rect outRect = new Rect();
                mFilterListView.getGlobalVisibleRect(outRect);
                if (event.getY() < outRect.top || event.getY() > outRect.bottom) {
                    setFilterListShown(false);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Undoes the more button: the toolbar and sticker list come back and the panel is hidden with
     * a 200 ms fade.
     */
    private void hideCategoryPanel() {
        mBottomToolbar.setVisibility(View.VISIBLE);
        stickerListContainer.setVisibility(View.VISIBLE);
        layoutCategory.setVisibility(View.GONE);
        ObjectAnimator.ofFloat(mBottomToolbar, "alpha", 0.f, 1.f).setDuration(200).start();
        ObjectAnimator.ofFloat(layoutCategory, "alpha", 1.f, 0.f).setDuration(200).start();
    }

    /**
     * Attaches the video encoder to the GL view when it starts and detaches it when it stops;
     * audio encoders are ignored.
     */
    private final MediaEncoder.MediaEncoderListener encoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onEncoderStarted(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onEncoderStopped(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder(null);
            }
        }
    };

    /**
     * Uses the camera's preview frame rate, or 30 if reading it throws. The video and audio
     * encoders are built with the recorder and are not kept here, and the video size is the
     * portrait preview size, height first. An IOException from prepare or start is turned into a
     * RuntimeException, and the start is logged with buildStatsTag.
     */
    @Override
    public void onRecordStart() {
        try {
            int frameRate = 30;
            try {
                frameRate = cameraController.getCamera().getParameters().getPreviewFrameRate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder = new VideoRecorder();
            new VideoEncoder(recorder, encoderListener,
                    previewHeight, previewWidth, frameRate);
            new AudioEncoder(recorder, encoderListener);
            recorder.prepare();
            recorder.start();

            mBtnAspectRatio.setEnabled(false);
            cancelShotBtn.setVisibility(View.VISIBLE);
            setCaptureControlsVisible(false);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Start Recording Exception");
        }

        ReportKit.logTagged("Operation", "Action_Start_Shot_Video",
                buildStatsTag());
    }

    /**
     * INVISIBLE rather than GONE keeps the layout from shifting while recording.
     */
    private void setCaptureControlsVisible(boolean visible) {
        mTopToolbar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mBtnFilter.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mBtnCamearSwitch.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mBtnStickerStore.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        shotModeCb.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        stickerListContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Recordings over 2000 ms are logged with a stats tag, previewed and handed off by path. A
     * 1500 ms recording, for example, only shows the too-short toast and brings back the controls.
     */
    @Override
    public void onRecordFinished(long time) {
        mBtnAspectRatio.setEnabled(true);

        if (recorder != null) {
            recorder.stop();
            cancelShotBtn.setVisibility(View.INVISIBLE);
            if (time > 2000) {
                if (stickerEngine != null) {
                    StringBuilder builder = new StringBuilder();
                    if (stickerEngine.getStickerDir() == null) {
                        builder.append("PACKAGE-MAIN");
                    } else {
                        builder.append("PACKAGE-");
                        builder.append(stickerEngine.getStickerDir());
                    }
                    if (stickerEngine.getStickerName() == null) {
                        builder.append("|STICKER-NONE");
                    } else {
                        builder.append("|STICKER-" + stickerEngine.getStickerName());
                    }
                    builder.append("|RATIO-" + ratioNames[ratioIndex % ratioNames.length]);
                    if (cameraController.getCameraFacing() == 1) {
                        builder.append("|CAMERA-BACK");
                    } else if (cameraController.getCameraFacing() == 0) {
                        builder.append("|CAMERA-FRONT");
                    }
                    builder.append("|FILTER-" + FilterFactory.getName());
                    ReportKit.logTagged("Operation", "Action_Camera_Video",
                            builder.toString());
                }

                recordedVideoPath = recorder.getOutputPath();
                showVideoPreview(recordedVideoPath);
                recorder = null;
            } else {
                Toaster.showToast(R.string.shooting_time_to_short);
                setCaptureControlsVisible(true);
            }
        }
    }

    /**
     * The record button calls this for a tap, so it schedules a photo capture on the next
     * sticker-loop frame.
     */
    @Override
    public void onRecordCancel() {
        takePhotoPending = true;
        // Builds the same tag as buildStatsTag, except that a facing other than 0 or 1 adds no
        // camera part.
        if (stickerEngine != null) {
            StringBuilder builder = new StringBuilder();
            if (stickerEngine.getStickerDir() == null) {
                builder.append("PACKAGE-MAIN");
            } else {
                builder.append("PACKAGE-");
                builder.append(stickerEngine.getStickerDir());
            }
            if (stickerEngine.getStickerName() == null) {
                builder.append("|STICKER-NONE");
            } else {
                builder.append("|STICKER-" + stickerEngine.getStickerName());
            }
            builder.append("|RATIO-" + ratioNames[ratioIndex % ratioNames.length]);
            if (cameraController.getCameraFacing() == 1) {
                builder.append("|CAMERA-BACK");
            } else if (cameraController.getCameraFacing() == 0) {
                builder.append("|CAMERA-FRONT");
            }
            builder.append("|FILTER-" + FilterFactory.getName());

            ReportKit.logTagged("Operation", "Action_Camera_Photo",
                    builder.toString());
        }
    }

    /**
     * Back first closes an open result preview and hides its video view; otherwise it stops any
     * recording and leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (previewContainer != null && previewContainer.getVisibility() == View.VISIBLE) {
            setCaptureControlsVisible(true);
            mBtnRecord.setVisibility(View.VISIBLE);
            previewContainer.setVisibility(View.INVISIBLE);
            if (videoPreview.getVisibility() == View.VISIBLE) {
                videoPreview.setVisibility(View.GONE);
            }
        } else {
            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
            super.onBackPressed();
        }
    }

    /**
     * Gives for example "PACKAGE-MAIN|STICKER-NONE|RATIO-<ratio>|CAMERA-FRONT|FILTER-<filter>";
     * the result is an empty string while the engine is null, and any facing other than 1 counts
     * as front.
     */
    public String buildStatsTag() {
        StringBuilder builder = new StringBuilder();
        if (stickerEngine != null) {
            if (stickerEngine.getStickerDir() == null) {
                builder.append("PACKAGE-MAIN");
            } else {
                builder.append("PACKAGE-");
                builder.append(stickerEngine.getStickerDir());
            }
            if (stickerEngine.getStickerName() == null) {
                builder.append("|STICKER-NONE");
            } else {
                builder.append("|STICKER-" + stickerEngine.getStickerName());
            }
            builder.append("|RATIO-");
            builder.append(ratioNames[ratioIndex % ratioNames.length]);
            if (cameraController.getCameraFacing() == 1) {
                builder.append("|CAMERA-BACK");
            } else {
                builder.append("|CAMERA-FRONT");
            }
            builder.append("|FILTER-");
            builder.append(FilterFactory.getName());
        }
        return builder.toString();
    }

    /**
     * Ignored until the camera is open and previewing. A newer touch removes the pending focus
     * task, so only the last touch within 100 ms focuses, and exceptions from showing the
     * indicator or focusing are caught and printed.
     */
    private void onTouchFocus(final float focusX, final float focusY) {
        if (initialized && cameraController.isPreviewing()) {
            if (focusTask != null) {
                cameraView.removeCallbacks(focusTask);
            }
            focusTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        focusIndicator.show(focusX, focusY);
                        cameraController.focusAt(focusX, focusY,
                                cameraView.getWidth(), cameraView.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            cameraView.postDelayed(focusTask, 100);
        }
    }

    /**
     * Inflates the preview stub and wires the watermark, cancel, save and video listeners. Callers
     * first check previewContainer for null, because the stub can be inflated only once.
     */
    private void initPreviewViews() {
        previewContainer = ((ViewStub) findViewById(R.id.stub_preview)).inflate();

        watermarkView = (ImageView) previewContainer.findViewById(R.id.img_watermark);

        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWatermarkDialog();
                ReportKit.logInfo("Operation", "Action_Ad_Watermark_EntryClick");
            }
        });

        photoPreview = (ImageView) previewContainer.findViewById(R.id.img_photo_preview);
        // An empty listener makes the photo clickable, so taps on it are not passed to the views
        // below.
        photoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cancelPreviewBtn = (ImageView) previewContainer.findViewById(R.id.img_cancel_preview);

        saveResultBtn = (ImageView) previewContainer.findViewById(R.id.img_save_result);

        videoPreview = (VideoView) previewContainer.findViewById(R.id.vv_preview);
        // A playback error restores the capture screen and shows a toast; returning true marks the
        // error as handled.
        videoPreview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setCaptureControlsVisible(true);
                mBtnRecord.setVisibility(View.VISIBLE);
                previewContainer.setVisibility(View.INVISIBLE);
                if (videoPreview.getVisibility() == View.VISIBLE) {
                    videoPreview.setVisibility(View.GONE);
                }
                Toaster.showToast(R.string.loading_preview_failed);
                return true;
            }
        });
        // Restarts playback on completion so the preview loops.
        videoPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });

        cancelPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBtnRecord.setVisibility(View.VISIBLE);
                setCaptureControlsVisible(true);
                previewContainer.setVisibility(View.INVISIBLE);
                if (videoPreview.getVisibility() == View.VISIBLE) {
                    videoPreview.setVisibility(View.GONE);
                    videoPreview.stopPlayback();
                    ReportKit.logInfo(
                            "Operation",
                            "Action_Video_Preview_Cancel"
                    );
                } else {
                    ReportKit.logInfo(
                            "Operation",
                            "Action_Photo_Preview_Cancel"
                    );
                }
            }
        });

        // Adds one to the star counter. A photo is saved as <save dir>/<millis>.jpg, with the
        // watermark drawn at 2 dp and 4 dp offsets unless it was removed, and the share screen
        // opens for a result with code 1000. A video is copied in the background to a new .mp4
        // path, and the share screen receives both paths and the watermark flag.
        saveResultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FeedbackManager.getInstance().incrementStarTimes();

                if (photoPreview.getVisibility() == View.VISIBLE) {
                    if (photoPreview.getDrawable() instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) photoPreview.getDrawable()).getBitmap();
                        if (bitmap != null) {
                            String photoPath = StoragePaths.getSaveDir() + "/" +
                                    System.currentTimeMillis() + ".jpg";

                            Bitmap bmpOut = bitmap;
                            if (!watermarkRemoved && photoPreview.getDrawable() != null &&
                                bitmap != null) {
                                Bitmap bmpWM = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                                bmpOut = BitmapUtils.overlayBitmap(bitmap, bmpWM,
                                        ScreenUtils.dipToPxRounded(2),
                                        ScreenUtils.dipToPxRounded(4));
                            }
                            BitmapUtils.saveBitmap(bmpOut, photoPath);
                            Intent shareIntent = new Intent(MainActivity.this, ShareActivity.class);
                            shareIntent.putExtra("video_play_path", photoPath);
                            shareIntent.putExtra("ext_from", 0);
                            shareIntent.putExtra("ext_sticker", stickerEngine.getStickerName());
                            startActivityForResult(shareIntent, 1000);

                            Toast.makeText(MainActivity.this,
                                    R.string.photo_saved, Toast.LENGTH_LONG).show();
                            ReportKit.logTagged("Operation",
                                    "Action_Photo_Preview_Saved", buildStatsTag());
                        }
                    }
                } else {
                    String savePath = StoragePaths.getSaveDir() + "/" +
                            System.currentTimeMillis() + ".mp4";

                    Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
                    shareIntent.putExtra("video_play_path", recordedVideoPath);
                    shareIntent.putExtra("ext_from", 0);
                    shareIntent.putExtra("ext_sticker", stickerEngine.getStickerName());
                    shareIntent.putExtra("actual_file_path", savePath);
                    if(!watermarkRemoved) {
                        shareIntent.putExtra("rm_watermark", false);
                    }
                    else {
                        shareIntent.putExtra("rm_watermark", true);
                    }
                    copyVideoToGallery(recordedVideoPath, savePath);
                    startActivity(shareIntent);

                    Toast.makeText(
                            MainActivity.this,
                            R.string.video_saved,
                            Toast.LENGTH_LONG
                    ).show();
                    ReportKit.logTagged(
                            "Operation",
                            "Action_Video_Preview_Saved",
                            buildStatsTag()
                    );
                }

                // 300 ms later the preview is hidden and the capture controls return, whichever
                // branch ran.
                saveResultBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previewContainer.setVisibility(View.INVISIBLE);
                        if (videoPreview.getVisibility() == View.VISIBLE) {
                            videoPreview.setVisibility(View.GONE);
                        }
                        mBtnRecord.setVisibility(View.VISIBLE);
                        setCaptureControlsVisible(true);
                    }
                }, 300);
            }
        });
    }

    /**
     * Runs on the shared executor, then asks the media scanner to index the copy. The share screen
     * is given the original recorded path, so it does not wait for this copy.
     */
    private void copyVideoToGallery(final String src, final String dst) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.copyFile(src, dst);
                FileUtils.scanMediaFile(getApplicationContext(), dst);
            }
        });
    }

    /**
     * Sets the button icons and watermark offset by ratio. For other than 16:9, it also sets the
     * photo's top margin (90 dp for 1:1, 48 dp otherwise, 0 with a navigation bar), then shows the
     * photo with the video view hidden.
     */
    private void showPhotoPreview(final Bitmap bmp) {
        if (previewContainer == null) {
            initPreviewViews();
        }

        RelativeLayout.LayoutParams watermarkLayoutParams =
                (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();

        if (currentRatio == AspectRatio.RATIO_16_9) {
            cancelPreviewBtn.setImageResource(R.drawable.cancel_preview_white);
            saveResultBtn.setImageResource(R.drawable.save_result_white);
            watermarkLayoutParams.bottomMargin = ScreenUtils.dipToPxRounded(112);
            watermarkLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_photo_preview);

            watermarkView.setLayoutParams(watermarkLayoutParams);
        } else {

            RelativeLayout.LayoutParams photoViewParams =
                    (RelativeLayout.LayoutParams) photoPreview.getLayoutParams();
            if (currentRatio == AspectRatio.RATIO_1_1) {
                photoViewParams.topMargin = ScreenUtils.dipToPxRounded(90);
            } else {
                photoViewParams.topMargin = ScreenUtils.dipToPxRounded(48);
            }
            if (ScreenUtils.hasNavigationBar()) {
                photoViewParams.topMargin = 0;
            }
            photoPreview.setLayoutParams(photoViewParams);

            cancelPreviewBtn.setImageResource(R.drawable.cancel_preview_grey);
            saveResultBtn.setImageResource(R.drawable.save_result_red);
            watermarkLayoutParams.bottomMargin = ScreenUtils.dipToPxRounded(8);
            watermarkLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_photo_preview);

            watermarkView.setLayoutParams(watermarkLayoutParams);
        }

        previewContainer.setVisibility(View.VISIBLE);
        photoPreview.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.INVISIBLE);
        photoPreview.setImageBitmap(bmp);

        ReportKit.logInfo("Operation", "Action_Preview_Photo");
    }

    /**
     * Sets the icons and watermark as for photos but anchors the watermark to the video view, then
     * sets the path and starts playback 500 ms after the preview is shown.
     */
    private void showVideoPreview(final String path) {
        if (previewContainer == null) {
            initPreviewViews();
        }

        RelativeLayout.LayoutParams watermarkLayoutParams =
                (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();

        if (currentRatio == AspectRatio.RATIO_16_9) {
            cancelPreviewBtn.setImageResource(R.drawable.cancel_preview_white);
            saveResultBtn.setImageResource(R.drawable.save_result_white);
            watermarkLayoutParams.bottomMargin = ScreenUtils.dipToPxRounded(112);
            watermarkLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vv_preview);
            watermarkView.setLayoutParams(watermarkLayoutParams);
        } else {
            cancelPreviewBtn.setImageResource(R.drawable.cancel_preview_grey);
            saveResultBtn.setImageResource(R.drawable.save_result_red);
            watermarkLayoutParams.bottomMargin = ScreenUtils.dipToPxRounded(8);
            watermarkLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vv_preview);
            watermarkView.setLayoutParams(watermarkLayoutParams);
        }

        previewContainer.setVisibility(View.VISIBLE);
        photoPreview.setVisibility(View.INVISIBLE);
        videoPreview.setVisibility(View.VISIBLE);
        previewContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPreview.setVideoPath(path);
                videoPreview.start();
            }
        }, 500);
        ReportKit.logInfo("Operation", "Action_Preview_Video");
    }

    private void showFilterTip(final String tip) {
        // Alpha goes 0 to 1 to 0 over 2500 ms, so the tip fades in and out once; the text is set
        // on every update.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                filterNameTipsTxt.setText(tip);
                filterNameTipsTxt.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(2500);
        animator.start();
    }

    /**
     * Does nothing once the watermark is removed. It shows the dialog only after the watermark ad
     * has loaded, and a network warning before that.
     */
    private void showWatermarkDialog() {
        if (!watermarkRemoved) {
            if (watermarkAdReady) {
                if (watermarkDialog == null) {
                    watermarkDialog = new WatermarkTaskDialog(this, watermarkAd);
                }
                watermarkDialog.show();
                ReportKit.logInfo("Operation", "Action_Ad_Watermark_Show");
            } else {
                Toaster.showWarning(R.string.network_unavailable);
            }
        }
    }

    /**
     * Clearing cameraPaused lets later onResume calls restart the camera; the first start happens
     * here.
     */
    @Override
    public void notifySurfaceCreated() {
        cameraPaused = false;
        startCamera();
    }

    @Override
    public void onAdError(AdUnit adUnit, AdError adError) { }

    /**
     * A loaded result-quit ad shows its dialog, adds one to the day's count and stamps it with the
     * time taken by the check that asked for it, and both values are persisted. A loaded watermark
     * ad only marks itself ready.
     */
    @Override
    public void onAdLoaded(AdUnit adUnit) {
        if (adUnit == resultQuitAd) {
            if (resultQuitDialog == null) {
                resultQuitDialog = new WatermarkTaskDialog(activity, false, resultQuitAd);
            }
            resultQuitDialog.show();
            resultQuitAdCount++;
            resultQuitAdTime = currentTime;
            PrefUtils.put("pref_result_quit_ad_count", resultQuitAdCount);
            PrefUtils.put("pref_result_quit_ad_time", resultQuitAdTime);
            ReportKit.logInfo("Operation", "Action_Ad_ResultBack_Show");
        } else if (adUnit == watermarkAd) {
            watermarkAdReady = true;
        }
    }

    @Override
    public void onAdClicked(AdUnit adUnit) {
        if (adUnit == homeInterstitialAd) {
            ReportKit.logInfo("Operation", "Action_Ad_HomeIntersti_Click");
        } else if (adUnit == resultQuitAd) {
            ReportKit.logInfo("Operation", "Action_Ad_ResultBack_Click");
        } else if (adUnit == watermarkAd) {
            ReportKit.logInfo("Operation", "Action_Ad_Watermark_Click");
        }
    }

    // Shows the result-quit ad at most 3 times a day, at least 20 minutes apart
    private void checkResultAd() {
        currentTime = System.currentTimeMillis();
        // Time 0 means the last show time is not in memory yet, so it is read from preferences.
        if (resultQuitAdTime == 0) {
            resultQuitAdTime = PrefUtils.get("pref_result_quit_ad_time", 0L);
        }

        // More than a day since the last show, or no stored time, resets the count and time and
        // shows the ad. Example: last show at T with a count of 1; a check at T+10 min shows
        // nothing, and a check at T+25 min shows it, after which onAdLoaded raises the count to 2.
        if (currentTime - resultQuitAdTime > oneDayMillis) {
            resultQuitAdCount = 0;
            resultQuitAdTime = 0;
            PrefUtils.put("pref_result_quit_ad_count", 0);
            PrefUtils.put("pref_result_quit_ad_time", 0L);
            resultQuitAd.show();
        } else if (resultQuitAdCount != 3) {
            if (resultQuitAdCount > 0 && resultQuitAdCount < 3
                    && currentTime - resultQuitAdTime > resultAdIntervalMillis) {
                resultQuitAd.show();
            } else {
                // The count is reloaded from preferences here, because the in-memory value may be
                // 0 after a restart, and the same rules apply again.
                resultQuitAdCount = PrefUtils.get("pref_result_quit_ad_count", 0);
                if (resultQuitAdCount == 0) {
                    resultQuitAd.show();
                } else if (resultQuitAdCount < 3 &&
                        currentTime - resultQuitAdTime > resultAdIntervalMillis) {
                    resultQuitAd.show();
                }
            }
        }
    }

    /**
     * Built on first use and shown again later; "yes" launches the package named in the code or
     * opens its market page with a banner referrer.
     */
    private void showOpenMainPackDialog(){

        if(openMainPackDialog == null){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_open_main_pack_msg));
            builder.setNegativeButton(getString(R.string.dialog_btn_no), null);
            builder.setPositiveButton(getString(R.string.dialog_btn_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppUtils.launchOrOpenMarket("com.camera.snapfliter",
                                    AppUtils.getBannerReferrer(getString(R.string.app_name)));
                        }
                    });

            openMainPackDialog = builder.show();
        }
        else {
            openMainPackDialog.show();
        }
    }

    /**
     * Builds the guide dialog at full screen width on first use and only shows it again later.
     * Image sizes are read with bounds-only decoding: a 1080-wide dialog and a 750x900 background
     * give a height of 1080 * 900 / 750 = 1296, and the button takes 70% of the width, 756, with
     * its height scaled the same way.
     */
    private void showGuideDialog(){
        if(guideDialog == null) {
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(this,
                            R.style.AlertDialog);
            builder.setView(R.layout.dialog_guide_down_mainpack);
            guideDialog = builder.show();
            guideCloseView = guideDialog.findViewById(R.id.view_close);

            WindowManager.LayoutParams lp =
                    guideDialog.getWindow().getAttributes();
            lp.width = ScreenUtils.getScreenWidth();
            guideDialog.getWindow().setAttributes(lp);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.theme_gift, options);
            int giftBgHeight = lp.width * options.outHeight / options.outWidth;
            guideGiftView = (ImageView)guideDialog.findViewById(R.id.imgbtn_gotogp);
            ImageView ivgiftBg = (ImageView)guideDialog.findViewById(R.id.img_bg);
            ViewGroup.LayoutParams giftBgLp = ivgiftBg.getLayoutParams();
            giftBgLp.height = giftBgHeight;
            giftBgLp.width = lp.width;
            ivgiftBg.setLayoutParams(giftBgLp);

            ViewGroup.LayoutParams lpbtn = guideGiftView.getLayoutParams();
            // The options object is reused, so bounds-only decoding is set again before reading
            // the second image's size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.main_pack_hover,
                    options);
            lpbtn.width = (int)(lp.width * 0.7f);
            lpbtn.height = options.outHeight * lpbtn.width / options.outWidth;
            guideGiftView.setLayoutParams(lpbtn);
            guideGiftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMainPackStore(view);
                }
            });

            guideCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideGuideDialog(view);
                }
            });
        }
        else {
            guideDialog.show();
        }
    }

    /**
     * The view argument is unused; this opens the same package or market page as the open dialog.
     */
    private void openMainPackStore(View view) {
        AppUtils.launchOrOpenMarket("com.camera.snapfliter",
                AppUtils.getBannerReferrer(getString(R.string.app_name)));
    }

    private void hideGuideDialog(View view) {
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
    }
}
