/*
 * Draws the config's hand item centred at a landmark point shifted both horizontally and
 * vertically by the hand's configured distances, rotated about the unshifted point.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class ChinOffsetSticker extends BaseSticker implements StickerLayer {

    public ChinOffsetSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getHand());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);

            // Both distances are in sticker units and keep their sign, so negative values move
            // left or up. Example: horizontal 40 and vertical 20 at sticker scale 0.5 shift the
            // centre by (20, 10).
            int offsetY = (int) (config.getHand().getVerticalDistance() * scale.getStickerScale());
            int offsetX = (int) (config.getHand().getHorizontalDistance() * scale.getStickerScale());
            int y;
            int x;
            // Entries 114/115 for 144-entry arrays, else 8/9, the point drawAt also uses as pivot.
            if (faceInfo.landmarks.length == 144) {
                x = (int) (faceInfo.landmarks[114] * scale.getLandmarkScale()) + offsetX;
                y = (int) (faceInfo.landmarks[115] * scale.getLandmarkScale()) + offsetY;
            } else {
                x = (int) (faceInfo.landmarks[8] * scale.getLandmarkScale()) + offsetX;
                y = (int) (faceInfo.landmarks[9] * scale.getLandmarkScale()) + offsetY;
            }

            super.drawAt(faceInfo, bitmap, scale, x, y, canvas);
        }
    }
}
