package com.velvitra.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.velvitra.app.VelviTraApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installed theme packs: apps whose assets hold a "stickers" folder with the pack icon
 * ic_main_pack.png and one folder per sticker (config.txt, icon.png and the images).
 */
public class AssetSource {

    private static final String STICKER_ROOT = "stickers";
    private static final String PACK_ICON = "ic_main_pack.png";

    /**
     * The installed theme packs, the app itself and system apps left out.
     */
    public static List<String> getPackages() {
        Context app = VelviTraApp.getAppContext();
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(app.getPackageName()) || info.applicationInfo == null
                    || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            Context context = AppUtils.createContextForPackage(info.packageName);
            if (context != null && Arrays.asList(listStickerNames(context)).contains(PACK_ICON)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /**
     * The assets of the pack, or null when it is not installed.
     */
    public static AssetManager getAssetManager(String pkg) {
        Context context = AppUtils.createContextForPackage(pkg);
        return context == null ? null : context.getAssets();
    }

    /**
     * The entries of the pack's sticker folder: the sticker folders and the pack icon.
     */
    public static String[] listStickerNames(Context context) {
        try {
            return context == null ? null : context.getAssets().list(STICKER_ROOT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getStickerAssetPath(String stickerName) {
        return STICKER_ROOT + "/" + stickerName;
    }

    public static Bitmap loadStickerBitmap(String pkg, String stickerName) {
        return loadIconBitmap(pkg, stickerName + "/icon.png");
    }

    /**
     * An image of the pack's sticker folder, or null.
     */
    public static Bitmap loadIconBitmap(String pkg, String name) {
        AssetManager assets = getAssetManager(pkg);
        return assets == null ? null : BitmapUtils.decodeAsset(assets, getStickerAssetPath(name), null);
    }

    public static String getDefaultIcon() {
        return PACK_ICON;
    }
}
