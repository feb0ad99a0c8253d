/*
 * Hands the path and JSON config to StickerItem, adding nothing.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class SegmentItem extends StickerItem {
    public SegmentItem(String path, JSONObject jsonObject) {
        super(path, jsonObject);
    }
}
