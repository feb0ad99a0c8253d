/*
 * Shows a full-window, title-less dialog built from the remove-ad layout, with two buttons that
 * both simply cancel it. Views are injected by ButterKnife in onCreate before the listeners are
 * attached, and the window background is made transparent so only the layout's own drawing shows.
 */
package com.velvitra.watermark;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camera.funny.face.R;

public class CongratulationsDialog extends Dialog{

    @BindView(R.id.btn_wow)
    Button wowBtn;
    @BindView(R.id.btn_cancel)
    Button cancelBtn;

    public CongratulationsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before super.onCreate and setContentView,
        // because window features cannot be changed once content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        View view = View.inflate(getContext(), R.layout.layout_remove_ad, null);
        setContentView(view);
        // Binding must come after setContentView, since the lookups of both button ids search the
        // installed content.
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

        wowBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                cancel();
            }
        });
    }
}
