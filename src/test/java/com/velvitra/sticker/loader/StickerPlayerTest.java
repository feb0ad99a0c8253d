package com.velvitra.sticker.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.baidu.idl.facesdk.FaceInfo;
import com.velvitra.app.StoragePaths;
import com.velvitra.network.NetworkConfig;
import com.velvitra.sticker.AudioPlayer;
import com.velvitra.sticker.item.StickerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stickers loaded and drawn as MainActivity does: a 320 px wide frame for a 320 px preview, so
 * landmarks are canvas pixels, and faces whose 7 points make the sticker scale 1 (size 200).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPlayerTest {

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

    // The face turned by degrees and grown by scale about its nose.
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

    private static Bitmap draw(StickerPlayer player, FaceInfo... faces) {
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        player.drawStickers(faces, frame, 320, 480, true);
        return frame;
    }

    private StickerPlayer player(String name, boolean downloaded) {
        StickerPlayer player = new StickerPlayer(context, null, 320, name, null, 320, 480, downloaded);
        idleLoader();
        return player;
    }

    // Lets the bitmap loader's thread finish the preloads posted so far.
    private static void idleLoader() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("StickerLoadMgr_ht")) {
                shadowOf(looper).idle();
            }
        }
    }

    private static StickerConfig loaded() {
        return StickerBitmapLoader.getInstance().currentConfig;
    }

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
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
        assertEquals("glasses/glasses.png", loaded().getEye().getPath());
        Bitmap frame = draw(player, face(0, 1));
        // Glasses (160x40) centred between the outer eye corners, mustache (80x20) 30 below the nose.
        assertEquals(GLASSES, frame.getPixel(170, 200));
        assertEquals(GLASSES, frame.getPixel(95, 215));
        assertEquals(0, frame.getPixel(85, 215));
        assertEquals(MUSTACHE, frame.getPixel(170, 280));
        assertEquals(0, frame.getPixel(170, 262));

        player.loadStickerFromDir(null, "cat");
        idleLoader();
        frame = draw(player, face(0, 1));
        // Ears 70 beside and 90 above the eye line's middle, nose on the nose.
        assertEquals(EAR, frame.getPixel(100, 115));
        assertEquals(EAR, frame.getPixel(240, 115));
        assertEquals(NOSE, frame.getPixel(170, 250));
        assertEquals(0, frame.getPixel(190, 250));

        // "none" has no config: the player empties and draws nothing.
        player.loadStickerFromDir(null, context.getString(com.camera.funny.face.R.string.sticker_none));
        assertTrue(player.isEmpty());
        assertEquals(0, draw(player, face(0, 1)).getPixel(170, 250));
    }

    @Test
    public void layersRotateWithTheEyeLineAndScaleWithTheFace() {
        StickerPlayer player = player("cat", false);
        Bitmap frame = draw(player, face(30, 1));
        // Turned 30 degrees (the face then measures scale 0.94), the ears swing about the eye line's
        // middle (195, 207) and keep their lift of 90 straight up: (139, 90) and (251, 155); the
        // right ear is no longer where an upright one would be (260, 122).
        assertEquals(EAR, frame.getPixel(139, 90));
        assertEquals(EAR, frame.getPixel(251, 155));
        assertEquals(0, frame.getPixel(260, 122));

        frame = draw(player, face(0, 2));
        // Twice the face: the 30x20 nose is 60x40.
        assertEquals(NOSE, frame.getPixel(195, 250));
        assertEquals(0, frame.getPixel(205, 250));
    }

    @Test
    public void animatedFramesAdvanceAndNoFacesDrawsOnlyScreenLayers() {
        StickerPlayer player = player("party", false);
        for (int i = 0; i < 5; i++) {
            // The crown (frames crown_0..2) stands 110 above the nose; each preload moves it on.
            assertEquals(CROWN[i % 3], draw(player, face(0, 1)).getPixel(170, 140));
            StickerBitmapLoader.getInstance().preloadStickers(player.getStickerDir());
            idleLoader();
        }
        Bitmap frame = draw(player);
        assertEquals(BANNER, frame.getPixel(160, 470));
        assertEquals(CONFETTI, frame.getPixel(160, 10));
        assertEquals(0, frame.getPixel(170, 140));
    }

    @Test
    public void downloadedAndThemePackStickersLoadAndDraw() throws Exception {
        String config = "{\"size\":200,\"itemList\":["
                + "{\"type\":\"hand\",\"path\":\"/hand.png\",\"v_distance\":40,\"h_distance\":-20},"
                + "{\"type\":\"mask\",\"path\":\"/mask.png\",\"maskSize\":70,\"maskDistance\":10}]}";
        File dir = new File(StoragePaths.getFilePath("bunny"));
        write(new File(dir, "config.txt"), config.getBytes());
        write(new File(dir, "hand.png"), png(10, 10, Color.RED));
        write(new File(dir, "mask.png"), png(20, 10, Color.GREEN));
        StickerPlayer player = player("bunny", true);
        assertEquals(dir.getPath() + "/hand.png", loaded().getHand().getPath());
        Bitmap frame = draw(player, face(0, 1));
        // The hand sits 20 left of and 40 below the nose; the mask is sized so its 70 px span
        // meets the eyes' 140 (twice: 40x20) and centred 2 x 10 below their middle.
        assertEquals(Color.RED, frame.getPixel(150, 290));
        assertEquals(Color.GREEN, frame.getPixel(185, 225));
        assertEquals(0, frame.getPixel(195, 225));

        // A downloaded zip not unpacked yet is unpacked from the download folder first.
        zip(new File(NetworkConfig.downloadDir, "kitty.zip"), "", "config.txt", config.getBytes(),
                "hand.png", png(10, 10, Color.BLUE), "mask.png", png(20, 10, Color.GREEN));
        player = player("kitty", true);
        for (int i = 0; i < 200 && player.isEmpty(); i++) {
            Thread.sleep(10);
        }
        idleLoader();
        assertEquals(Color.BLUE, draw(player, face(0, 1)).getPixel(150, 290));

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
        assertEquals("com.theme.star", loaded().getPath());
        assertEquals(Color.CYAN, draw(player, face(0, 1)).getPixel(170, 250));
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
