/*
 * Draws the config's cloth item centred below a landmark point by the cloth's configured distance,
 * rotated about that point through drawAt.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class ChinBelowSticker extends BaseSticker implements StickerLayer {

    public ChinBelowSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getCloth());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);

            // Added to y, so the centre moves down the canvas: distance 200 at sticker scale 0.5
            // puts it 100 px below the point.
            int offsetY = (int) (config.getCloth().getDistance() * scale.getStickerScale());
            int y;
            int x;
            // Same landmark entries as drawAt's pivot: 114/115 when there are 144 entries,
            // otherwise 8/9.
            if (faceInfo.landmarks.length == 144) {
                x = (int) (faceInfo.landmarks[114] * scale.getLandmarkScale());
                y = (int) (faceInfo.landmarks[115] * scale.getLandmarkScale()) + offsetY;
            } else {
                x = (int) (faceInfo.landmarks[8] * scale.getLandmarkScale());
                y = (int) (faceInfo.landmarks[9] * scale.getLandmarkScale()) + offsetY;
            }

            super.drawAt(faceInfo, bitmap, scale, x, y, canvas);
        }
    }
}
