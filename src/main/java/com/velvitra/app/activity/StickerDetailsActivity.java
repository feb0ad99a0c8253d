/*
 * Shows the details screen for one sticker theme. start() puts a ThemeApkEntity and a source tag
 * into an Intent, and onCreate reads the entity back to fill the title, description, score, model
 * image and a horizontal strip of sticker icons. The nested StickerIconAdapter moves locked icons
 * to the end and tracks one selected position. Its StickerIconViewHolder passes taps to the
 * activity's listener, which shows a toast for a locked icon and otherwise selects the icon and
 * loads its big image. The install button passes the package name to AppUtils.launchOrOpenMarket,
 * and visits, clicks and installs are reported through ReportKit and ReferrerTracker.
 */
package com.velvitra.app.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.camera.funny.face.R;
import com.velvitra.analytics.ReferrerTracker;
import com.velvitra.analytics.ReportKit;
import com.velvitra.app.adapter.BaseRecyclerAdapter;
import com.velvitra.network.entity.ThemeApkEntity;
import com.velvitra.sticker.imageloader.ImageLoader;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerDetailsActivity extends BaseActivity {

    @BindView(R.id.icon_rv)
    RecyclerView iconRv;
    @BindView(R.id.img_title)
    ImageView imgModel;
    @BindView(R.id.img_sticker)
    ImageView imgSticker;
    @BindView(R.id.txt_title)
    TextView titleTv;
    @BindView(R.id.txt_detail)
    TextView detailTv;
    @BindView(R.id.txt_score)
    TextView scoreTv;

    private StickerIconAdapter iconAdapter;
    /**
     * Set in onCreate from the intent, then read by onResume, which checks for null, and by the
     * install button.
     */
    private ThemeApkEntity themeApk;

    /**
     * If any argument is null the method returns and nothing is logged. FLAG_ACTIVITY_NEW_TASK
     * lets callers pass a Context that is not an Activity, such as the application context.
     */
    public static void start(Context context, ThemeApkEntity themeApk, String source) {
        if (context == null || themeApk == null || source == null) {
            return;
        }

        Intent intent = new Intent(context, StickerDetailsActivity.class);
        // The key "theme.apk" must match the getSerializableExtra call in onCreate, and "source"
        // must match the getStringExtra call in the install handler.
        intent.putExtra("theme.apk", themeApk);
        intent.putExtra("source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // Logged after startActivity, with the package name and the source joined by
        // AppUtils.joinWithPipe.
        ReportKit.logTagged("Operation",
                "Action_View_Store_Detail",
                AppUtils.joinWithPipe(new String[]{themeApk.getPkg(), source}));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_details);
        ButterKnife.bind(this);

        iconAdapter = new StickerIconAdapter(this);

        // onCreate needs this extra, and start() always puts it.
        themeApk = (ThemeApkEntity) getIntent().getSerializableExtra("theme.apk");

        iconRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        iconRv.setAdapter(iconAdapter);
        iconRv.addItemDecoration(new SpacingItemDecoration());

        // The adapter moves locked icons to the end of the list it gets. The first icon is
        // preselected, and its big image shown, only when it exists and is unlocked.
        iconAdapter.setItems(themeApk.getSi());
        if (themeApk.getSi() != null && !themeApk.getSi().isEmpty() &&
                !themeApk.getSi().get(0).isLock()) {
            iconAdapter.setSelectedPosition(0);
            Glide.with(this).load(themeApk.getSi().get(0).getBigImg()).into(imgSticker);
        }

        titleTv.setText(themeApk.getN());
        detailTv.setText(themeApk.getD());
        // Formats with one decimal in the default locale, so 4.56 becomes "4.6". Some locales use
        // a comma as the separator.
        scoreTv.setText(String.format("%.1f", themeApk.getS()));

        // When isDefaultImg() is true, imgModel keeps the image from the layout. Otherwise
        // getImg() is loaded, with model_placeholder passed to both builder calls.
        if (!themeApk.isDefaultImg()) {
            ImageLoader.with(this).load(themeApk.getImg())
                    .placeholder(R.drawable.model_placeholder)
                    .error(R.drawable.model_placeholder)
                    .into(imgModel);
        }

        // Must be set before the adapter creates any holder, because each holder keeps the
        // listener it was given at construction. Here it is set in onCreate, before the first
        // layout pass.
        iconAdapter.setOnItemClickListener((view, position) -> {
            // NO_POSITION is what getAdapterPosition returns while the holder's position is
            // unknown.
            if (position == RecyclerView.NO_POSITION) return;

            ThemeApkEntity.StickerIcon icon = iconAdapter.getItems().get(position);
            // A locked icon is never selected. The toast names the theme using getN().
            if (icon.isLock()) {
                Toast.makeText(StickerDetailsActivity.this, getString(R.string.enjoy_apk, themeApk.getN()), Toast.LENGTH_SHORT).show();
            } else {
                iconAdapter.setSelectedPosition(position);
                Glide
                        .with(StickerDetailsActivity.this)
                        .load(icon.getBigImg())
                        .into(imgSticker);

                // Only unlocked selections are logged, with the package name and the index in the
                // sorted list rather than the original order.
                ReportKit.logTagged("Operation",
                        "Action_Click_Detail_Item",
                        AppUtils.joinWithPipe(new String[]{themeApk.getPkg(), String.valueOf(position)}));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the store records another visit.
        if (themeApk != null) {
            ReferrerTracker.recordVisit("stickerlist", themeApk.getPkg());
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_install})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_install:
                AppUtils.launchOrOpenMarket(
                        themeApk.getPkg(),
                        AppUtils.getMarketReferrer());

                // source comes from the launching intent. It may be null if the activity was
                // started some other way than start().
                String source = getIntent().getStringExtra("source");
                ReportKit.logTagged("Operation",
                        "Action_Click_Go_Google",
                        AppUtils.joinWithPipe(new String[]{themeApk.getPkg(), source}));

                ReferrerTracker.recordInstall("stickerlist", themeApk.getPkg());
                break;
        }
    }

    /**
     * Binds one icon cell. A spinner turns while the icon loads, the background shows whether the
     * cell is selected, and tipsView marks a locked icon.
     */
    private static final class StickerIconViewHolder extends BaseRecyclerAdapter.BaseViewHolder<ThemeApkEntity.StickerIcon> {

        private ImageView iconView;
        private ImageView tipsView;
        private ImageView loadingView;

        /**
         * One animator per holder, reused on every bind. It turns loadingView from 0 to 360
         * degrees every 1500 ms and repeats until end() is called.
         */
        private ValueAnimator rotationAnimator;

        public StickerIconViewHolder(View itemView,
                                     StickerIconAdapter.OnItemClickListener listener) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            tipsView = (ImageView) itemView.findViewById(R.id.img_icon_tips);
            loadingView = (ImageView) itemView.findViewById(R.id.img_loading);

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the adapter position at tap time, which can be -1 during layout
                        // changes. The activity's listener ignores -1.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            rotationAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.setDuration(1500);
        }

        @Override
        public void bindItem(ThemeApkEntity.StickerIcon item) {
            // Plain bind always draws the unselected state. The adapter's onBindViewHolder calls
            // bindIcon directly with the real selection.
            bindIcon(item, false);
        }

        public void bindIcon(ThemeApkEntity.StickerIcon item, boolean selected) {
            // Shown and started on every bind, including a rebind for a selection change, and
            // before the load, whose ready callback may run at once for an icon already in memory.
            loadingView.setVisibility(View.VISIBLE);

            rotationAnimator.start();

            ImageLoader
                    .with(itemView.getContext())
                    .load(item.getImg())
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            rotationAnimator.end();
                            loadingView.setVisibility(View.INVISIBLE);
                            iconView.setClickable(false);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            rotationAnimator.end();

                            loadingView.setVisibility(View.INVISIBLE);
                            iconView.setClickable(true);
                            return false;
                        }
                    })
                    .into(iconView);

            if (selected) {
                itemView.setBackgroundResource(R.drawable.store_item_checked);
            } else {
                itemView.setBackgroundResource(R.drawable.store_item_uncheck);
            }

            // INVISIBLE rather than GONE keeps the same layout for locked and unlocked cells.
            if (item.isLock()) {
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static final class StickerIconAdapter extends BaseRecyclerAdapter<StickerIconViewHolder, ThemeApkEntity.StickerIcon> {

        /**
         * Stays -1 until an unlocked icon is chosen.
         */
        private int selectedPosition = -1;
        private OnItemClickListener itemClickListener;

        public StickerIconAdapter(Context context) {
            super(context);
        }

        @Override
        public void setItems(List<ThemeApkEntity.StickerIcon> items) {
            // Sorts before handing the list to the base class, so every adapter position refers to
            // the sorted order.
            sortLockedLast(items);
            super.setItems(items);
        }

        /**
         * Splits the list in place and keeps the order within each group. For [U1, L1, U2, L2],
         * the iterator removes L1 and L2 to leave [U1, U2], then appends them to give [U1, U2, L1,
         * L2]. A null list is left alone, and the list must support Iterator.remove and addAll.
         */
        private void sortLockedLast(List<ThemeApkEntity.StickerIcon> icons) {
            if (icons != null) {
                ArrayList<ThemeApkEntity.StickerIcon> lockedList = new ArrayList<>();
                for (Iterator<ThemeApkEntity.StickerIcon> it = icons.iterator(); it.hasNext();) {
                    ThemeApkEntity.StickerIcon icon = it.next();
                    if (icon.isLock()) {
                        lockedList.add(icon);
                        it.remove();
                    }
                }
                icons.addAll(lockedList);
            }
        }

        /**
         * Rebinds both the new cell and the previous one so only one shows the checked background.
         * Moving from 0 to 3 notifies 3, then 0. The first selection, with an old value of -1,
         * notifies only the new cell.
         */
        private void setSelectedPosition(int selectedPos) {
            int oldPos = selectedPosition;
            selectedPosition = selectedPos;
            notifyItemChanged(selectedPosition);
            if (oldPos != -1) {
                notifyItemChanged(oldPos);
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public StickerIconViewHolder createViewHolder(View itemView, int viewType) {
            return new StickerIconViewHolder(itemView, itemClickListener);
        }

        @Override
        public int getLayoutResId(int viewType) {
            return R.layout.sticker_detail_item;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Comparing position with selectedPosition decides which background the cell gets.
            ((StickerIconViewHolder) holder).bindIcon(items == null ? null : items.get(position), position == selectedPosition);

        }

        public interface OnItemClickListener {

            void onItemClick(View v, int position);
        }
    }

    /**
     * Adds a gap on the left of every icon, including the first, and none after the last.
     */
    public static final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration() {
            // Computed once, when the decoration is created.
            spacing = ScreenUtils.dipToPxRounded(19f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.left = spacing;
        }
    }
}
