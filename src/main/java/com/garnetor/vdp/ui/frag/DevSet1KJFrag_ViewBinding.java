/*
 * Binds the three UITableView fields of DevSet1KJFrag from the layout root when constructed, and
 * nulls them in unbind, which may run only once.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.tableview.UITableView;
import com.garnetor.konka.R;

public class DevSet1KJFrag_ViewBinding<T extends DevSet1KJFrag> implements Unbinder {
  protected T target;

  @UiThread
  public DevSet1KJFrag_ViewBinding(T target, View source) {
    this.target = target;

    // All three ids are required, so a layout lacking any of them fails here and the error names
    // the field.
    target.tb01 = Utils.findRequiredViewAsType(source, R.id.tb_01, "field 'tb01'", UITableView.class);
    target.tb02 = Utils.findRequiredViewAsType(source, R.id.tb_02, "field 'tb02'", UITableView.class);
    target.tb03 = Utils.findRequiredViewAsType(source, R.id.tb_03, "field 'tb03'", UITableView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws, because the first call cleared it at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tb01 = null;
    target.tb02 = null;
    target.tb03 = null;

    this.target = null;
  }
}
