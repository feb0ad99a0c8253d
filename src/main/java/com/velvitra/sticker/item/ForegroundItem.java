/*
 * A ScreenItem that passes its path and JSON on unchanged.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class ForegroundItem extends ScreenItem {
    public ForegroundItem(String path, JSONObject jsonObject) {
        super(path, jsonObject);
    }
}
