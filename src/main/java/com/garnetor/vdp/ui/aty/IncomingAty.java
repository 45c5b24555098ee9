/*
 * Full-screen incoming screen for a doorbell call, motion detection or alarm push: it reads the
 * device and record from the launching intent, styles itself by call type, wakes and unlocks the
 * device, then rings and starts a one-second tick thread. Each way out of the screen goes through
 * declineCall or answerCall, which stop the ringer and the ticker first. Declining happens when
 * the user taps hang up, when maxTalk ticks pass, or when P2PMgr reports a timeout or another user
 * answering. Answering marks the record as handled and opens the talk or monitor screen. onDestroy
 * releases the wake lock and keyguard lock and restores the window flags.
 */
package com.garnetor.vdp.ui.aty;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.ThreadPoolMgr;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.framework.utils.VibratorUtil;
import com.garnetor.framework.widget.AspectRatio;
import com.garnetor.framework.widget.XRelativeLayout;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.RingBean;
import com.garnetor.vdp.bean.SubDevice;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.logic.DataLogic;
import com.garnetor.vdp.p2p.P2PMgr;

import java.io.File;
import java.io.IOException;

public class IncomingAty extends BaseVdpAty implements P2PMgr.CallStatusListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.ic_anim)
    ImageView icAnim;
    @BindView(R.id.iv_hangup)
    ImageView ivHangup;
    @BindView(R.id.tv_hangup)
    TextView tvHangup;
    @BindView(R.id.iv_answer)
    ImageView ivAnswer;
    @BindView(R.id.tv_answer)
    TextView tvAnswer;
    @BindView(R.id.ly_bottom)
    LinearLayout lyBottom;
    @BindView(R.id.ly_top)
    XRelativeLayout lyTop;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.top_line)
    View topLine;

    private final int TIME_REFRESH = 110;   //连接成功后刷新通话时间
    private final int OTHER_ANSWER = 111;     //其他人接听
    private final int TIMEOUT = 112;          //超时无人接听

    private RingBean curRing; //当前响铃
    private boolean isRinging = false;
    private boolean isRingStarting = false;
    private Vibrator mVibrator;
    private MediaPlayer mRingerPlayer;
    private PowerManager.WakeLock mWakelock;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private AudioManager mAudioManager;
    /**
     * Number of one-second ticks before the handler declines on its own, so an unanswered screen
     * closes after about 30 seconds.
     */
    private int maxTalk = 30;
    private EdwinDevice mDevice;
    private SubDevice subDev;
    /**
     * Static reference set while this screen exists, so other code can ask isInstanceted whether
     * an incoming screen is already up.
     */
    private static IncomingAty instance;
    private int callType;
    private String recordId;
    private long callTime;
    private Thread timeConnectThread;
    /**
     * Volatile because the tick thread reads it in its loop while the main thread clears it in
     * stopConnectTimeThread.
     */
    private volatile boolean threadConnectRunFlag = true;
    protected boolean threadPauseFlag = false;
    private int timeConnectSec = 0;
    private boolean vibrateEnable;
    /**
     * Read in onDestroy: an answered call keeps SystemValue.isCallRunning set, because the talk or
     * monitor screen takes the call over.
     */
    private boolean isAnswered = false;
    private boolean isHangup = false;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_incoming;
    }

    @Override
    protected View getVaryTargetView() {
        return lyTop;
    }

    @Override
    protected boolean initPrepareData() {
        if (fromIntent != null) {
            mDevice = fromIntent.getParcelableExtra("key_dev_info");
            callType = fromIntent.getIntExtra("key_call_type", Constants.PushType.CALL);
            recordId = fromIntent.getStringExtra("key_record_id");
            callTime = fromIntent.getLongExtra("key_trigger_time", 0);
        }
        return mDevice != null && !StringUtils.isEmpty(recordId);
    }

    @Override
    protected void initToolBar() {
        tvTitle.setText(mDevice.getName());
        if (callType == Constants.PushType.CALL) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_window));
            topLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.divider));
            tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_black));
        } else if (callType == Constants.PushType.DETECTION) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_movement));
            topLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.divider_incoming));
            tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_alarm));
            topLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.divider_incoming));
            tvTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    protected void initViewsAndEvents() {
        instance = this;
        SystemValue.isCallRunning = true;
        SystemValue.ISPLAY = 0;

        final Window win = getWindow();
        // The same mask is passed as flags and as mask, so all five flags are switched on and no
        // others are touched. This lets the screen show and wake over a locked phone. onDestroy
        // clears all of them except FULLSCREEN.
        win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        vibrateEnable = DataLogic.isVibrateEnable();
        if (callType == Constants.PushType.CALL) {
            curRing = DataLogic.getRingBell();
            //图片的icon资源添加1,2, 1为来电图标, 2为告警图标
            ivAnswer.setImageLevel(1);
            ivHangup.setImageLevel(1);
            tvHangup.setText(R.string.hangup);
            tvAnswer.setText(R.string.answer);
            icAnim.setImageResource(R.drawable.anim_incoming_call);
        } else {
            curRing = DataLogic.getRingAlarm();
            ivAnswer.setImageLevel(2);
            ivHangup.setImageLevel(2);
            tvHangup.setText(R.string.close);
            tvAnswer.setText(R.string.watch);

            if (callType == Constants.PushType.DETECTION) {
                icAnim.setImageResource(R.drawable.anim_incoming_movement);
                lyTop.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_movement));
                tvDesc.setText(getString(R.string.desc_movement));
            } else if (callType == Constants.PushType.ALARM_DISMANTLE) {
                icAnim.setImageResource(R.drawable.anim_incoming_alarm);
                lyTop.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_alarm));
                tvDesc.setText(getString(R.string.desc_alarm_dismantle));
            } else {
                //区分无线探头的告警,显示探头名
                icAnim.setImageResource(R.drawable.anim_incoming_alarm);
                lyTop.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_alarm));
                subDev = fromIntent.getParcelableExtra("key_sub_dev_info");
                if (subDev != null) {
                    tvDesc.setText(getString(R.string.desc_alarm_433, subDev.getName()));
                }
            }
        }

        // The cast relies on every branch above having set one of the anim_ drawables as the
        // image.
        AnimationDrawable anim = (AnimationDrawable) icAnim.getDrawable();
        anim.start();

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after release. The lock stays held until
        // safelyReleaseWakelock runs in onDestroy.
        mWakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "CALL_INCOMING");

        // Keeps the top area at a 0.75 aspect ratio.
        lyTop.setRatio(AspectRatio.makeAspectRatio(0.75, true));

        // 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
        if (mWakelock != null) {
            mWakelock.acquire();
        }
        ivHangup.setOnClickListener(this);
        ivAnswer.setOnClickListener(this);

        //设置apk来电页面监听
        P2PMgr.setIncomingListener(this);

        //解锁键盘
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock is re-enabled only in onDestroy, so it stays disabled for as long as
        // this screen exists.
        mKeyguardLock = keyguardManager.newKeyguardLock("CALL_INCOMING");
        mKeyguardLock.disableKeyguard();

        startRinging();

        //开启计时线程
        startConnectTimeThread();
    }

    @Override
    protected void onClickView(View v) {
        VibratorUtil.Vibrate(getActivity(), 100);
        switch (v.getId()) {
            case R.id.iv_hangup:
                declineCall();
                break;
            case R.id.iv_answer:
                answerCall();
                break;
        }
    }


    /**
     * Sets isRingStarting before the worker thread runs, so an onStop during the 500 ms delay
     * leaves the ringer alone. Remind type 0 plays the default tone, 1 plays no sound (vibration
     * only), and any other type plays the ring file if it exists, otherwise the default tone.
     * isRinging becomes true even when playback failed. A stopRinging during the delay (decline,
     * answer, destroy) clears isRingStarting, and then no tone starts.
     */
    private synchronized void startRinging() {
        isRingStarting = true;
        if (vibrateEnable) {
            long[] pattern = {0, 1000, 1000};
            mVibrator.vibrate(pattern, 1);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null == mRingerPlayer) {
                        sleep(500);
                        // Holding the activity lock here means a concurrent stopRinging either
                        // finishes first, clearing isRingStarting so this returns, or waits until
                        // the player exists and can then release it.
                        synchronized (IncomingAty.this) {
                            if (!isRingStarting) return;
                            if (curRing.getRemindType() == RingBean.REMIND_DEFAULT) {
                                playDefault();
                            } else if (curRing.getRemindType() != RingBean.REMIND_SILENT) {
                                File file = new File(curRing.getRingUrl());
                                if (file.exists()) {
                                    Uri uri = Uri.parse(curRing.getRingUrl());
                                    playCustom(uri);
                                } else {
                                    playDefault();
                                }
                            }
                        }
                    } else {
                        XLog.w(TAG, "already ringing");
                    }
                } catch (Exception e) {
                    XLog.e(TAG, "cannot handle incoming call" + e);
                }
                isRinging = true;
                isRingStarting = false;
            }
        }).start();
    }

    private synchronized void stopRinging() {
        // Stops and releases the player if one was created. After this, mRingerPlayer is null, so
        // a new start creates a fresh player.
        if (mRingerPlayer != null) {
            if (mRingerPlayer.isPlaying()) {
                mRingerPlayer.stop();
            }
            mRingerPlayer.reset();
            mRingerPlayer.release();
            mRingerPlayer = null;
        }
        // The vibrator reference is dropped after cancelling, so nothing else on this screen
        // vibrates through it.
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        isRinging = false;
        isRingStarting = false;
    }

    private void playDefault() {
        // The MediaPlayer.create result is released at once. The player that actually plays is
        // built from the raw resource descriptor, so the stream type can be chosen before prepare.
        // A failure only logs, which leaves the screen silent.
        try {
            mRingerPlayer = MediaPlayer.create(getActivity(), curRing.getRingDefaultResId());
            AssetFileDescriptor afd = getResources().openRawResourceFd(curRing
                    .getRingDefaultResId());
            // The player is set up again below, with the ring stream before prepare.
            if (mRingerPlayer != null) mRingerPlayer.release();
            mRingerPlayer = new MediaPlayer();
            mRingerPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // STREAM_RING is used only when the ring volume is above 0. Otherwise the player keeps
            // its default stream.
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mRingerPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            }
            mRingerPlayer.setLooping(true);
            mRingerPlayer.prepare();
            mRingerPlayer.start();
        } catch (IOException ex) {
            Log.e(TAG, "create failed:", ex);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "create failed:", ex);
        } catch (SecurityException ex) {
            Log.e(TAG, "create failed:", ex);
        }
    }

    private void playCustom(Uri uri) {
        // Unlike playDefault, this prepares asynchronously and starts in onPrepared. Any error is
        // logged and leaves the player unstarted.
        mRingerPlayer = new MediaPlayer();
        try {
            mRingerPlayer.setDataSource(getActivity(), uri);
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mRingerPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            }
            mRingerPlayer.setLooping(true);
            mRingerPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mRingerPlayer.start();
                }
            });
            mRingerPlayer.prepareAsync();

        } catch (Exception e) {
            XLog.e(TAG, "Cannot set ringtone" + e);
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        if (!isAnswered)
            SystemValue.isCallRunning = false;
        safelyReleaseWakelock();
        P2PMgr.setIncomingListener(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // The second release does nothing, because the first call already set mWakelock to null.
        safelyReleaseWakelock();
        if (mKeyguardLock != null) mKeyguardLock.reenableKeyguard();
        stopConnectTimeThread();
        stopRinging();
        super.onDestroy();
    }

    /**
     * True between initViewsAndEvents and onDestroy of the current screen.
     */
    public final static boolean isInstanceted() {
        return instance != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (!isRingStarting)
            stopRinging();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the ring and the ticker, marks no call as running, closes the device's live stream on
     * a pool thread off the main thread, and finishes. The isFinishing check keeps repeat
     * triggers, such as a timeout right after a tap, from calling finish twice.
     */
    private void declineCall() {
        isHangup = true;
        stopRinging();
        stopConnectTimeThread();
        SystemValue.isCallRunning = false;
        SystemValue.ISPLAY = 0;

        ThreadPoolMgr.getCustomThreadPool2().submit(new Runnable() {
            @Override
            public void run() {
                Avapi.ClosePPPPLivestream(mDevice.getDevId());
            }
        });
        if (!isFinishing()) finish();
    }

    /**
     * Stops the ticker and ringer first, so no TIME_REFRESH or TIMEOUT can decline after the user
     * has answered.
     */
    private void answerCall() {
        isAnswered = true;
        stopConnectTimeThread();
        stopRinging();

        // Setting ISPLAY to 2 makes a later OTHER_ANSWER message a no-op in the handler.
        SystemValue.ISPLAY = 2;
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_dev_info", mDevice);
        bundle.putInt("key_call_type", callType);
        bundle.putBoolean("key_is_monitor", false);

        EdwinRecord record = new EdwinRecord();
        record.setId(recordId);

        // Maps the push type to its answered record type. Other types that match no case and are
        // at most 10000 leave the record type unset.
        switch (callType) {
            case Constants.PushType.CALL://来电接听
                record.setType(Constants.RecordType.CALL_OK); //接听来电, 状态是通话
                break;
            case Constants.PushType.DETECTION: //移动侦测接听
                record.setType(Constants.RecordType.DETECTION_OK); //移动侦测告警
                break;
            case Constants.PushType.ALARM_DISMANTLE: //探头拆动接听
                record.setType(Constants.RecordType.ALARM_DISMANTLE_OK);
                break;
        }
        // Any call type above 10000 overrides the switch with ALARM_433_OK.
        if (callType > 10000) { //433告警
            record.setType(Constants.RecordType.ALARM_433_OK);
        }

        // Both branches update the stored record and post the same refresh event. They differ only
        // in the screen opened: CameraMonitorAty when isYTJ is true, otherwise CallTalkAty.
        if (mDevice.isYTJ()) {
            TbRecord.getInstance().updateRecordType(recordId, record.getType());
            postEdwinEvent(Constants.EdwinEventType.EVENT_RECORD_UPDATE, record);
            gotoActivity(CameraMonitorAty.class, bundle);
        } else {
            //更录报警, 更新数据库, 刷新首页
            TbRecord.getInstance().updateRecordType(recordId, record.getType());
            postEdwinEvent(Constants.EdwinEventType.EVENT_RECORD_UPDATE, record);
            gotoActivity(CallTalkAty.class, bundle);
        }
        finish();
    }

    /**
     * Exceptions from release are caught and printed, so teardown in onDestroy carries on.
     */
    private void safelyReleaseWakelock() {
        try {
            if (mWakelock != null) {
                mWakelock.release();
                mWakelock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats seconds as hh:mm:ss, for example 3725 gives sec 5, min (125)/60 = 2 and hour 1, so
     * "01:02:05". Zero or negative input shows "00:00:00".
     */
    private String getPlayTime(int second) {
        int sec = 0;
        int min = 0;
        int hour = 0;
        if (second > 0) {
            sec = second % 60;
            min = (second % 3600) / 60;
            hour = (second) / 3600;
        }
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Created as a field with the no-argument constructor, so it runs on the main thread. The tick
     * thread and P2P callbacks post here so that every UI change and decline happens on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TIME_REFRESH: //刷新通话时间
                    if (!threadPauseFlag && threadConnectRunFlag) {
                        tvTime.setText(getPlayTime(timeConnectSec));
                    }
                    // The limit check runs even while paused. With maxTalk 30, the thirtieth tick
                    // declines the call.
                    if (timeConnectSec >= maxTalk) { //最大通话时长
                        declineCall();
                    }
                    break;
                case OTHER_ANSWER:
                    // Ignored once answerCall has set ISPLAY to 2. Otherwise the user is told
                    // someone else answered, and the screen closes.
                    if (SystemValue.ISPLAY != 2) {
                        showToast(R.string.other_user_answered);
                        declineCall();
                    }
                    break;
                case TIMEOUT:
                    declineCall();
                    break;
            }
        }
    };

    /**
     * Reuses the current thread when one exists and only builds a new one after
     * stopConnectTimeThread has nulled the field.
     */
    protected Thread getConnectTimeThread() {
        return timeConnectThread == null ? new Thread() {
            @Override
            public void run() {
                while (threadConnectRunFlag) {
                    try {
                        // An interrupt during sleep is swallowed, and the loop then re-checks
                        // threadConnectRunFlag, which stopConnectTimeThread cleared beforehand.
                        // The counter still advances while paused, but no message is sent.
                        sleep(1000);
                        timeConnectSec++;
                        if (!threadPauseFlag) {
                            Message message = new Message();
                            message.what = TIME_REFRESH;
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } : timeConnectThread;
    }

    /**
     * The flag is set before the thread is fetched. isAlive prevents a second start of a thread
     * that is already running.
     */
    protected void startConnectTimeThread() {
        threadConnectRunFlag = true;
        timeConnectThread = getConnectTimeThread();
        if (!timeConnectThread.isAlive()) {
            timeConnectThread.start();
        }
    }

    /**
     * Clears the run flag before interrupting, so the woken thread leaves its loop.
     */
    protected void stopConnectTimeThread() {
        threadConnectRunFlag = false;
        if (timeConnectThread != null) {
            timeConnectThread.interrupt();
            timeConnectThread = null;
            // Resets the counter, so the maxTalk check restarts from 0 if the ticker is started
            // again.
            timeConnectSec = 0;
        }
        // Drops ticks already queued, so a stale TIME_REFRESH cannot reach the maxTalk check after
        // stopping.
        mHandler.removeMessages(TIME_REFRESH);
    }

    @Override
    public void CallBackAlarmType(int type) {
        if (type == Constants.PushType.OTHER_USER_ANSWERED) {
            mHandler.sendEmptyMessage(OTHER_ANSWER); //P2PDefine.P2PALARM_OTHERANSWE
        } else if (type == Constants.PushType.TIME_OUT) {
            mHandler.sendEmptyMessage(TIMEOUT); //P2PDefine.P2PALARM_TIMEOUT
        }
    }
}
