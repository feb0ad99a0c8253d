/*
 * Connects TeachTipDialog's two Button fields to views found by id under the given source view,
 * failing if either is missing or not a Button. unbind nulls both fields and clears the target, so
 * a second unbind throws IllegalStateException.
 */
package com.velvitra.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camera.funny.face.R;

public class TeachTipDialog_ViewBinding implements Unbinder {
    private TeachTipDialog target;

    public TeachTipDialog_ViewBinding(TeachTipDialog target, View source) {
        this.target = target;

        target.tipBtn = Utils.findRequiredViewAsType(source, R.id.btn_teach_tip, "field 'tipBtn'", Button.class);
        target.closeBtn = Utils.findRequiredViewAsType(source, R.id.btn_teach_close, "field 'closeBtn'", Button.class);
    }

    @Override
    public void unbind() {
        TeachTipDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tipBtn = null;
        target.closeBtn = null;
    }
}
