/*
 * Builds one pager page per sticker category, picking the layout from the category type. Type 1
 * shows a StickerGridAdapter grid, type 3 shows an InstalledStickerAdapter grid for the category's
 * package, and any other value shows a download prompt. Built pages are kept in viewCache by
 * position and handed back when the pager asks for them again, so grid adapters and their loaded
 * state outlive scrolling. The same StickerClickDispatcher is passed to each grid adapter, so all
 * of them share one click channel.
 */
package com.velvitra.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.funny.face.R;
import com.velvitra.analytics.StoreTracker;
import com.velvitra.app.activity.StickerDetailsActivity;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.ThemeApkEntity;
import com.velvitra.network.entity.ThemeApkStore;
import com.velvitra.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Sticker分类下显示 Pager
 */
public class StickerCategoryPagerAdapter extends PagerAdapter {

    private List<StickerCategoryEntity> categories;
    private StickerClickDispatcher clickListener;
    private SparseArray<View> viewCache;

    public StickerCategoryPagerAdapter(List<StickerCategoryEntity> categories, StickerClickDispatcher clickListener) {
        this.categories = categories;
        // A null list becomes empty, giving a count of 0.
        if (this.categories == null) {
            this.categories = new ArrayList<>(0);
        }
        // The size is only an initial capacity.
        this.viewCache = new SparseArray<>(this.categories.size());
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the page. The view stays in viewCache and is reused on the next
        // instantiateItem for this position.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView;
        final StickerCategoryEntity entity = categories.get(position);
        // The cache is keyed by position, so a cached page matches its category only while the
        // list keeps its order.
        if (viewCache.get(position) != null) {
            itemView = viewCache.get(position);
        } else {
            if (entity.getT() == 1) { //显示 sticker
                itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.sticker_category_item, container, false);
                GridView gridView = (GridView) itemView.findViewById(R.id.grid_category);
                gridView.setAdapter(new StickerGridAdapter(categories.get(position), clickListener));
            } else if (entity.getT() == 3) { //显示已安装贴纸
                itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.sticker_category_item, container, false);
                GridView gridView = (GridView) itemView.findViewById(R.id.grid_category);
                gridView.setAdapter(new InstalledStickerAdapter(clickListener, entity.getPkg()));
            } else { //显示下载 layout
                itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.sticker_category_item2, container, false);
                TextView textView = (TextView) itemView.findViewById(R.id.tv_gp_down);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.img_gp);

                // The gp_download string is formatted with the category's name from getN.
                textView.setText(String.format(container.getContext().getResources().getString(R.string.gp_download), entity.getN()));

                final String pkg = entity.getPkg();

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreTracker.logStoreClick("market", pkg);

                        // A theme known to ThemeApkStore opens its details screen. Otherwise the
                        // package is launched or its market page opened.
                        ThemeApkEntity entity = ThemeApkStore.getInstance().findByPackage(pkg);
                        if (entity != null) {
                            StickerDetailsActivity.start(v.getContext(), entity, "StickerMenu");
                        } else {
                            AppUtils.launchOrOpenMarket(pkg, AppUtils.getMarketReferrer());
                        }
                    }
                });
            }
            viewCache.put(position, itemView);
        }

        // A cached page may still belong to an earlier parent. It is detached first, because
        // Android refuses to add a view that already has a parent.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, with cached views returned
        // where present.
        return PagerAdapter.POSITION_NONE;
    }

}
