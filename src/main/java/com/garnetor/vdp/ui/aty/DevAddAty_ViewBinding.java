/*
 * Binds DevAddAty's title, toolbar and step container from source, and unbind clears them. A
 * second unbind throws.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class DevAddAty_ViewBinding<T extends DevAddAty> implements Unbinder {
  protected T target;

  @UiThread
  public DevAddAty_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // ly_step is the container DevAddAty replaces its step fragments into, so it must be a
    // FrameLayout in the layout.
    target.lyStep = Utils.findRequiredViewAsType(source, R.id.ly_step, "field 'lyStep'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.toolbar = null;
    target.lyStep = null;

    this.target = null;
  }
}
