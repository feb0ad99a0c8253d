/*
 * Shows a full-screen, transparent, titleless tip dialog that offers to open TeachActivity.
 * onCreate logs a show event through ReportKit, builds the content from layout_teach_tip and binds
 * both buttons with ButterKnife. Both buttons store 1 under pref_teach_tip and cancel the dialog.
 * The tip button also starts TeachActivity from the stored context and logs a click event.
 */
package com.velvitra.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camera.funny.face.R;
import com.velvitra.analytics.ReportKit;
import com.velvitra.app.activity.TeachActivity;
import com.velvitra.utils.PrefUtils;

public class TeachTipDialog extends Dialog {
    private Context context;

    @BindView(R.id.btn_teach_tip)
    Button tipBtn;
    @BindView(R.id.btn_teach_close)
    Button closeBtn;

    /**
     * The context also starts the teach screen when the tip button is tapped.
     */
    protected TeachTipDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ReportKit.logInfo("Operation", "Action_Ad_CameraTip_EntryShow");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(View.inflate(getContext(), R.layout.layout_teach_tip, null));
        // Binding needs the content view in place, so it follows setContentView; tipBtn and
        // closeBtn are null before this call.
        ButterKnife.bind(this);

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A back press can cancel the dialog without writing pref_teach_tip; only the two buttons
        // write it.
        setCancelable(true);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.putInt("pref_teach_tip", 1);
                TeachTipDialog.this.cancel();
            }
        });
        tipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.putInt("pref_teach_tip", 1);
                Intent intent = new Intent(context, TeachActivity.class);
                context.startActivity(intent);
                TeachTipDialog.this.cancel();
                ReportKit.logInfo("Operation", "Action_Ad_CameraTip_EntryClick");
            }
        });
    }
}
