/*
 * Binds the ten view fields of WatermarkTaskDialog: the constructor resolves each id in source and
 * assigns it, and unbind nulls them all and detaches the target. Every lookup is required, so
 * whichever layout the dialog inflated must contain all ten ids with compatible view types, or
 * binding throws.
 */
package com.velvitra.watermark;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camera.funny.face.R;
import com.duapps.ad.DuAdMediaView;

public class WatermarkTaskDialog_ViewBinding implements Unbinder {
    private WatermarkTaskDialog target;

    public WatermarkTaskDialog_ViewBinding(WatermarkTaskDialog target, View source) {
        this.target = target;

        target.installBtn = Utils.findRequiredViewAsType(source, R.id.btn_install, "field 'installBtn'", Button.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelBtn'", Button.class);
        target.adImg = Utils.findRequiredViewAsType(source, R.id.img_ad, "field 'adImg'", ImageView.class);
        target.iconImg = Utils.findRequiredViewAsType(source, R.id.img_app_icon, "field 'iconImg'", ImageView.class);
        target.appNameTv = Utils.findRequiredViewAsType(source, R.id.txt_app_name, "field 'appNameTv'", TextView.class);
        target.appDescTv = Utils.findRequiredViewAsType(source, R.id.txt_app_desc, "field 'appDescTv'", TextView.class);
        // contentView uses the untyped lookup because the field is declared as plain View, so any
        // view type with this id is accepted.
        target.contentView = Utils.findRequiredView(source, R.id.content_panel, "field 'contentView'");
        target.adChoicesContainer = Utils.findRequiredViewAsType(source, R.id.ad_choices_container, "field 'adChoicesContainer'",
                LinearLayout.class);
        // The native_ad_media view must be a DuAdMediaView, or the typed lookup throws.
        target.mMediaView = Utils.findRequiredViewAsType(source, R.id.native_ad_media, "field 'mMediaView'", DuAdMediaView.class);
        target.contentRl = Utils.findRequiredViewAsType(source, R.id.content_rl, "field 'contentRl'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        WatermarkTaskDialog target = this.target;
        // Guards against unbinding twice, since the first call nulls target before clearing the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the dialog's references to the views, so it no longer holds
        // them after unbind.
        target.installBtn = null;
        target.cancelBtn = null;
        target.adImg = null;
        target.iconImg = null;
        target.appNameTv = null;
        target.appDescTv = null;
        target.contentView = null;
        target.adChoicesContainer = null;
        target.mMediaView = null;
        target.contentRl = null;
    }
}
