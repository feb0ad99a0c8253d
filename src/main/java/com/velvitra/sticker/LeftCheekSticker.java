/*
 * Draws the config's eye item centred on the midpoint of landmark points (0,1) and (6,7) through
 * drawAt, which rotates it about entries 8/9.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class LeftCheekSticker extends BaseSticker implements StickerLayer {

    public LeftCheekSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getEye());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);

            // A 144-entry array throws here before drawing; any other array must hold at least
            // entries 0 to 9, which this method and drawAt read.
            if (faceInfo.landmarks.length == 144) {
                throw new RuntimeException("not support!");
            }
            super.drawAt(faceInfo, bitmap, scale, (int) ((faceInfo.landmarks[0] + (faceInfo.landmarks[6] - faceInfo.landmarks[0]) / 2) * scale.getLandmarkScale()), (int) ((faceInfo.landmarks[1] + (faceInfo.landmarks[7] - faceInfo.landmarks[1]) / 2) * scale.getLandmarkScale()), canvas);
        }
    }
}
