/*
 * Connects HomeDevFrag's ten view fields to views found by ID in a given source view, and releases
 * them again. The constructor stores the target, then fills the device list, empty view, welcome
 * and add labels, title, toolbar, refresh and add icons, and the refresh progress bar. unbind sets
 * all ten fields back to null and then drops the target.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.swipemenulistview.SwipeMenuListView;
import com.garnetor.konka.R;

public class HomeDevFrag_ViewBinding<T extends HomeDevFrag> implements Unbinder {
  protected T target;

  @UiThread
  public HomeDevFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing any of these IDs fails during binding instead
    // of leaving a null field.
    target.listViewDev = Utils.findRequiredViewAsType(source, R.id.lv_dev, "field 'listViewDev'", SwipeMenuListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    target.tvWelcome = Utils.findRequiredViewAsType(source, R.id.tv_welcome, "field 'tvWelcome'", TextView.class);
    target.tvAddManual = Utils.findRequiredViewAsType(source, R.id.tv_add_manual, "field 'tvAddManual'", TextView.class);
    target.tvAddScan = Utils.findRequiredViewAsType(source, R.id.tv_add_scan, "field 'tvAddScan'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.ic_refresh, "field 'ivRefresh'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.ic_add, "field 'ivAdd'", ImageView.class);
    target.progressRefresh = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progressRefresh'", CircularProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is cleared at the end, unbind works only once; a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listViewDev = null;
    target.emptyView = null;
    target.tvWelcome = null;
    target.tvAddManual = null;
    target.tvAddScan = null;
    target.tvTitle = null;
    target.toolbar = null;
    target.ivRefresh = null;
    target.ivAdd = null;
    target.progressRefresh = null;

    this.target = null;
  }
}
