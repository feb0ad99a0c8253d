/*
 * Sticker item that stores the JSON key "headNoseDistance", not "distance", in its distance field,
 * with 0 when the key is absent.
 */
package com.velvitra.sticker.item;

import org.json.JSONObject;

public class HeadItem extends StickerItem{
    private int distance;
    public HeadItem(String path,JSONObject jsonObject) {
        super(path, jsonObject);
        try {
            setDistance(jsonObject.optInt("headNoseDistance", 0));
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
