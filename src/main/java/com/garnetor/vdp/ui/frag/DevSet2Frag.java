/*
 * Builds a device settings page with two tables: time zone and language in the first, and SD card,
 * factory restore and restart in the second. When the device is online, it sends Avapi control
 * commands asking for the current language and time zone. Replies arrive in onGetSetResult, which
 * is registered with P2PMgr for the fragment's lifetime; it updates curTimeZone or devLanguage and
 * posts a message so mHandler refreshes the row text on the main looper. Row clicks open the time
 * zone screen, a language chooser, the SD card screen or confirmation dialogs, and the language,
 * restore and restart choices are sent as setsystem.cgi commands.
 */
package com.garnetor.vdp.ui.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.tableview.CustomTableItem;
import com.garnetor.framework.tableview.UITableView;
import com.garnetor.framework.tableview.ViewItem;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.bean.DevLanguage;
import com.garnetor.vdp.bean.DevTimeZone;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.ui.aty.SDCardAty;
import com.garnetor.vdp.ui.aty.TimeZoneAty;
import com.garnetor.vdp.ui.dlg.ChooseDialog;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Second device-settings page: time zone and language rows, plus SD card, factory restore and
 * restart rows. It also receives device replies through P2PMgr.GetSetCallback.
 */
public class DevSet2Frag extends BaseDevSetFrag implements P2PMgr.GetSetCallback {

    /**
     * Holds the time zone and language rows; click indexes 0 and 1 follow the order they are added
     * in initViewsAndEvents.
     */
    @BindView(R.id.tb_01)
    UITableView tb01;
    /**
     * Holds the SD card, restore and restart rows at click indexes 0, 1 and 2, in the order they
     * are added.
     */
    @BindView(R.id.tb_02)
    UITableView tb02;
    @BindView(R.id.tv_dev_id)
    TextView tvDevId;

    private CustomTableItem itemTimeZone, itemLanguage;
    private CustomTableItem itemSDCard, itemRestore, itemRestart;
    /**
     * Last valid time zone reported by the device, with city and description filled in from the
     * string arrays; null until such a reply arrives, and reset to null when the reported index is
     * out of range.
     */
    private DevTimeZone curTimeZone;
    /**
     * zoneCities and zoneDescs are read by the same device index, so they must be parallel arrays
     * of equal length for a city to get its matching description.
     */
    private String[] zoneCities;
    private String[] zoneDescs;
    /**
     * Only REQUEST_CODE_TIMEZONE is checked in onActivityResult; the SD card screen is opened
     * without a request code.
     */
    private static final int REQUEST_CODE_TIMEZONE = 23, REQUEST_CODE_SD = 24;
    private static final int MSG_UPDATE_TIME_ZONE = 20, MSG_UPDATE_LANGUAGE = 21;
    /**
     * Created at the end of initViewsAndEvents, so device replies are expected to arrive only
     * after the views are set up.
     */
    private Handler mHandler;
    /**
     * Starts as English so the chooser and the restore and restart commands have a language value
     * before the device replies; later replaced by the chosen or reported language.
     */
    private DevLanguage devLanguage = new DevLanguage(Constants.LanguageType.TYPE_EN);  //当前语音选择情况
    private List<DevLanguage> mLanguageList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and removing in onDestroy keeps device replies from reaching this
        // fragment after it is destroyed.
        P2PMgr.addGetSetCallback(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        P2PMgr.removeGetSetCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_dev_set_2;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    protected void initToolBar() {

    }

    @Override
    protected void initViewsAndEvents() {
        zoneCities = getResources().getStringArray(R.array.time_zone_city_names);
        zoneDescs = getResources().getStringArray(R.array.time_zone_descs);
        // Cleared before filling so that running view setup again does not duplicate the two
        // language choices.
        mLanguageList.clear();
        mLanguageList.add(new DevLanguage(Constants.LanguageType.TYPE_EN));
        mLanguageList.add(new DevLanguage(Constants.LanguageType.TYPE_CN));
        itemTimeZone = new CustomTableItem(getActivity(), 0);
        itemLanguage = new CustomTableItem(getActivity(), 0);
        itemSDCard = new CustomTableItem(getActivity(), 0);
        itemRestore = new CustomTableItem(getActivity(), 0);
        itemRestart = new CustomTableItem(getActivity(), 0);
        itemTimeZone.setName(getStringForFrag(R.string.time_zone));
        itemTimeZone.setIconImageResource(R.mipmap.ic_devset_timezone);
        itemLanguage.setName(getStringForFrag(R.string.dev_language));
        itemLanguage.setIconImageResource(R.mipmap.ic_devset_language);
        itemSDCard.setName(getStringForFrag(R.string.sdcard));
        itemSDCard.setIconImageResource(R.mipmap.ic_devset_sd);
        itemRestore.setName(getStringForFrag(R.string.restore_factory));
        itemRestore.setIconImageResource(R.mipmap.ic_devset_restore);
        itemRestart.setName(getStringForFrag(R.string.restart_dev));
        itemRestart.setIconImageResource(R.mipmap.ic_devset_restart);
        // Each table is cleared before rows are added and committed after, so a repeated setup
        // does not stack rows.
        tb01.clear();
        tb01.addViewItem(new ViewItem(itemTimeZone));
        tb01.addViewItem(new ViewItem(itemLanguage));
        tb01.commit();
        tb02.clear();
        tb02.addViewItem(new ViewItem(itemSDCard));
        tb02.addViewItem(new ViewItem(itemRestore));
        tb02.addViewItem(new ViewItem(itemRestart));
        tb02.commit();
        tvDevId.setText("ID: " + mDevice.getDevId());
        // Queries are sent only to an online device, and their answers come back asynchronously
        // through onGetSetResult. Offline, every row is made unclickable and its background is
        // disabled.
        if (isDevOnline) {
            getDevLanguage();
            getDevTimeZone();
        } else {
            tb01.setClickable(itemTimeZone, false);
            tb01.setClickable(itemLanguage, false);
            tb02.setClickable(itemSDCard, false);
            tb02.setClickable(itemRestore, false);
            tb02.setClickable(itemRestart, false);
            itemSDCard.setBgEnabled(false);
            itemRestore.setBgEnabled(false);
            itemRestart.setBgEnabled(false);
            itemTimeZone.setBgEnabled(false);
            itemLanguage.setBgEnabled(false);
        }

        tb01.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0://时区
                        Bundle bundle = new Bundle();
                        bundle.putString("key_dev_id", mDevice.getDevId());
                        // May be null when no valid time zone reply has arrived yet.
                        bundle.putParcelable("key_time_zone", curTimeZone);
                        gotoActivityForResult(TimeZoneAty.class, REQUEST_CODE_TIMEZONE, bundle);
                        break;
                    case 1://语言
                        ChooseDialog<DevLanguage> dialog = new ChooseDialog<>();
                        dialog.setTitle(getStringForFrag(R.string.choose_language))
                                .setListDatas(mLanguageList)
                                .setChoosedItem(devLanguage)
                                .setOnItemChooseListener(new ChooseDialog.OnItemChooseListener<DevLanguage>() {
                                    @Override
                                    public void onItemChoose(int position, DevLanguage data) {
                                        // The choice is applied locally and sent to the device at
                                        // once; the row text changes without waiting for a device
                                        // reply.
                                        devLanguage = data;
                                        setDevLanguage();
                                        itemLanguage.setValue(devLanguage.getName());
                                    }
                                }).show(getSupportFragmentManager(), "__LANGUAGE_DLG__");
                        break;
                }
            }
        });

        tb02.setClickListener(new UITableView.ClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0://SD
                        Bundle bundle = new Bundle();
                        bundle.putString("key_dev_id", mDevice.getDevId());
                        gotoActivity(SDCardAty.class, bundle);
                        break;
                    case 1://恢复出厂设置
                        TwoButtonDialog dialog = new TwoButtonDialog();
                        dialog.setMessage(getStringForFrag(R.string.need_restore_factory))
                                .setOkStr(getStringForFrag(R.string.str_ok))
                                .setCancelStr(getStringForFrag(R.string.str_cancel))
                                .setOnOkClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // false selects the restore path, which sends power=3 in
                                        // executeRebootReset.
                                        executeRebootReset(false);
                                    }
                                }).show(getSupportFragmentManager(), "__RESET_DLG__");
                        break;
                    case 2://重启设备
                        TwoButtonDialog rebootDialog = new TwoButtonDialog();
                        rebootDialog.setMessage(getStringForFrag(R.string.need_restart_dev))
                                .setOkStr(getStringForFrag(R.string.str_ok))
                                .setCancelStr(getStringForFrag(R.string.str_cancel))
                                .setOnOkClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // true selects the restart path, which sends power=0 in
                                        // executeRebootReset.
                                        executeRebootReset(true);
                                    }
                                }).show(getSupportFragmentManager(), "__REBOOT_DLG__");
                        break;

                }
            }
        });

        // Because this handler uses the main looper, row text is always changed on the main
        // thread, whichever thread delivers the device reply.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_UPDATE_TIME_ZONE:
                        if (curTimeZone != null)
                            itemTimeZone.setValue(curTimeZone.getCity());
                        break;
                    case MSG_UPDATE_LANGUAGE:
                        if (devLanguage != null)
                            itemLanguage.setValue(devLanguage.getName());
                        break;
                }
            }
        };
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onGetSetResult(String did, int msgType, String msgData) {
        // Replies carry a device ID, so those for other devices are ignored, and empty payloads
        // are dropped before JSON parsing.
        if (mDevice == null || !mDevice.getDevId().equals(did) || StringUtils.isEmpty(msgData)) {
            return;
        }
        switch (msgType) {
            // Reply type 929 carries the time zone and 2131 carries the language, as the case
            // comments mark them.
            case 929://时区
                curTimeZone = JSON.parseObject(msgData, DevTimeZone.class);
                int zoneVal = curTimeZone.getTimezone();
                // The reported index must fit zoneCities. For example, with 24 cities, values 0 to
                // 23 pass, while 24 or -1 clear curTimeZone and no row update is posted.
                if (zoneVal > (zoneCities.length - 1) || zoneVal < 0) {
                    curTimeZone = null;
                }
                if (curTimeZone != null) {
                    curTimeZone.setCity(zoneCities[zoneVal]);
                    curTimeZone.setDesc(zoneDescs[zoneVal]);
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIME_ZONE);
                }
                break;
            case 2131://语言
                // The language reply is taken as parsed, with no range check, and shown through
                // the handler.
                devLanguage = JSON.parseObject(msgData, DevLanguage.class);
                mHandler.sendEmptyMessage(MSG_UPDATE_LANGUAGE);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After TimeZoneAty returns OK, the fragment asks the device again instead of reading the
        // result intent, so the row shows what the device now reports.
        if (REQUEST_CODE_TIMEZONE == requestCode && resultCode == Activity.RESULT_OK) {//时区
            getDevTimeZone();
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
        super.onXEventRecv(event);
        XLog.e(TAG, "receive event : " + event.getEventCode());
        switch (event.getEventCode()) {
            // Keeps mDevice's password in step when another screen updates it, so later commands
            // use the new value.
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_PWD:
                EdwinDevice pwdDev = (EdwinDevice) event.getData();
                if (pwdDev != null) {
                    mDevice.setDevPwd(pwdDev.getDevPwd());
                }
                break;
        }
    }

    private void getDevTimeZone() {
        String msg = "gettimezone.cgi";
        // The length passed is msg.length(), a character count that equals the byte count only for
        // ASCII text such as this command.
        Avapi.SendCtrlCommand(mDevice.getDevId(), 928, msg, msg.length());
    }

    private void getDevLanguage() {
        // The language query sends an empty payload with length 0.
        Avapi.SendCtrlCommand(mDevice.getDevId(), 2132, "", 0);
    }

    private void setDevLanguage() {
        // Setting the language always sends power=1 together with the chosen language code.
        String msg = String.format("setsystem.cgi?power=%d&language=%d&", 1, devLanguage.getLanguage());
        Log.e(TAG, "--------------------- setDevLanguage ########## msg is: " + msg);
        Avapi.SendCtrlCommand(mDevice.getDevId(), 2130, msg, msg.length());
    }

    private void executeRebootReset(boolean isReboot) {
        // For example, a restart with language code 1 sends "setsystem.cgi?power=0&language=1&",
        // and a restore sends power=3. The current devLanguage is always included.
        String msg = String.format("setsystem.cgi?power=%d&language=%d&", isReboot ? 0 : 3, devLanguage.getLanguage());
        Log.e(TAG, "--------------------- RebootReset ########## msg is: " + msg);
        Avapi.SendCtrlCommand(mDevice.getDevId(), 2130, msg, msg.length());

        // No device reply is awaited: after 5000 ms the loading dialog is hidden and the hosting
        // activity finishes.
        showLoadDialog(isReboot ? R.string.rebooting : R.string.restoring, new EdwinTimeoutCallback(5000) {
            @Override
            public void onTimeOut() {
                hideLoadDialog();
                getActivity().finish();
            }
        }, null);
    }
}
