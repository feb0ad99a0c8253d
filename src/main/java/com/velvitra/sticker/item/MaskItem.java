/*
 * Sticker item that adds two integers read from JSON, "maskSize" and "maskDistance", both 0 when
 * absent.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class MaskItem extends StickerItem{

    private int maskSize;
    private int maskDistance;
    public MaskItem(String path,JSONObject jsonObject) {
        super(path, jsonObject);
        try {
            // optInt also parses numeric strings, so "maskSize": "40" gives 40, while other values
            // fall back to 0.
            setMaskSize(jsonObject.optInt("maskSize", 0));
            setMaskDistance(jsonObject.optInt("maskDistance", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getMaskSize() {
        return maskSize;
    }

    public void setMaskSize(int maskSize) {
        this.maskSize = maskSize;
    }

    public int getMaskDistance() {
        return maskDistance;
    }

    public void setMaskDistance(int maskDistance) {
        this.maskDistance = maskDistance;
    }
}
