/*
 * Fills the target fragment's view fields from a layout root when the binding is constructed, and
 * sets them back to null in unbind so the fragment drops its view references. The constructor must
 * run first, and unbind may run only once per binding.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.widget.XEditText;
import com.garnetor.konka.R;

public class AddStepWifiFrag_ViewBinding<T extends AddStepWifiFrag> implements Unbinder {
  protected T target;

  @UiThread
  public AddStepWifiFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails at bind time with the
    // quoted field name in the error.
    target.ivStep = Utils.findRequiredViewAsType(source, R.id.iv_dev_step, "field 'ivStep'", ImageView.class);
    target.tvWifi = Utils.findRequiredViewAsType(source, R.id.tv_wifi, "field 'tvWifi'", TextView.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", XEditText.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
    // rootView keeps the plain View type, so no cast is applied to it.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progressBar'", CircularProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivStep = null;
    target.tvWifi = null;
    target.etPwd = null;
    target.btnNext = null;
    target.scroll = null;
    target.rootView = null;
    target.progressBar = null;

    // Clearing target last makes the check above trip on any later call.
    this.target = null;
  }
}
