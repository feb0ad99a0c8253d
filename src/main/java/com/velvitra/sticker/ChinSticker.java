/*
 * Draws the config's cheek item centred on landmark entries 8/9, which drawAt also uses as its
 * rotation pivot.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class ChinSticker extends BaseSticker implements StickerLayer {

    public ChinSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getCheek());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);

            // A 144-entry landmark array raises a RuntimeException out of draw instead of drawing;
            // the check runs only once a bitmap has loaded, and only other array sizes reach
            // drawAt.
            if (faceInfo.landmarks.length == 144) {
                throw new RuntimeException("unsupport sticker");
            } else {
                super.drawAt(faceInfo, bitmap, scale, (int) (faceInfo.landmarks[8] * scale.getLandmarkScale()), (int) (faceInfo.landmarks[9] * scale.getLandmarkScale()), canvas);
            }
        }
    }
}
