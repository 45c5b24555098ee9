/*
 * Connects PhotoChooseDialog to its inflated layout. The constructor finds the take, choose,
 * restore and cancel views by id, stores them in the dialog's fields and gives all four one
 * listener that calls widgetClick. unbind undoes both steps and may run only once.
 */
package com.garnetor.vdp.ui.dlg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class PhotoChooseDialog_ViewBinding<T extends PhotoChooseDialog> implements Unbinder {
  /**
   * This is the dialog being bound. unbind sets it to null and treats null as the sign that the
   * bindings are already cleared.
   */
  protected T target;

  /**
   * The views are kept here so unbind can detach their listeners after the dialog's own fields are
   * nulled.
   */
  private View viewTake;

  private View viewChoose;

  private View viewRestore;

  private View viewCancel;

  @UiThread
  public PhotoChooseDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // One ButterKnife debouncing listener is shared by all four views and passes each accepted
    // click on to widgetClick.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.widgetClick(p0);
      }
    };
    View view;
    // findRequiredView throws if the layout lacks the id. The text is used only to name the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_take, "field 'tvTake' and method 'widgetClick'");
    target.tvTake = Utils.castView(view, R.id.tv_take, "field 'tvTake'", TextView.class);
    viewTake = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.tv_choose, "field 'tvChoose' and method 'widgetClick'");
    target.tvChoose = Utils.castView(view, R.id.tv_choose, "field 'tvChoose'", TextView.class);
    viewChoose = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.tv_restore, "field 'tvRestore' and method 'widgetClick'");
    target.tvRestore = Utils.castView(view, R.id.tv_restore, "field 'tvRestore'", TextView.class);
    viewRestore = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'widgetClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewCancel = view;
    view.setOnClickListener(click);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws here because the first call ends by nulling target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTake = null;
    target.tvChoose = null;
    target.tvRestore = null;
    target.tvCancel = null;

    viewTake.setOnClickListener(null);
    viewTake = null;
    viewChoose.setOnClickListener(null);
    viewChoose = null;
    viewRestore.setOnClickListener(null);
    viewRestore = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;

    this.target = null;
  }
}
