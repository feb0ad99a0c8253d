/*
 * Holds two scale factors worked out per face by FaceTransformUtils: the landmark scale (canvas
 * width over reference width) and the sticker scale (face size over sticker size). The getters and
 * setters only store and return them.
 */
package com.velvitra.sticker.loader;

public class FaceScale {

    // 人脸关键点相对设备缩放比例
    private float mLandMarkScale;
    // 前景图缩放比例
    private float mStickerScale;

    public float getLandmarkScale() {
        return mLandMarkScale;
    }

    public void setLandmarkScale(float scale) {
        this.mLandMarkScale = scale;
    }

    public float getStickerScale() {
        return mStickerScale;
    }

    public void setStickerScale(float scale) {
        this.mStickerScale = scale;
    }

    @Override
    public String toString() {
        return "Scale{" +
                "mLandMarkScale=" + mLandMarkScale +
                ", mStickerScale=" + mStickerScale +
                '}';
    }
}
