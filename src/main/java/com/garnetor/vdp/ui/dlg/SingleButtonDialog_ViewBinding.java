/*
 * Binds SingleButtonDialog's button, title and content views from its layout and sends debounced
 * button clicks to clickOk. unbind clears the fields and the listener.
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

public class SingleButtonDialog_ViewBinding<T extends SingleButtonDialog> implements Unbinder {
    protected T target;

    /**
     * Only the button gets a listener, so it is the only view kept for unbind to detach.
     */
    private View viewBtn;

    @UiThread
    public SingleButtonDialog_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'clickOk'");
        target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
        viewBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickOk(p0);
            }
        });
        // Views without click handlers are found and cast in one call, which throws if the id is
        // missing or the type differs.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.btn = null;
        target.tvTitle = null;
        target.tvContent = null;

        viewBtn.setOnClickListener(null);
        viewBtn = null;

        this.target = null;
    }
}
