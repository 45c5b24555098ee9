/*
 * Assigns AddStepOKFrag's complete button from its view and nulls it again in unbind.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class AddStepOKFrag_ViewBinding<T extends AddStepOKFrag> implements Unbinder {
  protected T target;

  @UiThread
  public AddStepOKFrag_ViewBinding(T target, View source) {
    this.target = target;

    target.btnComplete = Utils.findRequiredViewAsType(source, R.id.btn_complete, "field 'btnComplete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws if the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnComplete = null;

    this.target = null;
  }
}
