/*
 * Fills the five view fields of a DevSet1Frag from its inflated layout by id and sets them back to
 * null on unbind.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.tableview.UITableView;
import com.garnetor.konka.R;

public class DevSet1Frag_ViewBinding<T extends DevSet1Frag> implements Unbinder {
  protected T target;

  @UiThread
  public DevSet1Frag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when its id is absent or the view
    // found has a different type.
    target.tvSetBg = Utils.findRequiredViewAsType(source, R.id.tv_set_bg, "field 'tvSetBg'", TextView.class);
    target.lySetBg = Utils.findRequiredViewAsType(source, R.id.ly_set_bg, "field 'lySetBg'", RelativeLayout.class);
    target.iVSetBg = Utils.findRequiredViewAsType(source, R.id.iv_set_bg, "field 'iVSetBg'", ImageView.class);
    target.tb01 = Utils.findRequiredViewAsType(source, R.id.tb_01, "field 'tb01'", UITableView.class);
    target.tb02 = Utils.findRequiredViewAsType(source, R.id.tb_02, "field 'tb02'", UITableView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvSetBg = null;
    target.lySetBg = null;
    target.iVSetBg = null;
    target.tb01 = null;
    target.tb02 = null;

    this.target = null;
  }
}
