/*
 * Builds the sticker layers for one sticker package and draws them onto each camera frame. A load
 * first resets the layer lists and then calls buildStickers. loadStickerFromDir loads an asset
 * package; loadSticker unpacks a downloaded zip on a background executor when needed.
 * buildStickers reads StickerConfig and creates one layer per configured part. It also swaps the
 * music and face overlay and hands every layer to StickerBitmapLoader for preloading. drawStickers
 * paints background layers, then the segment layer, then per-face layers, then foreground layers,
 * so later groups cover earlier ones.
 */
package com.velvitra.sticker.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.app.StoragePaths;
import com.velvitra.network.NetworkConfig;
import com.velvitra.sticker.AudioPlayer;
import com.velvitra.sticker.ChinAboveOffsetSticker;
import com.velvitra.sticker.ChinAboveSticker;
import com.velvitra.sticker.ChinBelowSticker;
import com.velvitra.sticker.ChinOffsetSticker;
import com.velvitra.sticker.ChinPointAltSticker;
import com.velvitra.sticker.ChinPointSticker;
import com.velvitra.sticker.ChinSticker;
import com.velvitra.sticker.CachedBitmapSticker;
import com.velvitra.sticker.DistanceScaledSticker;
import com.velvitra.sticker.EyeMidpointSticker;
import com.velvitra.sticker.FaceBottomSticker;
import com.velvitra.sticker.FillSticker;
import com.velvitra.sticker.LeftCheekSticker;
import com.velvitra.sticker.LeftMidpointOffsetSticker;
import com.velvitra.sticker.LeftMidpointSticker;
import com.velvitra.sticker.RightMidpointSticker;
import com.velvitra.sticker.ScreenFillSticker;
import com.velvitra.sticker.StickerLayer;
import com.velvitra.sticker.item.AudioInfo;
import com.velvitra.sticker.item.StickerConfig;
import com.velvitra.sticker.view.CameraGLSurfaceView;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPlayer {

    private String stickerName;

    private String stickerDir;

    // 贴纸加载标志位（加载/清除）
    private boolean empty = true;

    // 当前所有贴纸
    private List<StickerLayer> stickers;

    // 当前视频背景贴纸
    private List<StickerLayer> overlayStickers;

    // 当前视频前景贴纸
    private List<StickerLayer> topStickers;

    // 视频帧遮罩
    private CachedBitmapSticker segmentSticker;

    private Context context;

    private SurfaceView surfaceView;

    // 绘图画笔
    private Paint paint;

    // 所有贴纸图片大小的参考值（比例缩放基准）
    private int referenceWidth;

    // 音频播放的贴纸配置
    private AudioInfo music;

    /**
     * Target for the face-swap overlay; may be null, in which case face swap and clearing are
     * skipped.
     */
    private CameraGLSurfaceView cameraView;
    /**
     * View size passed to applyFaceOverlay when a face swap is configured.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Told whether the current sticker uses a face swap; may be null.
     */
    private StateListener stateListener;

    public StickerPlayer(Context context, SurfaceView surfaceView, int referenceWidth,
                         String stickerName, CameraGLSurfaceView cameraView, int viewWidth, int viewHeight, boolean isDownload) {
        this.cameraView = cameraView;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.context = context;
        this.surfaceView = surfaceView;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.referenceWidth = referenceWidth;

        // isDownload picks the unpacked-download path under StoragePaths; otherwise the
        // directory/asset load runs with the stickerDir field as its path.
        if (isDownload) {
            loadSticker(stickerName);
        } else {
            loadStickerFromDir(stickerDir, stickerName);
        }
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // The reference width follows the new height, and drawStickers reads this field on every
        // frame, so canvas scale changes at once: a 720-wide canvas with height 1280 gives 0.5625.
        referenceWidth = height;
    }

    public synchronized void loadStickerFromDir(String path, String name) {
        // A null name leaves the previous sticker, its lists and its empty flag as they were.
        if (name == null) {
            return;
        }
        this.stickerName = name;
        this.stickerDir = path;
        // Fresh lists so no layer from the previous sticker survives; buildStickers only appends.
        stickers = new ArrayList<>();
        overlayStickers = new ArrayList<>();
        topStickers = new ArrayList<>();
        segmentSticker = null;
        loadFromDirectory(path, name);
    }

    public String getStickerName() {
        return stickerName;
    }

    public String getStickerDir() {
        return stickerDir;
    }

    public synchronized void loadSticker(final String name) {
        this.stickerName = name;
        this.stickerDir = null; // 下载到默认地址
        stickers = new ArrayList<>();
        overlayStickers = new ArrayList<>();
        topStickers = new ArrayList<>();
        segmentSticker = null;
        // An existing directory means the package is already unpacked and is built at once on the
        // caller's thread.
        final String path = StoragePaths.getFilePath(name);
        File file = new File(path);
        if (!file.exists()) {
            // Unpacking and building run off the caller's thread; buildStickers takes the player's
            // lock itself, because this runnable does not hold it.
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    try {
                        // 解压缩贴纸包至目标文件夹
                        ZipUtils.unzipFile(new File(NetworkConfig.downloadDir, name + ".zip").getPath(), path);
                        // 重新加载贴图
                        buildStickers(null, path, false);
                    } catch (Exception e) {
                        // A failed unzip or build is only printed; the lists stay empty and the
                        // empty flag keeps its earlier value.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The unpacked directory goes in as the name argument, with a null path and assets
            // false.
            buildStickers(null, path, false);
        }
    }

    private void loadFromDirectory(String path, String name) {
        // Directory load reads from assets (true), unlike the downloaded path.
        buildStickers(path, name, true);
    }

    /**
     * Locks the player, as the loads and drawStickers do, so a background build never changes the
     * lists while a frame is drawn.
     */
    private void buildStickers(String path, String name, boolean assets) {
        synchronized (this) {
            StickerConfig config = StickerConfig.load(path, name, assets);
            if (config != null) {
                // The reference width is stored on the config so later scale math divides by the
                // width the sticker images were sized for.
                config.setReferenceWidth(referenceWidth);

                // 构建背景图片贴纸
                if (config.getBg() != null) {
                    // Background layers go to overlayStickers and are drawn first, without a face.
                    FillSticker videoSticker = new FillSticker(context, surfaceView, config);
                    overlayStickers.add(videoSticker);
                }

                // 构建前景图片贴纸
                if (config.getFg() != null) {
                    // Foreground layers go to topStickers and are drawn last, over the face
                    // layers.
                    ScreenFillSticker videoSticker = new ScreenFillSticker(context, surfaceView, config);
                    topStickers.add(videoSticker);
                }

                // 构建面具贴纸
                if (config.getMask() != null) {
                    // Face layers are drawn in the order added here, so later parts such as cloth
                    // and hand paint over earlier ones such as the mask.
                    DistanceScaledSticker maskSticker = new DistanceScaledSticker(context, surfaceView, config);
                    stickers.add(maskSticker);
                }

                // 构建脸颊贴纸
                if (config.getCheek() != null) {
                    ChinSticker cheekSticker = new ChinSticker(context, surfaceView, config);
                    stickers.add(cheekSticker);
                }

                // 构建左耳贴纸
                if (config.getEarLeft() != null) {
                    LeftMidpointSticker earSticker = new LeftMidpointSticker(context, surfaceView, config);
                    stickers.add(earSticker);
                }

                // 构建右耳贴纸
                if (config.getEarRight() != null) {
                    LeftMidpointOffsetSticker earSticker = new LeftMidpointOffsetSticker(context, surfaceView, config);
                    stickers.add(earSticker);
                }

                // 构建左眼贴纸
                if (config.getEyeLeft() != null) {
                    EyeMidpointSticker eyeSticker = new EyeMidpointSticker(context, surfaceView, config);
                    stickers.add(eyeSticker);
                }

                // 构建右眼贴纸
                if (config.getEyeRight() != null) {
                    RightMidpointSticker eyeSticker = new RightMidpointSticker(context, surfaceView, config);
                    stickers.add(eyeSticker);
                }

                // 构建髭贴纸
                if (config.getMustache() != null) {
                    ChinPointSticker mustacheSticker = new ChinPointSticker(context, surfaceView, config);
                    stickers.add(mustacheSticker);
                }

                // 构建鼻贴纸
                if (config.getNose() != null) {
                    ChinPointAltSticker noseSticker = new ChinPointAltSticker(context, surfaceView, config);
                    stickers.add(noseSticker);
                }

                // 构建嘴贴纸
                if (config.getMouth() != null) {
                    FaceBottomSticker mouthSticker = new FaceBottomSticker(context, surfaceView, config);
                    stickers.add(mouthSticker);
                }

                // 构建眼贴纸
                if (config.getEye() != null) {
                    LeftCheekSticker eyeSticker = new LeftCheekSticker(context, surfaceView, config);
                    stickers.add(eyeSticker);
                }

                // 构建头贴纸
                if (config.getHead() != null) {
                    ChinAboveOffsetSticker headSticker = new ChinAboveOffsetSticker(context, surfaceView, config);
                    stickers.add(headSticker);
                }

                // 构建头饰贴纸
                if (config.getCrown() != null) {
                    ChinAboveSticker headSticker = new ChinAboveSticker(context, surfaceView, config);
                    stickers.add(headSticker);
                }

                // 构建服饰贴纸
                if (config.getCloth() != null) {
                    ChinBelowSticker clothSticker = new ChinBelowSticker(context, surfaceView, config);
                    stickers.add(clothSticker);
                }

                // 构建手贴纸
                if (config.getHand() != null) {
                    ChinOffsetSticker handSticker = new ChinOffsetSticker(context, surfaceView, config);
                    stickers.add(handSticker);
                }

                // 构建抠图贴纸
                if (config.getSegment() != null) {
                    // The segment layer sits in no list: it is drawn between the background and
                    // face layers, and it is left out of the preload list.
                    segmentSticker = new CachedBitmapSticker(context, surfaceView, config);
                }

                // 停运前一个音频并播放新音频
                if (music != null) {
                    // The old music is paused before the field is replaced, because pauseAudio
                    // acts only on the current music.
                    pauseAudio();
                }
                music = config.getMusic();
                if (music != null) {
                    startAudio();
                }

                // 换脸
                if (cameraView != null && config.getFaceSwap() != null) {
                    Bitmap bitmap = BitmapUtils.loadAssetBitmap(config.getFaceSwap().getPath());
                    cameraView.applyFaceOverlay(bitmap, config.getFaceSwap().getIndices(), viewWidth, viewHeight,
                            config.getFaceSwap().getRectX(), config.getFaceSwap().getRectY(), config.getFaceSwap().getRectWidth(), config.getFaceSwap().getRectHeight());

                    if (stateListener != null)
                        stateListener.onStateChanged(false);
                } else {
                    if (cameraView != null) {
                        cameraView.clearFaces();
                    }
                    if (stateListener != null)
                        stateListener.onStateChanged(true);
                }

                // Set only after a config was read, so drawStickers starts drawing this sticker
                // from here on.
                empty = false;

                // 清空缓存
                StickerBitmapLoader.getInstance().clearCache();
                // 预加载全部贴图
                List<StickerLayer> allStickers = new ArrayList<>();
                // Preload order is face layers, then foreground, then background; for a downloaded
                // package getStickerDir() is null here.
                allStickers.addAll(stickers);
                allStickers.addAll(topStickers);
                allStickers.addAll(overlayStickers);
                StickerBitmapLoader.getInstance().setStickerList(allStickers, config);
                StickerBitmapLoader.getInstance().preloadStickers(getStickerDir());
            } else {
                // A package whose config cannot be read leaves the player empty.
                clearStickers();
            }
        }
    }

    /**
     * Marks the player empty, stops the last sticker's music and clears caches. The layer lists
     * are left as they are.
     */
    public void clearStickers() {
        empty = true;
        // stopAudio runs before music is nulled, because it does nothing once music is null.
        stopAudio();
        music = null;
        if (cameraView != null) {
            cameraView.clearFaces();
        }
        // 清空缓存
        StickerBitmapLoader.getInstance().clearCache();
    }

    public boolean isEmpty() {
        return empty;
    }


    /**
     * 绘制贴纸视频帧
     */
    public synchronized void drawStickers(FaceInfo[] faces, Bitmap frame, int cw, int ch, boolean left) {
        // Skips drawing while no sticker is loaded, or after clearStickers.
        if (empty) {
            return;
        }

        // The canvas draws straight into frame, so frame is changed in place and must be a mutable
        // bitmap.
        Canvas canvas = new Canvas(frame);

        // 绘制背景贴图
        if (overlayStickers != null && overlayStickers.size() > 0) {
            synchronized (overlayStickers) {
                for (StickerLayer sticker : overlayStickers) {
                    sticker.draw(null, canvas);
                }
            }
        }

        // 绘制遮罩
        if (segmentSticker != null) {
            segmentSticker.draw(null, canvas);
        }

        // Only the first face's landmark count is checked; when it has 144 points, no face layer
        // is drawn for any face.
        if (faces != null && faces.length > 0 && faces[0].landmarks.length != 144) {
            // 逐个人脸绘制贴纸
            synchronized (stickers) {
                for (FaceInfo face : faces) {
                    // isDeviceTurned reads the device's raw orientation, so stickers are drawn only
                    // while it is upright (outside 45..316); a turned device's frames are tracked
                    // turned (FrameProcessor) and their landmarks would miss the portrait frame.
                    if (!FaceTransformUtils.isDeviceTurned(face)) {
                        FaceTransformUtils.TransformResult result = null;
                        // 绘制人脸上的贴图
                        for (StickerLayer sticker : stickers) {
                            // 同一人脸的贴纸共用变换结果
                            if (result == null) {
                                // Computed once per face from the first layer's config size and
                                // reused by the remaining layers of that face.
                                result = FaceTransformUtils.computeTransform(canvas, face, sticker.getConfig().getSize(), referenceWidth);
                            }
                            sticker.setTransform(result);

                            // 处理贴纸图层的旋转
                            if (sticker.getSticker().isRotatable()) {
                                // setMatrix replaces the whole canvas matrix with the head-pose
                                // matrix; restore brings back the previous one for the next layer.
                                canvas.save();
                                canvas.setMatrix(result.matrix);
                                sticker.draw(face, canvas);
                                canvas.restore();
                            } else {
                                sticker.draw(face, canvas);
                            }
                        }
                    }
                }
            }
        }

        // 绘制前景贴图
        if (topStickers != null && topStickers.size() > 0) {
            synchronized (topStickers) {
                for (StickerLayer sticker : topStickers) {
                    sticker.draw(null, canvas);
                }
            }
        }
    }

    /**
     * 启动音频
     */
    public void startAudio() {
        if (music != null) {
            // Does not restart or switch tracks while the shared player is already playing.
            if (AudioPlayer.getInstance().isPlaying()) {
                return;
            }
            AudioPlayer.getInstance().play(music.getPath());
        }
    }

    /**
     * 暂停音频
     */
    public void pauseAudio() {
        if (music != null) {
            // Each audio control is a no-op when the current sticker has no music.
            AudioPlayer.getInstance().pause();
        }
    }

    /**
     * 重启音频
     */
    public void resumeAudio() {
        if (music != null) {
            AudioPlayer.getInstance().resume();
        }
    }

    /**
     * 停止音频
     */
    public void stopAudio() {
        if (music != null) {
            AudioPlayer.getInstance().stop();
        }
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
}
