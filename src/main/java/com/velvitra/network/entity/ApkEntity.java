package com.velvitra.network.entity;

/**
 * A theme app of the sticker store (GET apk).
 */
public class ApkEntity {
    private String pkg;
    private String n;
    private String ic;

    public String getPkg() {
        return pkg;
    }

    public String getN() {
        return n;
    }

    public String getIc() {
        return ic;
    }
}
