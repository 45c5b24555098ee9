/*
 * Connects TimeZoneAty's zone list, root layout, toolbar and title to the views of its layout by
 * id, and releases them on unbind. A missing or mistyped view makes construction fail instead of
 * leaving a null field.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class TimeZoneAty_ViewBinding<T extends TimeZoneAty> implements Unbinder {
  protected T target;

  @UiThread
  public TimeZoneAty_ViewBinding(T target, View source) {
    this.target = target;

    target.listViewZone = Utils.findRequiredViewAsType(source, R.id.list_zone, "field 'listViewZone'", ListView.class);
    target.lyAll = Utils.findRequiredView(source, R.id.ly_all, "field 'lyAll'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listViewZone = null;
    target.lyAll = null;
    target.toolbar = null;
    target.tvTitle = null;

    this.target = null;
  }
}
