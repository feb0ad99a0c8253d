/*
 * Process-wide cache of sticker bitmaps, keyed by sticker type. The cache is filled either on a
 * background HandlerThread by preloadStickers or on demand by getBitmap. Both paths go through
 * loadBitmap. For a frame-sequence path, each loadBitmap call moves a per-type frame index
 * forward, so repeated calls give the next animation frame, and the frame count is recorded after
 * the first full pass. The three maps are shared between the worker and callers, so they are
 * ConcurrentHashMaps. The volatile busy flag makes getBitmap and the preload loop back off while
 * clearCache empties the maps. setStickerList must run before preloadStickers, which does nothing
 * without a list and a config.
 */
package com.velvitra.sticker.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.velvitra.sticker.StickerLayer;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.item.StickerItem;
import com.velvitra.utils.BitmapUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StickerBitmapLoader {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * loader to other threads.
     */
    private static volatile StickerBitmapLoader instance = null;

    private HandlerThread workerThread; // 预加载线程
    private Handler workerHandler;
    private Runnable pendingTask;

    /**
     * True only while clearCache runs; getBitmap then returns null and a running preload stops
     * instead of refilling maps that are being cleared.
     */
    private volatile boolean busy;

    private List<StickerLayer> stickers;

    private Map<String, Bitmap> bitmapCache; // 贴纸类型为key，bmp
    private Map<String, Integer> frameIndexMap; // index = 0 为最初的静态图，之后 index++
    /**
     * Frames per type, known only once a sequence has been decoded past its last frame; a missing
     * entry means the count is still unknown.
     */
    private Map<String, Integer> frameCountMap;

    /**
     * isFromAssets on this config decides where every decode reads from, so it must be set before
     * any load.
     */
    protected StickerConfig currentConfig;

    private StickerBitmapLoader() {
        initWorker();
    }

    public static StickerBitmapLoader getInstance() {
        if (instance == null) {
            synchronized (StickerBitmapLoader.class) {
                if (instance == null) {
                    instance = new StickerBitmapLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once, from the private constructor, so the worker thread and maps exist before any
     * caller can reach the singleton.
     */
    protected void initWorker() {
        workerThread = new HandlerThread("StickerLoadMgr_ht");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        this.bitmapCache = new ConcurrentHashMap<>();
        this.frameIndexMap = new ConcurrentHashMap<>();
        this.frameCountMap = new ConcurrentHashMap<>();
    }

    /**
     * 设置当前贴纸列表及配置
     */
    public void setStickerList(List<StickerLayer> stickers, StickerConfig config) {
        this.currentConfig = config;
        // Kept by reference: the preload task reads this field when it runs, not when it is
        // posted, so a later setStickerList changes what a queued task loads.
        this.stickers = stickers;
    }

    public void preloadStickers(final String stickerDir) {
        if (stickers == null || stickers.size() == 0) {
            return;
        }
        if (currentConfig == null || workerHandler == null) {
            return;
        }
        // Drops a task that is still queued so only the latest request loads; a task already
        // running is not stopped by this.
        if (pendingTask != null) {
            workerHandler.removeCallbacks(pendingTask);
        }
        pendingTask = new Runnable() {
            @Override
            public void run() {
                try {
                    for (StickerLayer layer : stickers) {
                        if (busy) {
                            break;
                        }
                        StickerItem item = layer.getSticker();
                        if (item == null) {
                            continue;
                        }

                        // Only a sequence known to have one frame, with a live cached bitmap, is
                        // skipped; multi-frame and plain-path stickers are decoded again, which
                        // also advances their frame.
                        boolean hasCache = false;
                        Integer count = frameCountMap.get(item.getType());
                        if (count != null && count == 1) {
                            Bitmap cachedBitmap = bitmapCache.get(item.getType());
                            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                                hasCache = true;
                            }
                        }
                        if (!hasCache) {
                            StickerBitmapLoader.this.loadBitmap(item, stickerDir);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        workerHandler.post(pendingTask);
    }

    public Bitmap getBitmap(StickerItem item, String stickerDir) {
        if (item == null) {
            return null;
        }
        if (busy) {
            return null;
        }
        // ConcurrentHashMap rejects null keys, so a null type is refused before any lookup.
        if (item.getType() == null) {
            return null;
        }
        Bitmap bitmap = bitmapCache.get(item.getType());
        // After a reload the cache is read again; it can still be null when decoding failed.
        if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
            loadBitmap(item, stickerDir);
        }
        return bitmapCache.get(item.getType());
    }

    // 递增加载图片
    public Bitmap loadBitmap(StickerItem item, String stickerDir) {
        int index = 0;
        String path = null;
        Bitmap bitmap = null;
        try {
            Integer savedIndex = frameIndexMap.get(item.getType());
            if (savedIndex != null) {
                index = savedIndex;
            }

            Integer savedCount = frameCountMap.get(item.getType());
            int count = 0;
            if (savedCount != null) {
                count = savedCount;
            }

            String imagePath = item.getPath();
            // 路径含格式化通配符时按帧序号加载
            if (imagePath.indexOf("%") != -1) {
                if (count == 0) {
                    // First pass: each call decodes the stored index and stores index+1. With
                    // frames 0..2 present, the calls decode 0, 1 and 2, then try frame 3.
                    path = String.format(imagePath, index++);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap reusableBitmap = bitmapCache.get(item.getType());
                    if (reusableBitmap != null) {
                        options.inBitmap = reusableBitmap;
                    }
                    options.inMutable = true;
                    bitmap = BitmapUtils.decodeBitmap(stickerDir, path, currentConfig.isFromAssets(), options);

                    // index was just incremented, so it is at least 1 here. When frame 3 fails,
                    // the count becomes 3 and frame 0 is decoded below; a lone frame 0 gives a
                    // count of 1.
                    if (bitmap == null && index != 0) {
                        // no more bitmaps, load index 0
                        // we store this type's bitmap count
                        frameCountMap.put(item.getType(), index - 1);
                        index = 0;
                        path = String.format(imagePath, index);
                    }
                } else {
                    // Once the count is known, stored index 0 with count 3 yields frames 1, 2, 0,
                    // 1, and so on.
                    index = (index + 1) % count;
                    path = String.format(imagePath, index);
                }
            } else {
                index = 0;
                // With no format specifier, String.format returns the path unchanged, so a plain
                // path always loads the same image.
                path = String.format(imagePath, index);
            }
            // inBitmap系位图选项并没有鲁棒性, 对默认值选可能会抛出异常
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap reusableBitmap = bitmapCache.get(item.getType());
                if (reusableBitmap != null) {
                    options.inBitmap = reusableBitmap;
                }
                options.inMutable = true;
                bitmap = BitmapUtils.decodeBitmap(stickerDir, path, currentConfig.isFromAssets(), options);
            }

            // On a failed decode, the cache and index are left untouched, so the next call retries
            // the same frame.
            if (bitmap == null) {
                return bitmap;
            }
            bitmapCache.put(item.getType(), bitmap);
            // Stores the index of the frame just decoded, or the next one to try during the first
            // pass.
            frameIndexMap.put(item.getType(), index);
            return bitmap;
        } catch (Exception e) {
            // inBitmap 复用失败时不带选项重新解码
            if (e instanceof IllegalArgumentException && !TextUtils.isEmpty(path)) {
                bitmap = BitmapUtils.decodeBitmap(stickerDir, path, currentConfig.isFromAssets(), null);
                if (bitmap != null) {
                    bitmapCache.put(item.getType(), bitmap);
                    frameIndexMap.put(item.getType(), index);
                }
            }
        }
        return bitmap;
    }

    public void clearCache() {
        // The busy flag is volatile, so the worker sees it at once. Clearing is still not atomic
        // with respect to a running preload.
        busy = true;
        if (frameIndexMap != null) {
            frameIndexMap.clear();
        }
        if (frameCountMap != null) {
            frameCountMap.clear();
        }
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
        busy = false;
    }
}
