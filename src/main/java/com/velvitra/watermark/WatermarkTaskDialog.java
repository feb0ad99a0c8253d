/*
 * Presents one AdUnit in a full-screen dialog, using the watermark-task layout or, when
 * watermarkTask is false, the home-page gift layout. onCreate inflates and binds the views, wires
 * the cancel button and prepares Glide RequestOptions. show then calls bindAd, which fills in the
 * texts and icon, registers the click targets, and picks the media view or a cover image by ad
 * type.
 */
package com.velvitra.watermark;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.RequestOptions;
import com.camera.funny.face.R;
import com.duapps.ad.DuAdMediaView;
import com.duapps.ad.b;
import com.velvitra.ads.core.AdUnit;
import com.velvitra.sticker.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WatermarkTaskDialog extends Dialog {
    @BindView(R.id.btn_install)
    Button installBtn;
    @BindView(R.id.btn_cancel)
    Button cancelBtn;
    @BindView(R.id.img_ad)
    ImageView adImg;
    @BindView(R.id.img_app_icon)
    ImageView iconImg;
    @BindView(R.id.txt_app_name)
    TextView appNameTv;
    @BindView(R.id.txt_app_desc)
    TextView appDescTv;
    @BindView(R.id.content_panel)
    View contentView;
    @BindView(R.id.content_rl)
    RelativeLayout contentRl;
    @BindView(R.id.ad_choices_container)
    LinearLayout adChoicesContainer;
    @BindView(R.id.native_ad_media)
    DuAdMediaView mMediaView;
    private Context context;

    /**
     * The two-argument constructor leaves this true; false selects the gift layout and the
     * loaded/unloaded toggling in show.
     */
    private boolean watermarkTask = true;

    private RequestOptions requestOptions;

    private AdUnit adItem = null;

    public WatermarkTaskDialog(Context context, AdUnit ad) {
        super(context);
        adItem = ad;
        this.context = context;
    }

    public WatermarkTaskDialog(Context context, boolean watermarkTask, AdUnit ad) {
        super(context);
        this.watermarkTask = watermarkTask;
        adItem = ad;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both layouts must contain every id bound by ButterKnife, since each lookup is required
        // and a missing one throws during bind.
        View view = watermarkTask ? View.inflate(getContext(), R.layout.layout_watermark_task, null) :
                View.inflate(getContext(), R.layout.layout_homepage_gift_ad, null);
        setContentView(view);
        ButterKnife.bind(this);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        setCancelable(true);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                cancel();
            }
        });

        // The options are created only here, so bindAd must not run before onCreate. show meets
        // this because super.show runs onCreate on the first display.
        requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.default_ad_bg)
                .placeholder(R.drawable.default_ad_bg);
    }

    /**
     * Does nothing for a null ad, which leaves the inflated views as they were.
     */
    private void bindAd(AdUnit ad) {
        if (ad == null) {
            return;
        }
        adItem = ad;
        ImageLoader.with(getContext()).load(adItem.getIconUrl()).into(iconImg);
        appDescTv.setText(adItem.getDescription());
        appNameTv.setText(adItem.getTitle());
        installBtn.setText(adItem.getCallToAction());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(installBtn);
        clickableViews.add(adImg);
        clickableViews.add(mMediaView);
        // Registers contentView as the ad container and the install button, cover image and media
        // view as click targets; the media view is listed even when it is hidden.
        adItem.registerView(contentView, clickableViews);

        final int adNetworkType = adItem.getAdType();
        // type 2 carries a native ad that plays in the media view
        if (adNetworkType == 2) {
            adChoicesContainer.setVisibility(View.VISIBLE);
            b adChoicesView = new b(context, adItem.getNativeAd(), true);
            // Clearing before adding means a repeated bind leaves only one child in the container.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adChoicesView);
            adImg.setVisibility(View.GONE);
            mMediaView.setVisibility(View.VISIBLE);
            mMediaView.setAutoPlay(true);
            mMediaView.setNativeAd(adItem.getNativeAd());
        } else {
            adChoicesContainer.setVisibility(View.GONE);
            adImg.setVisibility(View.VISIBLE);
            mMediaView.setVisibility(View.GONE);
            // Non-type-2 ads load the cover into adImg, with default_ad_bg shown while loading and
            // on error.
            ImageLoader.with(getContext()).load(adItem.getCoverUrl()).apply(requestOptions).into(adImg);
        }
    }

    @Override
    public void show() {
        // super.show goes first so that the views used by bindAd and the toggles below are already
        // inflated and bound.
        super.show();
        bindAd(adItem);
        // Only gift mode switches visibility here. For example, a null or unloaded ad shows
        // ad_default and hides the install button and content area.
        if (!watermarkTask) {
            if (adItem != null && adItem.isLoaded()) {
                contentView.findViewById(R.id.ad_default).setVisibility(View.GONE);
                installBtn.setVisibility(View.VISIBLE);
                contentRl.setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.ad_default).setVisibility(View.VISIBLE);
                installBtn.setVisibility(View.GONE);
                contentRl.setVisibility(View.GONE);
            }
        }
    }
}
