/*
 * Lists the sticker category buttons, showing the selected one in full colour and the others in
 * grayscale. Icons for type 3 categories come from the installed package through AssetSource, and
 * all others load through ImageLoader. setSelectedPosition moves the highlight and refreshes the
 * list.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.camera.funny.face.R;
import com.velvitra.app.VelviTraApp;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AssetSource;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 贴纸分类，表情的列表适配器
 */
public class StickerTitleAdapter extends BaseAdapter {

    private List<StickerCategoryEntity> categories;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The first category starts selected.
     */
    private int selectedPosition = 0;
    private RequestOptions imageOptions;

    public StickerTitleAdapter(Context context, List<StickerCategoryEntity> categories) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categories = categories;
        if (this.categories == null) {
            // A null list becomes empty, giving a count of 0.
            this.categories = new ArrayList<>(0);
        }
        imageOptions = new RequestOptions().centerCrop().placeholder(R.drawable.default_img).error(R.drawable.default_img);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        StickerTitleViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new StickerTitleViewHolder();
            view = inflater.inflate(R.layout.sticker_title_item, parent, false);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.img_list_item);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (StickerTitleViewHolder) convertView.getTag();
        }

        // Colour and selected state are set on every bind because recycled views keep their
        // previous state.
        if (position == selectedPosition) {
            applySaturation(1.0f, viewHolder.iconView);
            view.setSelected(true);
        } else {
            applySaturation(0.0f, viewHolder.iconView);
            view.setSelected(false);
        }

        Context appContext = VelviTraApp.getAppContext();
        // 设置表情分类按钮图片

        if (categories.get(position).getT() == 3) { //从已安装中获取
            // Installed-package icons are read directly, with default_img shown when the bitmap is
            // null.
            Bitmap bitmap = AssetSource.loadIconBitmap(categories.get(position).getPkg(), categories.get(position).getIc());
            if (bitmap != null) {
                viewHolder.iconView.setImageBitmap(bitmap);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.default_img);
            }
        } else {
            ImageLoader.with(appContext)
                    .load(categories.get(position).getIc())
                    .apply(imageOptions)
                    .into(viewHolder.iconView);
        }

        return view;
    }

    /**
     * 用于显示选中贴纸类别与未选中贴纸类别之间的差异
     *
     * @param imgView    贴纸分类图片
     */
    private void applySaturation(float saturation, ImageView imgView) {
        // Saturation 1 keeps the colours and 0 turns every pixel grey. The filter sits on the
        // ImageView, so it also applies to an image that ImageLoader delivers later.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        imgView.setColorFilter(filter);
    }

    public void setSelectedPosition(int position) {
        // The index is not range-checked. A value outside the list leaves every button grey.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    private static class StickerTitleViewHolder {
        private ImageView iconView;

        public StickerTitleViewHolder() {
            super();
        }
    }
}
