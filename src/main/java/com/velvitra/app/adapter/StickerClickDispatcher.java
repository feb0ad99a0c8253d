/*
 * Passes each sticker click to every registered StickerActionListener in registration order, so
 * several adapters can react to one click. Every method is synchronized on the dispatcher, so
 * registration cannot run while a dispatch loop is iterating.
 */
package com.velvitra.app.adapter;

import android.view.View;

import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;

import java.util.ArrayList;
import java.util.List;

public class StickerClickDispatcher {

    private List<StickerActionListener> listeners = new ArrayList<>();

    public synchronized void dispatchStickerDetailClick(View view, StickerDetailEntity detailEntity) {
        for (StickerActionListener listener : listeners) {
            listener.onStickerDetailClicked(view, detailEntity);
        }
    }

    public synchronized void dispatchStickerNameClick(View view, String stickerName) {
        for (StickerActionListener listener : listeners) {
            listener.onStickerNameClicked(view, stickerName);
        }
    }

    public synchronized void dispatchThemeStickerClick(View view, ThemeStickerEntity stickerEntity) {
        for (StickerActionListener listener : listeners) {
            listener.onThemeStickerClicked(view, stickerEntity);
        }
    }

    public synchronized void addListener(StickerActionListener listener) {
        // Null and an already-registered listener are ignored, so an adapter added twice still
        // gets one callback per event.
        if (!listeners.contains(listener) && listener != null) {
            listeners.add(listener);
        }
    }

    public interface StickerActionListener {

        void onStickerDetailClicked(View view, StickerDetailEntity detailEntity);

        void onThemeStickerClicked(View view, ThemeStickerEntity stickerEntity);

        void onStickerNameClicked(View view, String stickerName);
    }
}
