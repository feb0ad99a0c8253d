/*
 * Shows a full-width promotional screen. An image bundled in assets is drawn first. If the intent
 * carries an ad unit id that the ad manager resolves, that unit's cover image is loaded over it
 * and the default view is hidden. ButterKnife binds the three views in onCreate before loadAd
 * runs, so the fields are set when loadAd reads them.
 */
package com.velvitra.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.camera.funny.face.R;
import com.velvitra.ads.core.AdManager;
import com.velvitra.ads.core.AdUnit;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.ScreenUtils;
import com.velvitra.view.AspectImageView;

public class AdActivity extends BaseActivity {

    @BindView(R.id.ad_container)
    LinearLayout mAdView;
    @BindView(R.id.ad_defalut)
    View mAdDefault;
    @BindView(R.id.img_ad)
    AspectImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        ButterKnife.bind(this);
        loadAd();
    }

    private void loadAd() {
        // Missing extras fall back to 0 for the image, which loads ad/0.jpg. The ad unit falls
        // back to -1, which selects the default view without asking the ad manager.
        int assetId = getIntent().getIntExtra("img_id", 0);
        int adSid = getIntent().getIntExtra("ad_sid", -1);

        Bitmap result = BitmapUtils.loadAssetBitmap("ad/" + assetId + ".jpg");
        if (result != null) {
            mImage.setImageBitmap(result);
            // The height keeps the bitmap's aspect ratio at full screen width: a 540x960 bitmap on
            // a 1080 px screen gives 1080 / 540 * 960 = 1920.
            mImage.setImageSize(ScreenUtils.getScreenWidth(),
                (int)(ScreenUtils.getScreenWidth() * 1.0f / result.getWidth() * result.getHeight()));
        }

        AdUnit adUnit = null;
        if (adSid != -1) {
            adUnit = AdManager.getInstance().getAdUnit(adSid);
        }

        if (adSid == -1 || adUnit == null) {
            mAdDefault.setVisibility(View.VISIBLE);
        } else {
            mAdDefault.setVisibility(View.GONE);
            ImageLoader.with(this).load(adUnit.getCoverUrl()).into(mImage);
        }
    }

    @OnClick({
        R.id.btn_back
    })
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
        // This runs after the switch, whatever the clicked id, so the finish from the back button
        // is followed by the slide transition.
        AppUtils.applySlideFromLeftTransition(this);
    }
}
