/*
 * Runs the add-device wizard as a sequence of step fragments, each swapped into ly_step. Each step
 * calls back into this activity through its events interface, and the activity picks and builds
 * the next fragment. Both the smart path and the LAN path end in the same config step and differ
 * only in the arguments it receives. Reaching the OK step sets isComplete, which decides whether
 * Back reports a cancel event.
 */
package com.garnetor.vdp.ui.aty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpAty;
import com.garnetor.vdp.bean.DevTypeGroupBean;
import com.garnetor.vdp.bean.EdwinWifiInfo;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.ui.frag.AddStepChooseFrag;
import com.garnetor.vdp.ui.frag.AddStepConfigFrag;
import com.garnetor.vdp.ui.frag.AddStepInitFrag;
import com.garnetor.vdp.ui.frag.AddStepOKFrag;
import com.garnetor.vdp.ui.frag.AddStepWifiFrag;
import com.zxing.activity.CaptureActivity;

/**
 * 添加设备向导：选择方式 -> 操作说明 -> 输入 Wi-Fi 密码 -> 配置并搜索 -> 完成。
 * 局域网添加直接进入搜索(不做智能配置)，扫码添加打开扫描界面。
 * 需要 intent 中的 "key_dev_type_group" (DevTypeGroupBean)，各步骤从中取设备类型组。
 */
public class DevAddAty extends BaseVdpAty implements AddStepChooseFrag.OnStepChooseEvents,
        AddStepInitFrag.OnStep1Events, AddStepWifiFrag.OnStep2Events, AddStepConfigFrag.OnStep3Events {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ly_step)
    FrameLayout lyStep;

    private DevTypeGroupBean mDevTypeGroup;

    /**
     * 已到完成步骤：此后离开界面由 AddStepOKFrag 发出 120，不再发 130
     */
    private boolean isComplete = false;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_dev_add;
    }

    @Override
    protected View getVaryTargetView() {
        return lyStep;
    }

    @Override
    protected void initToolBar() {
        initCommonToorBar(toolbar);
    }

    @Override
    protected boolean initPrepareData() {
        mDevTypeGroup = fromIntent.getParcelableExtra("key_dev_type_group");
        // A missing or null key_dev_type_group extra makes this false, and the steps then have no
        // group to read.
        return mDevTypeGroup != null;
    }

    @Override
    protected void initViewsAndEvents() {
        // 界面重建时由系统恢复当前步骤
        if (mSavedInstanceState == null) {
            showStep(new AddStepChooseFrag());
        }
    }

    @Override
    protected void onClickView(View v) {

    }

    /**
     * 换到下一步骤。配置搜索可能在界面已保存状态后结束，所以允许丢失状态地提交
     */
    private void showStep(Fragment step) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace is used without addToBackStack, so no step is kept on the back stack. Back
        // therefore leaves the whole wizard from any step rather than returning to the previous
        // one.
        ft.replace(R.id.ly_step, step);
        ft.commitAllowingStateLoss();
    }

    /**
     * 配置搜索步骤：needConfig 为 false 时只在局域网内搜索
     */
    private void gotoConfig(EdwinWifiInfo wifiInfo, boolean needConfig) {
        // The config step gets its Wi-Fi info and its mode only through these arguments.
        AddStepConfigFrag frag = new AddStepConfigFrag();
        Bundle args = new Bundle();
        args.putParcelable(AddStepConfigFrag.ARG_WIFI_INFO, wifiInfo);
        args.putBoolean(AddStepConfigFrag.ARG_NEED_CONFIG, needConfig);
        frag.setArguments(args);
        showStep(frag);
    }

    @Override
    public void gotoSmart() {
        showStep(new AddStepInitFrag());
    }

    @Override
    public void gotoLan() {
        // 局域网搜索不发送 Wi-Fi，只带上当前网络名
        String wifiName = AddStepWifiFrag.getCurWifiName(this);
        // A null network name from getCurWifiName is replaced by an empty string; the remaining
        // fields are empty strings and a zero byte.
        gotoConfig(new EdwinWifiInfo(wifiName == null ? "" : wifiName, "", "", (byte) 0), false);
    }

    @Override
    public void gotoQR() {
        // The scanner opens on top of the wizard; nothing in this class reads a scan result.
        gotoActivity(CaptureActivity.class);
    }

    @Override
    public void gotoNextForStep1() {
        showStep(new AddStepWifiFrag());
    }

    @Override
    public void gotoNextForStep2(EdwinWifiInfo wifiInfo) {
        gotoConfig(wifiInfo, true);
    }

    @Override
    public void gotoNextForStep3(boolean configOk) {
        // configOk is not consulted, so the OK step is shown whatever the config step reported.
        // Setting isComplete first stops a later Back from posting the cancel event.
        isComplete = true;
        showStep(new AddStepOKFrag());
    }

    @Override
    public void onBackPressed() {
        if (!isComplete) {
            // 未完成就离开向导
            postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_ADD_CANCEL);
        }
        // Back always proceeds to the normal handling; the flag only decides whether the event is
        // posted first.
        super.onBackPressed();
    }
}
