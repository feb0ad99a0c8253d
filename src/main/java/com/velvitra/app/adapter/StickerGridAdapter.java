/*
 * Grid adapter for one sticker category whose first cell is a synthetic "none" sticker inserted at
 * construction. Each sticker has a download status byte: 1 shows a download badge and starts a
 * NetworkManager download on click, 2 shows a spinning indicator, and 3 or any other value is
 * drawn as downloaded and can be selected. Background tasks raise statuses by checking for the
 * sticker's file in the cache folder and by re-attaching to DownloadManager downloads that are
 * still pending or running; NetworkManager's completion callback marks the matching sticker as 3.
 * Clicks go to a shared StickerClickDispatcher, and the StickerActionListener callbacks here clear
 * or move the single selection and refresh the grid.
 */
package com.velvitra.app.adapter;

import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.camera.funny.face.R;
import com.common.async.task.SimpleAsyncTask;
import com.velvitra.analytics.ReportKit;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.StoragePaths;
import com.velvitra.network.download.NetworkManager;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.NetworkUtils;
import com.velvitra.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerGridAdapter extends BaseAdapter implements
        StickerClickDispatcher.StickerActionListener,
        NetworkManager.DownloadCallback {
    /**
     * The constructor inserts the "none" entry into this object's own list, so the caller's
     * category gains an entry; building two adapters on one category adds two.
     */
    private StickerCategoryEntity category;
    private StickerClickDispatcher listener;
    private RequestOptions imageOptions;
    /**
     * The cell last clicked with status 3; clearSelection resets it to null.
     */
    private View selectedView;

    /**
     * Registers with both the dispatcher and the NetworkManager singleton. The dispatcher argument
     * must not be null.
     */
    StickerGridAdapter(StickerCategoryEntity category, StickerClickDispatcher dispatcher) {
        this.category = category;
        StickerDetailEntity stickerNone = new StickerDetailEntity();
        stickerNone.setNone(true);

        imageOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img);

        if (this.category == null) {
            this.category = new StickerCategoryEntity();
        }

        if (this.category.getD() == null) {
            this.category.setD(new ArrayList(1));
        }

        // Index 0 is always the "none" entry, and getCount includes it.
        this.category.getD().add(0, stickerNone);
        this.listener = dispatcher;
        this.listener.addListener(this);

        refreshDownloads();
        NetworkManager.getInstance().addListener(this);
    }

    public void refreshDownloads() {
        if (category == null
                || category.getD() == null
                || category.getD().isEmpty()) {
            return;
        }

        // Runs the file-existence check off the UI thread and always notifies afterwards.
        new SimpleAsyncTask<StickerDetailEntity, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(StickerDetailEntity... stickers) {
                for (StickerDetailEntity sticker : stickers) {
                    markIfDownloaded(sticker);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean changed) {
                notifyDataSetChanged();
            }
        }.execute(category.getD().toArray(new StickerDetailEntity[0]));

        new SimpleAsyncTask<StickerDetailEntity, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(StickerDetailEntity... stickers) {
                // doInBackground always returns true, so the changed check below always passes.
                resumePendingDownloads(stickers);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean changed) {
                if (changed) {
                    notifyDataSetChanged();
                }
            }
        }.execute(category.getD().toArray(new StickerDetailEntity[0]));

    }

    /**
     * Add a download completed sticker from outside.
     */
    public void addDownloadedSticker(StickerDetailEntity stickerDetail) {
        if (category == null
                || category.getD() == null
                || category.getD().isEmpty()) {
            return;
        }

        new SimpleAsyncTask<StickerDetailEntity, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(StickerDetailEntity... stickers) {
                // Matches by name and marks only the first entry whose getN equals the completed
                // sticker's name.
                if (stickers == null || stickers[0] == null) {
                    return false;
                }
                for (StickerDetailEntity sd : category.getD()) {
                    if (stickers[0].getN().equals(sd.getN())) {
                        sd.setDownStatus((byte) 3);
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean changed) {
                if (changed) {
                    notifyDataSetChanged();
                }
            }
        }.execute(stickerDetail);
    }

    @Override
    public int getCount() {
        // Safe only because the constructor guarantees that a category and its list exist.
        return category.getD().size();
    }

    @Override
    public Object getItem(int position) {
        return category != null && category.getD() != null
                ? category.getD().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StickerViewHolder vh;
        final StickerDetailEntity entity = category.getD().get(position);
        if (convertView != null) {
            // Recycled cells carry their holder in the view tag, set when the cell is first
            // inflated.
            vh = (StickerViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_grid_item, parent, false);
            vh = new StickerViewHolder(convertView);
            convertView.setTag(vh);
        }

        // The "none" cell shows a close icon with no badge or spinner and skips image loading.
        if (entity.isNone()) {
            vh.icon.setImageResource(R.drawable.ic_sticker_close);
            showDownloaded(vh);
            vh.downloadIcon.setVisibility(View.INVISIBLE);
        } else {
            byte downloadStatus = entity.getDownStatus();
            switch (downloadStatus) {
                case 1:
                    // A recycled cell may still show another sticker's download.
                    showDownloaded(vh);
                    vh.downloadIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showDownloading(vh);
                    break;
                case 3:
                // Any status other than 1 or 2, including unset values, is drawn as downloaded.
                default:
                    showDownloaded(vh);
                    break;
            }
            ImageLoader.with(parent.getContext()).load(entity.getIc())
                    .apply(imageOptions)
                    .into(vh.icon);
        }


        // The listener is replaced on each getView so that it captures the entity now shown in
        // this possibly recycled cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.isNone()) {
                    listener.dispatchStickerDetailClick(v, entity);
                    return;
                }
                switch (entity.getDownStatus()) {
                    case 1:
                        // When offline, break leaves only the switch: the status stays 1, but the
                        // click is still dispatched below.
                        if (!NetworkUtils.isNetworkAvailable(VelviTraApp.getAppContext())) {
                            Toaster.showToast(R.string.network_error);
                            break;
                        }

                        Uri uri = Uri.parse(entity.getDl());
                        // v is the cell itself, so its tag is the holder set in getView.
                        showDownloading((StickerViewHolder) v.getTag());
                        ReportKit.logTagged("Operation", "Action_Sticker_Download", entity.getN());

                        // Set to 2 before the download request, so a second tap falls into case 2
                        // and is ignored.
                        entity.setDownStatus((byte) 2);
                        NetworkManager.getInstance().downloadSticker(uri, entity);
                        break;
                    case 2:
                        // ignore
                        break;
                    case 3:
                        // Clears every other selection first, so at most one sticker is selected.
                        clearSelection();
                        entity.setSelected(true);
                        selectedView = v;
                        break;
                }
                // Reached by every click on a sticker other than "none", whatever its status.
                listener.dispatchStickerDetailClick(v, entity);
            }
        });

        updateSelectedBackground(entity, convertView);
        return convertView;
    }

    private void updateSelectedBackground(StickerDetailEntity entity, View v) {
        if (entity.isSelected()) {
            v.setBackgroundResource(R.drawable.shape_sticker_selected);
        } else {
            v.setBackground(null);
        }
    }

    @Override
    public void onStickerDetailClicked(View itemView, StickerDetailEntity detail) {
        // A status-3 click sets selectedView to the clicked cell before dispatching, so when this
        // callback gets the same view the new selection survives, while any other view clears it.
        if (itemView != selectedView) {
            clearSelection();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onStickerNameClicked(View v, String stickerName) {
        // Compared against the localized "none" string, so the match follows the device language.
        if (v.getContext().getString(R.string.sticker_none).equals(stickerName)) {
            clearSelection();
        } else if (category.getT() == 1
                && category.getD() != null) {
            selectPosition(indexOfSticker(stickerName, category));
        }

        notifyDataSetChanged();
    }

    @Override
    public void onThemeStickerClicked(View itemView, ThemeStickerEntity themeSticker) {
        clearSelection();
        notifyDataSetChanged();
    }

    private void clearSelection() {
        for (StickerDetailEntity sticker : category.getD()) {
            if (sticker.isSelected()) {
                sticker.setSelected(false);
            }
        }
        selectedView = null;
    }

    // If pos == -1, just clear selection.
    private void selectPosition(int pos) {
        clearSelection();
        // Bounds-checked because indexOfSticker returns -1 for an unknown name, and then the
        // selection simply ends up cleared.
        if (pos != -1 && pos < category.getD().size()) {
            category.getD().get(pos).setSelected(true);
        }
    }

    private static int indexOfSticker(String stickerName, StickerCategoryEntity category) {
        int i = 0;
        for (StickerDetailEntity detail : category.getD()) {
            // stickerName is the receiver, so an entry with a null name, such as possibly the
            // "none" entry, just fails to match.
            if (stickerName.equals(detail.getN())) {
                return i;
            }
            i++;
        }
        return -1;
    }


    private static class StickerViewHolder {
        ImageView icon;
        ImageView downloadIcon;
        ImageView downingIcon;

        public StickerViewHolder(View v) {
            this.icon = (ImageView) v.findViewById(R.id.img_ic);
            this.downloadIcon = (ImageView) v.findViewById(R.id.img_download);
            this.downingIcon = (ImageView) v.findViewById(R.id.img_downing);
        }

    }

    private static void markIfDownloaded(StickerDetailEntity sticker) {
        // Skips the "none" entry and stickers already at 3; any exception is printed and the
        // status is left as it was.
        if (sticker.isNone() || sticker.getDownStatus() == 3) {
            return;
        }
        try {
            String stickerName = getStickerName(sticker);
            if (!TextUtils.isEmpty(stickerName)) {
                if ((new File(StoragePaths.getFilePath(stickerName)).exists())) {
                    sticker.setDownStatus((byte) 3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void resumePendingDownloads(StickerDetailEntity[] stickerDetails) {
        // Asks NetworkManager for downloads that are pending or running; an empty result ends the
        // method at once.
        List<NetworkManager.DownloadInfo> downloading = NetworkManager.getInstance().queryDownloadsByStatus(
                new int[] {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING});
        if (downloading.isEmpty()) {
            return;
        }
        for (NetworkManager.DownloadInfo record : downloading) {
            for (StickerDetailEntity entity : stickerDetails) {
                if (entity.isNone()) {
                    continue;
                }
                // Only stickers still at status 1 are matched, by comparing the record's URI with
                // the sticker's download URL. A match moves to 2 and is registered under its
                // download id, so completion reaches onDownloadComplete.
                if (entity.getDownStatus() == 1
                        && record.uri.equals(entity.getDl())) {
                    entity.setDownStatus((byte) 2);
                    NetworkManager.getInstance().registerDownload(Long.valueOf(record.downloadId), entity);
                }
            }
        }
    }

    private static String getStickerName(StickerDetailEntity sdEntity) {
        if (!TextUtils.isEmpty(sdEntity.getN())) {
            return sdEntity.getN();
        }
        return "";
    }

    private static void showDownloading(StickerViewHolder vh) {
        vh.downingIcon.setVisibility(View.VISIBLE);
        vh.downloadIcon.setVisibility(View.GONE);
        vh.icon.setAlpha(0.4f);
        // The animator is started only once per holder, and the view tag marks that it is running.
        // showDownloaded cancels it and clears the tag.
        if (vh.downingIcon.getTag() == null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(vh.downingIcon, "rotation", 0, 360);
            objectAnimator.setDuration(1000);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.start();
            vh.downingIcon.setTag(objectAnimator);
        }
    }

    private static void showDownloaded(StickerViewHolder vh) {
        // Cancels any animator started by showDownloading, so a recycled cell does not keep
        // spinning.
        if (vh.downingIcon.getTag() != null) {
            ((ObjectAnimator) vh.downingIcon.getTag()).cancel();
            vh.downingIcon.setTag(null);
        }
        vh.downingIcon.setVisibility(View.GONE);
        vh.downloadIcon.setVisibility(View.GONE);
        vh.icon.setAlpha(1.0f);
    }

    @Override
    public void onDownloadComplete(StickerDetailEntity entity) {
        // The name lookup and status update happen in addDownloadedSticker's background task,
        // followed by a refresh.
        addDownloadedSticker(entity);
    }
}
