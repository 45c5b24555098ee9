/*
 * Connects CameraMonitorAty's @BindView fields to views in an inflated layout and releases them
 * again. The constructor finds each field by resource id under the given source view and checks
 * its type. unbind sets the same fields back to null and then drops the target, so binding must
 * come before unbinding, and unbind can succeed only once.
 */
package com.garnetor.vdp.ui.aty;

import android.opengl.GLSurfaceView;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.widget.XRelativeLayout;
import com.garnetor.konka.R;

public class CameraMonitorAty_ViewBinding<T extends CameraMonitorAty> implements Unbinder {
    /**
     * The activity whose fields are filled. It is non-null from construction until unbind, which
     * uses null to detect a second call.
     */
    protected T target;

    /**
     * Must run on the UI thread after the layout is inflated, because each lookup searches
     * source's view tree.
     */
    @UiThread
    public CameraMonitorAty_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing or the view has another type. The quoted field
        // name goes into that error message, which points to the failing binding.
        target.lyVideo = Utils.findRequiredViewAsType(source, R.id.ly_video, "field 'lyVideo'", XRelativeLayout.class);
        target.svVideo = Utils.findRequiredViewAsType(source, R.id.sv_video, "field 'svVideo'", GLSurfaceView.class);
        target.pbVideo = Utils.findRequiredViewAsType(source, R.id.pb_video, "field 'pbVideo'", CircularProgressBar.class);
        target.lyProgress = Utils.findRequiredViewAsType(source, R.id.ly_progress, "field 'lyProgress'", LinearLayout.class);

        target.lyOtherCtrl = Utils.findRequiredViewAsType(source, R.id.ly_other_ctrl, "field 'lyOtherCtrl'", LinearLayout.class);

        target.ivVideo = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'ivVideo'", ImageView.class);
        target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'ivPhoto'", ImageView.class);

        target.lyTopCtrl = Utils.findRequiredViewAsType(source, R.id.ly_top_ctrl, "field 'lyTopCtrl'", RelativeLayout.class);
        target.bgTopCtrl = Utils.findRequiredViewAsType(source, R.id.bg_top_ctrl, "field 'bgTopCtrl'", FrameLayout.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvStream = Utils.findRequiredViewAsType(source, R.id.tv_stream, "field 'tvStream'", TextView.class);

        target.ivMic = Utils.findRequiredViewAsType(source, R.id.iv_mic, "field 'ivMic'", ImageView.class);
        target.ivSpeaker = Utils.findRequiredViewAsType(source, R.id.iv_speaker, "field 'ivSpeaker'", ImageView.class);
        target.ivMirror = Utils.findRequiredViewAsType(source, R.id.iv_mirror, "field 'ivMirror'", ImageView.class);
        target.ivFlip = Utils.findRequiredViewAsType(source, R.id.iv_flip, "field 'ivFlip'", ImageView.class);
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);

        target.lyBottomCtrl = Utils.findRequiredViewAsType(source, R.id.ly_bottom_ctrl, "field 'lyBottomCtrl'", RelativeLayout.class);
        target.bgBottomCtrl = Utils.findRequiredViewAsType(source, R.id.bg_bottom_ctrl, "field 'bgBottomCtrl'", FrameLayout.class);
        target.ivModeAll = Utils.findRequiredViewAsType(source, R.id.iv_mode_all, "field 'ivModeAll'", ImageView.class);

        target.icStatusRecord = Utils.findRequiredViewAsType(source, R.id.ic_status_record, "field 'icStatusRecord'", ImageView.class);
        target.tvConnectTime = Utils.findRequiredViewAsType(source, R.id.tv_time_connect, "field 'tvConnectTime'", TextView.class);
        target.tvRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_time_record, "field 'tvRecordTime'", TextView.class);

        target.layoutGuide = Utils.findRequiredViewAsType(source, R.id.layout_guide, "field 'layoutGuide'", RelativeLayout.class);
        target.btnGuide = Utils.findRequiredViewAsType(source, R.id.btn_guide, "field 'btnGuide'", Button.class);

        target.ivSnapshot = Utils.findRequiredViewAsType(source, R.id.iv_snapshot, "field 'ivSnapshot'", ImageView.class);
        target.tvFlow = Utils.findRequiredViewAsType(source, R.id.tv_flow, "field 'tvFlow'", TextView.class);
        target.ivOpMenu = Utils.findRequiredViewAsType(source, R.id.iv_menu, "field 'ivOpMenu'", ImageView.class);
    }

    /**
     * Subclasses that override this must call it so these fields are also cleared.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call finds target null and fails instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Every field set in the constructor is cleared here, so a view added to one list must
        // also be added to the other.
        target.lyVideo = null;
        target.svVideo = null;
        target.pbVideo = null;
        target.lyProgress = null;

        target.lyOtherCtrl = null;

        target.ivVideo = null;
        target.ivPhoto = null;

        target.lyTopCtrl = null;
        target.bgTopCtrl = null;
        target.tvName = null;
        target.tvStream = null;

        target.ivMic = null;
        target.ivSpeaker = null;
        target.ivMirror = null;
        target.ivFlip = null;
        target.ivClose = null;

        target.lyBottomCtrl = null;
        target.bgBottomCtrl = null;
        target.ivModeAll = null;

        target.icStatusRecord = null;
        target.tvConnectTime = null;
        target.tvRecordTime = null;

        target.layoutGuide = null;
        target.btnGuide = null;

        target.ivSnapshot = null;
        target.tvFlow = null;
        target.ivOpMenu = null;

        // Clearing target last marks the bindings as released for the check above.
        this.target = null;
    }
}
