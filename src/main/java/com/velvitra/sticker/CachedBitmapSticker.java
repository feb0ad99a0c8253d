/*
 * Layer for the config's segment item that draws the bitmap held in its own field over the canvas
 * through drawFull, instead of loading one, and draws nothing while that field is null.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;

public class CachedBitmapSticker extends BaseSticker implements StickerLayer {

    private Bitmap bitmap;

    public CachedBitmapSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getSegment());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        if (this.bitmap != null) {
            super.drawFull(this.bitmap, canvas);
        }
    }
}
