package com.velvitra.sticker.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.network.NetworkConfig;
import com.velvitra.sticker.AudioPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stickers loaded and drawn as MainActivity does: a 320 px wide frame for a 320 px preview, so
 * landmarks are canvas pixels, and faces whose 7 points make the sticker scale 1 (size 200).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StickerPlayerTest.Recorder.class)
public class StickerPlayerTest {

    private static final ArrayList<Object[]> drawn = new ArrayList<>();

    // Keeps the matrix legacy canvases drop; layers save only the plain canvas.
    @Implements(Canvas.class)
    public static class Recorder extends ShadowLegacyCanvas {
        private final Matrix matrix = new Matrix();

        @Implementation
        protected void restore() {
            matrix.reset();
        }

        @Implementation
        protected void translate(float dx, float dy) {
            matrix.preTranslate(dx, dy);
        }

        @Implementation
        protected void rotate(float degrees) {
            matrix.preRotate(degrees);
        }

        @Implementation
        protected void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            Matrix map = new Matrix();
            matrix.invert(map);
            map.postTranslate(-dst.left, -dst.top);
            map.postScale(1f * src.width() / dst.width(), 1f * src.height() / dst.height());
            drawn.add(new Object[]{bitmap, map});
        }
    }

    private static final int GLASSES = 0xff1a237e, MUSTACHE = 0xff6d4c41, EAR = 0xffff9800, NOSE = 0xffec407a;
    private static final int BANNER = 0xffffeb3b, CONFETTI = 0xffab47bc;
    private static final int[] CROWN = {0xffffc107, 0xff9e9e9e, 0xff8d6e63};
    // The 7 points around the nose (170, 250): eye corners, nose, mouth corners.
    private static final int[] POINTS = {-70, -50, -30, -50, 30, -50, 70, -50, 0, 0, -30, 40, 30, 40};

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopMusic() {
        AudioPlayer.getInstance().stop();
    }

    private static FaceInfo face(double degrees, double scale) {
        FaceInfo face = new FaceInfo();
        face.headPose = new float[3];
        face.landmarks = new int[14];
        double c = Math.cos(Math.toRadians(degrees)) * scale, s = Math.sin(Math.toRadians(degrees)) * scale;
        for (int i = 0; i < 14; i += 2) {
            face.landmarks[i] = (int) Math.round(170 + POINTS[i] * c - POINTS[i + 1] * s);
            face.landmarks[i + 1] = (int) Math.round(250 + POINTS[i] * s + POINTS[i + 1] * c);
        }
        return face;
    }

    private static void draw(StickerPlayer player, FaceInfo... faces) {
        drawn.clear();
        player.drawStickers(faces, Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888), 320, 480, true);
    }

    // The frame's colour at (x, y): the last opaque pixel drawn over it.
    private static int at(float x, float y) {
        int color = 0;
        for (Object[] d : drawn) {
            Bitmap bitmap = (Bitmap) d[0];
            float[] p = {x + 0.5f, y + 0.5f};
            ((Matrix) d[1]).mapPoints(p);
            int pixel = p[0] >= 0 && p[1] >= 0 && p[0] < bitmap.getWidth() && p[1] < bitmap.getHeight()
                    ? bitmap.getPixel((int) p[0], (int) p[1]) : 0;
            color = Color.alpha(pixel) != 0 ? pixel : color;
        }
        return color;
    }

    private StickerPlayer player(String name, boolean downloaded) {
        StickerPlayer player = new StickerPlayer(context, null, 320, name, null, 320, 480, downloaded);
        idleLoader();
        return player;
    }

    // Runs the bitmap loader's preloads.
    private static void idleLoader() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("StickerLoadMgr_ht")) {
                shadowOf(looper).idle();
            }
        }
    }

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // A zip of the files (name, bytes, ...), each under the prefix.
    private static void zip(File file, String prefix, Object... entries) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(prefix + entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
    }

    @Test
    public void builtInStickerLayersLandWhereTheirClassesPlaceThem() {
        StickerPlayer player = player("glasses", false);
        draw(player, face(0, 1));
        // Glasses (160x40) centred between the outer eye corners, mustache (80x20) 30 below the nose.
        assertEquals(GLASSES, at(170, 200));
        assertEquals(GLASSES, at(95, 215));
        assertEquals(0, at(85, 215));
        assertEquals(MUSTACHE, at(170, 280));
        assertEquals(0, at(170, 262));

        player.loadStickerFromDir(null, "cat");
        idleLoader();
        draw(player, face(0, 1));
        // Ears 70 beside and 90 above the eye line's middle, nose on the nose.
        assertEquals(EAR, at(100, 115));
        assertEquals(EAR, at(240, 115));
        assertEquals(NOSE, at(170, 250));
        assertEquals(0, at(190, 250));

        // "none" has no config: the player empties and draws nothing.
        player.loadStickerFromDir(null, context.getString(com.camera.funny.face.R.string.sticker_none));
        assertTrue(player.isEmpty());
        draw(player, face(0, 1));
        assertEquals(0, at(170, 250));
    }

    @Test
    public void layersRotateWithTheEyeLineAndScaleWithTheFace() {
        StickerPlayer player = player("cat", false);
        draw(player, face(30, 1));
        // Turned 30 degrees (scale 0.94), the ears swing about the eye line's middle (195, 207) and
        // keep their lift of 90 straight up: (139, 90) and (251, 155), not upright (260, 122).
        assertEquals(EAR, at(139, 90));
        assertEquals(EAR, at(251, 155));
        assertEquals(0, at(260, 122));

        draw(player, face(0, 2));
        // Twice the face: the 30x20 nose is 60x40.
        assertEquals(NOSE, at(195, 250));
        assertEquals(0, at(205, 250));
    }

    @Test
    public void animatedFramesAdvanceAndNoFacesDrawsOnlyScreenLayers() {
        StickerPlayer player = player("party", false);
        for (int i = 0; i < 5; i++) {
            // The crown (frames crown_0..2) stands 110 above the nose; each preload moves it on.
            draw(player, face(0, 1));
            assertEquals(CROWN[i % 3], at(170, 140));
            StickerBitmapLoader.getInstance().preloadStickers(player.getStickerDir());
            idleLoader();
        }
        draw(player);
        assertEquals(BANNER, at(160, 470));
        assertEquals(CONFETTI, at(160, 10));
        assertEquals(0, at(170, 140));
    }

    @Test
    public void downloadedAndThemePackStickersLoadAndDraw() throws Exception {
        // A downloaded zip is unpacked on first load, then built at once.
        zip(new File(NetworkConfig.downloadDir, "bunny.zip"), "", "config.txt", ("{\"size\":200,\"itemList\":["
                + "{\"type\":\"hand\",\"path\":\"/hand.png\",\"v_distance\":40,\"h_distance\":-20},"
                + "{\"type\":\"mask\",\"path\":\"/mask.png\",\"maskSize\":70,\"maskDistance\":10}]}").getBytes(),
                "hand.png", png(10, 10, Color.RED), "mask.png", png(20, 10, Color.GREEN));
        StickerPlayer player = player("bunny", true);
        for (int i = 0; i < 200 && player.isEmpty(); i++) {
            Thread.sleep(10);
        }
        idleLoader();
        draw(player, face(0, 1));
        // The hand sits 20 left of and 40 below the nose; the mask is sized so its 70 px span
        // meets the eyes' 140 (twice: 40x20) and centred 2 x 10 below their middle.
        assertEquals(Color.RED, at(150, 290));
        assertEquals(Color.GREEN, at(185, 225));
        assertEquals(0, at(195, 225));
        assertFalse(player("bunny", true).isEmpty());

        // A theme pack: an installed app with the sticker in its assets' stickers folder.
        File apk = new File(context.getCacheDir(), "pack.apk");
        zip(apk, "assets/stickers/star/", "config.txt",
                "{\"size\":200,\"itemList\":[{\"type\":\"cheek\",\"path\":\"/cheek.png\"}]}".getBytes(),
                "cheek.png", png(10, 10, Color.CYAN));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.theme.star";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        player.loadStickerFromDir("com.theme.star", com.velvitra.utils.AssetSource.getStickerAssetPath("star"));
        idleLoader();
        draw(player, face(0, 1));
        assertEquals(Color.CYAN, at(170, 250));
    }

    @Test
    public void musicStartsWithTheStickerAndFollowsPauseResumeStop() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        AudioPlayer audio = AudioPlayer.getInstance();
        StickerPlayer player = player("party", false);
        assertTrue(audio.isPlaying());
        player.pauseAudio();
        assertFalse(audio.isPlaying());
        player.resumeAudio();
        assertTrue(audio.isPlaying());
        player.stopAudio();
        assertFalse(audio.isPlaying());
        player.loadStickerFromDir(null, "party");
        assertTrue(audio.isPlaying());
        // A sticker without music pauses the last one's.
        player.loadStickerFromDir(null, "glasses");
        assertFalse(audio.isPlaying());
        // Music that cannot be opened plays nothing and throws nothing.
        audio.play("party/missing.wav");
        assertFalse(audio.isPlaying());
    }
}
