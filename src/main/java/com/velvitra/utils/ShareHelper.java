package com.velvitra.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Shares one saved photo (kind 0) or video (kind 1) through ACTION_SEND, to one package or through
 * the system chooser. The context may be the application context, so every intent starts a new
 * task.
 */
public class ShareHelper {

    private Context context;
    private String path;
    private int kind;

    public ShareHelper(Context context, String path, int kind) {
        this.context = context;
        this.path = path;
        this.kind = kind;
    }

    private Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(kind == 0 ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void shareToPackage(String packageName, String text) {
        Intent intent = buildIntent();
        intent.setPackage(packageName);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        context.startActivity(intent);
    }

    public void openShareChooser() {
        Intent chooser = Intent.createChooser(buildIntent(), null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
