/*
 * Sticker item with two integers read from JSON: "v_distance" goes into verticalDistance and
 * "h_distance" into horizontalDistance, each 0 when absent.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class HandItem extends StickerItem{

    private int verticalDistance;
    private int horizontalDistance;
    public HandItem(String path,JSONObject jsonObject) {
        super(path, jsonObject);
        try {
            // Each optInt falls back to 0 on its own, so an entry may give one distance and not
            // the other; for example, only "h_distance": 12 yields 0 and 12.
            setVerticalDistance(jsonObject.optInt("v_distance", 0));
            setHorizontalDistance(jsonObject.optInt("h_distance", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVerticalDistance() {
        return verticalDistance;
    }

    public void setVerticalDistance(int verticalDistance) {
        this.verticalDistance = verticalDistance;
    }

    public int getHorizontalDistance() {
        return horizontalDistance;
    }

    public void setHorizontalDistance(int horizontalDistance) {
        this.horizontalDistance = horizontalDistance;
    }
}
