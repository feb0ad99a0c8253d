/*
 * Builds the app's storage paths: an album folder under the external storage root, a cache folder
 * from StorageUtils, a video subfolder with timestamped temporary names, and a save folder that
 * falls back to the cache folder when external storage is not mounted. Folders are created on
 * demand as each path is requested.
 */
package com.velvitra.app;

import android.os.Environment;

import com.velvitra.utils.FileUtils;
import com.velvitra.utils.StorageUtils;

import java.io.File;

public class StoragePaths {

    public static String getAlbumDir() {
        // Ends with "/", so getSaveDir can append "album" directly, giving ".../velvitra/album".
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + "velvitra" + "/";
        File file = new File(path);
        if (!file.exists()) {
            // The path is returned whether or not mkdirs succeeds.
            new File(path).mkdirs();
        }
        return path;
    }

    public static String getCacheDir() {
        // The true argument is passed to StorageUtils.getCacheDirectory. Needs
        // VelviTraApp.onCreate to have run first.
        return StorageUtils.getCacheDirectory(VelviTraApp.getAppContext(), true).getAbsolutePath();
    }

    public static String newVideoFilePath() {
        // The name has the form "tmp<millis>.mp4", so two calls within the same millisecond return
        // the same path.
        return getVideoDir() + "/" + "tmp" + System.currentTimeMillis() + ".mp4";
    }

    public static String getVideoDir() {
        String videoPath = getCacheDir() + "/video";
        FileUtils.createDirectory(videoPath);
        return videoPath;
    }

    public static String getSaveDir() {
        String dir;

        if (isStorageMounted()) {
            dir = getAlbumDir() + "album";
            File file = new File(dir);
            if (!file.exists()) {
                new File(dir).mkdirs();
            }
        }
        else {
            dir = getCacheDir();
        }

        return dir;
    }

    private static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getFilePath(String fileName) {
        // StickerGridAdapter treats a file at this path, named after a sticker, as proof that the
        // sticker is downloaded.
        return getCacheDir() + File.separator + fileName;
    }
}
