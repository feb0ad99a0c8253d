/*
 * Drawing contract for one sticker layer: draw onto a canvas for a face, take the transform to
 * use, and expose the item and config. BaseSticker provides the last three, so its subclasses
 * implement only draw.
 */
package com.velvitra.sticker;

import android.graphics.Canvas;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.item.StickerItem;
import com.velvitra.sticker.loader.FaceTransformUtils.TransformResult;

public interface StickerLayer {
    void draw(FaceInfo faceInfo, Canvas canvas);

    void setTransform(TransformResult transform);

    StickerItem getSticker();

    StickerConfig getConfig();
}
