/*
 * Sticker item that adds a distance field, filled from the JSON key "distance", which defaults to
 * 0 when the key is absent.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class EarRightItem extends StickerItem{

    private int distance;
    public EarRightItem(String path,JSONObject jsonObject) {
        super(path, jsonObject);
        try {
            // optInt yields 0 for a missing or non-numeric value instead of throwing.
            setDistance(jsonObject.optInt("distance", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
