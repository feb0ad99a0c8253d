/*
 * Lists the stickers packaged inside one installed theme app, named by pkgName, as a grid. A fixed
 * close entry sits at index 0. The constructor registers with the shared StickerClickDispatcher
 * and starts a background scan of that package's assets. Results are appended and the grid
 * refreshed when the scan finishes. A click on a cell goes to the dispatcher, which calls every
 * registered adapter back. Each adapter then clears its selection, and only the adapter owning the
 * clicked sticker marks it.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.camera.funny.face.R;
import com.common.async.task.SimpleAsyncTask;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.utils.Analytics;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.AssetSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 当前所有已安装过的贴纸分类
 */
public class InstalledStickerAdapter extends BaseAdapter implements StickerClickDispatcher.StickerActionListener {

    private Context context;
    private StickerClickDispatcher listener;
    private List<ThemeStickerEntity> stickers;
    private String pkgName;

    public InstalledStickerAdapter(StickerClickDispatcher listener, String pkgName) {
        this.pkgName = pkgName;
        this.listener = listener;
        // The other package's context is needed to read its assets. The scan below checks for it
        // being null.
        this.context = AppUtils.createContextForPackage(pkgName);
        Analytics.log("CategoryInstalledAdapter", "List Installed Theme Pack Stickers:"+pkgName);

        stickers = new ArrayList<>(1);
        //贴纸关闭项
        ThemeStickerEntity closeEntity = new ThemeStickerEntity();
        // The close entry is added first and addSticker only appends, so position 0 is always the
        // close icon. It also means getCount is at least 1 even before the scan ends.
        closeEntity.setNone(true);
        stickers.add(closeEntity);

        // The dispatcher ignores repeat registration of the same instance.
        this.listener.addListener(this);

        //一个简单的异步任务，查找本地主题包中的贴纸
        new SimpleAsyncTask<Void, Void, Void>() {
            private final List<String> found = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on a worker thread, so names are only collected here; onPostExecute adds
                // them on the UI thread, which reads the list in getCount/getView.
                String[] stickerNames = AssetSource.listStickerNames(InstalledStickerAdapter.this.context);
                if (stickerNames == null) {
                    // A null listing is treated as empty, so nothing is added.
                    stickerNames = new String[0];
                }
                for (String name : stickerNames) {
                    // With a package context, a name is kept only if its sticker asset path lists
                    // at least one entry, and an IOException skips that name. Without a context,
                    // every non-null name except ic_main_pack.png is kept unchecked.
                    if (InstalledStickerAdapter.this.context != null) {
                        try {
                            if (InstalledStickerAdapter.this.context.getAssets().list(AssetSource.getStickerAssetPath(name)).length > 0) {
                                Analytics.log("CategoryInstalledAdapter", "add path:"+name);
                                found.add(name);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (name != null && !name.equals("ic_main_pack.png")) { //过滤 ic_main_pack.png
                        found.add(name);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Runs after the scan. Names are appended after the close entry in scan order,
                // then the grid is refreshed once.
                for (String name : found) {
                    addSticker(name);
                }
                notifyDataSetChanged();
            }
        }.execute();
    }

    private void addSticker(String stickerName) {
        ThemeStickerEntity entity = new ThemeStickerEntity();
        // pkgName is what onThemeStickerClicked compares to decide whether this adapter owns a
        // clicked sticker.
        entity.setPkgName(pkgName);
        entity.setStickerName(stickerName);
        entity.setSelected(false);
        stickers.add(entity);
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstalledStickerViewHolder viewHolder = null;
        View view;
        if (convertView != null) {
            view = convertView;
            // Recycled views carry the holder stored in their tag when they were inflated.
            viewHolder = (InstalledStickerViewHolder) convertView.getTag();
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_grid_item, parent, false);
            viewHolder = new InstalledStickerViewHolder(view);
            view.setTag(viewHolder);
        }
        final ThemeStickerEntity entity = stickers.get(position);
        if (entity.isNone()) {
            viewHolder.iconView.setImageResource(R.drawable.ic_sticker_close);
        } else {
            // A sticker whose bitmap cannot be loaded shows default_img, so a recycled cell never
            // keeps the previous image.
            Bitmap bitmap = AssetSource.loadStickerBitmap(pkgName, entity.getStickerName());
            if (bitmap != null) {
                viewHolder.iconView.setImageBitmap(bitmap);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.default_img);
            }
        }

        // The listener is reset on each bind, so a recycled view reports the entity it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.dispatchThemeStickerClick(v, entity);
                }
            }
        });

        //如果贴纸处于选中状态，设置边框
        applySelectionBackground(entity, view);
        return view;
    }

    private void applySelectionBackground(ThemeStickerEntity entity, View view) {
        if (entity.isSelected()) {
            view.setBackgroundResource(R.drawable.shape_sticker_selected);
        } else {
            // The background is cleared explicitly because a recycled view may still carry the
            // selected border.
            view.setBackground(null);
        }
    }

    private void clearSelection() {
        for (ThemeStickerEntity entity : stickers) {
            entity.setSelected(false);
        }
    }

    @Override
    public void onStickerDetailClicked(View view, StickerDetailEntity detailEntity) {
        // A click on a sticker from another source clears this grid's highlight.
        clearSelection();
        notifyDataSetChanged();
    }

    @Override
    public void onStickerNameClicked(View view, String stickerName) {
        clearSelection();
        notifyDataSetChanged();
    }

    @Override
    public void onThemeStickerClicked(View view, ThemeStickerEntity entity) {
        clearSelection();
        //设置贴纸为选中状态
        if (!entity.isNone() && this.pkgName.equals(entity.getPkgName())) {
            entity.setSelected(true);
        }
        notifyDataSetChanged();
    }

    private static class InstalledStickerViewHolder {
        ImageView iconView;
        ImageView downloadIcon;
        ImageView downloadingIcon;

        public InstalledStickerViewHolder(View view) {
            super();
            iconView = (ImageView) view.findViewById(R.id.img_ic);
            downloadIcon = (ImageView) view.findViewById(R.id.img_download);
            downloadingIcon = (ImageView) view.findViewById(R.id.img_downing);

            // Installed stickers need no download badges, so both are hidden once when the holder
            // is made.
            downloadIcon.setVisibility(View.GONE);
            downloadingIcon.setVisibility(View.GONE);
        }
    }
}
