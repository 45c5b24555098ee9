/*
 * Lets the user choose between adding a device by hand and adding it by scanning a QR code: the
 * manual option opens DevAddAty with a device-type group holding only YTJ_GK, and the scan option
 * opens CaptureActivity. The screen stays subscribed to the event bus while it is open. When an
 * add-complete or add-cancel event arrives, it closes itself so the chooser does not remain behind
 * the finished or abandoned add flow.
 */
package com.garnetor.vdp.ui.aty;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.log.XLog;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.bean.DevTypeGroupBean;
import com.garnetor.vdp.constants.Constants;
import com.zxing.activity.CaptureActivity;

/**
 * 选择添加设备方式界面
 */

public class ChooseAddModeAty extends BaseVdpAty {

    @BindView(R.id.tv_add_manual) TextView tvAddManual;
    @BindView(R.id.tv_add_scan) TextView tvAddScan;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_choose_add_mode;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
    }

    @Override
    protected void initViewsAndEvents() {
        XLog.e(TAG,"************************************initViewsAndEvents*******************************");
        tvAddManual.setOnClickListener(this);
        tvAddScan.setOnClickListener(this);
        // Index 1 of getCompoundDrawables() is the top drawable; setting its level to 2 picks
        // which state a level-based drawable shows for both buttons.
        tvAddManual.getCompoundDrawables()[1].setLevel(2);
        tvAddScan.getCompoundDrawables()[1].setLevel(2);
    }

    @Override
    protected void onClickView(View v) {
        switch (v.getId()) {
            case R.id.tv_add_manual:
                // 跳转到手动添加设备界面
                Bundle bundle = new Bundle();
                // The group carries one allowed type, YTJ_GK; the key string "key_dev_type_group"
                // must match the key the receiving screen reads from its extras.
                DevTypeGroupBean typeGroup = new DevTypeGroupBean(4).addType(Constants.DeviceType.YTJ_GK);
                bundle.putParcelable("key_dev_type_group", typeGroup);
                gotoActivity(DevAddAty.class, bundle);
                break;
            case R.id.tv_add_scan:
                // 跳转到扫描二维码界面
                gotoActivity(CaptureActivity.class);
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean ignoreEventSelf() {
        return true;
    }

    @Override
    protected void onXEventRecv(EdwinEvent<?> event) {
        // The base handler runs first, so its own event handling is kept before this screen
        // reacts.
        super.onXEventRecv(event);
        XLog.e(TAG,"receive event : " + event.getEventCode());
        switch (event.getEventCode()) {
            case Constants.EdwinEventType.EVENT_DEV_ADD_COMPLETE:
            case Constants.EdwinEventType.EVENT_DEV_ADD_CANCEL:
                // 收到这两个事件时，退出界面
                if(getActivity() != null && !isFinishing()){
                    finish();
                }
                break;
        }
    }

}
