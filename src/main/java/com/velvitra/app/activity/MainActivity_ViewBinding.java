/*
 * Wires MainActivity to its layout in two phases: the constructor resolves every view from source
 * by id, stores it in the activity's field, and for the eight clickable ones keeps the view here
 * and attaches a listener that calls the matching activity method. unbind() later reverses both.
 * The views kept in the private fields exist only so unbind() can detach those listeners, each of
 * which holds the activity. Construct once per inflated layout, and call unbind() at most once,
 * when the views are no longer used.
 */
package com.velvitra.app.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.funny.face.R;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.LightImageButton;
import com.velvitra.view.RecordButton2;

import pl.droidsonroids.gif.GifImageView;

/**
 * Binds MainActivity's annotated views and click handlers to activity_main, and undoes that in
 * unbind().
 */
public class MainActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind() sets it to null, which is how a second unbind() is
     * detected.
     */
    private MainActivity target;

    /**
     * Each field below keeps a view that got a click listener, even where the activity has no
     * field for it, so unbind() can remove that listener.
     */
    private View viewBtnCameraSwitch;
    private View viewBtnAspectRatio;
    private View viewBtnSwitchFilter;
    private View viewBtnStickerStore;
    private View viewBtnFilter;
    private View viewBtnBack;
    private View viewImgCancelShot;
    private View viewTextStickerStore;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        // Reused for each view that both fills a field and gets a listener; findRequiredView
        // throws IllegalStateException if the id is not in source, and the quoted text names the
        // field and method in the message.
        View view;
        view = Utils.findRequiredView(source, R.id.btn_camera_switch, "field 'mBtnCamearSwitch' and method 'switchCamera'");
        target.mBtnCamearSwitch = Utils.castView(view, R.id.btn_camera_switch, "field 'mBtnCamearSwitch'", ImageButton.class);
        viewBtnCameraSwitch = view;
        // DebouncingOnClickListener drops clicks that arrive before the main thread has run the
        // re-enable step posted by the previous one, and that flag is shared by all such
        // listeners, so a quick double tap calls switchCamera once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchCamera(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_aspect_ratio, "field 'mBtnAspectRatio' and method 'switchAspectRatio'");
        target.mBtnAspectRatio = Utils.castView(view, R.id.btn_aspect_ratio, "field 'mBtnAspectRatio'", ImageButton.class);
        viewBtnAspectRatio = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchAspectRatio(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_switch_filter, "field 'mBtnBeauty' and method 'switchBeautyFilter'");
        target.mBtnBeauty = Utils.castView(view, R.id.btn_switch_filter, "field 'mBtnBeauty'", ImageButton.class);
        viewBtnSwitchFilter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // switchBeautyFilter takes an ImageButton, so the clicked View is cast; castParam
                // throws IllegalStateException naming both methods if the view is of another type.
                target.switchBeautyFilter(Utils.castParam(v, "doClick", 0, "switchBeautyFilter", 0, ImageButton.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_sticker_store, "field 'mBtnStickerStore' and method 'gotoStickerStore'");
        target.mBtnStickerStore = Utils.castView(view, R.id.btn_sticker_store, "field 'mBtnStickerStore'", ImageButton.class);
        viewBtnStickerStore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // This button calls the no-argument gotoStickerStore, while text_sticker_store
                // below calls the overload taking the View; both overloads have to stay on
                // MainActivity.
                target.gotoStickerStore();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_filter, "field 'mBtnFilter' and method 'switchFilterClick'");
        target.mBtnFilter = Utils.castView(view, R.id.btn_filter, "field 'mBtnFilter'", ImageButton.class);
        viewBtnFilter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchFilterClick(v);
            }
        });
        // The views from here on that have no listener are only looked up and cast; the cast fails
        // with IllegalStateException if the layout's view is not of the given class.
        target.mBtnAd = Utils.findRequiredViewAsType(source, R.id.btn_ad, "field 'mBtnAd'", GifImageView.class);
        target.mRedDot = Utils.findRequiredViewAsType(source, R.id.iv_red, "field 'mRedDot'", ImageView.class);
        target.shotModeCb = Utils.findRequiredViewAsType(source, R.id.shot_mode, "field 'shotModeCb'", CheckBox.class);
        target.mFilterListView = Utils.findRequiredViewAsType(source, R.id.filter_listview, "field 'mFilterListView'", RecyclerView.class);
        target.filterNameTipsTxt = Utils.findRequiredViewAsType(source, R.id.filter_name_tips, "field 'filterNameTipsTxt'", TextView.class);
        target.mStickerListView = Utils.findRequiredViewAsType(source, R.id.sticker_listview, "field 'mStickerListView'", HorizontalListView.class);
        target.mStickerMore = Utils.findRequiredViewAsType(source, R.id.btn_sticker_more, "field 'mStickerMore'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'exit'");
        target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", ImageButton.class);
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.exit(v);
            }
        });
        target.mBtnRecord = Utils.findRequiredViewAsType(source, R.id.view_record, "field 'mBtnRecord'", RecordButton2.class);
        // These two fields are plain View, so no cast is made.
        target.filterContainer = Utils.findRequiredView(source, R.id.video_filter_layout, "field 'filterContainer'");
        target.stickerListContainer = Utils.findRequiredView(source, R.id.sticker_filter_layout, "field 'stickerListContainer'");
        target.eggAdsLayout = Utils.findRequiredViewAsType(source, R.id.eggAdsLayout, "field 'eggAdsLayout'", ViewGroup.class);
        target.mTopToolbar = Utils.findRequiredViewAsType(source, R.id.top_toolbar, "field 'mTopToolbar'", ViewGroup.class);
        target.mBottomToolbar = Utils.findRequiredViewAsType(source, R.id.bottom_toolbar, "field 'mBottomToolbar'", ViewGroup.class);
        target.layoutCategory = Utils.findRequiredViewAsType(source, R.id.layout_category, "field 'layoutCategory'", RelativeLayout.class);
        target.hlvStickerCategory = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'hlvStickerCategory'", HorizontalListView.class);
        target.vpCategory = Utils.findRequiredViewAsType(source, R.id.pager, "field 'vpCategory'", ViewPager.class);
        view = Utils.findRequiredView(source, R.id.img_cancel_shot, "field 'cancelShotBtn' and method 'cancelShot'");
        target.cancelShotBtn = Utils.castView(view, R.id.img_cancel_shot, "field 'cancelShotBtn'", LightImageButton.class);
        viewImgCancelShot = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelShot(v);
            }
        });
        // There is no field for this view, only its click; it is kept in viewTextStickerStore
        // solely so unbind() can detach the listener.
        view = Utils.findRequiredView(source, R.id.text_sticker_store, "method 'gotoStickerStore'");
        viewTextStickerStore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoStickerStore(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local first so the field can be cleared before the activity's views are.
        MainActivity target = this.target;
        // Calling unbind() twice is an error, not a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every field the constructor filled, in the same order, so the activity holds no
        // views after unbind; any later use of these fields sees null.
        target.mBtnCamearSwitch = null;
        target.mBtnAspectRatio = null;
        target.mBtnBeauty = null;
        target.mBtnStickerStore = null;
        target.mBtnFilter = null;
        target.mBtnAd = null;
        target.mRedDot = null;
        target.shotModeCb = null;
        target.mFilterListView = null;
        target.filterNameTipsTxt = null;
        target.mStickerListView = null;
        target.mStickerMore = null;
        target.mBtnBack = null;
        target.mBtnRecord = null;
        target.filterContainer = null;
        target.stickerListContainer = null;
        target.eggAdsLayout = null;
        target.mTopToolbar = null;
        target.mBottomToolbar = null;
        target.layoutCategory = null;
        target.hlvStickerCategory = null;
        target.vpCategory = null;
        target.cancelShotBtn = null;

        // Detaching the listeners drops the anonymous objects that captured the activity, so views
        // still held elsewhere no longer reach it; each private reference is cleared right after.
        viewBtnCameraSwitch.setOnClickListener(null);
        viewBtnCameraSwitch = null;
        viewBtnAspectRatio.setOnClickListener(null);
        viewBtnAspectRatio = null;
        viewBtnSwitchFilter.setOnClickListener(null);
        viewBtnSwitchFilter = null;
        viewBtnStickerStore.setOnClickListener(null);
        viewBtnStickerStore = null;
        viewBtnFilter.setOnClickListener(null);
        viewBtnFilter = null;
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewImgCancelShot.setOnClickListener(null);
        viewImgCancelShot = null;
        viewTextStickerStore.setOnClickListener(null);
        viewTextStickerStore = null;
    }
}
