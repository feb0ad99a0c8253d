/*
 * Draws the config's mouth item below a landmark point: for 144-entry arrays it centres on entries
 * 122/123, otherwise it pushes the sticker down from entries 8/9 by a measured distance. drawAt
 * supplies the rotation pivot.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class FaceBottomSticker extends BaseSticker implements StickerLayer {

    public FaceBottomSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getMouth());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);

            int x, y;
            if (faceInfo.landmarks.length == 144) {
                x = (int) (faceInfo.landmarks[122] * scale.getLandmarkScale());
                y = (int) (faceInfo.landmarks[123] * scale.getLandmarkScale());
            } else {
                x = (int) (faceInfo.landmarks[8] * scale.getLandmarkScale());
                y = (int) (faceInfo.landmarks[9] * scale.getLandmarkScale());

                // Midpoint of points (10,11) and (12,13); its distance from (x, y) sets how far
                // the sticker drops.
                int mouthX = (int) ((faceInfo.landmarks[10] + (faceInfo.landmarks[12] - faceInfo.landmarks[10]) / 2) * scale.getLandmarkScale());
                int mouthY = (int) ((faceInfo.landmarks[11] + (faceInfo.landmarks[13] - faceInfo.landmarks[11]) / 2) * scale.getLandmarkScale());
                int distance = (int)Math.sqrt(Math.pow(x - mouthX, 2) + Math.pow(y - mouthY, 2));

                // Adding half the scaled height puts the top edge, not the centre, at that
                // distance. Example: y 500, distance 40 and a 200 px bitmap at scale 0.5 give
                // centre 590 and top 540.
                y += distance + (int)(bitmap.getHeight() * scale.getStickerScale()) / 2;
            }
            super.drawAt(faceInfo, bitmap, scale, x, y, canvas);
        }
    }
}
