package com.velvitra.sticker.item;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The face image laid over the tracked face: the landmark indices it is fitted to and the face's
 * rectangle inside the image ("indices", "rect_x", "rect_y", "rect_width", "rect_height").
 */
public class FaceSwapItem extends StickerItem {
    private int[] indices = new int[0];
    private double rectX;
    private double rectY;
    private double rectWidth;
    private double rectHeight;

    public FaceSwapItem(String path, JSONObject jsonObject) {
        super(path, jsonObject);
        JSONArray array = jsonObject.optJSONArray("indices");
        if (array != null) {
            indices = new int[array.length()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = array.optInt(i);
            }
        }
        rectX = jsonObject.optDouble("rect_x", 0);
        rectY = jsonObject.optDouble("rect_y", 0);
        rectWidth = jsonObject.optDouble("rect_width", 0);
        rectHeight = jsonObject.optDouble("rect_height", 0);
    }

    public int[] getIndices() {
        return indices;
    }

    public double getRectX() {
        return rectX;
    }

    public double getRectY() {
        return rectY;
    }

    public double getRectWidth() {
        return rectWidth;
    }

    public double getRectHeight() {
        return rectHeight;
    }
}
