/*
 * Hands the path and JSON config to StickerItem, adding nothing.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class MouthItem extends StickerItem {
    public MouthItem(String path, JSONObject jsonObject) {
        super(path, jsonObject);
    }
}
