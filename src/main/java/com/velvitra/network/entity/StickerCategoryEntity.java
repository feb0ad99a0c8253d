package com.velvitra.network.entity;

import java.util.List;

/**
 * A sticker category (GET list2). t: 1 a grid of stickers, 2 an app to get, 3 an installed theme
 * pack.
 */
public class StickerCategoryEntity {
    private int t;
    private String pkg;
    private String n;
    private String ic;
    private List<StickerDetailEntity> d;

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getN() {
        return n;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public List<StickerDetailEntity> getD() {
        return d;
    }

    public void setD(List<StickerDetailEntity> d) {
        this.d = d;
    }
}
