/*
 * Binds an UnlockDialog's door and gate icons and labels to the views under a layout root, routes
 * taps on both icons to widgetClick, and undoes this in unbind. The two clickable icons are kept
 * in fields so that unbind can clear their click listeners. The labels get no listeners and are
 * only nulled.
 */
package com.garnetor.vdp.ui.dlg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

/**
 * 开锁选择对话框的视图绑定
 */
public class UnlockDialog_ViewBinding<T extends UnlockDialog> implements Unbinder {
  protected T target;

  /**
   * The door icon, kept for unbind; view2131624259 holds the gate icon.
   */
  private View view2131624256;

  private View view2131624259;

  @UiThread
  public UnlockDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the id is missing, the lookup fails with an error naming the field and method.
    view = Utils.findRequiredView(source, R.id.ic_door, "field 'icDoor' and method 'widgetClick'");
    target.icDoor = Utils.castView(view, R.id.ic_door, "field 'icDoor'", ImageView.class);
    view2131624256 = view;
    // Repeated taps are debounced before widgetClick sees them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.widgetClick(p0);
      }
    });
    target.tvDoor = Utils.findRequiredViewAsType(source, R.id.tv_door, "field 'tvDoor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ic_gate, "field 'icGate' and method 'widgetClick'");
    target.icGate = Utils.castView(view, R.id.ic_gate, "field 'icGate'", ImageView.class);
    view2131624259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.widgetClick(p0);
      }
    });
    target.tvGate = Utils.findRequiredViewAsType(source, R.id.tv_gate, "field 'tvGate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icDoor = null;
    target.tvDoor = null;
    target.icGate = null;
    target.tvGate = null;

    // Clearing the listeners stops the icons from calling into the released dialog.
    view2131624256.setOnClickListener(null);
    view2131624256 = null;
    view2131624259.setOnClickListener(null);
    view2131624259 = null;

    this.target = null;
  }
}
