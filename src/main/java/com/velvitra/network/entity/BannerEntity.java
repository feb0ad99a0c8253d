package com.velvitra.network.entity;

/**
 * A banner of the theme config's "top" list.
 */
public class BannerEntity {
    private String pkg;

    public String getPkg() {
        return pkg;
    }
}
