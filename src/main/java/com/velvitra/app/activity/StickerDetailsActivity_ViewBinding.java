/*
 * Connects StickerDetailsActivity to its layout for ButterKnife. The constructor looks up six
 * views by id into the activity's fields and routes taps on the back and install buttons to its
 * onClick, and unbind() undoes all of this. Both buttons go through DebouncingOnClickListener,
 * which drops a tap that arrives before the main thread has handled the previous one.
 */
package com.velvitra.app.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.funny.face.R;

public class StickerDetailsActivity_ViewBinding implements Unbinder {
  private StickerDetailsActivity target;

  /**
   * Kept so that unbind() can remove the listener.
   */
  private View viewBtnBack;

  private View viewBtnInstall;

  public StickerDetailsActivity_ViewBinding(final StickerDetailsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // text names the field in that error.
    target.iconRv = Utils.findRequiredViewAsType(source, R.id.icon_rv, "field 'iconRv'", RecyclerView.class);
    target.imgModel = Utils.findRequiredViewAsType(source, R.id.img_title, "field 'imgModel'", ImageView.class);
    target.imgSticker = Utils.findRequiredViewAsType(source, R.id.img_sticker, "field 'imgSticker'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'titleTv'", TextView.class);
    target.detailTv = Utils.findRequiredViewAsType(source, R.id.txt_detail, "field 'detailTv'", TextView.class);
    target.scoreTv = Utils.findRequiredViewAsType(source, R.id.txt_score, "field 'scoreTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_install, "method 'onClick'");
    viewBtnInstall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    StickerDetailsActivity target = this.target;
    // unbind() may be called only once. A second call throws, because the first one cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconRv = null;
    target.imgModel = null;
    target.imgSticker = null;
    target.titleTv = null;
    target.detailTv = null;
    target.scoreTv = null;

    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnInstall.setOnClickListener(null);
    viewBtnInstall = null;
  }
}
