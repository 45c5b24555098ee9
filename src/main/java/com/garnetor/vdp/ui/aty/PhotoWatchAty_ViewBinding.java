/*
 * Sets PhotoWatchAty's toolbar, title, delete icon, container, pager and info text from the views
 * with matching ids under the given root, checking each view's class, and nulls them in unbind. A
 * lookup fails with the quoted field name if its view is missing or of another class. The activity
 * uses these fields between the constructor and the single allowed unbind.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

/**
 * Binds the views of aty_photo_watch to PhotoWatchAty.
 */
public class PhotoWatchAty_ViewBinding<T extends PhotoWatchAty> implements Unbinder {
  protected T target;

  @UiThread
  public PhotoWatchAty_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The field ivDelete is filled from id ic_del; the quoted string names the field, not the id.
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ic_del, "field 'ivDelete'", ImageView.class);
    target.lyAll = Utils.findRequiredViewAsType(source, R.id.ly_all, "field 'lyAll'", RelativeLayout.class);
    target.vpPhoto = Utils.findRequiredViewAsType(source, R.id.vp_photo, "field 'vpPhoto'", ViewPager.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran, and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tvTitle = null;
    target.ivDelete = null;
    target.lyAll = null;
    target.vpPhoto = null;
    target.tvInfo = null;

    // Nulling the target after the fields makes any later unbind fail.
    this.target = null;
  }
}
