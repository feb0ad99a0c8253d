/*
 * A VideoView whose surface is raised above its window in every constructor. Surface z-order must
 * be chosen before the view is attached to a window, so it is set at construction. setZOrderOnTop
 * is called last and takes effect over the media-overlay setting.
 */
package com.velvitra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class TopVideoView extends VideoView {

    public TopVideoView(Context context) {
        super(context);
        configureOverlay();
    }

    public TopVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureOverlay();
    }

    public TopVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureOverlay();
    }

    public TopVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        configureOverlay();
    }

    private void configureOverlay() {
        setZOrderMediaOverlay(true);
        setZOrderOnTop(true);
    }
}
