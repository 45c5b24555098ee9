/*
 * Binds ModifyPwdAty's toolbar, title, container, three password fields and OK button by id under
 * the given root, each cast to its field's class, and nulls them in unbind. A missing id or a view
 * of another class makes the constructor fail with the quoted field name. The activity may use
 * these fields only between the constructor and unbind.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.widget.XEditText;
import com.garnetor.konka.R;

public class ModifyPwdAty_ViewBinding<T extends ModifyPwdAty> implements Unbinder {
    protected T target;

    @UiThread
    public ModifyPwdAty_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.lyAll = Utils.findRequiredViewAsType(source, R.id.ly_all, "field 'lyAll'", LinearLayout.class);
        // The old, new and confirm fields must all be XEditText in the layout for these typed
        // lookups to pass.
        target.etOldPwd = Utils.findRequiredViewAsType(source, R.id.et_old_pwd, "field 'etOldPwd'", XEditText.class);
        target.etNewPwd = Utils.findRequiredViewAsType(source, R.id.et_new_pwd, "field 'etNewPwd'", XEditText.class);
        target.etConfirmPwd = Utils.findRequiredViewAsType(source, R.id.et_confirm_pwd, "field 'etConfirmPwd'", XEditText.class);
        target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", Button.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds no target and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.tvTitle = null;
        target.lyAll = null;
        target.etOldPwd = null;
        target.etNewPwd = null;
        target.etConfirmPwd = null;
        target.btnOk = null;

        // Dropping the target after nulling the fields is what makes the binding single-use.
        this.target = null;
    }
}
