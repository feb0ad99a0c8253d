/*
 * Assigns the activity's back button and list from the given root view, and fails if either is
 * missing or of the wrong type. unbind clears both fields once; a second call throws because the
 * target is already null.
 */
package com.velvitra.app.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camera.funny.face.R;

public class TeachActivity_ViewBinding implements Unbinder {
  private TeachActivity target;

  public TeachActivity_ViewBinding(TeachActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'backBtn'", TextView.class);
    target.teachLv = Utils.findRequiredViewAsType(source, R.id.teach_lv, "field 'teachLv'", ListView.class);
  }

  @Override
  public void unbind() {
    TeachActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.teachLv = null;
  }
}
