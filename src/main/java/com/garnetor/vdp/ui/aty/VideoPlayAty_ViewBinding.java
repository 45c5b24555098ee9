/*
 * Connects VideoPlayAty's view fields to the views of a layout. The constructor looks up each view
 * by id in the given source view and stores it on the target, and unbind clears them all. The
 * fields are only valid between construction and unbind, and unbind can succeed only once.
 */
package com.garnetor.vdp.ui.aty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnetor.konka.R;

public class VideoPlayAty_ViewBinding<T extends VideoPlayAty> implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, which also marks the bindings as
   * cleared.
   */
  protected T target;

  @UiThread
  public VideoPlayAty_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: if the id is absent from source, Utils throws and names the field
    // from the description string, and the class argument casts the found view to the field's
    // type.
    target.svVideo = Utils.findRequiredViewAsType(source, R.id.sv_video, "field 'svVideo'", SurfaceView.class);
    target.bgTopCtrl = Utils.findRequiredViewAsType(source, R.id.bg_top_ctrl, "field 'bgTopCtrl'", FrameLayout.class);
    target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.lyTopCtrl = Utils.findRequiredViewAsType(source, R.id.ly_top_ctrl, "field 'lyTopCtrl'", RelativeLayout.class);
    target.bgBottomCtrl = Utils.findRequiredViewAsType(source, R.id.bg_bottom_ctrl, "field 'bgBottomCtrl'", FrameLayout.class);
    target.lyBottomCtrl = Utils.findRequiredViewAsType(source, R.id.ly_bottom_ctrl, "field 'lyBottomCtrl'", RelativeLayout.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.ic_play, "field 'btnPlay'", ImageView.class);
    target.btnPause = Utils.findRequiredViewAsType(source, R.id.ic_pause, "field 'btnPause'", ImageView.class);
    target.tvPlayTime = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'tvPlayTime'", TextView.class);
    target.tvVideoTime = Utils.findRequiredViewAsType(source, R.id.tv_video_time, "field 'tvVideoTime'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    // rootView is kept as a plain View, so no cast is made.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the activity's references to the views so that the layout can be
    // released.
    target.svVideo = null;
    target.bgTopCtrl = null;
    target.ivClose = null;
    target.tvName = null;
    target.lyTopCtrl = null;
    target.bgBottomCtrl = null;
    target.lyBottomCtrl = null;
    target.btnPlay = null;
    target.btnPause = null;
    target.tvPlayTime = null;
    target.tvVideoTime = null;
    target.seekBar = null;
    target.rootView = null;

    // Clearing target last is what makes any later unbind call throw.
    this.target = null;
  }
}
