/*
 * A ScreenItem that adds no fields of its own.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class BackgroundItem extends ScreenItem {
    public BackgroundItem(String path, JSONObject jsonObject) {
        super(path, jsonObject);
    }
}
