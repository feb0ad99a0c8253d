package com.velvitra.render.filter;

import android.content.Context;

/**
 * Makes the filters named in R.array.filter_name: each is a colour transform of the camera picture.
 */
public class FilterFactory {
    /** Luma weights of red, green and blue. */
    private static final float[] LUMA = {0.299f, 0.587f, 0.114f};

    private static String name;

    /** A name the list does not hold gets the picture unchanged. */
    public static GLFilter createFilter(Context context, String filterName) {
        name = filterName;
        switch (filterName) {
            case "rosy":
                return rgb(new float[]{1.1f, 0f, 0f, 0f, 0.95f, 0f, 0f, 0f, 1f}, 0.06f, 0.02f, 0.04f);
            case "mono":
                return rgb(saturation(0f), 0f, 0f, 0f);
            case "sepia":
                return rgb(new float[]{0.393f, 0.769f, 0.189f, 0.349f, 0.686f, 0.168f,
                        0.272f, 0.534f, 0.131f}, 0f, 0f, 0f);
            case "cool":
                return rgb(new float[]{0.9f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1.15f}, 0f, 0.02f, 0.06f);
            case "vivid":
                return rgb(saturation(1.5f), 0f, 0f, 0f);
            default:
                return new GLFilter();
        }
    }

    /** The name of the filter made last. */
    public static String getName() {
        return name;
    }

    /** A filter from a 3x3 matrix in row order over r, g, b, and an offset; alpha stays. */
    private static GLFilter rgb(float[] m, float r, float g, float b) {
        return new GLFilter(new float[]{m[0], m[3], m[6], 0f, m[1], m[4], m[7], 0f,
                m[2], m[5], m[8], 0f, 0f, 0f, 0f, 1f}, new float[]{r, g, b, 0f});
    }

    /** 0 gives grey, 1 the colours as they are, more than 1 stronger colours. */
    private static float[] saturation(float s) {
        float[] m = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[row * 3 + col] = (1 - s) * LUMA[col] + (row == col ? s : 0f);
            }
        }
        return m;
    }
}
