/*
 * Assigns AddStep4Frag's result image, result text and complete button from its view. The button's
 * clicks are not wired here, so unbind only nulls the three fields.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class AddStep4Frag_ViewBinding<T extends AddStep4Frag> implements Unbinder {
  protected T target;

  @UiThread
  public AddStep4Frag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or is not of the requested class.
    target.ivResult = Utils.findRequiredViewAsType(source, R.id.iv_result, "field 'ivResult'", ImageView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
    target.btnComplete = Utils.findRequiredViewAsType(source, R.id.btn_complete, "field 'btnComplete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws when called after the bindings are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivResult = null;
    target.tvResult = null;
    target.btnComplete = null;

    this.target = null;
  }
}
