/*
 * Binds TwoButtonDialog's ok and cancel buttons and its title, content and detail text views. Both
 * buttons call the same clickEvent, which has to tell them apart by the view passed in. unbind
 * clears the fields and both listeners, and it may run only once.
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

import com.garnetor.konka.R;

public class TwoButtonDialog_ViewBinding<T extends TwoButtonDialog> implements Unbinder {
    protected T target;

    /**
     * Both buttons are kept so unbind can remove their listeners after the dialog's fields are
     * nulled.
     */
    private View viewBtnOk;

    private View viewBtnCancel;

    @UiThread
    public TwoButtonDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'clickEvent'");
        target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
        viewBtnOk = view;
        // Each button gets its own debouncing listener, and both lead to clickEvent with the
        // clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEvent(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'clickEvent'");
        target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEvent(p0);
            }
        });
        // Text views need only lookup and cast, so they are not kept here. Each lookup throws if
        // the id is missing or the class differs.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tv_detail, "field 'tvDetail'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Throws on a second call, since the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.btnOk = null;
        target.btnCancel = null;
        target.tvContent = null;
        target.tvDetail = null;
        target.tvTitle = null;

        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;

        this.target = null;
    }
}
