/*
 * Binds FooterLoadmore's view fields to views found by id in a source view, and clears them again
 * in unbind(). A second call to unbind() throws because target is set to null on the first one.
 */
package com.garnetor.vdp.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class FooterLoadmore_ViewBinding<T extends FooterLoadmore> implements Unbinder {
  protected T target;

  @UiThread
  public FooterLoadmore_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing or has the wrong type, and the
    // quoted field name is used in that message.
    target.footerImageView = Utils.findRequiredViewAsType(source, R.id.footer_image_view, "field 'footerImageView'", ImageView.class);
    target.footerProgressBar = Utils.findRequiredViewAsType(source, R.id.footer_pb_view, "field 'footerProgressBar'", ProgressBar.class);
    target.footerTextView = Utils.findRequiredViewAsType(source, R.id.footer_text_view, "field 'footerTextView'", TextView.class);
    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.footerImageView = null;
    target.footerProgressBar = null;
    target.footerTextView = null;
    target.rootView = null;

    // Clearing target makes any later unbind() call throw.
    this.target = null;
  }
}
