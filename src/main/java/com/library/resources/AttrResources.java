package com.library.resources;

import com.camera.funny.face.R;

/**
 * Styleables of the app's custom views, as their constructors read them.
 */
public final class AttrResources {

    public static final class RoundImageViewStyleable {
        /**
         * Index 0 border colour, 1 fill colour, 2 drawable drawn when selected, 3 border width.
         */
        public static final int[] RoundImageView = R.styleable.RoundImageView;
    }
}
