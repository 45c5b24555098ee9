/*
 * Binds DevSet2Frag's tb01, tb02 and tvDevId to views found by ID in the given source view, and
 * every lookup is required. unbind sets those fields and the stored target to null, so a second
 * unbind finds no target and throws IllegalStateException.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.tableview.UITableView;
import com.garnetor.konka.R;

public class DevSet2Frag_ViewBinding<T extends DevSet2Frag> implements Unbinder {
  protected T target;

  @UiThread
  public DevSet2Frag_ViewBinding(T target, View source) {
    this.target = target;

    target.tb01 = Utils.findRequiredViewAsType(source, R.id.tb_01, "field 'tb01'", UITableView.class);
    target.tb02 = Utils.findRequiredViewAsType(source, R.id.tb_02, "field 'tb02'", UITableView.class);
    target.tvDevId = Utils.findRequiredViewAsType(source, R.id.tv_dev_id, "field 'tvDevId'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tb01 = null;
    target.tb02 = null;
    target.tvDevId = null;

    this.target = null;
  }
}
