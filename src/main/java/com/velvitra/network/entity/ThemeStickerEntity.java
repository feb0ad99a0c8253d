/*
 * Plain mutable holder of a theme pack's package name, a sticker name and two flags. It has no
 * logic of its own, so what none and selected mean rests only on the code that sets them.
 */
package com.velvitra.network.entity;

/**
 * A sticker of an installed theme pack.
 */
public class ThemeStickerEntity {
    private String pkgName;
    private String stickerName;
    /**
     * Both flags start false until set.
     */
    private boolean none;
    private boolean selected;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public boolean isNone() {
        return none;
    }

    public void setNone(boolean none) {
        this.none = none;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
