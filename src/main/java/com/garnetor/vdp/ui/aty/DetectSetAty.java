/*
 * Every change the user makes is built into a fresh object and sent through ApiMgr without
 * touching the local copy. The local copy, the views and the activity result change only when
 * P2PMgr delivers the device's reply to onGetSetResult, and that work is posted to the main
 * looper. If no reply comes before the loading dialog's timeout, the views are redrawn from the
 * unchanged local copy, which undoes a switch flip. The activity stays registered as a P2PMgr
 * callback from onCreate to onDestroy. The isDetect flag picks which of detectInfo and recordTime
 * every getter and every send uses.
 */
package com.garnetor.vdp.ui.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpSwipeAty;
import com.garnetor.vdp.bean.DetectInfo;
import com.garnetor.vdp.bean.RecordTime;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.dlg.ChooseTimeV2Dialog;
import com.garnetor.vdp.utils.IdUtil;

/**
 * 移动侦测(布防)/自动录像的计划设置：开关和时间段。
 * key_is_detect 为true时 key_detect_info 是DetectInfo，否则是RecordTime；
 * 每次修改都发给设备，设备回复(2179/787)后显示并作为结果 key_detect_info 返回
 */
public class DetectSetAty extends BaseVdpSwipeAty implements P2PMgr.GetSetCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.sw_on)
    SwitchCompat swOn;
    @BindView(R.id.ly_time)
    View lyTime;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.ly_all)
    View lyAll;

    /**
     * Defaults to true when the extra is absent. It is set only in initPrepareData, so only the
     * object matching it is ever filled.
     */
    private boolean isDetect = true;
    private String devId;
    private DetectInfo detectInfo;
    private RecordTime recordTime;

    /**
     * Bound to the main looper so reply handling and the timeout's refresh run on the UI thread,
     * where the views may be touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.aty_detect_set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeGetSetCallback in onDestroy, so replies are accepted for the
        // activity's whole life.
        P2PMgr.addGetSetCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        P2PMgr.removeGetSetCallback(this);
    }

    @Override
    protected boolean initPrepareData() {
        // When fromIntent is null every field keeps its default, and the check below fails on
        // devId.
        if (null != fromIntent) {
            isDetect = fromIntent.getBooleanExtra("key_is_detect", true);
            devId = fromIntent.getStringExtra("key_dev_id");
            Parcelable info = fromIntent.getParcelableExtra("key_detect_info");
            if (isDetect && info instanceof DetectInfo) {
                detectInfo = (DetectInfo) info;
            } else if (!isDetect && info instanceof RecordTime) {
                recordTime = (RecordTime) info;
            }
        }
        // True only when devId is present and the object matching isDetect was supplied. A
        // DetectInfo passed with key_is_detect false, for example, is ignored and leaves both
        // objects null. The getters and refreshViews rely on this, because they dereference the
        // matching object without a null check.
        return devId != null && (detectInfo != null || recordTime != null);
    }

    @Override
    protected View getVaryTargetView() {
        return lyAll;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
        tvTitle.setText(isDetect ? R.string.deployment : R.string.auto_record);
    }

    @Override
    protected void initViewsAndEvents() {
        // Views are filled before the listener is attached, so this first setChecked sends
        // nothing.
        refreshViews();
        swOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // refreshViews also sets the switch; only a change by the user is sent
                if (isChecked != isOn()) {
                    // Example: detectInfo.isOn() is true and the user turns the switch off.
                    // isChecked is false and differs, so the current times are sent with on=false,
                    // and nothing local changes until the reply arrives.
                    setSchedule(isChecked, getStartHour(), getStartMins(), getCloseHour(), getCloseMins());
                }
            }
        });
        lyTime.setOnClickListener(this);
    }

    @Override
    protected void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ly_time:
                new ChooseTimeV2Dialog()
                        .setTitle(getString(R.string.choose_time))
                        .setOkStr(getString(R.string.str_ok))
                        .setCancelStr(getString(R.string.str_cancel))
                        .setCurRangeTime(getStartHour(), getStartMins(), getCloseHour(), getCloseMins())
                        .setOnTimeChooseListener(new ChooseTimeV2Dialog.OnTimeChooseListener() {
                            @Override
                            public void onTimeChoose(int startHour, int startMinute, int endHour, int endMinute) {
                                // Keeps the current on state and sends only the new range; the
                                // displayed time stays the old one until the device replies.
                                setSchedule(isOn(), startHour, startMinute, endHour, endMinute);
                            }
                        })
                        .show(getSupportFragmentManager(), "__TIME_DLG__");
                break;
        }
    }

    /**
     * 发给设备，等设备回复新的计划
     */
    private void setSchedule(boolean on, int startHour, int startMins, int closeHour, int closeMins) {
        // Both branches build a new object instead of editing detectInfo or recordTime, so the
        // local copy still holds the last confirmed schedule if the send goes unanswered.
        if (isDetect) {
            DetectInfo info = new DetectInfo();
            info.setOn(on);
            info.setStart_hour(startHour);
            info.setStart_mins(startMins);
            info.setClose_hour(closeHour);
            info.setClose_mins(closeMins);
            ApiMgr.setDetect(devId, info);
        } else {
            RecordTime info = new RecordTime();
            info.setOn(on);
            info.setStart_hour(startHour);
            info.setStart_mins(startMins);
            info.setClose_hour(closeHour);
            info.setClose_mins(closeMins);
            ApiMgr.setAutoRecord(devId, info);
        }
        // Shown after the send. It is hidden by onScheduleSet when a matching reply arrives, or by
        // onTimeOut below if none comes in time.
        showLoadDialog(new EdwinTimeoutCallback(5000) {
            @Override
            public void onTimeOut() {
                hideLoadDialog();
                showToast(R.string.set_failed);
                // the device did not answer: show what it had before
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                });
            }
        }, null);
    }

    private void refreshViews() {
        // Setting the switch here fires the listener, but isChecked then equals isOn(), so no new
        // request is sent. This is what lets the timeout path restore a switch the user had
        // flipped.
        swOn.setChecked(isOn());
        tvTime.setText(getString(R.string.schedule_time,
                isDetect ? detectInfo.getFormatTimeStr() : recordTime.getFormatTimeStr()));
    }

    @Override
    public void onGetSetResult(String did, int msgType, String msgData) {
        // Replies for other devices (compared through IdUtil.isSameId) and replies with empty data
        // are ignored.
        if (!IdUtil.isSameId(devId, did) || StringUtils.isEmpty(msgData)) {
            return;
        }
        // Only the reply type matching the current mode is parsed. A 787 reply while editing
        // detection, or a 2179 reply while editing recording, is ignored. Parsing happens on the
        // calling thread; only the assignment and the UI work are posted.
        if (isDetect && msgType == 2179) {
            final DetectInfo info = JSON.parseObject(msgData, DetectInfo.class);
            if (info != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detectInfo = info;
                        // Passes the field just set, so the result carries the device's version of
                        // the schedule, not what was sent.
                        onScheduleSet(detectInfo);
                    }
                });
            }
        } else if (!isDetect && msgType == 787) {
            final RecordTime info = JSON.parseObject(msgData, RecordTime.class);
            if (info != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        recordTime = info;
                        onScheduleSet(recordTime);
                    }
                });
            }
        }
    }

    /**
     * 设备回复的计划：显示并作为返回结果
     */
    private void onScheduleSet(Parcelable info) {
        // Runs for every accepted reply and replaces the result each time, so leaving the screen
        // returns the last schedule the device confirmed.
        hideLoadDialog();
        refreshViews();
        Intent data = new Intent();
        data.putExtra("key_detect_info", info);
        setResult(Activity.RESULT_OK, data);
    }

    private boolean isOn() {
        // This and the four getters below read the object matching isDetect. They assume
        // initPrepareData succeeded, because the other object stays null.
        return isDetect ? detectInfo.isOn() : recordTime.isOn();
    }

    private int getStartHour() {
        return isDetect ? detectInfo.getStart_hour() : recordTime.getStart_hour();
    }

    private int getStartMins() {
        return isDetect ? detectInfo.getStart_mins() : recordTime.getStart_mins();
    }

    private int getCloseHour() {
        return isDetect ? detectInfo.getClose_hour() : recordTime.getClose_hour();
    }

    private int getCloseMins() {
        return isDetect ? detectInfo.getClose_mins() : recordTime.getClose_mins();
    }
}
