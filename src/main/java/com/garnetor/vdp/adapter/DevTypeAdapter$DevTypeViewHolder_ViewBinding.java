/*
 * Binds the three views of a DevTypeAdapter grid cell onto its view holder's fields, and clears
 * them again. The constructor looks up each view by id in the given row root and fails on the
 * first one missing or of the wrong type. unbind nulls the fields and throws if it is called a
 * second time.
 */
package com.garnetor.vdp.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class DevTypeAdapter$DevTypeViewHolder_ViewBinding<T extends DevTypeAdapter.DevTypeViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public DevTypeAdapter$DevTypeViewHolder_ViewBinding(T target, View source) {
    // Kept so that unbind can reach the same holder later.
    this.target = target;

    target.ivDevType = Utils.findRequiredViewAsType(source, R.id.iv_dev_type, "field 'ivDevType'", ImageView.class);
    target.bottomDivider = Utils.findRequiredView(source, R.id.bottom_divider, "field 'bottomDivider'");
    target.rightDivider = Utils.findRequiredView(source, R.id.right_divider, "field 'rightDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivDevType = null;
    target.bottomDivider = null;
    target.rightDivider = null;

    // Clearing the reference is what makes a repeated unbind hit the check above.
    this.target = null;
  }
}
