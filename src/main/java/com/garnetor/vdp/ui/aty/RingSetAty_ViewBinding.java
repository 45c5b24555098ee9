/*
 * Connects RingSetAty's toolbar, title, two table views and the text between them to the views of
 * an inflated layout, and disconnects them later. The constructor fills every field from the
 * source view by id. unbind clears the same fields and the target, so the activity no longer holds
 * the view tree.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.tableview.UITableView;
import com.garnetor.konka.R;

public class RingSetAty_ViewBinding<T extends RingSetAty> implements Unbinder {
    protected T target;

    @UiThread
    public RingSetAty_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tb01 = Utils.findRequiredViewAsType(source, R.id.tb_01, "field 'tb01'", UITableView.class);
        target.tvOther = Utils.findRequiredViewAsType(source, R.id.tv_other, "field 'tvOther'", TextView.class);
        target.tb02 = Utils.findRequiredViewAsType(source, R.id.tb_02, "field 'tb02'", UITableView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of passing silently, so
        // each binding is released at most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.tvTitle = null;
        target.tb01 = null;
        target.tvOther = null;
        target.tb02 = null;

        this.target = null;
    }
}
