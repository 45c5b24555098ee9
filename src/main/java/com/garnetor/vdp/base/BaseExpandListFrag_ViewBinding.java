/*
 * Looks up the common expandable-list layout's views by id under the source view and stores them
 * in the fragment's fields on construction; unbind nulls every field and the target reference.
 * Each findRequired call throws when its id is absent, and the typed ones also throw when the view
 * is of another class, so the layout must hold all ten ids with matching types. The order runs one
 * way only: calling unbind on a binding that is already cleared throws.
 */
package com.garnetor.vdp.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;
import com.garnetor.vdp.ui.widget.SuperSwipeRefreshLayout;

/**
 * Binds the views of frag_common_expand_list. RecordPhotoFrag, RecordVideoFrag and HomeMsgFrag
 * bind nothing of their own, so ButterKnife falls back to this binding for them.
 */
public class BaseExpandListFrag_ViewBinding<T extends BaseExpandListFrag> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  protected T target;

  @UiThread
  public BaseExpandListFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Types are checked here, so changing a view's class in the layout needs the field and the
    // class argument changed with it.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ic_del, "field 'ivDelete'", ImageView.class);
    target.lyToolBar = Utils.findRequiredViewAsType(source, R.id.ly_toolbar, "field 'lyToolBar'", AppBarLayout.class);
    target.lyAll = Utils.findRequiredViewAsType(source, R.id.ly_all, "field 'lyAll'", RelativeLayout.class);
    // Looked up as a plain View, so root_view may be any view class.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipelayout, "field 'mSwipeRefreshLayout'", SuperSwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ExpandableListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.ivEmpty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'ivEmpty'", ImageView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the views be collected while the fragment object lives on.
    target.toolbar = null;
    target.ivDelete = null;
    target.lyToolBar = null;
    target.lyAll = null;
    target.rootView = null;
    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.emptyView = null;
    target.ivEmpty = null;
    target.tvEmpty = null;

    // Cleared last, so any further unbind fails the check above.
    this.target = null;
  }
}
