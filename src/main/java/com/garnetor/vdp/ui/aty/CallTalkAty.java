/*
 * Call screen for a ringing doorbell device. Most of the call logic (video, audio, timers) sits in
 * BaseCallAty; this class supplies the layout, the renderer and the views, and fills in the base
 * class's hooks. It registers with P2PMgr as the call listener while the call screen is set up and
 * clears that in onDestroy, so CallBackAlarmType is reached only while the activity lives. The
 * hooks for snapshot, stream, flow and recording are left empty.
 */
package com.garnetor.vdp.ui.aty;

import android.opengl.GLSurfaceView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.widget.AspectRatio;
import com.garnetor.framework.widget.XRelativeLayout;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseCallAty;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.dlg.UnlockDialog;
import com.garnetor.vdp.utils.MyRender;

/**
 * 门铃通话界面（非一体机设备）：视频、对讲、监听、开锁、挂断。
 * 设备通知其他用户已接听(3)或超时(4)时关闭。
 */
public class CallTalkAty extends BaseCallAty implements P2PMgr.CallStatusListener {
    // 开锁码：门锁、大门
    private static final int UNLOCK_DOOR = 1;
    /**
     * Passed to executeUnlock from the door and gate buttons of the unlock dialog.
     */
    private static final int UNLOCK_GATE = 2;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.ly_video) XRelativeLayout lyVideo;  // 视频布局
    @BindView(R.id.sv_video) GLSurfaceView svVideo;
    @BindView(R.id.pb_video) CircularProgressBar pbVideo;
    @BindView(R.id.tv_time_connect) TextView tvConnectTime;

    @BindView(R.id.iv_talk) ImageView ivTalk;       // 对讲(麦克)
    @BindView(R.id.iv_listen) ImageView ivListen;   // 监听(喇叭)
    @BindView(R.id.iv_unlock) ImageView ivUnlock;
    @BindView(R.id.iv_hangup) ImageView ivHangup;

    private UnlockDialog mUnlockDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_call_talk;
    }

    @Override
    protected View getVaryTargetView() {
        return lyVideo;
    }

    @Override
    protected void initToolBar() {
        tvTitle.setText(mDevice.getName());
        initCommonToorBar(toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that P2PMgr no longer calls into this finished activity.
        P2PMgr.setCallListener(null);
    }

    @Override
    protected void initViewsAndEventsForCall() {
        P2PMgr.setCallListener(this);
        // 视频高为宽的0.75
        lyVideo.setRatio(AspectRatio.makeAspectRatio(0.75, true));

        // The buttons start selected to match the base class's current mic and speaker flags.
        ivTalk.setSelected(isMicEnabled);
        ivListen.setSelected(isSpeakerEnabled);
        ivTalk.setOnClickListener(this);
        ivListen.setOnClickListener(this);
        ivUnlock.setOnClickListener(this);
        ivHangup.setOnClickListener(this);
    }

    @Override
    protected void initRender() {
        // The renderer receives the device type. GLSurfaceView accepts setRenderer only once per
        // view, so this must run a single time.
        myRender = new MyRender(svVideo, mDevice.getDevType());
        svVideo.setRenderer(myRender);
    }

    @Override
    protected void onVideoFirstShow() {
        // Swaps the progress spinner for the video surface.
        pbVideo.setVisibility(View.GONE);
        svVideo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVideoLost() {
        // Posted to the UI thread, since view changes must happen there and this hook does not
        // assume its caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbVideo.setVisibility(View.VISIBLE);
                svVideo.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 本界面不拍照
     */
    @Override
    protected ImageView getSnapshotView() {
        return null;
    }

    // 本界面没有清晰度、流量和录像显示
    @Override
    protected void onStreamChanged(int newStreamType) {
    }

    @Override
    protected void onFlowChanged(long flow) {
    }

    @Override
    protected void onRecordTimeChanged(String time) {
    }

    @Override
    protected void showRecordTime(boolean show) {
    }

    @Override
    protected void onRecordStop() {
    }

    @Override
    protected void onConnectTimeChanged(String time) {
        // Receives text that is already formatted and shows it as is.
        tvConnectTime.setText(time);
    }

    @Override
    protected void onClickView(View v) {
        switch (v.getId()) {
            case R.id.iv_talk: //开关mic
            {
                // Each tap flips the flag, mirrors it on the button, and lets updateAudioStatus
                // apply the new mic and speaker pair.
                isMicEnabled = !isMicEnabled;
                ivTalk.setSelected(isMicEnabled);
                updateAudioStatus();
                break;
            }
            case R.id.iv_listen: //speaker
            {
                isSpeakerEnabled = !isSpeakerEnabled;
                ivListen.setSelected(isSpeakerEnabled);
                updateAudioStatus();
                break;
            }
            case R.id.iv_unlock: //开锁
            {
                showUnlockDialog();
                break;
            }
            case R.id.iv_hangup: //挂断
            {
                // Hanging up takes the same path as the back key.
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    private void showUnlockDialog() {
        // The dialog is built once and reused; its two listeners stay bound to this activity.
        if (mUnlockDialog == null) {
            mUnlockDialog = new UnlockDialog();
            mUnlockDialog.setOnDoorClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeUnlock(UNLOCK_DOOR);
                }
            }).setOnGateClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeUnlock(UNLOCK_GATE);
                }
            });
        }
        // Skipped while the dialog is already added, because showing the same fragment twice
        // throws IllegalStateException.
        if (!mUnlockDialog.isAdded()) {
            mUnlockDialog.show(getSupportFragmentManager(), "__UNLOCK_DLG__");
        }
    }

    /**
     * 设备线程回调：3 其他用户已接听，4 超时，都关闭通话
     */
    @Override
    public void CallBackAlarmType(final int type) {
        // Every other push type is ignored here, without touching the UI.
        if (type != Constants.PushType.OTHER_USER_ANSWERED && type != Constants.PushType.TIME_OUT) return;
        // Posted because the callback arrives on a device thread. For example, OTHER_USER_ANSWERED
        // shows the toast and closes the screen, while TIME_OUT closes it silently.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == Constants.PushType.OTHER_USER_ANSWERED) {
                    showToast(R.string.other_user_answered);
                }
                onBackPressed();
            }
        });
    }
}
