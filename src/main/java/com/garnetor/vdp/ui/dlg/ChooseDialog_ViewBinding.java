/*
 * Connects ChooseDialog's title text and list view to the inflated dialog layout by id, failing at
 * construction if either is missing. unbind clears both fields.
 */
package com.garnetor.vdp.ui.dlg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class ChooseDialog_ViewBinding<T extends ChooseDialog> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.listChoose = Utils.findRequiredViewAsType(source, R.id.list_choose, "field 'listChoose'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.listChoose = null;

    this.target = null;
  }
}
