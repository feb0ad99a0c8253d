/*
 * Shared placement logic for the face-anchored sticker layers: it keeps the config, the item to
 * draw and an anti-aliased paint, fetches the item's bitmap from the StickerBitmapLoader singleton
 * and draws it on a canvas. setTransform must run before any face-anchored draw, since drawBitmap
 * reads its rotation and currentTransform returns its scale. drawAt only picks a landmark pivot
 * and hands off to drawBitmap, which centres, offsets, scales, rotates and anchors the bitmap.
 * drawFull instead covers the canvas or fits the bitmap to one edge.
 */
package com.velvitra.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.Anchor;
import com.velvitra.sticker.item.ScreenItem;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.item.StickerItem;
import com.velvitra.sticker.loader.FaceScale;
import com.velvitra.sticker.loader.FaceTransformUtils.TransformResult;
import com.velvitra.sticker.loader.StickerBitmapLoader;

public class BaseSticker {
    protected SurfaceView surfaceView;

    private Paint paint;
    protected StickerConfig config;
    protected int referenceWidth;
    protected StickerItem sticker;

    /**
     * Read on every face-anchored draw: its rotation in drawBitmap, its scale in currentTransform.
     */
    private TransformResult transform;

    public BaseSticker(Context ctx, SurfaceView surfaceView, StickerConfig config, StickerItem stickerItem) {
        this.surfaceView = surfaceView;
        // referenceWidth is the config's reference width, not this sticker's pixel width.
        this.referenceWidth = config.getReferenceWidth();
        this.config = config;
        this.sticker = stickerItem;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Callers treat a null result as nothing to draw this frame.
     */
    protected Bitmap loadBitmap() {
        return StickerBitmapLoader.getInstance().getBitmap(this.sticker, this.config.getPath());
    }

    /**
     * The centre passes through unchanged and only the rotation pivot is chosen: entries 114/115
     * for a 144-entry landmark array, otherwise 8/9, each times the landmark scale.
     */
    protected void drawAt(FaceInfo faceInfo, Bitmap bitmap, FaceScale scale, int x, int y, Canvas canvas) {
        if (faceInfo.landmarks.length == 144) {
            drawBitmap(faceInfo, bitmap, scale, x, y, (int) (faceInfo.landmarks[114] * scale.getLandmarkScale()), (int) (faceInfo.landmarks[115] * scale.getLandmarkScale()), canvas);
        } else {
            drawBitmap(faceInfo, bitmap, scale, x, y, (int) (faceInfo.landmarks[8] * scale.getLandmarkScale()), (int) (faceInfo.landmarks[9] * scale.getLandmarkScale()), canvas);
        }

    }

    /**
     * Null or recycled bitmaps are skipped. save and restore confine the transforms below to this
     * bitmap, so later layers drawn on the same canvas are unaffected.
     */
    protected void drawBitmap(FaceInfo faceInfo, Bitmap bitmap, FaceScale scale, int centerX, int centerY, int pivotX, int pivotY, Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled())
            return;

        // The sticker is centred on (centerX, centerY). Example: a 200 px wide bitmap at sticker
        // scale 0.5 and centerX 300 gives left 250 and right 350.
        int left = centerX - (((int) (bitmap.getWidth() * scale.getStickerScale())) >> 1);
        int top = centerY - (((int) (bitmap.getHeight() * scale.getStickerScale())) >> 1);
        int newRight = left + (int) (bitmap.getWidth() * scale.getStickerScale());
        int newBottom = top + (int) (bitmap.getHeight() * scale.getStickerScale());

        canvas.save();
        // The item offset is in sticker units, so it is multiplied by the sticker scale before
        // translating.
        if (sticker.getOffsetX() != 0 || sticker.getOffsetY() != 0) {
            canvas.translate(sticker.getOffsetX() * scale.getStickerScale(), sticker.getOffsetY() * scale.getStickerScale());
        }

        if (sticker.getScale() != 1.0f)
            canvas.scale(sticker.getScale(), sticker.getScale(), centerX, centerY);

        // The pivot can differ from the centre, so the sticker swings around that point instead of
        // turning in place.
        canvas.rotate(transform.rotation, pivotX, pivotY);

        // An anchor replaces one coordinate and keeps the other centred. Example: canvas width
        // 1080, a 200 px bitmap at scale 0.5 and Anchor.Right give left 980; right and bottom are
        // then rebuilt from the new corner.
        if (sticker.getPosition() != Anchor.Undefine) {
            Anchor position = sticker.getPosition();
            if (position == Anchor.Top) {
                top = 0;
            } else if (position == Anchor.Right) {
                left = canvas.getWidth() - (int) (bitmap.getWidth() * scale.getStickerScale());
            } else if (position == Anchor.Bottom) {
                top = canvas.getHeight() - (int) (bitmap.getHeight() * scale.getStickerScale());
            } else if (position == Anchor.Left) {
                left = 0;
            }

            newRight = left + (int) (bitmap.getWidth() * scale.getStickerScale());
            newBottom = top + (int) (bitmap.getHeight() * scale.getStickerScale());
        }

        // A failed draw is only printed, so restore below still runs and the frame continues.
        try {
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(left, top, newRight, newBottom), paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        canvas.restore();
    }

    /**
     * Bitmaps are stretched over the whole canvas unless the item is a ScreenItem with an anchor,
     * which keeps the aspect ratio: Top and Bottom fill the width, Left and Right the height.
     * Example: a 400x200 bitmap, a 1080x1920 canvas and Anchor.Bottom give height 540 and top
     * 1380.
     */
    protected void drawFull(Bitmap bitmap, Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled())
            return;

        //check if needs scale
        int left = 0;
        int top = 0;
        int drawWidth = canvas.getWidth();
        int drawHeight = canvas.getHeight();


        if (this.sticker instanceof ScreenItem) {
            if (this.sticker.getPosition() != Anchor.Undefine) {
                Anchor position = this.sticker.getPosition();
                if (position == Anchor.Top) {
                    top = 0;
                    drawHeight = (int) ((1.0f * bitmap.getHeight()) * canvas.getWidth() / bitmap.getWidth());
                } else if (position == Anchor.Right) {
                    drawWidth = (int) (1.0f * bitmap.getWidth() * canvas.getHeight() / bitmap.getHeight());
                    left = canvas.getWidth() - drawWidth;
                } else if (position == Anchor.Bottom) {
                    drawHeight = (int) ((1.0f * bitmap.getHeight()) * canvas.getWidth() / bitmap.getWidth());
                    top = canvas.getHeight() - drawHeight;
                } else if (position == Anchor.Left) {
                    drawWidth = (int) (1.0f * bitmap.getWidth() * canvas.getHeight() / bitmap.getHeight());
                    left = 0;
                }
            }
        }

        try {
            canvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(left, top, drawWidth + left, drawHeight + top), paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the scale of the last transform given to setTransform; the same object goes to every
     * call, so changes a caller makes to it last until undone.
     */
    protected FaceScale currentTransform(Canvas canvas, FaceInfo faceInfo) {
        return transform.scale;
    }

    public StickerItem getSticker() {
        return sticker;
    }

    public StickerConfig getConfig() {
        return config;
    }

    public void setTransform(TransformResult transform) {
        this.transform = transform;
    }
}
