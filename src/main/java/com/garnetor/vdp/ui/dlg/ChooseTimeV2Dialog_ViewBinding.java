/*
 * Connects ChooseTimeV2Dialog's title, ok and cancel buttons, and four wheel pickers for start and
 * end hour and minute to its layout by id. Both buttons send their clicks to the dialog's
 * widgetClick through debouncing listeners, which drop rapid repeat clicks. The button views are
 * kept in this object so unbind can detach those listeners before it clears every field and the
 * target.
 */
package com.garnetor.vdp.ui.dlg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.garnetor.konka.R;

public class ChooseTimeV2Dialog_ViewBinding<T extends ChooseTimeV2Dialog> implements Unbinder {
  protected T target;

  private View viewBtnOk;

  private View viewBtnCancel;

  @UiThread
  public ChooseTimeV2Dialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The button is looked up as a plain View first so the same reference can be stored for unbind
    // and also cast for the field.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'widgetClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is final so the anonymous listener can pass the clicked view to widgetClick.
        target.widgetClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'widgetClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.widgetClick(p0);
      }
    });
    target.wheelStartH = Utils.findRequiredViewAsType(source, R.id.time_start_h, "field 'wheelStartH'", WheelPicker.class);
    target.wheelStartM = Utils.findRequiredViewAsType(source, R.id.time_start_m, "field 'wheelStartM'", WheelPicker.class);
    target.wheelEndH = Utils.findRequiredViewAsType(source, R.id.time_end_h, "field 'wheelEndH'", WheelPicker.class);
    target.wheelEndM = Utils.findRequiredViewAsType(source, R.id.time_end_m, "field 'wheelEndM'", WheelPicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws if unbind was already called.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnOk = null;
    target.tvTitle = null;
    target.btnCancel = null;
    target.wheelStartH = null;
    target.wheelStartM = null;
    target.wheelEndH = null;
    target.wheelEndM = null;

    // Removing the listeners stops later clicks from reaching a dialog whose fields are now null.
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;

    this.target = null;
  }
}
