/*
 * Draws the config's eyeRight item centred on the midpoint of landmark points (4,5) and (6,7),
 * rotating about that midpoint; 144-entry arrays throw.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.loader.FaceScale;

public class RightMidpointSticker extends BaseSticker implements StickerLayer {

    public RightMidpointSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getEyeRight());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);

            if (faceInfo.landmarks.length == 144) {
                throw new RuntimeException("unsupport sticker");
            } else {
                // Half the difference added to the first point gives the midpoint, scaled by the
                // landmark scale; drawBitmap is called directly so this point is also the pivot.
                int x = (int) ((faceInfo.landmarks[4] + (faceInfo.landmarks[6] - faceInfo.landmarks[4]) / 2) * scale.getLandmarkScale());
                int y = (int) ((faceInfo.landmarks[5] + (faceInfo.landmarks[7] - faceInfo.landmarks[5]) / 2) * scale.getLandmarkScale());
                super.drawBitmap(faceInfo, bitmap, scale, x, y, x, y, canvas);
            }
        }
    }
}
