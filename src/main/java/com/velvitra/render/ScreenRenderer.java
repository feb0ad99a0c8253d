package com.velvitra.render;

import com.velvitra.render.filter.GLFilter;

/**
 * The screen pass: draws a finished frame texture over the whole target that is bound (the window,
 * or an encoder's input surface). Create it on a thread with a current GL context.
 */
public class ScreenRenderer {

    /** How the texture is fitted into the target; NONE draws it over the whole target as it is. */
    public enum DisplayMode {
        NONE
    }

    private final GLFilter filter = new GLFilter();

    public ScreenRenderer() {
        filter.init();
    }

    /** NONE is the only mode, and how draw always draws. */
    public void setDisplayMode(DisplayMode displayMode) {
    }

    public void draw(int texture, int width, int height) {
        filter.onOutputSizeChanged(width, height);
        filter.draw(texture);
    }

    public void release() {
        filter.release();
    }
}
