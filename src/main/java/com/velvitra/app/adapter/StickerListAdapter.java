/*
 * Backs a sticker strip list in which each item is either a local sticker, with its icon decoded
 * from a file, or a built-in one drawn from a resource id. addClickedStickers edits the caller's
 * list in place: it replaces every local item with the stickers named in the pref_clicked_stickers
 * preference, inserted right after index 0. selectedPosition marks which cell is drawn selected.
 * The click callbacks set it to 0 or to -1, and some sticker detail clicks also refresh the list.
 * setDarkMode switches the cell colors and redraws.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.camera.funny.face.R;
import com.velvitra.app.StoragePaths;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.network.entity.ThemeStickerEntity;
import com.velvitra.utils.PrefUtils;
import com.velvitra.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerListAdapter extends BaseAdapter implements StickerClickDispatcher.StickerActionListener {
    private Context context;
    /**
     * This is the caller's list itself, so refresh changes what the caller holds; a null list is
     * replaced by an empty one.
     */
    private List<StickerItem> items;
    private LayoutInflater inflater;
    private int itemLayoutRes;
    private boolean darkMode;

    /**
     * Index of the cell drawn selected, starting on the first cell. -1 matches no position, so no
     * cell is selected.
     */
    private int selectedPosition = 0;

    public StickerListAdapter(Context context, List<StickerItem> items, int layoutResId) {
        this.context = context;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<StickerItem>();
        }
        this.itemLayoutRes = layoutResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the local-sticker entries from preferences, then redraws.
     */
    public void refresh() {
        addClickedStickers(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the StickerItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(itemLayoutRes, parent, false);

            holder.image = (RoundImageView) convertView.findViewById(R.id.img_list_item);
            holder.fillView = convertView.findViewById(R.id.v_fill);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Selection is applied on every bind because recycled views keep the state of the item
        // they showed before.
        if (position == selectedPosition) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }

        if (darkMode) {
            holder.image.setBackgroundColor(
                ContextCompat.getColor(context, R.color.sticker_default_bg_1_1));
            holder.image.setBorderColor(
                ContextCompat.getColor(context, R.color.sticker_default_border_1_1));
        } else {
            holder.image.setBackgroundColor(
                ContextCompat.getColor(context, R.color.sticker_default_bg));
            holder.image.setBorderColor(
                ContextCompat.getColor(context, R.color.sticker_default_border));
        }

        final StickerItem item = items.get(position);
        // Local icons are decoded from disk on every bind. A missing or unreadable file falls back
        // to default_img.
        if (item.local) {
            Bitmap bm = BitmapFactory.decodeFile(item.iconPath);

            if (bm != null)
                holder.image.setImageBitmap(bm);
            else
                holder.image.setImageBitmap(BitmapFactory.decodeResource(parent.getResources(), R.drawable.default_img));
        } else {
            holder.image.setImageResource(item.resId);
        }

        // Only the last cell shows fillView; a recycled cell moved to another position hides it
        // again.
        if (position == getCount() - 1)
            holder.fillView.setVisibility(View.VISIBLE);
        else
            holder.fillView.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Does not notify the list, so the new selection shows on the next redraw unless refresh
     * follows, as in onStickerDetailClicked.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onStickerDetailClicked(View view, StickerDetailEntity entity) {
        // The none entry selects cell 0. A download status of 3 clears the selection and rebuilds
        // the local stickers from preferences.
        if (entity.isNone()) {
            setSelectedPosition(0);
        } else if (entity.getDownStatus() == 3) {
            setSelectedPosition(-1);
            refresh();
        }
    }

    @Override
    public void onThemeStickerClicked(View view, ThemeStickerEntity entity) {
        // No redraw is requested here, so the selection change appears on the next redraw.
        if (entity.isNone()) {
            setSelectedPosition(0);
        } else {
            setSelectedPosition(-1);
        }
    }

    @Override
    public void onStickerNameClicked(View view, String stickerName) {

    }

    /**
     * local decides whether getView uses iconPath or resId; stickerName is filled only for local
     * items.
     */
    public static class StickerItem {
        public boolean local;
        public String stickerName;
        public String iconPath;
        public int resId;
    }

    private static class ViewHolder {
        private RoundImageView image;
        private View fillView;
    }

    /**
     * Example: a preference of a,b,c where b's folder is missing puts a at index 1 and c at index
     * 2, ahead of the built-in items that followed index 0. An empty preference leaves only the
     * non-local items.
     */
    public static void addClickedStickers(List<StickerItem> items) {
        removeLocalStickers(items);

        String localStickers = PrefUtils.getString("pref_clicked_stickers", "");
        if (TextUtils.isEmpty(localStickers))
            return;

        String[] stickerNames = localStickers.split(",");
        // Index 0 is kept for the none entry, so local stickers start at 1 and keep the
        // preference's order.
        int index = 1; // None
        for (String stickerName : stickerNames) {
            if (new File(StoragePaths.getFilePath(stickerName)).exists()) {
                StickerItem item = new StickerItem();
                item.local = true;
                item.stickerName = stickerName;
                item.iconPath = StoragePaths.getFilePath(stickerName) +  File.separator + "icon.png";
                items.add(index++, item);
            }
        }
    }

    private static void removeLocalStickers(List<StickerItem> items) {
        // Removal goes through the iterator, which avoids a ConcurrentModificationException while
        // walking the list.
        Iterator<StickerItem> it = items.iterator();
        while (it.hasNext()) {
            StickerItem item = it.next();
            if (item.local) {
                it.remove();
            }
        }
    }
}
