/*
 * Binds DevSetV1Aty's toolbar and title, its background-setting row, three UITableView sections,
 * the device id text and its outer container to the activity's fields by view id, and clears them
 * again. The constructor fails on the first id that is missing or of the wrong type. unbind nulls
 * every field it set and then drops the activity. Calling unbind a second time throws, so each
 * binding is released once.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.tableview.UITableView;
import com.garnetor.konka.R;

public class DevSetV1Aty_ViewBinding<T extends DevSetV1Aty> implements Unbinder {
  protected T target;

  @UiThread
  public DevSetV1Aty_ViewBinding(T target, View source) {
    // Kept so that unbind can null the same activity's fields later.
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvSetBg = Utils.findRequiredViewAsType(source, R.id.tv_set_bg, "field 'tvSetBg'", TextView.class);
    target.lySetBg = Utils.findRequiredViewAsType(source, R.id.ly_set_bg, "field 'lySetBg'", RelativeLayout.class);
    target.iVSetBg = Utils.findRequiredViewAsType(source, R.id.iv_set_bg, "field 'iVSetBg'", ImageView.class);
    target.tb01 = Utils.findRequiredViewAsType(source, R.id.tb_01, "field 'tb01'", UITableView.class);
    target.tb02 = Utils.findRequiredViewAsType(source, R.id.tb_02, "field 'tb02'", UITableView.class);
    target.tb03 = Utils.findRequiredViewAsType(source, R.id.tb_03, "field 'tb03'", UITableView.class);
    target.tvDevId = Utils.findRequiredViewAsType(source, R.id.tv_dev_id, "field 'tvDevId'", TextView.class);
    // This field's name differs from its id, ly_all.
    target.viewAll = Utils.findRequiredView(source, R.id.ly_all, "field 'viewAll'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only the first call passes; after it target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.toolbar = null;
    target.tvSetBg = null;
    target.lySetBg = null;
    target.iVSetBg = null;
    target.tb01 = null;
    target.tb02 = null;
    target.tb03 = null;
    target.tvDevId = null;
    target.viewAll = null;

    // Drops the activity so this binding no longer holds it, and makes a repeated unbind fail.
    this.target = null;
  }
}
