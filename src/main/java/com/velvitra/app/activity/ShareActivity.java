/*
 * Shows a finished capture, a .jpg or video whose path arrives as the "video_play_path" intent
 * extra, and offers ways to share or save it. onCreate binds views and calls readIntent, which
 * builds the share helper and then sets up the preview, the rating-star prompt and the horizontal
 * share list, in that order; only after that is the result ad unit loaded. When the ad arrives,
 * onAdLoaded fills the ad card. Once layout is done, the preview calls adjustWatermarkButton a
 * single time to line the watermark button up with the fitted media. Any click in the share list
 * sets the shared flag, which onBackPressed hands back to the caller.
 */
package com.velvitra.app.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.RequestOptions;
import com.camera.funny.face.R;
import com.velvitra.ads.core.AdError;
import com.velvitra.ads.core.AdListener;
import com.velvitra.ads.core.AdManager;
import com.velvitra.ads.core.AdUnit;
import com.velvitra.analytics.ReportKit;
import com.velvitra.app.StoragePaths;
import com.velvitra.app.activity.feedback.FeedbackActivity;
import com.velvitra.share.ShareAdapter;
import com.velvitra.share.ShareManager;
import com.velvitra.share.ShareTarget;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.FileUtils;
import com.velvitra.utils.PrefUtils;
import com.velvitra.utils.ScreenUtils;
import com.velvitra.utils.ShareHelper;
import com.velvitra.view.RoundAngleImageView;
import com.velvitra.watermark.WatermarkStamp;

import java.io.FileInputStream;
import java.util.List;

/**
 * Registered as the listener of its own result ad unit; the identity checks in the callbacks
 * ignore events from any other unit.
 */
public class ShareActivity extends BaseActivity implements AdListener {

    @BindView(R.id.videoplay)
    VideoView mVideoPlay;
    @BindView(R.id.ad_container)
    View mAdContainer;
    @BindView(R.id.ad_image)
    RoundAngleImageView adBigImage;
    @BindView(R.id.ad_icon)
    ImageView adIcon;
    @BindView(R.id.ad_title)
    TextView adTitle;
    @BindView(R.id.ad_desc)
    TextView adDesc;
    @BindView(R.id.img_watermark)
    ImageButton rmWatermarkBtn;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.star_container)
    View starContainer;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Looked up from the ad container on the first loaded ad and reused after that.
     */
    private LinearLayout adChoicesContainer;
    private AdUnit resultAd;
    /**
     * Set in onDestroy so that a late onAdLoaded leaves the views of a finished activity
     * untouched.
     */
    private boolean destroyed;
    /**
     * Overwritten from the "rm_watermark" extra, which also defaults to true; when true, the
     * button is made INVISIBLE, so it still takes up layout space.
     */
    private boolean watermarkRemoved = true;

    private RequestOptions bigImageOptions;
    private RequestOptions iconOptions;
    /**
     * Built in readIntent with kind 0 for .jpg paths and 1 for any other path.
     */
    private ShareHelper shareHelper;

    private int fromSource; //1, album; 0, camera
    /**
     * Index into STAR_IDS of the star now animating; it only grows, so the star sequence plays
     * once per activity instance.
     */
    private int starIndex = 0;
    private static final int[] STAR_IDS = {
            R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5
    };
    /**
     * Set by every share-list click, including save, and returned as the "result" extra when
     * leaving by back.
     */
    private boolean shared = false;//分享过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // readIntent must follow binding, because it and the setup methods it calls use the bound
        // views.
        ButterKnife.bind(this);
        readIntent();
        resultAd = AdManager.getInstance().getAdUnit(139696);
        // The listener is set before load() so that the load callbacks reach this activity.
        resultAd.setListener(this);
        resultAd.load();

        // Placeholder and error drawables for the ad cover and icon that onAdLoaded loads.
        bigImageOptions = new RequestOptions();
        bigImageOptions.error(R.drawable.default_ad_bg).placeholder(R.drawable.default_ad_bg);

        iconOptions = new RequestOptions();
        iconOptions.error(R.drawable.default_img).placeholder(R.drawable.default_img);

    }

    /**
     * Chooses the preview by extension: a ".jpg" path is decoded into imageView and the VideoView
     * is hidden; any other path plays looping in the VideoView. A missing or empty path leaves
     * both views untouched.
     */
    protected void showPreview() {
        Intent intent = getIntent();
        final String videoPlayPath = intent.getStringExtra("video_play_path");

        if (videoPlayPath == null || videoPlayPath.isEmpty()) {
            return;
        }

        if(videoPlayPath.endsWith(".jpg")) {
            try {
                FileInputStream fis = new FileInputStream(videoPlayPath);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    mVideoPlay.setVisibility(View.GONE);
                    // With the field null, onResume skips playback, and adjustWatermarkButton
                    // takes the bitmap branch, because a .jpg path fails its .mp4 check.
                    mVideoPlay = null;
                    // The view sizes are known only after layout; the listener removes itself so
                    // the margin adjustment, which adds to the current margin, runs just once.
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            adjustWatermarkButton();
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns even after a decode failure, so a .jpg path never reaches the video setup
            // below.
            return;
        } else {
            findViewById(R.id.imageView).setVisibility(View.GONE);
        }

        // Playback setup is posted to run 100 ms later from the view's queue, after onCreate has
        // returned.
        mVideoPlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoPlay.setVideoURI(Uri.parse(videoPlayPath));
                MediaController mediaController = new MediaController(ShareActivity.this);
                // A controller is attached but kept invisible, so no playback controls show.
                mediaController.setVisibility(View.INVISIBLE);
                mVideoPlay.setMediaController(mediaController);
                // Restarting on completion makes the video loop.
                mVideoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mVideoPlay.start();
                    }
                });

                mVideoPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false reports the error as unhandled, so the player's default
                        // error handling follows.
                        return false;
                    }
                });
                mVideoPlay.start();
            }
        }, 100);

        mVideoPlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustWatermarkButton();
                mVideoPlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Reads the path, source ("ext_from", default 0) and watermark extras, then drives the
     * preview, star prompt and share list setup.
     */
    protected void readIntent() {
        Intent intent = getIntent();
        String videoPath = intent.getStringExtra("video_play_path");
        fromSource = intent.getIntExtra("ext_from", 0);
        watermarkRemoved = intent.getBooleanExtra("rm_watermark", true);
        if (watermarkRemoved) {
            rmWatermarkBtn.setVisibility(View.INVISIBLE);
        }
        // Album origin relabels the back button; both branches log the origin through two
        // reporting calls.
        if (fromSource == 1) {
            ((TextView) findViewById(R.id.btn_back)).setText(R.string.album_title);
            ReportKit.logTagged("Operation", "View_Result", "FROM_ALBUM");
            ReportKit.logWarning("View_Result", "FROM_ALBUM");
        } else {
            ReportKit.logTagged("Operation", "View_Result", "FROM_CAMERA");
            ReportKit.logWarning("View_Result", "FROM_CAMERA");
        }
        shareHelper = new ShareHelper(getApplicationContext(), videoPath, videoPath.endsWith(".jpg") ? 0 : 1);
        showPreview();
        checkStarPrompt();
        setupShareList();

        // The watermark entry event is logged only while WatermarkStamp.isRecent() is false.
        if (!WatermarkStamp.isRecent()) {
            ReportKit.logInfo("Operation", "Action_Ad_Watermark_EntryShow");
        }
    }

    /**
     * One handler for three buttons, routed by id. Feedback and store clicks both set
     * "pref_gp_star", which keeps checkStarPrompt from showing the stars on later visits.
     */
    @OnClick({R.id.btn_back, R.id.btn_feedback, R.id.btn_google_play})
    public void onButterClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_feedback:
                FeedbackActivity.start(this);
                PrefUtils.put("pref_gp_star", true);
                ReportKit.logInfo("Operation", "Action_Feedback");
                break;
            case R.id.btn_google_play:
                AppUtils.openInPlayStore(this, getPackageName());
                PrefUtils.put("pref_gp_star", true);
                ReportKit.logInfo("Operation", "Action_Gp_Click");
                break;
        }
    }

    /**
     * Copies the source into the save directory under a millisecond-timestamp name, keeping .mp4
     * for .mp4 sources and using .jpg otherwise (for example "…/12345.mp4"). It then runs a media
     * scan so galleries list the file, and shows the saved path in a toast.
     */
    private void saveToAlbum() {
        String filePath = StoragePaths.getSaveDir();
        String sourcePath = getIntent().getStringExtra("video_play_path");
        if(sourcePath.endsWith(".mp4")) {
            filePath = filePath + "/"+ System.currentTimeMillis() + ".mp4";
        } else {
            filePath = filePath + "/"+ System.currentTimeMillis() + ".jpg";
        }
        FileUtils.copyFile(sourcePath, filePath);
        FileUtils.scanMediaFile(getApplicationContext(), filePath);
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.album_save), filePath), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The field is null for image previews, so only videos restart on resume.
        if (mVideoPlay != null) {
            mVideoPlay.start();
        }

        if (resultAd != null) {
            resultAd.resume();
        }
    }

    /**
     * Load errors are ignored; only onAdLoaded fills the ad card.
     */
    @Override
    public void onAdError(AdUnit adUnit, AdError adError) {
    }

    @Override
    public void onAdLoaded(AdUnit adUnit) {
        if (adUnit == resultAd && !destroyed) {
            ReportKit.logInfo("Operation", "Action_Ad_ResultBot_Show");
            if (adChoicesContainer == null) {
                adChoicesContainer = (LinearLayout) mAdContainer.findViewById(R.id.ad_choices_container);
            }

            // For ad type 2 the choices container is shown and holds one view built from the
            // placement id; removeAllViews keeps repeated loads from stacking copies. For other
            // types it is hidden.
            if (adUnit.getAdType() == 2) {
                adChoicesContainer.setVisibility(View.VISIBLE);
                com.duapps.ad.b choicesView = new com.duapps.ad.b(
                        getApplicationContext(), adUnit.getPlacementId(), true);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(choicesView);
            } else {
                adChoicesContainer.setVisibility(View.GONE);
            }
            mAdContainer.setVisibility(View.VISIBLE);
            ImageLoader.with(this)
                    .load(adUnit.getCoverUrl())
                    .apply(bigImageOptions)
                    .into(adBigImage);//大图
            ImageLoader.with(this)
                    .load(adUnit.getIconUrl())
                    .apply(iconOptions)
                    .into(adIcon);//小图
            adTitle.setText(adUnit.getTitle());//标题
            adDesc.setText(adUnit.getDescription());//描述
            // The whole container is registered after its content is filled.
            adUnit.registerView(mAdContainer);

        }
    }

    @Override
    public void onAdClicked(AdUnit adUnit) {
        if (adUnit == resultAd) {
            ReportKit.logInfo("Operation", "Action_Ad_ResultBot_Click");
        }
    }

    // Moves the watermark button so it lines up with the right edge of the shown media.
    private void adjustWatermarkButton() {
        // Fit-inside scaling: the factor is the larger of the source-to-view ratios on the two
        // axes. The button's right margin grows by the gap between the right edge of the centred
        // media and the reference width. Example for a 720x1280 video in a 1080x1500 view on a
        // 1080-wide screen: the factors are 0.667 and 0.853, the shown width is 843, the shown
        // right edge is 540+421=961, and the right margin becomes 119 plus its old value.
        try{
            Intent intent = getIntent();
            String videoPath = intent.getStringExtra("video_play_path");
            // The video branch needs an existing ".mp4" file. Otherwise the bitmap branch runs if
            // imageView holds a BitmapDrawable; if neither applies, nothing moves.
            if (FileUtils.fileExists(videoPath) && videoPath.endsWith(".mp4")) {
                MediaMetadataRetriever meta = new MediaMetadataRetriever();
                try {
                    meta.setDataSource(videoPath);
                }
                catch (Exception e) {
                    // An unreadable video leaves the button where it is.
                    e.printStackTrace();
                    meta.release();
                    return;
                }
                String heightStr = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String widthStr = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                int originalVideoHeight = 0;
                int originalVideoWidth = 0;
                // Metadata that isn't all digits leaves that dimension at 0.
                if (TextUtils.isDigitsOnly(heightStr)) {
                    originalVideoHeight = Integer.valueOf(heightStr);
                }
                if (TextUtils.isDigitsOnly(widthStr)) {
                    originalVideoWidth = Integer.valueOf(widthStr);
                }
                meta.release();

                double widthFactor = (double)originalVideoWidth / mVideoPlay.getWidth();
                double heightFactor = (double)originalVideoHeight / mVideoPlay.getHeight();
                double maxFactor = Math.max(widthFactor, heightFactor);

                int shownWidth = (int)(originalVideoWidth / maxFactor);
                // The video is taken to be centred on the full screen width.
                int shownRight = ScreenUtils.getScreenWidth() / 2 + shownWidth / 2;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rmWatermarkBtn.getLayoutParams();
                int oldRightMargin = lp.rightMargin;
                // The gap is added to the existing margin, so each call moves the button further.
                lp.rightMargin = ScreenUtils.getScreenWidth() - shownRight + oldRightMargin;
                rmWatermarkBtn.setLayoutParams(lp);
            } else if (imageView.getDrawable() instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

                double widthFactor = (double)bitmap.getWidth() / imageView.getWidth();
                double heightFactor = (double)bitmap.getHeight() / imageView.getHeight();
                double maxFactor = Math.max(widthFactor, heightFactor);

                // As in the video branch, the shown width is the bitmap width over the factor.
                int shownWidth = (int)(bitmap.getWidth() / maxFactor);
                // Here the reference is the ImageView's own width. For example, a 1000x2000 bitmap
                // in an 800x1200 view gives factor 1.667, a shown width of 600 and a right edge of
                // 700, so the margin grows by 100.
                int shownRight = imageView.getWidth() / 2 + shownWidth / 2;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rmWatermarkBtn.getLayoutParams();
                int oldRightMargin = lp.rightMargin;
                lp.rightMargin = imageView.getWidth() - shownRight + oldRightMargin;
                rmWatermarkBtn.setLayoutParams(lp);
            }
        } catch(Throwable t) {
            // Any throwable, checked ones included, propagates unchanged through rethrow.
            throw rethrow(t);
        }
    }

    private void checkStarPrompt() {
        boolean prompt = PrefUtils.getBoolean("pref_gp_star", false);
        // Stars show only if neither store nor feedback was clicked before, the container is
        // bound, and the capture came from the camera (source 0).
        if (!prompt && starContainer != null && fromSource == 0) {
            starContainer.setVisibility(View.VISIBLE);
            ReportKit.logInfo("Operation", "Action_Gp_Show");
            animateStar();
        } else {
            starContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Plays one 300 ms fade-and-pop (alpha and scale together) on the star at starIndex. Its end
     * handler starts the next star, so the five stars run one after another, about 1.5 s in all.
     */
    private void animateStar() {
        final View star = findViewById(STAR_IDS[starIndex]);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(star, "alpha", 1f, 0.1f, 1f, 0.5f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(star, "scaleX", 0.2f, 1.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(star, "scaleY", 0.2f, 1.2f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                com.baidu.a.a.a.a_2.a("ObjectAnimator", "onAnimationStart");
                // Stars become visible only when their own animation starts.
                star.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                com.baidu.a.a.a.a_2.a("ObjectAnimator", "onAnimationEnd");
                // Only a completed animation advances the chain; cancellation stops it.
                starIndex++;
                if (starIndex < STAR_IDS.length) animateStar();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                com.baidu.a.a.a.a_2.a("ObjectAnimator", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                com.baidu.a.a.a.a_2.a("ObjectAnimator", "onAnimationRepeat");
            }
        });
        set.setDuration(300);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(alpha, scaleX, scaleY);
        set.start();
    }

    /**
     * Lists the share targets for the media's mime type in a horizontal list and appends two local
     * entries, save then more. Clicks are decided by position from the end, so the list returned
     * by ShareManager must accept add.
     */
    private void setupShareList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        Intent intent = getIntent();
        String videoPath = intent.getStringExtra("video_play_path");
        String mimeType = videoPath.endsWith(".mp4") ? "video/*" : "image/*";
        final List<ShareTarget> targets = ShareManager.getInstance(this)
                .getShareTargets(mimeType, videoPath);

        ShareTarget saveTarget = new ShareTarget();
        ShareTarget moreTarget = new ShareTarget();
        // These two entries carry only an icon; the click handler tells them apart by position
        // alone.
        saveTarget.icon = getResources().getDrawable(R.drawable.save);
        moreTarget.icon = getResources().getDrawable(R.drawable.more);
        targets.add(saveTarget);
        targets.add(moreTarget);

        final ShareAdapter adapter = new ShareAdapter(this, targets);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ShareAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                shared = true;
                // For example, with 3 package targets the size is 5: position 4 opens the chooser,
                // 3 saves, and 0–2 share to that target's package.
                if (position == targets.size() -1) {
                    shareHelper.openShareChooser();
                    ReportKit.logTagged("Operation", "Action_Share", "PACKAGE-more" + "|STRICKER-" + getStickerName());
                } else if (position == targets.size() -2) {
                    saveToAlbum();
                    ReportKit.logTagged("Operation", "Action_Save", getStickerName());
                } else {
                    ShareTarget target = targets.get(position);
                    shareHelper.shareToPackage(target.packageName, "");
                    ReportKit.logTagged("Operation", "Action_Share", "PACKAGE-" + target.label + "|STRICKER-" + getStickerName());
                }
            }
        });
    }

    private String getStickerName() {
        // Falls back to "NONE" when the extra is missing or empty.
        String stricker = getIntent().getStringExtra("ext_sticker");
        if (stricker == null || stricker.isEmpty()) {
            stricker = "NONE";
        }
        return stricker;
    }

    @Override
    protected void onDestroy() {
        // Flagged before the ad is destroyed, so any later callback bails out.
        destroyed = true;
        if (resultAd != null) {
            resultAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is set before super.onBackPressed so that it reaches the caller when the
        // activity finishes.
        intent.putExtra("result", shared);
        setResult(1001, intent);
        super.onBackPressed();
        finish();
    }

    // Rethrows any throwable unchanged, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }
}
