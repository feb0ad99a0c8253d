/*
 * Base for every sticker part, reading the shared JSON fields (path, scale, offsets, rotation
 * flag, anchor and type) once in its constructor and exposing them read-only except for position.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class StickerItem {
    private int offsetX = 0;
    private int offsetY = 0;
    private float scale = 1.0f;
    private String path;
    private String type;
    private Anchor position;
    private boolean rotatable = false;

    public StickerItem(String path,JSONObject jsonObject) {
        try {
            // The prefix and entry path are joined with no separator, so "stickers/cat" and
            // "/ear.png" give "stickers/cat/ear.png"; a missing "path" throws here first, leaving
            // every field at its default and type null.
            this.path = path + jsonObject.getString("path");
            scale = (float) jsonObject.optDouble("scale", 1.0);
            offsetX = jsonObject.optInt("offset_x", 0);
            offsetY = jsonObject.optInt("offset_y", 0);
            // The key read is spelled "roatable", so the JSON must use that spelling.
            rotatable = jsonObject.optBoolean("roatable", false);
            setPosition(Anchor.fromValue(jsonObject.optInt("position", -1)));
            type = jsonObject.getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public float getScale() {
        return scale;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public Anchor getPosition() {
        return position;
    }

    public void setPosition(Anchor position) {
        this.position = position;
    }

    public boolean isRotatable() {
        return rotatable;
    }
}
