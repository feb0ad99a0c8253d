/*
 * Loads sticker bitmaps through one shared instance and keeps some of them in a memory cache
 * capped at a sixteenth of the heap limit. loadBitmap hashes root plus url with MD5 into a key and
 * answers from the cache on a hit. On a miss it reads assets or requests the url through
 * ImageLoader's Glide builder, whose get() blocks the calling thread until the load ends. Only the
 * asset branch with a non-empty root stores its result through putBitmap.
 */
package com.velvitra.sticker.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.velvitra.app.VelviTraApp;
import com.velvitra.utils.AssetSource;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

public class ImageLoader2 {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built loader.
     */
    private static volatile ImageLoader2 instance;
    private LruMemoryCache<String,Bitmap> memoryCache;
    private AssetManager assets;

    /**
     * Byte -1 masks to 255 and gives "ff", and byte 10 gives "a", which is padded to "0a", so
     * every byte becomes two hex digits.
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    private static String md5(String string) {
        String stringMd5;
        try {
            // The 16-byte digest becomes a 32-character key, and getBytes uses the platform
            // default charset.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            stringMd5 = toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the string's hash code as the cache key.
            stringMd5 = String.valueOf(string.hashCode());
        }
        return stringMd5;
    }

    private ImageLoader2(Context context) {
        // A 256 MB heap limit gives a 16 MB budget; sizeOf counts rowBytes times height, so a 1000
        // by 1000 ARGB_8888 bitmap weighs 4,000,000.
        final int cacheSize = (int) Runtime.getRuntime().maxMemory() / 16;
        memoryCache = new LruMemoryCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (value instanceof Bitmap) {
                    return value == null ? 0 : value.getRowBytes()
                            * value.getHeight();
                } else {
                    return super.sizeOf(key, value);
                }
            }
        };
        assets = context.getResources().getAssets();
    }

    public static ImageLoader2 getInstance(Context context){
        if(instance == null){
            synchronized (ImageLoader2.class){
                if(instance == null){
                    // Storing the application context keeps the loader from holding an Activity,
                    // and contexts passed on later calls are ignored.
                    instance = new ImageLoader2(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public Bitmap loadBitmap(String root,String url,boolean fromAssets) {
        // With a null root, url "a.png" is keyed on md5("a.png") rather than on "nulla.png", and
        // the asset branch then sees an empty root.
        if(root == null) {
            root = "";
        }
        String key = md5(root + url);
        Bitmap bitmap = getBitmap(key);
        if (bitmap == null) {
            if(fromAssets) {
                bitmap = loadFromAssets(root, url, key);
            } else {
                bitmap = downloadBitmap(url, key, false);
            }
        }
        return bitmap;
    }

    public void putBitmap(String key, Bitmap bitmap){
        // The first non-null bitmap stored under a key is kept, and later ones for that key are
        // dropped.
        if (getBitmap(key) == null) {
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
            }
        }
    }

    public Bitmap getBitmap(String key) {
        return memoryCache.get(key);
    }

    public Bitmap downloadBitmap(String imageUrl, String key, boolean requestSmall) {
        Bitmap bitmap = null;
        // Integer.MIN_VALUE is passed to submit(width, height) when no small size is requested; with
        // requestSmall the size is 320 by 480.
        int width = Integer.MIN_VALUE;
        int height = Integer.MIN_VALUE;
        if(requestSmall) {
            width = 320;
            height = 480;
        }
        try {
            bitmap = ImageLoader.with(VelviTraApp.getAppContext()).asBitmap().withUrl(imageUrl).submit(width, height).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap loadFromAssets(String root,String imageUrl,String key) {
        InputStream inputStream = null;
        try {
            if (TextUtils.isEmpty(root)) {
                return ImageLoader.with(VelviTraApp.getAppContext()).asBitmap().withUrl("file:///android_asset/" + imageUrl).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            }
            AssetManager mgr = AssetSource.getAssetManager(root);
            if(mgr == null) return null;
            inputStream = mgr.open(imageUrl);
            // decodeStream gives null for data it cannot decode, and putBitmap ignores null, so
            // failed decodes never enter the cache.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            putBitmap(key, bitmap);
            return bitmap;
        } catch (IOException | InterruptedException | ExecutionException e) {
            // Errors are logged and fall through to return null, while finally still closes any
            // stream that was opened.
            e.printStackTrace();
        } finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    public void clearAll() {
        clearMemoryCache();
    }

    public void clearMemoryCache() {
        memoryCache.evictAll();
    }
}
