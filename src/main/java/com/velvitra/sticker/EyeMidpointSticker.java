/*
 * Draws the config's eyeLeft item centred on the midpoint of landmark points (0,1) and (2,3),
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

public class EyeMidpointSticker extends BaseSticker implements StickerLayer {

    public EyeMidpointSticker(Context ctx, SurfaceView surfaceView, StickerConfig stickerConfig) {
        super(ctx, surfaceView, stickerConfig, stickerConfig.getEyeLeft());
    }

    @Override
    public void draw(FaceInfo faceInfo, Canvas canvas) {
        Bitmap bitmap = this.loadBitmap();
        if (bitmap != null) {
            FaceScale scale = currentTransform(canvas, faceInfo);

            if (faceInfo.landmarks.length == 144) {
                throw new RuntimeException("unsupport sticker");
            } else {
                // Midpoint is the first point plus half the difference, times the landmark scale:
                // x values 100 and 140 at scale 2 give 240. Calling drawBitmap directly makes this
                // midpoint the pivot too.
                int x = (int) ((faceInfo.landmarks[0] + (faceInfo.landmarks[2] - faceInfo.landmarks[0]) / 2) * scale.getLandmarkScale());
                int y = (int) ((faceInfo.landmarks[1] + (faceInfo.landmarks[3] - faceInfo.landmarks[1]) / 2) * scale.getLandmarkScale());
                super.drawBitmap(faceInfo, bitmap, scale, x, y, x, y, canvas);
            }
        }
    }
}
