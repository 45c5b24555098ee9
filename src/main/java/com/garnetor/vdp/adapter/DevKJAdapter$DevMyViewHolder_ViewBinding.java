/*
 * Fills and clears the view fields of DevKJAdapter.DevMyViewHolder. The constructor finds each
 * view by its id in the given root view and writes it into the matching holder field; a required
 * view that is missing or of the wrong type makes the lookup throw, naming the field. unbind must
 * be called at most once: it nulls every field it set and forgets the holder, so a second call
 * throws.
 */
package com.garnetor.vdp.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class DevKJAdapter$DevMyViewHolder_ViewBinding<T extends DevKJAdapter.DevMyViewHolder> implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public DevKJAdapter$DevMyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field names appear only in the error message if a lookup fails.
    target.lyItem = Utils.findRequiredViewAsType(source, R.id.ly_item, "field 'lyItem'", RelativeLayout.class);
    target.bgItem = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'bgItem'", ImageView.class);
    target.bgItem2 = Utils.findRequiredViewAsType(source, R.id.bg_item, "field 'bgItem2'", FrameLayout.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
    // The five menu containers are looked up as plain View because the holder declares them as
    // View, so no type check is made for them.
    target.lyShare = Utils.findRequiredView(source, R.id.ly_share, "field 'lyShare'");
    target.ivEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    target.lyEdit = Utils.findRequiredView(source, R.id.ly_edit, "field 'lyEdit'");
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_del, "field 'ivDelete'", ImageView.class);
    target.lyDelete = Utils.findRequiredView(source, R.id.ly_del, "field 'lyDelete'");
    target.ivFile = Utils.findRequiredViewAsType(source, R.id.iv_file, "field 'ivFile'", ImageView.class);
    target.lyFile = Utils.findRequiredView(source, R.id.ly_file, "field 'lyFile'");
    target.ivConfig = Utils.findRequiredViewAsType(source, R.id.iv_config, "field 'ivConfig'", ImageView.class);
    target.lyConfig = Utils.findRequiredView(source, R.id.ly_config, "field 'lyConfig'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a failure part-way still counts as unbound.
    this.target = null;

    target.lyItem = null;
    target.bgItem = null;
    target.bgItem2 = null;
    target.ivPlay = null;
    target.tvStatus = null;
    target.ivShare = null;
    target.lyShare = null;
    target.ivEdit = null;
    target.lyEdit = null;
    target.ivDelete = null;
    target.lyDelete = null;
    target.ivFile = null;
    target.lyFile = null;
    target.ivConfig = null;
    target.lyConfig = null;
  }
}
