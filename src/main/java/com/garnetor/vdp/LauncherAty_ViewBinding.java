/*
 * Binds the launcher screen's root view and version text into the target's fields on construction,
 * and nulls them in unbind. The findRequired calls throw if the layout lacks either id or if
 * tv_version isn't a TextView.
 */
package com.garnetor.vdp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class LauncherAty_ViewBinding<T extends LauncherAty> implements Unbinder {
    protected T target;

    @UiThread
    public LauncherAty_ViewBinding(T target, View source) {
        this.target = target;

        target.lyRoot = Utils.findRequiredView(source, R.id.ly_root, "field 'lyRoot'");
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one clears target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.lyRoot = null;
        target.tvVersion = null;

        this.target = null;
    }
}
