/*
 * Data holder for one theme app entry, with getters only. It and the nested StickerIcon both
 * implement Serializable, so an instance with its whole icon list can be written out by Java
 * serialization.
 */
package com.velvitra.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A theme app of the theme config (GET apk2): name, description, score, picture and its sticker
 * icons.
 */
public class ThemeApkEntity implements Serializable {
    private String pkg;
    private String n;
    private String d;
    private float s;
    private String img;
    private boolean defaultImg;
    private List<StickerIcon> si;

    public String getPkg() {
        return pkg;
    }

    public String getN() {
        return n;
    }

    public String getD() {
        return d;
    }

    public float getS() {
        return s;
    }

    public String getImg() {
        return img;
    }

    public boolean isDefaultImg() {
        return defaultImg;
    }

    public List<StickerIcon> getSi() {
        return si;
    }

    /**
     * Static, and Serializable in its own right, because serializing the si list needs every
     * element to be serializable.
     */
    public static class StickerIcon implements Serializable {
        private boolean lock;
        private String img;
        private String bigImg;

        public boolean isLock() {
            return lock;
        }

        public String getImg() {
            return img;
        }

        public String getBigImg() {
            return bigImg;
        }
    }
}
