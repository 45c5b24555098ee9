/*
 * Binds the tb_01 view into the tb01 field of the target fragment when it is constructed;
 * findRequiredViewAsType fails if the view is missing or has another type. unbind clears both the
 * field and the target reference.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.tableview.UITableView;
import com.garnetor.konka.R;

public class AddStepChooseFrag_ViewBinding<T extends AddStepChooseFrag> implements Unbinder {
  protected T target;

  @UiThread
  public AddStepChooseFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.tb01 = Utils.findRequiredViewAsType(source, R.id.tb_01, "field 'tb01'", UITableView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tb01 = null;

    this.target = null;
  }
}
