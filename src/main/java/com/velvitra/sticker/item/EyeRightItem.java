/*
 * Hands the path and JSON config to StickerItem, adding no fields.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class EyeRightItem extends StickerItem {
    public EyeRightItem(String path, JSONObject jsonObject) {
        super(path, jsonObject);
    }
}
