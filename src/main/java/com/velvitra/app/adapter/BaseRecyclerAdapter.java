/*
 * Generic RecyclerView adapter base that holds a list of items and leaves layout choice and holder
 * creation to subclasses. onCreateViewHolder inflates getLayoutResId(viewType) into the parent
 * without attaching it and passes the view to createViewHolder. onBindViewHolder stores the item
 * on the holder before calling its bindItem. Item ids are simply positions.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<V extends BaseRecyclerAdapter.BaseViewHolder<T>, T> extends RecyclerView.Adapter {
   protected List<T> items = new ArrayList<>();
   protected Context context;

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindViewHolder((BaseViewHolder) holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemViewHolder(parent, viewType);
   }

   public BaseRecyclerAdapter(Context context) {
      this.context = context;
   }

   public void setItems(List<T> items) {
      // Keeps the given reference and triggers no notify call, so the caller must refresh the
      // view. A null list makes getItemCount return 0.
      this.items = items;
   }
   
   public List<T> getItems() {
      return items;
   }

   public abstract int getLayoutResId(int viewType);

   public abstract V createViewHolder(View itemView, int viewType);
   
   public V createItemViewHolder(ViewGroup parent, int viewType) {
      return createViewHolder(LayoutInflater.from(context).inflate(
            getLayoutResId(viewType), parent, false), viewType);
   }

   @Override
   public long getItemId(int position) {
      // The id equals the position, so it only identifies an item while the list order stays the
      // same.
      return position;
   }
   
   @SuppressWarnings("unchecked")
   public void bindViewHolder(BaseViewHolder holder, int position) {
      // setItem runs first so that getItem inside bindItem returns the item being bound.
      holder.setItem(items == null ? null : items.get(position));
      holder.bindItem(items == null ? null : items.get(position));
   }

   @Override
   public int getItemCount() {
      return items == null ? 0 : items.size();
   }

   public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

      private T item;

      protected T getItem() {
         return item;
      }

      public void setItem(T item) {
         this.item = item;
      }

      public BaseViewHolder(View view) {
         super(view);
      }
      
      public abstract void bindItem(T item);
      
   }
}
