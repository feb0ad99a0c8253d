package com.velvitra.sticker.item;

import org.json.JSONObject;

/**
 * An item drawn over the whole screen rather than on a face; its anchor fits it to one edge.
 */
public class ScreenItem extends StickerItem {
    public ScreenItem(String path, JSONObject jsonObject) {
        super(path, jsonObject);
    }
}
