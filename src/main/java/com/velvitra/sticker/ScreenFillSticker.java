/*
 * Layer for the config's fg item, drawn over the canvas through drawFull each frame without using
 * the face data; when the item is a ScreenItem with an anchor, drawFull fits it to that edge
 * instead.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;

public class ScreenFillSticker extends BaseSticker implements StickerLayer {
    public ScreenFillSticker(Context context, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(context, surfaceView, stickerConfig, stickerConfig.getFg());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            super.drawFull(bitmap, canvas);
        }
    }
}
