/*
 * Wires ShareActivity to its layout: the constructor finds each required view in the source view,
 * stores it in the matching activity field, and routes the back, feedback and store buttons to
 * onButterClick through debouncing listeners. unbind reverses this by nulling the fields and
 * detaching the listeners. It may run once per binding; a second call throws.
 */
package com.velvitra.app.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.funny.face.R;
import com.velvitra.view.RoundAngleImageView;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * The button views are kept only so unbind can remove their click listeners.
   */
  private View backButton;

  private View feedbackButton;

  private View googlePlayButton;

  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    // A missing id fails here, with an error message naming the field or method it was meant for.
    target.mVideoPlay = Utils.findRequiredViewAsType(source, R.id.videoplay, "field 'mVideoPlay'", VideoView.class);
    target.mAdContainer = Utils.findRequiredView(source, R.id.ad_container, "field 'mAdContainer'");
    target.adBigImage = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'adBigImage'", RoundAngleImageView.class);
    target.adIcon = Utils.findRequiredViewAsType(source, R.id.ad_icon, "field 'adIcon'", ImageView.class);
    target.adTitle = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'adTitle'", TextView.class);
    target.adDesc = Utils.findRequiredViewAsType(source, R.id.ad_desc, "field 'adDesc'", TextView.class);
    target.rmWatermarkBtn = Utils.findRequiredViewAsType(source, R.id.img_watermark, "field 'rmWatermarkBtn'", ImageButton.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.starContainer = Utils.findRequiredView(source, R.id.star_container, "field 'starContainer'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onButterClick'");
    backButton = view;
    // The debouncing listener drops rapid repeat clicks before they reach onButterClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_feedback, "method 'onButterClick'");
    feedbackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_google_play, "method 'onButterClick'");
    googlePlayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onButterClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // A null target marks a binding that was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoPlay = null;
    target.mAdContainer = null;
    target.adBigImage = null;
    target.adIcon = null;
    target.adTitle = null;
    target.adDesc = null;
    target.rmWatermarkBtn = null;
    target.imageView = null;
    target.starContainer = null;
    target.recyclerView = null;

    // Removing the listeners means the buttons no longer reference the activity.
    backButton.setOnClickListener(null);
    backButton = null;
    feedbackButton.setOnClickListener(null);
    feedbackButton = null;
    googlePlayButton.setOnClickListener(null);
    googlePlayButton = null;
  }
}
