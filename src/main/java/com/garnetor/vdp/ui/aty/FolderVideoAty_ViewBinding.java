/*
 * Copies the FolderVideoAty views found by id under the root into the activity's fields, each cast
 * to its field's class, and nulls them all in unbind. The fields are usable only after the
 * constructor and until unbind.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class FolderVideoAty_ViewBinding<T extends FolderVideoAty> implements Unbinder {
    protected T target;

    @UiThread
    public FolderVideoAty_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.lyAll = Utils.findRequiredViewAsType(source, R.id.ly_all, "field 'lyAll'", FrameLayout.class);
        target.lvVideo = Utils.findRequiredViewAsType(source, R.id.lv_video, "field 'lvVideo'", ListView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already cleared and throws, so each binding can be
        // cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.tvTitle = null;
        target.lyAll = null;
        target.lvVideo = null;
        target.tvEmpty = null;

        // Dropping the target last is what marks this binding as spent.
        this.target = null;
    }
}
