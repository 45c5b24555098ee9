/*
 * Looks up the call screen's views by id inside source and stores each one in the matching field
 * of a CallTalkAty, and unbind later sets those same fields back to null. The constructor must run
 * first, and unbind may run only once. The target reference held here is what marks the bindings
 * as live: after unbind it is null and the activity's view fields all read as null.
 */
package com.garnetor.vdp.ui.aty;

import android.opengl.GLSurfaceView;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.widget.XRelativeLayout;
import com.garnetor.konka.R;

public class CallTalkAty_ViewBinding<T extends CallTalkAty> implements Unbinder {
    /**
     * Set by the constructor and cleared as the last step of unbind; null here means the bindings
     * are already gone.
     */
    protected T target;

    @UiThread
    public CallTalkAty_ViewBinding(T target, View source) {
        this.target = target;

        // Each ButterKnife lookup throws at once if the id is missing from source or the view is
        // not of the given class, and the quoted field name goes into the message. A layout change
        // that drops one of these ids therefore fails when the screen opens rather than leaving a
        // null field.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.lyVideo = Utils.findRequiredViewAsType(source, R.id.ly_video, "field 'lyVideo'", XRelativeLayout.class);
        target.svVideo = Utils.findRequiredViewAsType(source, R.id.sv_video, "field 'svVideo'", GLSurfaceView.class);
        target.pbVideo = Utils.findRequiredViewAsType(source, R.id.pb_video, "field 'pbVideo'", CircularProgressBar.class);
        target.tvConnectTime = Utils.findRequiredViewAsType(source, R.id.tv_time_connect, "field 'tvConnectTime'", TextView.class);

        target.ivTalk = Utils.findRequiredViewAsType(source, R.id.iv_talk, "field 'ivTalk'", ImageView.class);
        target.ivListen = Utils.findRequiredViewAsType(source, R.id.iv_listen, "field 'ivListen'", ImageView.class);
        target.ivUnlock = Utils.findRequiredViewAsType(source, R.id.iv_unlock, "field 'ivUnlock'", ImageView.class);
        target.ivHangup = Utils.findRequiredViewAsType(source, R.id.iv_hangup, "field 'ivHangup'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.tvTitle = null;
        target.lyVideo = null;
        target.svVideo = null;
        target.pbVideo = null;
        target.tvConnectTime = null;

        // The four call-control images are cleared like the rest; any code that touches them after
        // unbind will see null.
        target.ivTalk = null;
        target.ivListen = null;
        target.ivUnlock = null;
        target.ivHangup = null;

        this.target = null;
    }
}
