/*
 * Connects SDCardAty's toolbar, title, status and size texts, format button and root layout to
 * views in the inflated layout by id, and clears them again on unbind. Each lookup fails at
 * construction if the view is missing or has another type, so the layout and these fields must
 * change together. lyAll is fetched as a plain View with no cast.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class SDCardAty_ViewBinding<T extends SDCardAty> implements Unbinder {
  protected T target;

  @UiThread
  public SDCardAty_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSdStatus = Utils.findRequiredViewAsType(source, R.id.tv_sd_status, "field 'tvSdStatus'", TextView.class);
    target.tvSdTotal = Utils.findRequiredViewAsType(source, R.id.tv_sd_total, "field 'tvSdTotal'", TextView.class);
    target.tvSdFree = Utils.findRequiredViewAsType(source, R.id.tv_sd_free, "field 'tvSdFree'", TextView.class);
    target.btnFormat = Utils.findRequiredViewAsType(source, R.id.btn_format, "field 'btnFormat'", Button.class);
    target.lyAll = Utils.findRequiredView(source, R.id.ly_all, "field 'lyAll'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tvTitle = null;
    target.tvSdStatus = null;
    target.tvSdTotal = null;
    target.tvSdFree = null;
    target.btnFormat = null;
    target.lyAll = null;

    this.target = null;
  }
}
