/*
 * Draws the config's mustache item centred directly on a landmark point through drawAt, with no
 * distance applied.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class ChinPointSticker extends BaseSticker implements StickerLayer {

    public ChinPointSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getMustache());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);

            int x, y;
            // The point is 114/115 for a 144-entry array, else 8/9, matching drawAt's pivot, so
            // the rotation spins the sticker about its own centre.
            if (faceInfo.landmarks.length == 144) {
                x = (int) (faceInfo.landmarks[114] * scale.getLandmarkScale());
                y = (int) (faceInfo.landmarks[115] * scale.getLandmarkScale());
            } else {
                x = (int) (faceInfo.landmarks[8] * scale.getLandmarkScale());
                y = (int) (faceInfo.landmarks[9] * scale.getLandmarkScale());
            }
            super.drawAt(faceInfo, bitmap, scale, x, y, canvas);
        }
    }
}
