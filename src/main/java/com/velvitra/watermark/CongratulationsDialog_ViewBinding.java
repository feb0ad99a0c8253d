/*
 * Holds CongratulationsDialog's view binding. The constructor looks up both buttons in source and
 * assigns them to the dialog's fields, and unbind clears them again.
 */
package com.velvitra.watermark;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camera.funny.face.R;

public class CongratulationsDialog_ViewBinding implements Unbinder {
    private CongratulationsDialog target;

    public CongratulationsDialog_ViewBinding(CongratulationsDialog target, View source) {
        this.target = target;

        // The required lookup throws if the id is absent or the view is not a Button, and it names
        // the quoted field in the message.
        target.wowBtn = Utils.findRequiredViewAsType(source, R.id.btn_wow, "field 'wowBtn'", Button.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelBtn'", Button.class);
    }

    @Override
    public void unbind() {
        CongratulationsDialog target = this.target;
        // A second unbind fails here, because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wowBtn = null;
        target.cancelBtn = null;
    }
}
