package com.velvitra.network.entity;

/**
 * A sticker of a category: name, icon, download URL of its zip, the zip's MD5, the app versions
 * "min,max" it is for, and the folder it unzips to. The rest is the grid's state: downStatus 1 not
 * downloaded, 2 downloading, 3 downloaded.
 */
public class StickerDetailEntity {
    private String n;
    private String ic;
    private String dl;
    private String md5;
    private String v;
    private String fileName;
    private byte downStatus = 1;
    private boolean none;
    private boolean selected;

    public String getN() {
        return n;
    }

    public String getIc() {
        return ic;
    }

    public String getDl() {
        return dl;
    }

    public String getMd5() {
        return md5;
    }

    public String getV() {
        return v;
    }

    public String getFileName() {
        return fileName;
    }

    public byte getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(byte downStatus) {
        this.downStatus = downStatus;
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
