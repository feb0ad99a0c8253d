package com.velvitra.render;

/**
 * Hears which filter of R.array.filter_name a swipe on the camera view switched to.
 */
public interface FilterChangeListener {
    void onFilterChanged(int position);
}
