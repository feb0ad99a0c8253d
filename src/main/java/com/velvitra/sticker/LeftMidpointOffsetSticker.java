/*
 * Draws the config's earRight item beside the midpoint of landmark points (0,1) and (6,7), shifted
 * along x by the item's distance and rotated about the unshifted midpoint; 144-entry arrays throw.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class LeftMidpointOffsetSticker extends BaseSticker implements StickerLayer {

    public LeftMidpointOffsetSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getEarRight());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);
            // The distance is in sticker units and signed: 80 at sticker scale 0.5 moves the
            // centre 40 px right, and a negative value moves it left.
            int offsetX = (int) (config.getEarRight().getDistance() * scale.getStickerScale());

            if (faceInfo.landmarks.length == 144) {
                throw new RuntimeException("unsupport sticker");
            } else {
                int x = (int) ((faceInfo.landmarks[0] + (faceInfo.landmarks[6] - faceInfo.landmarks[0]) / 2) * scale.getLandmarkScale());
                int y = (int) ((faceInfo.landmarks[1] + (faceInfo.landmarks[7] - faceInfo.landmarks[1]) / 2) * scale.getLandmarkScale());
                // Passing the unshifted midpoint as pivot makes the shifted sticker orbit that
                // midpoint as the rotation changes.
                super.drawBitmap(faceInfo, bitmap, scale, x + offsetX, y, x, y, canvas);
            }
        }
    }
}
