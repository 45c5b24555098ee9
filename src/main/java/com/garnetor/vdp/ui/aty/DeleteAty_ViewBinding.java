/*
 * Looks up the delete screen's select-all row, list, buttons and toolbar in source and assigns
 * them to DeleteAty's fields. unbind sets each field back to null and forgets the target, after
 * which a second unbind throws.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

/**
 * Binds the views of aty_delete to DeleteAty.
 */
public class DeleteAty_ViewBinding<T extends DeleteAty> implements Unbinder {
  /**
   * Non-null from construction until unbind; the guard in unbind reads it to detect a repeated
   * call.
   */
  protected T target;

  @UiThread
  public DeleteAty_ViewBinding(T target, View source) {
    this.target = target;

    target.lyAll = Utils.findRequiredViewAsType(source, R.id.ly_all, "field 'lyAll'", LinearLayout.class);
    // The layout id iv_checkall feeds the field ivSelectAll, so a rename on either side must keep
    // this pairing.
    target.ivSelectAll = Utils.findRequiredViewAsType(source, R.id.iv_checkall, "field 'ivSelectAll'", ImageView.class);
    // lv_delete must be an ExpandableListView, not a plain list, or this lookup throws.
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_delete, "field 'listView'", ExpandableListView.class);
    target.btnDel = Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'btnDel'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field bound in the constructor is cleared here; a field added there needs a matching
    // line here.
    target.lyAll = null;
    target.ivSelectAll = null;
    target.listView = null;
    target.btnDel = null;
    target.btnCancel = null;
    target.tvTitle = null;
    target.toolbar = null;

    this.target = null;
  }
}
