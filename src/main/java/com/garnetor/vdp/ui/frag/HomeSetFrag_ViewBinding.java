/*
 * ButterKnife view binding for HomeSetFrag. The constructor resolves the toolbar, the title text
 * and two UITableView instances from the root view into the fragment's fields. unbind nulls them
 * again, so the fragment no longer holds the views.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.tableview.UITableView;
import com.garnetor.konka.R;

public class HomeSetFrag_ViewBinding<T extends HomeSetFrag> implements Unbinder {
  protected T target;

  @UiThread
  public HomeSetFrag_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when the id is missing from the
    // layout or the view has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.table01 = Utils.findRequiredViewAsType(source, R.id.table_01, "field 'table01'", UITableView.class);
    target.table02 = Utils.findRequiredViewAsType(source, R.id.table_02, "field 'table02'", UITableView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tvTitle = null;
    target.table01 = null;
    target.table02 = null;

    this.target = null;
  }
}
