/*
 * Home screen fragment that lists the P2P devices held by P2PMgr. It keeps that list, its empty
 * view and the toolbar icons in step with status reports, bus events and the user's taps. mDevList
 * is filled by refreshDatas and then edited in place by the event, login and delete handlers; the
 * adapter renders it directly, so each change is followed by notifyDataSetChanged. Status
 * callbacks enter through onDevStatusChange and are relayed through PPPPMsgHandler before they
 * touch the list. Sub-device lists requested in onCreate come back through onGetSetResult and are
 * stored in TbSubDevice, and the refresh icon runs RefreshTask to restart P2P under a 10-second
 * timeout.
 */
package com.garnetor.vdp.ui.frag;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garnetor.framework.ThreadPoolMgr;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.slidinglayout.SlidingLayout;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.adapter.DevKJAdapter;
import com.garnetor.vdp.base.BaseVdpFrag;
import com.garnetor.vdp.bean.DevTypeGroupBean;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.SubDevice;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.db.TbSubDevice;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.aty.CallTalkAty;
import com.garnetor.vdp.ui.aty.CameraMonitorAty;
import com.garnetor.vdp.ui.aty.ChooseAddModeAty;
import com.garnetor.vdp.ui.aty.DevAddAty;
import com.garnetor.vdp.ui.aty.DevQRCodeAty;
import com.garnetor.vdp.ui.aty.DevSetKJAty;
import com.garnetor.vdp.ui.aty.FolderVideoAty;
import com.garnetor.vdp.ui.aty.ModifyPwdAty;
import com.garnetor.vdp.ui.dlg.LoginDialog;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeDevKJFrag extends BaseVdpFrag
        implements P2PMgr.DevStatusListener, AdapterView.OnItemClickListener, View.OnClickListener,
        DevKJAdapter.OnMenuClickListener, P2PMgr.GetSetCallback {

    /**
     * Bundle keys that carry the device ID and the status parameter from onDevStatusChange to
     * PPPPMsgHandler.
     */
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msg_param";
    /**
     * Built in initViewsAndEvents with no Looper argument, so it handles messages on the thread
     * that created it, not on the thread that called onDevStatusChange.
     */
    private Handler PPPPMsgHandler;
    /**
     * Backing list of the adapter. refreshDatas fills it with addAll, so it is a separate list
     * holding the same EdwinDevice objects as P2PMgr's list; adds and removes here leave P2PMgr's
     * list as it was.
     */
    private List<EdwinDevice> mDevList = new ArrayList<EdwinDevice>();
    private DevKJAdapter mAdapter;
    /**
     * Tracks mDevList.isEmpty() after each change. When it is true the refresh and add icons are
     * hidden, and the empty view shows instead with its own add options.
     */
    private boolean devEmpty = true;

    @BindView(R.id.lv_dev) ListView listViewDev;
    @BindView(R.id.empty_view) RelativeLayout emptyView;
    @BindView(R.id.tv_welcome) TextView tvWelcome;
    @BindView(R.id.tv_add_manual) TextView tvAddManual;
    @BindView(R.id.tv_add_scan) TextView tvAddScan;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.ic_refresh) ImageView ivRefresh;
    @BindView(R.id.ic_add) ImageView ivAdd;
    @BindView(R.id.loading_progress) CircularProgressBar progressRefresh;
    @BindView(R.id.ly_sliding) SlidingLayout lySliding;

    /**
     * At most one refresh task is kept: executeRefreshTask cancels the current one before starting
     * another, and cancelRefreshTask clears the field.
     */
    private RefreshTask mRefreshTask;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_home_dev_kj;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy, so sub-device replies reach onGetSetResult for the
        // fragment's whole life.
        P2PMgr.addGetSetCallback(this);
        // Devices that came online before this callback was registered reported their 433 list to
        // nobody, so each is asked again.
        for (EdwinDevice dev : P2PMgr.getInstance().getDevList()) {
            if (dev.getStatus() == Constants.DeviceStatus.PPPP_STATUS_ON_LINE) {
                ApiMgr.get433List(dev.getDevId());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters both P2PMgr callbacks and cancels any running refresh, so P2PMgr stops
        // calling into this fragment once it is gone.
        super.onDestroy();
        P2PMgr.removeGetSetCallback(this);
        P2PMgr.setDevStatusListener(null);
        cancelRefreshTask();
    }

    @Override
    protected void initToolBar() {
        // Clears the default title and navigation icon before the toolbar becomes the action bar;
        // the cast requires the host activity to be an AppCompatActivity.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setLeft(0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);// 将Toolbar显示到界面
    }

    @Override
    protected void initViewsAndEvents() {
        // 欢迎词
        tvWelcome.setText(getString(R.string.tips_welcome_to_use, getString(R.string.app_name)));

        // 初始化P2P取状态监听
        P2PMgr.setDevStatusListener(this);

        // The adapter is given mDevList itself, so every method here clears, refills or edits that
        // same list instead of assigning a new one.
        mAdapter = new DevKJAdapter(getActivity(), mDevList);

        listViewDev.setAdapter(mAdapter);

        // Must come after the adapter is created, because refreshDatas calls
        // mAdapter.notifyDataSetChanged.
        refreshDatas();

        mAdapter.setOnMenuClickListener(this);//菜单栏目单击事件

        listViewDev.setOnItemClickListener(this);//item事件

        tvAddManual.setOnClickListener(this);
        tvAddScan.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivAdd.setOnClickListener(this);

        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top drawable;
        // the layout must set one, or this call fails on null.
        tvAddManual.getCompoundDrawables()[1].setLevel(2);// 第3幅图
        tvAddScan.getCompoundDrawables()[1].setLevel(2);// 第3幅图

        // onDevStatusChange posts to this handler; the fragment became the status listener earlier
        // in this method.
        initPPPPHandler();

    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Copies P2PMgr's current devices into mDevList and sets the empty view and icons from the
     * result. A null or empty source shows the empty view; for example, two devices give devEmpty
     * false, hide the empty view and show both icons.
     */
    private void refreshDatas() {
        List<EdwinDevice> datas = P2PMgr.getInstance().getDevList();
        if ((datas == null) || (datas.isEmpty())) {
            mDevList.clear();
            mAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

            mDevList.clear();
            mDevList.addAll(datas);
            mAdapter.notifyDataSetChanged();
        }
        devEmpty = mDevList.isEmpty();
        ivRefresh.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
        ivAdd.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
    }

    private void initPPPPHandler() {
        /* 处理PPPP消息 */
        PPPPMsgHandler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle bd = msg.getData();
                int msgParam = bd.getInt(STR_MSG_PARAM);
                int msgType = msg.what;
                String did = bd.getString(STR_DID);
                XLog.i(TAG, "############################################ did = " + did + " , msgType = " + msgType);

                switch (msgType) {
                    case Constants.PPPPMsgType.PPPP_STATUS: {
                        // statusChanged is only logged. The adapter is notified whether or not a status
                        // changed.
                        boolean statusChanged = UpdateDevStatus(did, msgParam);
                        XLog.i(TAG, "------------------PPPP Status:" + statusChanged);
                        // 刷新对应DID状态
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 异步回调处理，同步设备返回的子设备列表
     *
     * @param did     设备ID
     * @param msgType 消息类型
     * @param msgData 消息数据
     */
    @Override
    public void onGetSetResult(String did, int msgType, String msgData) {
        // Empty payloads are dropped. Only message type 2149 is handled; any other type is
        // ignored.
        if (!StringUtils.isEmpty(msgData)) {
            switch (msgType) {
                case 2149: {
                    // Parses the JSON array into SubDevice objects and tags each one with the
                    // parent device's ID before the set is stored against that parent.
                    List<SubDevice> list = JSON.parseObject(msgData, new TypeReference<List<SubDevice>>() {
                    });
                    // A null or empty list skips syncDevices, so the sub-devices already stored
                    // for this parent stay as they were.
                    if (list != null && !list.isEmpty()) {
                        for (SubDevice dev : list) {
                            dev.setPid(did);
                        }
                        TbSubDevice.getInstance().syncDevices(did, list);
                    }
                    break;
                }

            }
        }
    }

    /**
     * cancel(true) may interrupt doInBackground, whose loop also checks isCancelled. Nulling the
     * field means a later call from executeRefreshTask, the timeout or onDestroy finds nothing
     * left to cancel.
     */
    private void cancelRefreshTask() {
        if (mRefreshTask != null) {
            mRefreshTask.cancel(true);
            mRefreshTask = null;
        }
    }

    private void executeRefreshTask() {
        cancelRefreshTask();
        mRefreshTask = new RefreshTask();
        // Runs on the custom pool from ThreadPoolMgr rather than AsyncTask's default serial
        // executor.
        mRefreshTask.executeOnExecutor(ThreadPoolMgr.getCustomThreadPool());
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
        XLog.e(TAG, "receive event code : " + event.getEventCode() + " , desc: " + Constants.getEventDesc(event.getEventCode()));
        switch (event.getEventCode()) {
            case Constants.EdwinEventType.EVENT_DEV_ADD: {
                // The add event carries a list. Null entries and devices already in mDevList,
                // matched by equals, are skipped, so repeating an event adds no duplicates.
                List<EdwinDevice> devList = (List<EdwinDevice>) event.getData();
                if (devList != null && !devList.isEmpty()) {
                    for (EdwinDevice device : devList) {
                        if (device != null && (!mDevList.contains(device))) {
                            mDevList.add(device);
                        }
                    }
                    // After the adds, the empty view, adapter and icons are set from the list's
                    // new size, the same way refreshDatas does.
                    if (mDevList == null || mDevList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    devEmpty = mDevList.isEmpty();
                    ivRefresh.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                    ivAdd.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                }
                break;
            }
            case Constants.EdwinEventType.EVENT_DEV_DELETE: {
                // 操作成功，重新刷新列表
                EdwinDevice delDev = (EdwinDevice) event.getData();
                if (delDev != null) {
                    mDevList.remove(delDev);
                    mAdapter.notifyDataSetChanged();
                }
                devEmpty = mDevList.isEmpty();
                emptyView.setVisibility(devEmpty ? View.VISIBLE : View.GONE);
                ivRefresh.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                ivAdd.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                break;
            }
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_NAME: {
                // 操作成功，重新刷新列表
                EdwinDevice nameDev = (EdwinDevice) event.getData();
                if (nameDev != null) {

                    // Finds the listed copy by equals and copies only the name across, so that
                    // object's other fields, such as its status, are kept.
                    int index = mDevList.indexOf(nameDev);
                    if (index != -1) {
                        EdwinDevice dev = mDevList.get(index);
                        dev.setName(nameDev.getName());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_PWD: {
                // 操作成功，重新刷新列表
                EdwinDevice pwdDev = (EdwinDevice) event.getData();
                if (pwdDev != null) {
                    // Same lookup as the rename case; only the device password is copied.
                    int index = mDevList.indexOf(pwdDev);
                    if (index != -1) {
                        EdwinDevice dev = mDevList.get(index);
                        dev.setDevPwd(pwdDev.getDevPwd());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_USER_PWD: {
                // 操作成功，重新刷新列表
                EdwinDevice editDev = (EdwinDevice) event.getData();
                if (editDev != null) {
                    // Copies both the user name and the password onto the listed device.
                    int index = mDevList.indexOf(editDev);
                    if (index != -1) {
                        EdwinDevice dev = mDevList.get(index);
                        dev.setDevPwd(editDev.getDevPwd());
                        dev.setDevUser(editDev.getDevUser());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_BG: {
                // 操作成功，重新刷新列表
                EdwinDevice bgDev = (EdwinDevice) event.getData();
                if (bgDev != null) {
                    // Only the background image path is copied.
                    int index = mDevList.indexOf(bgDev);
                    if (index != -1) {
                        EdwinDevice dev = mDevList.get(index);
                        dev.setBgPath(bgDev.getBgPath());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }


        }
    }

    @Override
    public void onDevStatusChange(String did, int type, int param) {
        XLog.i(TAG, "BSMsgNotifyData---type:" + type + " param:" + param);

        // Only PPPP_STATUS reports are forwarded. They are packed into a Message, so
        // UpdateDevStatus and the adapter refresh run on PPPPMsgHandler's thread.
        switch (type) {
            case Constants.PPPPMsgType.PPPP_STATUS: {
                Bundle bd = new Bundle();
                Message msg = PPPPMsgHandler.obtainMessage();
                msg.what = type;
                bd.putInt(STR_MSG_PARAM, param);
                bd.putString(STR_DID, did);
                msg.setData(bd);
                PPPPMsgHandler.sendMessage(msg);
                break;
            }
        }
    }

    /**
     * Finds the device by ID and sets its status. It returns false when no device matches or the
     * status is unchanged; for example, a device at status 2 that receives 2 returns false, and
     * one that receives 3 is set to 3 and returns true. did must not be null.
     */
    private boolean UpdateDevStatus(String did, int status) {
        synchronized (this) {
            if ((mDevList != null) && (!mDevList.isEmpty())) {
                for (EdwinDevice device : mDevList) {
                    if (did.equals(device.getDevId())) {
                        // 状态一致不处理
                        if (device.getStatus() == status) {
                            return false;
                        }
                        device.setStatus(status);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores new credentials on the matching device and resets its status to PPPP_STATUS_UNKNOWN.
     * checkLogin blocks only NOT_LOGIN and ERR_USER_PWD, so the next tap passes its check. Returns
     * false when no device has this ID.
     */
    private boolean UpdateUserAndPwd(String did, String devUser, String devPwd) {
        synchronized (this) {
            if ((mDevList != null) && (!mDevList.isEmpty())) {
                for (EdwinDevice device : mDevList) {
                    if (did.equals(device.getDevId())) {
                        device.setDevUser(devUser);
                        device.setDevPwd(devPwd);
                        device.setStatus(Constants.DeviceStatus.PPPP_STATUS_UNKNOWN);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * onPreExecute runs on the UI thread: it swaps the refresh icon for the progress bar, starts
     * or restarts P2P, and arms the timeout. doInBackground waits for readiness and restarts every
     * device, and onPostExecute restores the icons.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressRefresh.setVisibility(View.VISIBLE);
            ivRefresh.setVisibility(View.GONE);
            // If the bridge service is not running, it is started and the status listener is set
            // again after a 500 ms pause; otherwise the existing P2P stack is restarted.
            if (!BridgeService.isReady()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BridgeService.class);
                getActivity().startService(intent);
                sleep(500);
                P2PMgr.setDevStatusListener(HomeDevKJFrag.this);
            } else {
                P2PMgr.getInstance().restartP2P();
            }

            // The 10000 ms timeout cancels the task if it has not finished by then (onPostExecute
            // and onDestroy remove it). A cancelled AsyncTask skips onPostExecute, so the progress
            // and refresh icons are restored here on the UI thread instead.
            startTimeoutThread(new EdwinTimeoutCallback(10000L) {
                @Override
                public void onTimeOut() {
                    cancelRefreshTask();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressRefresh.setVisibility(View.GONE);
                            ivRefresh.setVisibility(View.VISIBLE);
                        }
                    });

                }
            });

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Polls every 30 ms until both the bridge service and the P2P library report ready,
            // or the task is cancelled. restartAllDevices must not run before that.
            while (!BridgeService.isReady() || (!P2PMgr.getInstance().isP2pLibStartOK())) {
                if (isCancelled()) {
                    return null;
                }
                sleep(30);
            }
            // Keeps the progress bar up for a further 1000 ms after every device is restarted.
            P2PMgr.getInstance().restartAllDevices();
            sleep(1000);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the timeout so it cannot cancel the task or reset the icons after the refresh
            // has completed.
            clearTimeoutThread();
            mAdapter.notifyDataSetChanged();
            progressRefresh.setVisibility(View.GONE);
            ivRefresh.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

    /**
     * Returns true, after showing a toast, while the device is initialising or connecting; callers
     * then take no further action.
     */
    private boolean isConnecting(EdwinDevice data) {
        int status = data.getStatus();
        if (Constants.DeviceStatus.PPPP_STATUS_INITIALING == status || (status == Constants.DeviceStatus.PPPP_STATUS_CONNECTING)) {
            showToast(R.string.hint_dev_connecting);
            return true;
        }
        return false;
    }

    /**
     * Linear search of mDevList by device ID; returns null when no device matches.
     */
    private EdwinDevice getDevice(String did) {
        EdwinDevice device = null;
        for (EdwinDevice dev : mDevList) {
            if (dev.getDevId().equals(did)) {
                device = dev;
                break;
            }
        }
        return device;
    }

    /**
     * Returns true when no login is needed. For NOT_LOGIN or ERR_USER_PWD it shows a login dialog
     * and returns false at once, so the caller stops; the new credentials are applied later in
     * onLogin.
     */
    private boolean checkLogin(EdwinDevice data) {
        int status = data.getStatus();
        if ((status == Constants.DeviceStatus.PPPP_STATUS_NOT_LOGIN) || (status == Constants.DeviceStatus.PPPP_STATUS_ERR_USER_PWD)) {
            final String devId = data.getDevId();
            LoginDialog dialog = new LoginDialog();
            dialog.setOkStr(getStringForFrag(R.string.str_ok))
                    .setCancelStr(getStringForFrag(R.string.str_cancel));
            dialog.setMaxLength(20);
            dialog.setOnLoginClick(new LoginDialog.OnLoginClickListener() {
                @Override
                public void onLogin(String user, String pwd) {
                    // Both fields must be non-empty. The database is updated first, then the
                    // listed device, and then the change is posted as an event carrying the device
                    // from mDevList.
                    if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(pwd)) {
                        TbDevice.getInstance().updateUserAndPwd(devId, user, pwd);
                        UpdateUserAndPwd(devId, user, pwd);
                        mAdapter.notifyDataSetChanged();
                        EdwinDevice item = getDevice(devId);
                        if (item != null) {
                            postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_UPDATE_USER_PWD, item);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show(getSupportFragmentManager(), "__login_dlg__");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Ignores a tap that ClickUtil counts as too fast for this view.
        if (ClickUtil.isFastClick(getActivity(), view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_add_manual: {
                Bundle bundle = new Bundle();
                // Manual add opens DevAddAty with a type group holding only YTJ_GK.
                DevTypeGroupBean typeGroup = new DevTypeGroupBean(4).addType(Constants.DeviceType.YTJ_GK);
                bundle.putParcelable("key_dev_type_group", typeGroup);
                gotoActivity(DevAddAty.class, bundle);
                break;
            }
            case R.id.tv_add_scan: {
                gotoActivity(CaptureActivity.class);
                break;
            }
            case R.id.ic_refresh: {
                executeRefreshTask();
                break;
            }
            case R.id.ic_add: {
                gotoActivity(ChooseAddModeAty.class);
                break;
            }
        }
    }

    @Override
    public void onShareClick(EdwinDevice data) {
        // Sharing has no status checks; the device goes straight to the QR code screen.
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_dev_info", data);
        gotoActivity(DevQRCodeAty.class, bundle);
    }

    @Override
    public void onEditClick(EdwinDevice data) {
        // Editing passes three checks in order: the device is not connecting, it needs no login,
        // and it is online. An offline device gets a toast instead.
        if (!isConnecting(data)) {
            if (checkLogin(data)) {
                if (data.getStatus() != Constants.DeviceStatus.PPPP_STATUS_ON_LINE) {
                    showToast(R.string.hint_dev_offline);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_dev_info", data);
                    gotoActivity(ModifyPwdAty.class, bundle);
                }
            }
        }
    }

    @Override
    public void onFileClick(EdwinDevice data) {
        // Same three checks as onEditClick, but this one opens the recorded-files screen.
        if (!isConnecting(data)) {
            if (checkLogin(data)) {
                if (data.getStatus() != Constants.DeviceStatus.PPPP_STATUS_ON_LINE) {
                    showToast(R.string.hint_dev_offline);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_dev_info", data);
                    gotoActivity(FolderVideoAty.class, bundle);
                }
            }
        }
    }

    @Override
    public void onDeleteClick(final EdwinDevice data) {
        if (data != null) {
            TwoButtonDialog dialog = new TwoButtonDialog();
            dialog.setMessage(getStringForFrag(R.string.tips_del_dev))
                    .setOkStr(getStringForFrag(R.string.str_ok))
                    .setCancelStr(getStringForFrag(R.string.str_cancel))
                    .setOnOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TbDevice.getInstance().deleteDevice(data.getDevId());
                            postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_DELETE, data);
                            mDevList.remove(data);
                            mAdapter.notifyDataSetChanged();
                            devEmpty = mDevList.isEmpty();
                            emptyView.setVisibility(devEmpty ? View.VISIBLE : View.GONE);
                            ivRefresh.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                            ivAdd.setVisibility(devEmpty ? View.GONE : View.VISIBLE);

                        }
                    }).show(getSupportFragmentManager(), "__DEL_DEV_DLG__");
        }
    }

    @Override
    public void onSetClick(EdwinDevice data) {
        // Settings open whatever the device's status; whether it is online is passed along as
        // key_dev_online.
        int status = data.getStatus();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_dev_info", data);
        bundle.putBoolean("key_dev_online", (status == Constants.DeviceStatus.PPPP_STATUS_ON_LINE));
        gotoActivity(DevSetKJAty.class, bundle);
    }


    /**
     * 单击设备列表某项时，调用此函数
     * 打开"对讲"或"监控"界面
     *
     * @param adapterView listView 当前所点击的listView
     * @param view        显示被点击项的View
     * @param position    ListView某项的位置 从0开始计算
     * @param id          当前选项的行号，从0开始计算
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        if (ClickUtil.isFastClick(getActivity(), view)) {
            return;
        }
        // position indexes mDevList directly, because that list is the adapter's data.
        EdwinDevice item = mDevList.get(position);
        if (item != null) {
            int status = item.getStatus();
            if (!isConnecting(item)) {
                if (checkLogin(item)) {
                    // An offline device that needs no login gets its P2P connection restarted
                    // instead of a screen; its new status arrives later through onDevStatusChange.
                    if (status != Constants.DeviceStatus.PPPP_STATUS_ON_LINE) {
                        // 不在线，需要重新获取P2P的状态
                        P2PMgr.getInstance().restartDevPPPP(item);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("key_dev_info", item);
                        bundle.putBoolean("key_is_monitor", true);

                        // Devices where isYTJ is true open the monitor screen and the others open
                        // the talk screen; both receive key_is_monitor set to true.
                        if (item.isYTJ()) {// 已在线，则直接跳转
                            gotoActivity(CameraMonitorAty.class, bundle);
                        } else {
                            gotoActivity(CallTalkAty.class, bundle);
                        }
                    }
                }
            }

        }
    }


}
