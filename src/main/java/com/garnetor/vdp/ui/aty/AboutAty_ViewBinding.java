/*
 * Connects AboutAty's four annotated fields to views in the inflated layout and disconnects them
 * again. The constructor looks up each id under source and casts the view, throwing an exception
 * that names the field when a view is missing or of the wrong type. unbind clears the fields, and
 * it can be called only once.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class AboutAty_ViewBinding<T extends AboutAty> implements Unbinder {
    protected T target;

    @UiThread
    public AboutAty_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws, so the caller must unbind exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.tvTitle = null;
        target.tvAppName = null;
        target.tvVersion = null;

        // Dropping the reference releases the activity and marks this binding as cleared.
        this.target = null;
    }
}
