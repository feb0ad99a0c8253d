/*
 * Keeps one process-wide MediaPlayer behind a singleton whose methods are all synchronized, so
 * calls from any thread act on the same player. Each play stops and releases the previous player
 * first, so only one track sounds at a time, and a load that fails leaves no player behind.
 */
package com.velvitra.sticker;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.velvitra.app.VelviTraApp;

import java.io.File;

/**
 * Plays one sticker's music at a time, looping; a path that is no file on disk is read from the
 * app's assets.
 */
public class AudioPlayer {

    private static final AudioPlayer instance = new AudioPlayer();

    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public synchronized void play(String path) {
        stop();
        player = new MediaPlayer();
        try {
            // A path that exists on disk is played as a file; any other path is opened as an asset
            // of the app.
            if (new File(path).exists()) {
                player.setDataSource(path);
            } else {
                AssetFileDescriptor fd = VelviTraApp.getAppContext().getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The descriptor can be closed once setDataSource returns.
                fd.close();
            }
            player.setLooping(true);
            // prepare is the blocking form and holds the calling thread until the source is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the half-built player, so isPlaying returns false and resume does nothing
            // afterwards.
            stop();
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public synchronized void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
