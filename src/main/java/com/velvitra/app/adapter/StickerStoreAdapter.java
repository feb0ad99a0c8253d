/*
 * Shows theme apps from the sticker store in a recycler list. Each icon loads through ImageLoader,
 * and the install button becomes an open button when the package is already installed. setItems
 * keeps a reordered copy with installed packages moved to the end. A row click launches the app or
 * opens its market page, then logs the result. The referrer and report tags depend on whether the
 * row is shown inside MainActivity.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.camera.funny.face.R;
import com.velvitra.analytics.ReportKit;
import com.velvitra.analytics.StoreTracker;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.activity.MainActivity;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p/>
 * 贴纸商店列表适配器
 */
public class StickerStoreAdapter extends BaseRecyclerAdapter<StickerStoreAdapter.StickerStoreViewHolder, ApkEntity> {

    /**
     * One RequestOptions instance is shared by every holder: centre crop, with the gray
     * placeholder for both loading and errors.
     */
    private RequestOptions imageOptions;

    public StickerStoreAdapter(Context context) {
        super(context);
        imageOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_img_gray)
                .error(R.drawable.default_img_gray);
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.sticker_store_item;
    }

    @Override
    public StickerStoreViewHolder createViewHolder(View view, int viewType) {
        return new StickerStoreViewHolder(view, imageOptions);
    }

    /**
     * The base class stores the data first; moveInstalledToEnd then replaces items with a reordered
     * copy, so the caller's list is not changed.
     */
    @Override
    public void setItems(List<ApkEntity> data) {
        super.setItems(data);
        moveInstalledToEnd(data);
    }

    /**
     * A stable split: uninstalled entries keep their order at the front and installed ones keep
     * theirs at the back. For example, A, B*, C, D* with * installed becomes A, C, B, D. A null
     * list leaves items empty.
     */
    private void moveInstalledToEnd(List<ApkEntity> entityList) {
        if (entityList == null) {
            items = new ArrayList<>(0);
        } else {
            items = new ArrayList<>(entityList.size());
            items.addAll(entityList);

            // Removing through the iterator is what allows deleting during the loop without a
            // ConcurrentModificationException.
            Iterator<ApkEntity> iterator = items.iterator();
            List<ApkEntity> installedList = new ArrayList<>();
            while (iterator.hasNext()) {
                ApkEntity e = iterator.next();
                // Install state is checked only when items are set, so an app installed later
                // keeps its place until setItems runs again.
                if (AppUtils.isPackageInstalled(e.getPkg())) {
                    installedList.add(e);
                    iterator.remove();
                }
            }

            items.addAll(installedList);
        }
    }

    static class StickerStoreViewHolder extends BaseRecyclerAdapter.BaseViewHolder<ApkEntity> {

        ImageView iconView;
        ImageView installIcon;

        RequestOptions imageOptions;

        public StickerStoreViewHolder(View itemView, RequestOptions imageOptions) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_sticker_desc);
            installIcon = (ImageView) itemView.findViewById(R.id.img_install);
            this.imageOptions = imageOptions;
        }

        @Override
        public void bindItem(ApkEntity entity) {
            ImageLoader.with(VelviTraApp.getAppContext())
                    .load(entity.getIc())
                    .apply(imageOptions)
                    .into(iconView);

            // This is rechecked on every bind, so the button can show open even for an entry the
            // ordering placed among the uninstalled ones.
            if (AppUtils.isPackageInstalled(entity.getPkg())) {
                installIcon.setImageResource(R.drawable.selector_store_item_open);
            } else {
                installIcon.setImageResource(R.drawable.ic_install);
            }

            // The entity goes into the tag so the click handler reads whichever row the view
            // currently shows.
            itemView.setTag(entity);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Object obj = v.getTag();
                    if (obj != null && obj instanceof ApkEntity) {
                        ApkEntity apkEntity = (ApkEntity) obj;

                        // A MainActivity context marks the homepage entry, which uses the homepage
                        // referrer and SOURCE-HOME tags.
                        if (context != null && context instanceof MainActivity) {
                            //首页的贴纸商店入口
                            boolean installed = AppUtils.launchOrOpenMarket(apkEntity.getPkg(), AppUtils.getHomepageReferrer());
                            StoreTracker.logStoreClick("homepage", apkEntity.getPkg());
                            ReportKit.logTagged("Operation", "Action_Homepage_Store_Sticker",
                                    "SOURCE-HOME" +
                                            "|PACKAGE-" + apkEntity.getPkg() +
                                            "|ID-" + apkEntity.getN() +
                                            "|POSITION-" + StickerStoreViewHolder.this.getLayoutPosition() +
                                            "|INSTALL-" + ((installed) ? "true" : "false"));
                        } else {
                            //Sticker分类内的贴纸更多主题APP
                            boolean installed = AppUtils.launchOrOpenMarket(apkEntity.getPkg(), AppUtils.getStickerListReferrer());
                            // Rows outside MainActivity use the sticker-list referrer and
                            // SOURCE-APPSTORE tags, and make no StoreTracker call.
                            ReportKit.logTagged("Operation", "Action_Sticker_Store_Sticker",
                                    "SOURCE-APPSTORE" +
                                            "|PACKAGE-" + apkEntity.getPkg() +
                                            "|ID-" + apkEntity.getN() +
                                            "|POSITION-" + StickerStoreViewHolder.this.getLayoutPosition() +
                                            "|INSTALL-" + ((installed) ? "true" : "false"));
                        }
                    }

                }
            });

        }
    }

}
