/*
 * Fills DetectSetAty's toolbar, title, switch, time row and page fields from source by id, and
 * clears them again in unbind. A second unbind throws.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class DetectSetAty_ViewBinding<T extends DetectSetAty> implements Unbinder {
  protected T target;

  @UiThread
  public DetectSetAty_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // sw_on must be a SwitchCompat in the layout, because the field it fills has that type.
    target.swOn = Utils.findRequiredViewAsType(source, R.id.sw_on, "field 'swOn'", SwitchCompat.class);
    // lyTime and lyAll are declared as plain View, so they use the lookup without a type cast;
    // only the presence of the id is checked.
    target.lyTime = Utils.findRequiredView(source, R.id.ly_time, "field 'lyTime'");
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.lyAll = Utils.findRequiredView(source, R.id.ly_all, "field 'lyAll'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tvTitle = null;
    target.swOn = null;
    target.lyTime = null;
    target.tvTime = null;
    target.lyAll = null;

    // Cleared last, after the activity's fields, so that a repeated call fails at the null check
    // before touching them.
    this.target = null;
  }
}
