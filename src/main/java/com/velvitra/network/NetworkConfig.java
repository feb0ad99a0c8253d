package com.velvitra.network;

import com.velvitra.app.StoragePaths;

public class NetworkConfig {

    /**
     * Where the sticker zips are downloaded to: the app's cache folder.
     */
    public static final String downloadDir = StoragePaths.getCacheDir();
}
