/*
 * Callback that gets true when a sticker applies no face swap, and false when it does.
 */
package com.velvitra.sticker.loader;

public interface StateListener {
    public void onStateChanged(boolean isNormal);
}
