/*
 * Holds an int pixel array with its width and height; FrameProcessor keeps one instance and sets
 * all three after each conversion, so callers get the same object back every frame.
 */
package com.velvitra.frame;

public class ArgbFrame {

    private int[] pixels;
    private int width;
    private int height;

    public int[] getPixels() {
        return pixels;
    }

    public void setPixels(int[] pixels) {
        this.pixels = pixels;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
