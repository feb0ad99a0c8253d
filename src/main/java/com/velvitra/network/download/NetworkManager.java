/*
 * Downloads sticker zip files through the system DownloadManager, then extracts each finished file
 * and tells registered callbacks. downloadSticker does its work on a thread pool. If a file with a
 * matching hash is already on disk it is reused; otherwise older system entries for the same uri
 * are removed and a new request is enqueued, with the download id mapped to its entity. The
 * completion receiver uses that map to find the entity and the local path, then calls
 * notifyListeners. notifyListeners unzips the file if its target is missing and then calls every
 * live callback. Callbacks are held weakly, so callers must keep their own reference.
 */
package com.velvitra.network.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.velvitra.app.VelviTraApp;
import com.velvitra.app.StoragePaths;
import com.velvitra.network.NetworkConfig;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.sticker.loader.ZipUtils;
import com.velvitra.utils.FileHashUtils;
import com.velvitra.utils.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkManager {
    /**
     * Shared instance, built on the first getInstance call.
     */
    private static NetworkManager instance;

    private Context context;
    /**
     * Download id to sticker; written by downloadSticker and registerDownload on other threads,
     * read and removed by the receiver, hence a concurrent map.
     */
    private Map<Long, StickerDetailEntity> entities;
    private DownloadManager downloadManager;
    /**
     * Weak references let registered callbacks be collected; the list stays null until the first
     * addListener.
     */
    private List<WeakReference<DownloadCallback>> listeners;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "DownMgr #" + counter.getAndIncrement());
        }
    };
    /**
     * With this effectively unbounded queue the executor below adds threads past its one core
     * thread only when the queue rejects a task, so in practice tasks run one after another in
     * submission order.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    Executor executor = new ThreadPoolExecutor(1, 3, 60, TimeUnit.SECONDS, taskQueue, threadFactory);

    /**
     * The application context keeps the completion receiver registration independent of any
     * activity.
     */
    private NetworkManager() {
        context = VelviTraApp.getAppContext();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        entities = new ConcurrentHashMap<>();
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public synchronized void downloadSticker(final Uri uri, final StickerDetailEntity entity) {
        if (TextUtils.isEmpty(uri.getLastPathSegment())) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Two uris ending in the same segment map to the same local file.
                File file = new File(NetworkConfig.downloadDir, uri.getLastPathSegment());
                boolean toDownload = true;
                // Reuse an already downloaded file when its hash matches, otherwise drop it
                if (file.exists()) {
                    String hash = FileHashUtils.computeHash(file);
                    if (hash.equals(entity.getMd5())) {
                        toDownload = false;
                        // A cached match is announced directly, without DownloadManager or the
                        // entities map.
                        notifyListeners(file.getPath(), entity);
                    } else {
                        file.delete();
                    }
                }

                if (toDownload) {
                    // Removes stale or in-flight system entries for this uri so they cannot write
                    // to or report on the same file.
                    cancelDownloadsForUri(uri);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    request.setVisibleInDownloadsUi(false);
                    // The destination is the file checked above, so a later call for this uri can
                    // reuse it.
                    request.setDestinationUri(Uri.fromFile(file));
                    try {
                        long downloadId = downloadManager.enqueue(request);
                        // Recorded only after a successful enqueue; if enqueue throws, the error
                        // is printed and no listener hears about it.
                        entities.put(downloadId, entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Lets code that enqueues its own request join the completion flow; -1 is not stored, and the
     * id is returned unchanged so the call can wrap enqueue.
     */
    public synchronized long registerDownload(long downloadId, StickerDetailEntity entity) {
        if (downloadId != -1) {
            entities.put(downloadId, entity);
        }
        return downloadId;
    }

    // Extracts the downloaded file, then tells every live listener
    private void notifyListeners(String filePath, final StickerDetailEntity entity) {
        // Callbacks run on the TaskExecutor thread when extraction is needed, and otherwise on the
        // caller's thread.
        unzipIfMissing(filePath, entity.getFileName(), new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (WeakReference<DownloadCallback> callback : listeners) {
                        // Cleared references are skipped but stay in the list.
                        if (callback != null && callback.get() != null) {
                            callback.get().onDownloadComplete(entity);
                        }
                    }
                }
            }
        });
    }

    /**
     * Extraction happens only when the target for fileName does not exist; onComplete runs after
     * it, or immediately if the target is there. If unzipping throws, onComplete is never run.
     */
    public static void unzipIfMissing(final String zipPath, final String fileName,
                                      final Runnable onComplete) {
        String targetPath = StoragePaths.getFilePath(fileName);
        if (!new File(targetPath).exists()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipUtils.unzipFile(zipPath, targetPath);
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * No duplicate check, so adding one callback twice gives it two calls per completion.
     */
    public void addListener(DownloadCallback callback) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        listeners.add(new WeakReference<>(callback));
    }

    /**
     * Drops callbacks only; the receiver and the pool stay active.
     */
    public void release() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    // Removes any earlier download entries for the same source uri
    private void cancelDownloadsForUri(Uri uri) {
        // Successful and failed entries are included, so finished copies of the uri are removed
        // too.
        List<DownloadInfo> list = queryDownloadsByStatus(DownloadManager.STATUS_RUNNING,
                DownloadManager.STATUS_PENDING, DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED);
        for (DownloadInfo info : list) {
            if (uri.toString().equals(info.uri)) {
                downloadManager.remove(Long.valueOf(info.downloadId));
            }
        }
    }

    public List<DownloadInfo> queryDownloadsByStatus(int... statuses) {
        DownloadManager.Query query = new DownloadManager.Query();
        List<DownloadInfo> list = new ArrayList<>();
        // setFilterByStatus replaces the previous filter on the reused query, so each status is
        // fetched separately and the results are appended in argument order.
        for (int status : statuses) {
            query.setFilterByStatus(status);
            list.addAll(queryDownloads(query));
        }
        return list;
    }

    private List<DownloadInfo> queryDownloads(DownloadManager.Query query) {
        Cursor cursor = null;
        List<DownloadInfo> list = new ArrayList<>(2);
        try {
            cursor = downloadManager.query(query);
            // A null cursor yields an empty list; an exception partway through returns the rows
            // read so far.
            while (cursor != null && cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.downloadId = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                info.uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                info.localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing extra gives -1, which matches no stored entity, so nothing is notified.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            StickerDetailEntity entity = entities.get(completeDownloadId);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(completeDownloadId);
            List<DownloadInfo> list = queryDownloads(query);
            // Requires a row, an entity from this class's map and a non-empty local uri; downloads
            // started elsewhere are ignored.
            if (!list.isEmpty() && entity != null && !TextUtils.isEmpty(list.get(0).localUri)) {
                Uri uri = Uri.parse(list.get(0).localUri);
                notifyListeners(uri.getPath(), entity);
            }
            // Removed whether or not listeners were told, so each id is handled once.
            entities.remove(completeDownloadId);
        }
    };

    /**
     * Raw cursor values kept as strings; cancelDownloadsForUri parses downloadId back to a long.
     */
    public static class DownloadInfo {
        public String downloadId;
        public String uri;
        public String localUri;
    }

    public interface DownloadCallback {
        void onDownloadComplete(StickerDetailEntity entity);
    }
}
