/*
 * Layer for the config's bg item: loads its bitmap on every draw and covers the canvas with it
 * through drawFull, without using the face data; a null bitmap draws nothing.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;

public class FillSticker extends BaseSticker implements StickerLayer {

    public FillSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getBg());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            super.drawFull(bitmap, canvas);
        }
    }
}
