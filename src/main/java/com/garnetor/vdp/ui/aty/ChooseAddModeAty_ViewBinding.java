/*
 * Binds ChooseAddModeAty's two add-option text views, its title and its toolbar from source, and
 * unbind releases them again. The activity's fields are valid only between these two calls.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class ChooseAddModeAty_ViewBinding<T extends ChooseAddModeAty> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseAddModeAty_ViewBinding(T target, View source) {
    this.target = target;

    // The four lookups are independent, so their order does not matter. Any missing id or wrong
    // view class throws here, naming the field in the message.
    target.tvAddManual = Utils.findRequiredViewAsType(source, R.id.tv_add_manual, "field 'tvAddManual'", TextView.class);
    target.tvAddScan = Utils.findRequiredViewAsType(source, R.id.tv_add_scan, "field 'tvAddScan'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAddManual = null;
    target.tvAddScan = null;
    target.tvTitle = null;
    target.toolbar = null;

    // Dropping the target last makes any later unbind hit the null check above and throw.
    this.target = null;
  }
}
