/*
 * Fills IncomingAty's twelve view fields by looking up each id under the given root, and empties
 * them again in unbind. Every lookup but topLine's casts the view to its field's class. Each
 * lookup fails with the quoted field name if the id is absent or of another class. The activity
 * may use these fields only between the constructor and unbind, and unbind may run once.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.widget.XRelativeLayout;
import com.garnetor.konka.R;

public class IncomingAty_ViewBinding<T extends IncomingAty> implements Unbinder {
    protected T target;

    @UiThread
    public IncomingAty_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.icAnim = Utils.findRequiredViewAsType(source, R.id.ic_anim, "field 'icAnim'", ImageView.class);
        target.ivHangup = Utils.findRequiredViewAsType(source, R.id.iv_hangup, "field 'ivHangup'", ImageView.class);
        target.tvHangup = Utils.findRequiredViewAsType(source, R.id.tv_hangup, "field 'tvHangup'", TextView.class);
        target.ivAnswer = Utils.findRequiredViewAsType(source, R.id.iv_answer, "field 'ivAnswer'", ImageView.class);
        target.tvAnswer = Utils.findRequiredViewAsType(source, R.id.tv_answer, "field 'tvAnswer'", TextView.class);
        target.lyBottom = Utils.findRequiredViewAsType(source, R.id.ly_bottom, "field 'lyBottom'", LinearLayout.class);
        // lyTop must be an XRelativeLayout in the layout, or this typed lookup fails.
        target.lyTop = Utils.findRequiredViewAsType(source, R.id.ly_top, "field 'lyTop'", XRelativeLayout.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        // topLine gets no cast and is kept as a plain View.
        target.topLine = Utils.findRequiredView(source, R.id.top_line, "field 'topLine'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Rejects a second unbind, since the target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.tvTitle = null;
        target.tvDesc = null;
        target.icAnim = null;
        target.ivHangup = null;
        target.tvHangup = null;
        target.ivAnswer = null;
        target.tvAnswer = null;
        target.lyBottom = null;
        target.lyTop = null;
        target.tvTime = null;
        target.topLine = null;

        // Clearing the target last makes any later unbind throw.
        this.target = null;
    }
}
