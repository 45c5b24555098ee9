/*
 * Looks up each DevSetKJAty view by id under the given root and stores it in the matching field,
 * then clears those fields again in unbind. The constructor must run before the activity touches
 * any of these fields. unbind can run only once: it drops the target, so a second call throws. The
 * quoted description with each id names the field in the error raised when that view is missing or
 * of the wrong class.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class DevSetKJAty_ViewBinding<T extends DevSetKJAty> implements Unbinder {
  protected T target;

  @UiThread
  public DevSetKJAty_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tabDevSet = Utils.findRequiredViewAsType(source, R.id.tab_dev_set, "field 'tabDevSet'", TabLayout.class);
    target.vpDevSet = Utils.findRequiredViewAsType(source, R.id.vp_dev_set, "field 'vpDevSet'", ViewPager.class);
    // lyAll is fetched without a type check, so it is held only as a View.
    target.lyAll = Utils.findRequiredView(source, R.id.ly_all, "field 'lyAll'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and clearing twice is rejected rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tvTitle = null;
    target.tabDevSet = null;
    target.vpDevSet = null;
    target.lyAll = null;

    this.target = null;
  }
}
