/*
 * Connects a LoginDialog's fields to the views under a layout root and routes the cancel and OK
 * clicks to the dialog's widgetClick; unbind reverses this. The constructor looks up each required
 * view by id and casts it to the field's declared type. It keeps the two clickable views in fields
 * so that unbind can detach their click listeners. Construct once and unbind once: a second unbind
 * throws.
 */
package com.garnetor.vdp.ui.dlg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnetor.framework.widget.XEditText;
import com.garnetor.konka.R;

/**
 * 登录对话框的视图绑定
 */
public class LoginDialog_ViewBinding<T extends LoginDialog> implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as released.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove the cancel button's click listener; view2131624185 does
   * the same for OK.
   */
  private View view2131624147;

  private View view2131624185;

  @UiThread
  public LoginDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when no view has this
    // id.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'widgetClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    view2131624147 = view;
    // Debounces repeated clicks before forwarding them to the dialog's single widgetClick handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.widgetClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'widgetClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    view2131624185 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.widgetClick(p0);
      }
    });
    // The input fields and their layouts get no listeners, so unbind only clears their references.
    target.etUser = Utils.findRequiredViewAsType(source, R.id.et_user, "field 'etUser'", XEditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", XEditText.class);
    target.textInputUser = Utils.findRequiredViewAsType(source, R.id.ly_user, "field 'textInputUser'", TextInputLayout.class);
    target.textInputPwd = Utils.findRequiredViewAsType(source, R.id.ly_pwd, "field 'textInputPwd'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnCancel = null;
    target.btnOk = null;
    target.etUser = null;
    target.etPwd = null;
    target.textInputUser = null;
    target.textInputPwd = null;

    // Removing the listeners stops the buttons from holding a path back into the released dialog.
    view2131624147.setOnClickListener(null);
    view2131624147 = null;
    view2131624185.setOnClickListener(null);
    view2131624185 = null;

    this.target = null;
  }
}
