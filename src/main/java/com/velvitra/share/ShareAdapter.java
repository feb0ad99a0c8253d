/*
 * RecyclerView adapter that shows one icon per ShareTarget. The adapter is itself the click
 * listener for every item view. Each bound view carries its position as a tag, which onClick hands
 * to the ItemClickListener set through setListener.
 */
package com.velvitra.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.camera.funny.face.R;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> implements View.OnClickListener {

    private List<ShareTarget> targets;
    private Context context;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    public ShareAdapter(Context context, List<ShareTarget> targets) {
        this.targets = targets;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.share_item, parent, false);
        ShareViewHolder holder = new ShareViewHolder(view);
        // One listener serves all rows; the row is identified later from the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        if (targets != null) {
            ShareTarget target = targets.get(position);
            if (target != null) {
                holder.icon.setImageDrawable(target.icon);
                // The position tag is what onClick reads back to report which row was tapped.
                holder.itemView.setTag(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return targets != null ? targets.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {

        void onItemClick(View v, int position);

    }

    /**
     * Finds the icon view once at creation so binding only sets the drawable.
     */
    class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
        }
    }
}
