/*
 * Draws the config's mask item sized to the distance between landmark points (0,1) and (6,7),
 * centred below their midpoint and rotated about it; 144-entry arrays throw.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class DistanceScaledSticker extends BaseSticker implements StickerLayer {

    public DistanceScaledSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getMask());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);

            if (faceInfo.landmarks.length == 144) {
                throw new RuntimeException("un support!");
            } else {
                int w = (int) (Math.sqrt(Math.pow(faceInfo.landmarks[0] - faceInfo.landmarks[6], 2) + Math.pow(faceInfo.landmarks[1] - faceInfo.landmarks[7], 2)) * scale.getLandmarkScale());
                // factor maps the mask's design size onto the measured distance: 150 px against
                // mask size 300 gives 0.5.
                float factor = w * 1.0f / config.getMask().getMaskSize();

                // Temporarily scale the sticker to the measured landmark distance
                float stickerScale = scale.getStickerScale();
                // The shared FaceScale is overwritten so drawBitmap sizes and offsets with factor,
                // then restored below so later users of the object see the previous scale.
                scale.setStickerScale(factor);

                int x = (int) ((faceInfo.landmarks[0] + (faceInfo.landmarks[6] - faceInfo.landmarks[0]) / 2) * scale.getLandmarkScale());
                int y = (int) ((faceInfo.landmarks[1] + (faceInfo.landmarks[7] - faceInfo.landmarks[1]) / 2) * scale.getLandmarkScale());

                // The mask distance is scaled by factor too, for example 40 at 0.5 drops the
                // centre 20 px, while the pivot stays on the midpoint.
                super.drawBitmap(faceInfo, bitmap, scale, x, y + (int) (factor * config.getMask().getMaskDistance()), x, y, canvas);
                scale.setStickerScale(stickerScale);
            }
        }
    }
}
