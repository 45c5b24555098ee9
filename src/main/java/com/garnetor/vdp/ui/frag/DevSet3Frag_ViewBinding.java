/*
 * ButterKnife view binding for DevSet3Frag. The constructor finds the sub-device list, the
 * empty-state text and the add button in the given root view and stores them in the fragment's
 * fields. unbind nulls those fields and drops the held fragment.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class DevSet3Frag_ViewBinding<T extends DevSet3Frag> implements Unbinder {
  protected T target;

  @UiThread
  public DevSet3Frag_ViewBinding(T target, View source) {
    this.target = target;

    target.listSubDev = Utils.findRequiredViewAsType(source, R.id.list_sub_dev, "field 'listSubDev'", ListView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listSubDev = null;
    target.tvEmpty = null;
    target.btnAdd = null;

    this.target = null;
  }
}
