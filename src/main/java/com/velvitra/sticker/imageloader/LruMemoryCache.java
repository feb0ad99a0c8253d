package com.velvitra.sticker.imageloader;

import android.util.LruCache;

/**
 * The in-memory cache of ImageLoader2: Android's LruCache, sized by sizeOf.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {
    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
}
