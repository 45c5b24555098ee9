/*
 * Fills ChooseDevTypeAty's toolbar, title and device-type grid from source by id, and clears them
 * in unbind. A second unbind throws.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class ChooseDevTypeAty_ViewBinding<T extends ChooseDevTypeAty> implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  protected T target;

  @UiThread
  public ChooseDevTypeAty_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // gv_dev_type must be a GridView in the layout, or this lookup throws.
    target.gvDevType = Utils.findRequiredViewAsType(source, R.id.gv_dev_type, "field 'gvDevType'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tvTitle = null;
    target.gvDevType = null;

    this.target = null;
  }
}
