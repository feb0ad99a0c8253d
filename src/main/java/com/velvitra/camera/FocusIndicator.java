package com.velvitra.camera;

import android.view.View;

/**
 * Shows the focus mark centred on a tap for a moment.
 */
public class FocusIndicator {

    private final View view;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            view.setVisibility(View.INVISIBLE);
        }
    };

    public FocusIndicator(View view) {
        this.view = view;
    }

    /** x and y are in the coordinates of the view's parent. */
    public void show(float x, float y) {
        view.removeCallbacks(hide);
        view.setX(x - view.getWidth() / 2f);
        view.setY(y - view.getHeight() / 2f);
        view.setVisibility(View.VISIBLE);
        view.postDelayed(hide, 1000);
    }
}
