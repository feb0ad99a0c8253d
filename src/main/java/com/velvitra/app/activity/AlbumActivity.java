/*
 * Lists the photos (.jpg) and videos (.mp4) in the app's save directory in a three-column grid and
 * splices one native ad into it once the ad unit reports loaded. initViews fills mediaItems
 * through loadMedia. MediaAdapter draws that list by item type (0 empty placeholder, 1 video, 2
 * photo, 3 ad), and onAdLoaded edits the same list and notifies the adapter. The ad unit is
 * fetched in initViews, read by the adapter for the ad icon and click registration, and destroyed
 * in onDestroy. Tapping a photo or video opens ShareActivity; tapping the placeholder opens
 * MainActivity and closes the album.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.camera.funny.face.R;
import com.velvitra.ads.core.AdError;
import com.velvitra.ads.core.AdListener;
import com.velvitra.ads.core.AdManager;
import com.velvitra.ads.core.AdUnit;
import com.velvitra.analytics.ReportKit;
import com.velvitra.app.StoragePaths;
import com.velvitra.model.MediaItem;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumActivity extends BaseActivity implements View.OnClickListener, AdListener {

    /**
     * Shared by loadMedia's result, the adapter and onAdLoaded. The adapter indexes it directly,
     * so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<MediaItem> mediaItems;
    private MediaAdapter adapter;
    private GridView gridView;
    /**
     * Pixel height of each grid image, and the base for the ad icon's size and margins.
     */
    private int imageSize;
    /**
     * Set in initViews and read by the adapter when it draws an ad cell.
     */
    private AdUnit adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // mediaItems is filled before the adapter is created and attached, because the adapter
        // reads the list directly when the grid lays out.
        mediaItems = loadMedia();
        adapter = new MediaAdapter();

        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);

        // A third of the screen width minus four 3 dp gaps: on a 1080 px screen where 3 dp is 9
        // px, 360 - 36 = 324.
        imageSize = (int)(ScreenUtils.getScreenWidth() / 3 - ScreenUtils.dipToPx(3.0F) * 4.0F);

        adLoader = AdManager.getInstance().getAdUnit(138392);
        // The listener is set after load, so a load that completes synchronously would not reach
        // onAdLoaded.
        adLoader.load();
        adLoader.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onAdClicked(AdUnit adUnit) {
        Log.d("AlbumActivity", "onClick: ");
        ReportKit.logInfo("Operation", "Action_Ad_Album_Click");
    }

    @Override
    public void onAdError(AdUnit adUnit, AdError error) {
        Log.d("AlbumActivity", "onError: " + error.toString());
    }

    @Override
    public void onAdLoaded(AdUnit adUnit) {
        Log.d("AlbumActivity", "onAdLoaded: " + adUnit.getTitle());
        // The ad becomes a type 3 item whose path holds the cover URL. getView draws ad cells from
        // the unit's icon and a local background instead of that path.
        MediaItem mediaItem = new MediaItem();
        mediaItem.setType(3);
        mediaItem.setPath(adUnit.getCoverUrl());
        // The ad takes the fifth cell when there are at least five items, shifting the rest right;
        // otherwise it goes last. With 3 items it lands at index 3, and with 10 at index 4. A list
        // holding only the empty placeholder gets the ad after it.
        if (mediaItems.size() < 5) {
            mediaItems.add(mediaItem);
        } else {
            mediaItems.add(4, mediaItem);
        }

        adapter.notifyDataSetChanged();
        ReportKit.logInfo("Operation", "Action_Ad_Album_Show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * Draws each mediaItems entry into a recycled album_item cell, choosing the icon, label, ad
     * views and click action from the item's type.
     */
    private class MediaAdapter extends BaseAdapter {
        /**
         * Built on the first non-placeholder cell and reused for every later load: center-crop,
         * with default_img shown while loading and on failure.
         */
        private RequestOptions requestOptions;

        @Override
        public int getCount() {
            return mediaItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaItems.isEmpty() ? null : mediaItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The fixed-height layout params are set only when a cell is inflated, and recycled
            // cells keep them. This works because imageSize is computed once in initViews.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.album_item, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.imageview);
                holder.label = (TextView) convertView.findViewById(R.id.txt);
                holder.adMark = (ImageView) convertView.findViewById(R.id.ad_mark);
                holder.adIcon = (ImageView) convertView.findViewById(R.id.ad_icon_imageview);
                convertView.setTag(holder);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize);
                holder.image.setLayoutParams(params);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 空项
            if (mediaItems.get(position).getType() == 0) {
                holder.adMark.setVisibility(View.GONE);
                holder.adIcon.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.album_empty_icon);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportKit.logWarning("View_Camera", "LAUNCH_FROM_ALBUM");
                        ReportKit.logTagged("Operation", "View_Camera", "LAUNCH_FROM_ALBUM");
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        AppUtils.applyFadeTransition(AlbumActivity.this);
                        finish();
                    }
                });
            } else {
                if (requestOptions == null) {
                    requestOptions = new RequestOptions();
                    requestOptions.centerCrop()
                                  .placeholder(R.drawable.default_img)
                                  .error(R.drawable.default_img);
                }

                // 图片或视频
                if (mediaItems.get(position).getType() == 2) {
                    holder.adMark.setVisibility(View.GONE);
                    holder.adIcon.setVisibility(View.GONE);
                    holder.label.setVisibility(View.GONE);
                    ImageLoader.with(getApplicationContext()).load(mediaItems.get(position).getPath())
                                                          .apply(requestOptions)
                                                          .into(holder.image);
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured final for each bind, so the listener opens the
                            // item this cell was last bound to.
                            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                            intent.putExtra("video_play_path", mediaItems.get(position).getPath());
                            intent.putExtra("ext_from", 1);
                            startActivity(intent);
                            AppUtils.applyFadeTransition(AlbumActivity.this);
                            ReportKit.logInfo("Operation", "Action_Album_Resource_Click");
                        }
                    });
                } else if (mediaItems.get(position).getType() == 1) {
                    holder.adMark.setVisibility(View.GONE);
                    holder.adIcon.setVisibility(View.GONE);
                    holder.label.setVisibility(View.VISIBLE);
                    // Duration is stored in milliseconds and shown as whole seconds after a fixed
                    // 00: prefix: 9000 ms becomes 9 and prints 00:09.
                    long videoDuration = mediaItems.get(position).getDuration();
                    videoDuration = videoDuration / 1000;
                    holder.label.setText(String.format("00:%02d", videoDuration));
                    ImageLoader.with(getApplicationContext()).load(mediaItems.get(position).getPath())
                                                          .apply(requestOptions)
                                                          .into(holder.image);

                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                            intent.putExtra("video_play_path", mediaItems.get(position).getPath());
                            intent.putExtra("ext_from", 1);
                            startActivity(intent);
                            AppUtils.applyFadeTransition(AlbumActivity.this);
                            ReportKit.logInfo("Operation", "Action_Album_Resource_Click");
                        }
                    });
                } else if (mediaItems.get(position).getType() == 3) {
                    // 广告
                    holder.label.setVisibility(View.GONE);
                    // Icon size and margins scale with imageSize using integer arithmetic over
                    // 116. For imageSize 324 the icon is 324 * 72 / 116 = 201 px square, inset
                    // 8100 / 116 = 69 px from the left and 9720 / 116 = 83 px from the top.
                    holder.adIcon.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(imageSize * 72 / 116,
                                                            imageSize * 72 / 116);
                    params.setMargins(imageSize * 25 / 116, imageSize * 30 / 116, 0, 0);
                    holder.adIcon.setLayoutParams(params);

                    holder.adMark.setVisibility(View.VISIBLE);

                    // The icon comes from the ad unit rather than the item's stored cover URL, and
                    // the cell background is a local drawable.
                    ImageLoader.with(convertView.getContext()).load(adLoader.getIconUrl())
                                                    .apply(requestOptions)
                                                    .into(holder.adIcon);

                    ImageLoader.with(convertView.getContext())
                               .load(R.drawable.album_ad_bg)
                               .apply(requestOptions)
                               .into(holder.image);

                    // A cell that showed a photo or video keeps that item's image click; it is
                    // dropped so taps reach the cell, which the ad unit registers as ad clicks.
                    holder.image.setOnClickListener(null);
                    holder.image.setClickable(false);
                    adLoader.registerView(convertView);
                }
            }
            return convertView;
        }
    }

    /**
     * Scans only the save directory's immediate files. Each .jpg becomes a type 2 item and each
     * .mp4 a type 1 item with its duration; other files and subdirectories are skipped.
     */
    private ArrayList<MediaItem> loadMedia() {
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
        // A missing directory or a failed listing returns an empty list with no placeholder item,
        // so the grid starts with no cells.
        File dir = new File(StoragePaths.getSaveDir());
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()
                            && (files[i].getName().endsWith(".jpg") || files[i].getName()
                                                                               .endsWith(".mp4"))) {
                        MediaItem mediaItem = new MediaItem();
                        String path = files[i].getAbsolutePath();
                        mediaItem.setPath(path);
                        if (files[i].getName().endsWith(".jpg")) {
                            mediaItem.setType(2);
                        } else {
                            mediaItem.setType(1);
                            // Duration is read from the file's metadata in milliseconds. If
                            // reading fails or the key is absent, Long.parseLong throws and the
                            // item is kept without a duration being set.
                            try {
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(path);
                                String durationStr = mmr.extractMetadata(
                                        MediaMetadataRetriever.METADATA_KEY_DURATION);
                                mmr.release();
                                long durationMs = Long.parseLong(durationStr);
                                mediaItem.setDuration(durationMs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        mediaItems.add(mediaItem);
                    }
                }

                // A single type 0 item stands in for an empty folder so the grid shows a tappable
                // placeholder. A non-empty list is sorted by MediaItem's own ordering.
                if (mediaItems.isEmpty()) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setType(0);
                    mediaItems.add(mediaItem);
                } else {
                    Collections.sort(mediaItems);
                }
            }
        }
        return mediaItems;
    }

    /**
     * Holds one cell's views and is stored as the cell's tag, so recycled cells skip findViewById.
     */
    public final class ViewHolder {
        public ImageView image;
        public TextView label;
        // ad
        public ImageView adMark;
        public ImageView adIcon;
    }
}
