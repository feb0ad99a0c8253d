/*
 * Binds AdActivity's views by id into its fields and routes back-button clicks to onButtonClick
 * through ButterKnife's debouncing listener, which drops repeat clicks that arrive too close
 * together. unbind reverses every assignment and may run only once.
 */
package com.velvitra.app.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.funny.face.R;
import com.velvitra.view.AspectImageView;

public class AdActivity_ViewBinding implements Unbinder {

    private AdActivity target;
    private View backButton;

    public AdActivity_ViewBinding(AdActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source, and the quoted text names the field
        // or method in that error.
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdView'", LinearLayout.class);
        target.mAdDefault = Utils.findRequiredView(source, R.id.ad_defalut, "field 'mAdDefault'");
        target.mImage = Utils.findRequiredViewAsType(source, R.id.img_ad, "field 'mImage'", AspectImageView.class);

        backButton = Utils.findRequiredView(source, R.id.btn_back, "method 'onButtonClick'");
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onButtonClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        AdActivity target = this.target;
        // A second unbind fails here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAdView = null;
        target.mAdDefault = null;
        target.mImage = null;

        backButton.setOnClickListener(null);
        backButton = null;
    }
}
