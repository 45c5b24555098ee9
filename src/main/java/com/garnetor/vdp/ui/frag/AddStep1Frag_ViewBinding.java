/*
 * Finds AddStep1Frag's step image, next button and tips text in the fragment's view and assigns
 * them to its fields. No listeners are set here, so unbind only nulls the fields.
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

public class AddStep1Frag_ViewBinding<T extends AddStep1Frag> implements Unbinder {
  protected T target;

  @UiThread
  public AddStep1Frag_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another class.
    target.ivStep = Utils.findRequiredViewAsType(source, R.id.iv_dev_step, "field 'ivStep'", ImageView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivStep = null;
    target.btnNext = null;
    target.tvTips = null;

    this.target = null;
  }
}
