/*
 * Fills HomeRecordFrag's view fields from the inflated layout and clears them again on unbind.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.widget.XViewPager;
import com.garnetor.konka.R;

public class HomeRecordFrag_ViewBinding<T extends HomeRecordFrag> implements Unbinder {
  protected T target;

  @UiThread
  public HomeRecordFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_picvideo, "field 'mViewPager'", XViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ic_del, "field 'ivDelete'", ImageView.class);
    target.tvPhoto = Utils.findRequiredViewAsType(source, R.id.tv_photo, "field 'tvPhoto'", TextView.class);
    target.tvVideo = Utils.findRequiredViewAsType(source, R.id.tv_video, "field 'tvVideo'", TextView.class);
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.toolbar = null;
    target.ivDelete = null;
    target.tvPhoto = null;
    target.tvVideo = null;
    target.rootView = null;

    // Dropping the target reference is what makes a later unbind fail.
    this.target = null;
  }
}
