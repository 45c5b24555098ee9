/*
 * Butter Knife binding that fills HomeDevKJFrag's view fields from its inflated layout and clears
 * them again. The constructor looks up each view by ID and casts it to the field's type;
 * findRequiredViewAsType fails with an error naming the field if a view is missing. unbind nulls
 * the same fields and then the target, so a second call throws.
 */
package com.garnetor.vdp.ui.frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.slidinglayout.SlidingLayout;
import com.garnetor.konka.R;

public class HomeDevKJFrag_ViewBinding<T extends HomeDevKJFrag> implements Unbinder {
    /**
     * Set by the constructor and nulled at the end of unbind.
     */
    protected T target;

    @UiThread
    public HomeDevKJFrag_ViewBinding(T target, View source) {
        this.target = target;

        // Each description string names its field, so a failed lookup reports which binding broke.
        target.listViewDev = Utils.findRequiredViewAsType(source, R.id.lv_dev, "field 'listViewDev'", ListView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
        target.tvWelcome = Utils.findRequiredViewAsType(source, R.id.tv_welcome, "field 'tvWelcome'", TextView.class);
        target.tvAddManual = Utils.findRequiredViewAsType(source, R.id.tv_add_manual, "field 'tvAddManual'", TextView.class);
        target.tvAddScan = Utils.findRequiredViewAsType(source, R.id.tv_add_scan, "field 'tvAddScan'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.ivRefresh = Utils.findRequiredViewAsType(source, R.id.ic_refresh, "field 'ivRefresh'", ImageView.class);
        target.ivAdd = Utils.findRequiredViewAsType(source, R.id.ic_add, "field 'ivAdd'", ImageView.class);
        target.progressRefresh = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'progressRefresh'", CircularProgressBar.class);
        target.lySliding = Utils.findRequiredViewAsType(source, R.id.ly_sliding, "field 'lySliding'", SlidingLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulls every field the constructor bound, so the fragment no longer holds these views
        // after unbind.
        target.listViewDev = null;
        target.emptyView = null;
        target.tvWelcome = null;
        target.tvAddManual = null;
        target.tvAddScan = null;
        target.tvTitle = null;
        target.toolbar = null;
        target.ivRefresh = null;
        target.ivAdd = null;
        target.progressRefresh = null;
        target.lySliding = null;

        // With target cleared, the guard above throws on any later unbind.
        this.target = null;
    }
}
