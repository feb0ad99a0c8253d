/*
 * Shows a horizontal strip of filter choices. Each item pairs an icon from the filter_icon typed
 * array with a label from filter_tips_name at the same index. The constructor resolves both arrays
 * once. The RecyclerView's onCreateViewHolder and onBindViewHolder forward to createItemViewHolder
 * and bindItemViewHolder. The selected index and display mode are held by the adapter and pushed
 * into each FilterViewHolder on bind. A click on an icon goes out through OnFilterClickListener
 * with its adapter position. FilterSpacingDecoration adds wider margins at both ends of the strip.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.camera.funny.face.R;
import com.velvitra.utils.ScreenUtils;
import com.velvitra.view.RoundImageView;

public class FilterAdapter extends RecyclerView.Adapter {
    private boolean aspectMode;
    private OnFilterClickListener listener;
    private Context context;
    private int[] iconIds;
    private String[] tipNames;
    /**
     * Starts at index 1, so the second filter is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 1; //记录当前选中的滤镜的位置
    private LayoutInflater inflater;

    public FilterAdapter(Context context) {
        this.context = context;
        TypedArray arr = context.getResources().obtainTypedArray(R.array.filter_icon);

        int len = arr.length();
        int[] resIds = new int[len];

        for (int i = 0; i < len; i++) {
            // An entry that is not a resource reference yields 0 here.
            resIds[i] = arr.getResourceId(i, 0);
        }

        // The typed array must be recycled once the ids are copied out, since iconIds keeps only
        // the plain int ids.
        arr.recycle();
        iconIds = resIds;
        // Labels are read by the same index as iconIds, so this array needs at least as many
        // entries as the icon array for every bound position to find a label.
        tipNames = context.getResources().getStringArray(R.array.filter_tips_name);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int pos) {
        // Only stores the index and does not notify, so the caller must refresh the list for the
        // highlight to move.
        selectedPosition = pos;
    }

    /**
     * 设置显示模式，可视化上的显示
     */
    public void setAspectMode(boolean isAspect) {
        aspectMode = isAspect;
        // Rebinds every visible item so the new text colours take effect at once.
        notifyDataSetChanged();
    }

    public FilterViewHolder createItemViewHolder(ViewGroup parent, int type) {
        View itemView = inflater.inflate(R.layout.filter_item, parent, false);
        // The listener is captured when the holder is built, so setOnFilterClickListener must run
        // before items are first created for their clicks to be delivered.
        return new FilterViewHolder(itemView, listener);
    }

    public void bindItemViewHolder(FilterViewHolder holder, int position) {
        holder.bind(iconIds[position], tipNames[position],
                position == selectedPosition, aspectMode);
    }

    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        listener = onFilterClickListener;
    }

    @Override
    public int getItemCount() {
        // The count follows the icon array only, which is why tipNames must be at least as long.
        return iconIds == null ? 0 : iconIds.length;
    }

    public interface OnFilterClickListener {
        void onItemClick(View view, int pos);
    }

    public static final class FilterSpacingDecoration extends RecyclerView.ItemDecoration {

        private int itemSpacing = ScreenUtils.dipToPxRounded(10);
        private int endSpacing = ScreenUtils.dipToPxRounded(16);

        public FilterSpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // First item gets 16dp on its outer left and 10dp toward its neighbour, the last gets
            // 16dp on the right, and the rest get 10dp on the right. With three items this gives
            // margins 16, 10, 10, 16. With a single item the first branch wins, so its right
            // margin is 10, not 16.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = endSpacing;
                outRect.right = itemSpacing;
            } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = endSpacing;
            } else {
                outRect.right = itemSpacing;
            }
        }
    }


    static class FilterViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView iconView;
        private TextView nameView;

        public FilterViewHolder(View itemView, final OnFilterClickListener listener) {
            super(itemView);
            iconView = (RoundImageView) itemView.findViewById(R.id.img_list_item);
            nameView = (TextView) itemView.findViewById(R.id.txt_filter_name);

            // Only the icon is clickable. getAdapterPosition is read at click time, so the
            // reported position reflects moves made after binding.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }

        public void bind(int iconResId, String name, boolean isSelected, boolean aspectMode) {
            iconView.setImageResource(iconResId);
            nameView.setText(name);
            iconView.setSelected(isSelected);

            // Aspect mode uses its own pair of colours. Otherwise selected text is white and
            // unselected text uses filter_txt_checked.
            if (aspectMode) {
                nameView.setTextColor(isSelected ? ContextCompat.getColor(nameView.getContext(), R.color.filter_txt_aspect_1_1_checked) : ContextCompat.getColor(nameView.getContext(), R.color.filter_txt_aspect_1_1));
            } else {
                nameView.setTextColor(isSelected ? ContextCompat.getColor(nameView.getContext(), R.color.white) : ContextCompat.getColor(nameView.getContext(), R.color.filter_txt_checked));
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItemViewHolder((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }
}
