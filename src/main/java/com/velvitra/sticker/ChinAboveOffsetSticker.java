/*
 * Draws the config's head item centred a configured distance above a landmark point, rotating
 * about that point through drawAt.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class ChinAboveOffsetSticker extends BaseSticker implements StickerLayer {

    public ChinAboveOffsetSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getHead());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);
            // The head distance is in sticker units and is subtracted from y, moving the centre up
            // the canvas: distance 120 at sticker scale 0.5 lifts it 60 px.
            int offsetY = (int) (config.getHead().getDistance() * scale.getStickerScale());

            int y;
            int x;
            // Uses the same entries drawAt takes as pivot, 114/115 for 144 entries else 8/9, so
            // the sticker turns around that point.
            if (faceInfo.landmarks.length == 144) {
                x = (int) (faceInfo.landmarks[114] * scale.getLandmarkScale());
                y = (int) (faceInfo.landmarks[115] * scale.getLandmarkScale()) - offsetY;
            } else {
                x = (int) (faceInfo.landmarks[8] * scale.getLandmarkScale());
                y = (int) (faceInfo.landmarks[9] * scale.getLandmarkScale()) - offsetY;
            }
            super.drawAt(faceInfo, bitmap, scale, x, y, canvas);
        }
    }
}
