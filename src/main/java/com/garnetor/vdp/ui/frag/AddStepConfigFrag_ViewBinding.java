/*
 * Assigns AddStepConfigFrag's progress bar, step image and progress text from its view, with no
 * click handling. unbind nulls the fields and may run once.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class AddStepConfigFrag_ViewBinding<T extends AddStepConfigFrag> implements Unbinder {
  protected T target;

  @UiThread
  public AddStepConfigFrag_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is not in the layout or the view is not of the given class.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.ivStep = Utils.findRequiredViewAsType(source, R.id.iv_dev_step, "field 'ivStep'", ImageView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.ivStep = null;
    target.tvProgress = null;

    this.target = null;
  }
}
