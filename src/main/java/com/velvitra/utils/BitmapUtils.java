package com.velvitra.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.velvitra.app.VelviTraApp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes a sticker image: with fromAssets, the asset path of the theme pack named by root (the
     * app's own assets when root is empty), otherwise the file path. Null when it is missing.
     */
    public static Bitmap decodeBitmap(String root, String path, boolean fromAssets,
                                      BitmapFactory.Options options) {
        if (!fromAssets) {
            return BitmapFactory.decodeFile(path, options);
        }
        AssetManager assets = TextUtils.isEmpty(root)
                ? VelviTraApp.getAppContext().getAssets() : AssetSource.getAssetManager(root);
        return assets == null ? null : decodeAsset(assets, path, options);
    }

    /**
     * An image from the app's own assets, or null.
     */
    public static Bitmap loadAssetBitmap(String path) {
        return decodeAsset(VelviTraApp.getAppContext().getAssets(), path, null);
    }

    static Bitmap decodeAsset(AssetManager assets, String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = assets.open(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.close(in);
        }
    }

    /**
     * A copy of the bitmap with the overlay drawn in its bottom right corner, right and bottom
     * pixels in from the edges.
     */
    public static Bitmap overlayBitmap(Bitmap bitmap, Bitmap overlay, int right, int bottom) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(overlay, result.getWidth() - overlay.getWidth() - right,
                result.getHeight() - overlay.getHeight() - bottom, null);
        return result;
    }

    /**
     * Rotates by the degrees, then mirrors left to right when mirror is set.
     */
    public static Bitmap rotateBitmap(int degrees, boolean mirror, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as a JPEG file; false when it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            FileUtils.createFile(path);
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.close(out);
        }
    }
}
