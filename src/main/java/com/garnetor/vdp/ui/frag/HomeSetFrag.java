/*
 * Settings page with the alarm ring, a vibrate switch, an about entry and an exit entry, built as
 * two table views. Ring names and the vibrate flag are read from DataLogic when the views are
 * built. The switch saves each change straight back through DataLogic. The ring screen is opened
 * for a result, and on return the name is read again from DataLogic, not from the returned intent.
 * Exit stops BridgeService, then closes the app from a background thread after a short pause.
 */
package com.garnetor.vdp.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.log.XLog;
import com.garnetor.framework.tableview.CustomTableItem;
import com.garnetor.framework.tableview.SwitchTableItem;
import com.garnetor.framework.tableview.UITableView;
import com.garnetor.framework.tableview.ViewItem;
import com.garnetor.framework.utils.AppManager;
import com.garnetor.konka.R;
import com.garnetor.vdp.base.BaseVdpFrag;
import com.garnetor.vdp.bean.RingBean;
import com.garnetor.vdp.logic.DataLogic;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.ui.aty.AboutAty;
import com.garnetor.vdp.ui.aty.RingSetAty;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;

public class HomeSetFrag extends BaseVdpFrag {

    /**
     * Request codes tell onActivityResult which ring value to read again.
     */
    private static final int REQUEST_CODE_RING_CALL = 41;
    private static final int REQUEST_CODE_RING_ALARM = 42;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.table_01)
    UITableView table01;
    @BindView(R.id.table_02)
    UITableView table02;

    private CustomTableItem itemRingCall;
    private CustomTableItem itemRingAlarm;
    private SwitchTableItem itemVibrate;
    private CustomTableItem itemAbout;
    private CustomTableItem itemExit;
    private RingBean curCallRing;
    private RingBean curAlarmRing;
    private boolean vibrateEnable;
    /**
     * A final field set to a constant, so it can serve as the case label in mOnSwitchListener.
     */
    private final int vibrateId = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_home_setting;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    protected void initViewsAndEvents() {
        // 铃声
        curCallRing = DataLogic.getRingBell();
        curAlarmRing = DataLogic.getRingAlarm();
        vibrateEnable = DataLogic.isVibrateEnable();
        // items
        itemRingCall = new CustomTableItem(getActivity(), 0);
        itemRingAlarm = new CustomTableItem(getActivity(), 0);
        itemVibrate = new SwitchTableItem(getActivity());
        itemAbout = new CustomTableItem(getActivity(), 0);
        itemExit = new CustomTableItem(getActivity(), 0);
        // update
        itemRingCall.setName(getStringForFrag(R.string.ring_call));
        itemRingCall.setIconImageResource(R.mipmap.ic_set_ring_call);
        itemRingCall.setValue(curCallRing.getName());

        itemRingAlarm.setName(getStringForFrag(R.string.ring_alarm));
        itemRingAlarm.setIconImageResource(R.mipmap.ic_set_ring_alarm);
        itemRingAlarm.setValue(curAlarmRing.getName());

        itemVibrate.setName(getStringForFrag(R.string.str_vibrate));
        itemVibrate.setIconImageResource(R.mipmap.ic_set_vibrate);
        // The id passed here comes back as index in onSwitchChanged, matching the vibrateId case.
        itemVibrate.setOnSwitchListener(vibrateId, mOnSwitchListener);// 第一个switch开关
        itemVibrate.setChecked(vibrateEnable);

        itemAbout.setName(getStringForFrag(R.string.str_about));
        itemAbout.setIconImageResource(R.mipmap.ic_set_about);

        itemExit.setName(getStringForFrag(R.string.str_exit));
        itemExit.setIconImageResource(R.mipmap.ic_set_exit);

        // Clearing first keeps rows from being added twice if the views are built again; commit
        // draws the rows added so far.
        table01.clear();
        table01.addViewItem(new ViewItem(itemRingAlarm));
        table01.addViewItem(new ViewItem(itemVibrate));
        table01.commit();

        table02.clear();
        table02.addViewItem(new ViewItem(itemAbout));
        table02.addViewItem(new ViewItem(itemExit));
        table02.commit();

        // 振动项不可点击
        table01.setClickable(itemVibrate, false);
        // add listener
        table01.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                Bundle bundle = new Bundle();
                // RING_TYPE_ALARM with REQUEST_CODE_RING_ALARM selects the alarm ring screen.
                bundle.putInt("key_ring_type", DataLogic.RING_TYPE_ALARM);
                gotoActivityForResult(RingSetAty.class, REQUEST_CODE_RING_ALARM, bundle);
            }
        });
        table02.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                // Indexes follow the order rows were added to table02: 0 is about, 1 is exit.
                if (index == 0)
                    gotoActivity(AboutAty.class);
                else if (index == 1) {
                    TwoButtonDialog dialog = new TwoButtonDialog();
                    dialog.setMessage(getStringForFrag(R.string.exit_app))
                            .setOkStr(getStringForFrag(R.string.str_ok))
                            .setCancelStr(getStringForFrag(R.string.str_cancel))
                            .setOnOkClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), BridgeService.class);
                                    // The service is stopped on the UI thread before the exit
                                    // thread starts.
                                    getActivity().stopService(intent);

                                    // After a 200 ms sleep AppExit runs, and it still runs if the
                                    // sleep is interrupted.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            AppManager.getInstance().AppExit();
                                        }
                                    }.start();
                                }
                            }).show(getSupportFragmentManager(), "__EXIT_DLG__");
                }
            }
        });
    }

    /**
     * Created as a field initializer, so it exists before initViewsAndEvents passes it to the
     * switch.
     */
    private SwitchTableItem.OnSwitchListener mOnSwitchListener = new SwitchTableItem.OnSwitchListener() {
        @Override
        public void onSwitchClick(int index) {
            XLog.e("onSwitchClick-------->");
        }

        @Override
        public void onSwitchChanged(int index, boolean isChecked) {
            switch (index) {
                // 振动开关
                case vibrateId:
                    XLog.e("onSwitchChanged-------->" + isChecked);
                    vibrateEnable = isChecked;
                    // Each toggle is stored at once, with no separate save step.
                    DataLogic.saveVibrateEnable(vibrateEnable);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result keeps the shown ring names as they are.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        if (requestCode == REQUEST_CODE_RING_CALL) {
            // 获取来电提示音铃声选择，然后更新item
            curCallRing = DataLogic.getRingBell();
            itemRingCall.setValue(curCallRing.getName());

        } else if (requestCode == REQUEST_CODE_RING_ALARM) {
            // 获取告警提示音铃声选择，然后更新item
            curAlarmRing = DataLogic.getRingAlarm();
            itemRingAlarm.setValue(curAlarmRing.getName());
        }
    }
}
