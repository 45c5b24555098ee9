/*
 * Shows the saved devices as a swipe-to-delete list, keeps each device's connection status
 * current, and sends taps to the login, monitor, settings or add screens. Devices load from
 * TbDevice into mDevList, and event-bus events then add, remove or edit entries and start or stop
 * connections. Status reports come in through onDevStatusChange and are posted to PPPPMsgHandler.
 * Its handleMessage updates the entry through UpdateDevStatus and may start push registration or
 * close the device. Bulk connect and disconnect passes run on the custom thread pool, guarded by
 * volatile flags and run numbers, while single-device work runs on short-lived threads with fixed
 * sleeps between native calls.
 */
package com.garnetor.vdp.ui.frag;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garnetor.framework.ThreadPoolMgr;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.interf.EdwinTimeoutCallback;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.progressbar.CircularProgressBar;
import com.garnetor.framework.swipemenulistview.SwipeMenu;
import com.garnetor.framework.swipemenulistview.SwipeMenuCreator;
import com.garnetor.framework.swipemenulistview.SwipeMenuItem;
import com.garnetor.framework.swipemenulistview.SwipeMenuListView;
import com.garnetor.framework.utils.ClickUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.BridgeService;
import com.garnetor.vdp.adapter.DevMyAdapter;
import com.garnetor.vdp.base.BaseVdpFrag;
import com.garnetor.vdp.bean.DevTypeGroupBean;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.PushParam;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.logic.DataLogic;
import com.garnetor.vdp.ui.aty.CallTalkAty;
import com.garnetor.vdp.ui.aty.CameraMonitorAty;
import com.garnetor.vdp.ui.aty.ChooseAddModeAty;
import com.garnetor.vdp.ui.aty.ChooseDevTypeAty;
import com.garnetor.vdp.ui.aty.DevAddAty;
import com.garnetor.vdp.ui.aty.DevSetV1Aty;
import com.garnetor.vdp.ui.aty.DevSetV2Aty;
import com.garnetor.vdp.ui.dlg.LoginDialog;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;
import com.garnetor.vdp.utils.AndroidMark;
import com.garnetor.vdp.version.VersionMgr;
import com.zxing.activity.CaptureActivity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public class HomeDevFrag extends BaseVdpFrag implements BridgeService.DevStatusListener,
        DevMyAdapter.OnSetClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Bundle keys written by onDevStatusChange and read back in handleMessage; both sides must use
     * these same constants.
     */
    private static final String STR_MSG_PARAM = "msg_param"; // msg传递用的key
    private static final String STR_DID = "did";
    // The start, stop and refresh tasks walk this list on pool threads while the UI thread
    // changes it, so each walk goes over a snapshot.
    private List<EdwinDevice> mDevList = new CopyOnWriteArrayList<>();
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ic_add)
    ImageView ivAdd;
    @BindView(R.id.ic_refresh)
    ImageView ivRefresh;
    @BindView(R.id.tv_welcome)
    TextView tvWelcome;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    @BindView(R.id.tv_add_manual)
    TextView tvAddManual;
    @BindView(R.id.tv_add_scan)
    TextView tvAddScan;
    @BindView(R.id.lv_dev)
    SwipeMenuListView listViewDev;
    @BindView(R.id.loading_progress)
    CircularProgressBar progressRefresh;
    /**
     * Futures of the current start and stop passes; null when no pass was submitted, or once the
     * current pass has finished or been cancelled.
     */
    private Future<?> mStartPPPPtTask;
    private Future<?> mStopPPPPtTask;
    /**
     * A true flag lets a pass go on; the cancel methods lower it, and each pass lowers its own
     * flag when it ends as the current pass.
     */
    private volatile boolean startPPPPRunFlag = true;
    private volatile boolean stopPPPPRunFlag = true;
    // Raised for each start or stop pass submitted; a pass whose number is no longer current was
    // replaced and leaves the flag and task to the newer pass.
    private volatile int startPPPPRunNo;
    private volatile int stopPPPPRunNo;
    /**
     * Recomputed after every list change; true shows emptyView and hides the refresh and add
     * icons, false does the reverse.
     */
    private boolean devEmpty = true;
    /**
     * Created in initPPPPHandler on the thread that calls it; onDevStatusChange posts every status
     * report here.
     */
    private Handler PPPPMsgHandler;
    // 菜单创建器
    private SwipeMenuCreator mSwipeCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // A single delete item is added, so it always has menu index 0, which
            // onMenuItemClick's case 0 relies on.
            SwipeMenuItem delItem = new SwipeMenuItem(getActivity());
            delItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3B, 0x30)));
            // Width is 80 dp, converted to pixels by dp2px.
            delItem.setWidth(dp2px(80));
            delItem.setTitle(R.string.str_delete);
            delItem.setTitleSize(15);
            delItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(delItem);
        }
    };
    private DevMyAdapter mAdapter;
    /**
     * Filled by initPushParam from lazyLoad; SetPushThread does nothing while it is null, and
     * DevStopThread passes it to DelPush as it is.
     */
    private PushParam mPushParam;
    private RefreshTask mRefreshTask;
    /**
     * Code 0 saves the alias, so later initPushParam calls find a stored alias and skip setAlias;
     * on any other code nothing is saved, so the next initPushParam tries again.
     */
    private TagAliasCallback callBack = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            if (0 == code) {
                DataLogic.saveJpushAlias(alias);
                XLog.i(TAG, "别名设置成功 alias = " + alias);
            } else {
                XLog.e(TAG, "别名设置失败,错误码 = " + code + ", alias = " + alias);
            }
        }
    };

    /**
     * Connects the devices in mDevList one by one, 10 ms apart. startPPPPRunFlag is checked only
     * after each StartPPPP, so a cancel, or a newer pass, takes effect after the current device.
     */
    private Runnable mStartPpppRunnable = new Runnable() {
        @Override
        public void run() {
            // Read once at the start so that a newer pass, which increments the counter, can be
            // noticed between devices.
            final int runNo = startPPPPRunNo;
            if (mDevList != null && !mDevList.isEmpty()) {
                for (EdwinDevice device : mDevList) {
                    XLog.i(TAG, "###############StartPppp device : " + device);
                    sleep(10);
                    StartPPPP(device);
                    // Example: with 5 devices, if executeStartPPPPThread runs again while device 2
                    // is handled, the counter moves from n to n+1; this pass breaks after device
                    // 2, and the check below then skips clearing the flag and future that now
                    // belong to the new pass.
                    if (!startPPPPRunFlag || runNo != startPPPPRunNo) {
                        break;
                    }
                }
            }
            // Only the current pass may lower the flag and drop the future; a replaced pass leaves
            // them alone.
            if (runNo == startPPPPRunNo) {
                startPPPPRunFlag = false;
                mStartPPPPtTask = null;
            }
        }
    };

    /**
     * The outer loop runs at most once, because its body lowers stopPPPPRunFlag itself. Lowering
     * the flag from outside, or a newer pass, stops the pass after the current ClosePPPP.
     */
    private Runnable mStopPpppRunnable = new Runnable() {
        @Override
        public void run() {
            // Same run-number scheme as the start pass; a replaced pass neither keeps looping nor
            // clears the newer pass's state.
            final int runNo = stopPPPPRunNo;
            while (stopPPPPRunFlag && runNo == stopPPPPRunNo) {
                if (mDevList != null && !mDevList.isEmpty()) {
                    for (EdwinDevice device : mDevList) {
                        XLog.i(TAG, "###############Stop device : " + device);
                        sleep(10);
                        Avapi.ClosePPPP(device.getDevId());
                        if (!stopPPPPRunFlag || runNo != stopPPPPRunNo) {
                            break;
                        }
                    }
                }
                // Lowering the flag here ends the while loop after one walk over the list.
                if (runNo == stopPPPPRunNo) {
                    stopPPPPRunFlag = false;
                    mStopPPPPtTask = null;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.frag_home_dev;
    }

    @Override
    protected View getVaryTargetView() {
        return null;
    }

    /**
     * 初始化toolbar
     */
    @Override
    protected void initToolBar() {
        // Clears the title, icon and left offset before the toolbar becomes the support action
        // bar, so only the layout's own title view shows.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.setLeft(0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    @Override
    protected void initViewsAndEvents() {

        tvWelcome.setText(getString(R.string.tips_welcome_to_use, getString(R.string.app_name)));
        // Registers this fragment for status callbacks; onDestroy removes it again.
        BridgeService.setDevStatusListener(this);
        // 设置滑动删除 adapter
        mAdapter = new DevMyAdapter(getActivity(), mDevList);
        listViewDev.setAdapter(mAdapter);
        // refreshDatas needs mAdapter, so it has to run after the adapter is created.
        refreshDatas();

        // set creator
        listViewDev.setMenuCreator(mSwipeCreator);

        // listener item click event
        listViewDev.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                XLog.i("-------------------> position is: "+position);
                switch (index) {
                    case 0:
                        // The item comes from the adapter by position; it is checked for null
                        // before the dialog is built.
                        final EdwinDevice delDev = (EdwinDevice) mAdapter.getItem(position);
                        if (delDev != null) {
                            TwoButtonDialog dialog = new TwoButtonDialog();
                            dialog.setMessage(getStringForFrag(R.string.tips_del_dev))
                                    .setOkStr(getStringForFrag(R.string.str_ok))
                                    .setCancelStr(getStringForFrag(R.string.str_cancel))
                                    .setOnCancelClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            listViewDev.smoothCloseMenu();
                                        }
                                    })
                                    .setOnOkClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 删除数据库中的记录
                                            TbDevice.getInstance().deleteDevice(delDev.getDevId());
                                            // Other event listeners are told of the deletion; this
                                            // fragment then updates its own list and views
                                            // directly below.
                                            postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_DELETE, delDev);
                                            mDevList.remove(delDev);
                                            mAdapter.notifyDataSetChanged();
                                            devEmpty = mDevList.isEmpty();
                                            emptyView.setVisibility(devEmpty ? View.VISIBLE : View.GONE);
                                            ivRefresh.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                                            ivAdd.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                                            if (delDev != null) {
                                                // isDelete true makes the thread call DelPush before
                                                // closing the connection, so both happen off the UI
                                                // thread.
                                                new DevStopThread(delDev.getDevId(), true).start();
                                            }
                                        }
                                    }).show(getSupportFragmentManager(), "__DEL_DEV_DLG__");
                        }
                        break;
                }
                return true;
            }
        });
        mAdapter.setOnSetClickListener(this);
        listViewDev.setOnItemClickListener(this);
        tvAddManual.setOnClickListener(this);
        tvAddScan.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        // The handler is built before the first start pass, because status reports from those
        // connections are posted to it.
        initPPPPHandler();
        executeStartPPPPThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops status callbacks into a destroyed fragment; any running
        // refresh task is also cancelled.
        BridgeService.setDevStatusListener(null);
        cancelRefreshTask();
    }

    /**
     * Push parameters are loaded lazily, not in initViewsAndEvents, so mPushParam stays null until
     * this runs.
     */
    @Override
    protected void lazyLoad() {
        // 加载推送信息
        initPushParam();
    }

    private void initPushParam() {
        mPushParam = PushParam.newInstance();
        String deviceToken = DataLogic.getJpushDeviceToken();
        String alias = DataLogic.getJpushAlias();
        if (StringUtils.isEmpty(deviceToken)) {
            // The token is built once from the id with dashes removed, two time values and a
            // random part, then saved so later calls reuse it.
            deviceToken = AndroidMark.id(getActivity()).replace("-", "") + AndroidMark.getTime() + AndroidMark.getTimeLong() + AndroidMark.getRandom();
            DataLogic.saveJpushDeviceToken(deviceToken);
        }
        if (StringUtils.isEmpty(alias)) {
            // The alias is the same id without dashes; it is saved only when callBack reports
            // success.
            alias = AndroidMark.id(getActivity()).replace("-", "");
            XLog.i(TAG, "--------------------->setAlias: " + alias);
            JPushInterface.setAlias(getActivity(), alias, callBack);
        }
        // mPushParam gets the alias at once, even before callBack confirms it.
        mPushParam.jDeviceToken = deviceToken;
        mPushParam.jAlias = alias;
        XLog.i(TAG, "--------------------->已获取deviceToken: " + deviceToken);
        XLog.i(TAG, "--------------------->已获取别名alias: " + alias);
    }

    private void refreshDatas() {
        // Replaces the whole list with the database rows; a null or empty result clears the list
        // and shows emptyView.
        List<EdwinDevice> datas = TbDevice.getInstance().getAllDevices();
        if (datas != null && !datas.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            mDevList.clear();
            mDevList.addAll(datas);
            mAdapter.notifyDataSetChanged();
        } else {
            mDevList.clear();
            mAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }
        devEmpty = mDevList.isEmpty();
        ivRefresh.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
        ivAdd.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
    }

    private void initPPPPHandler() {
        PPPPMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bd = msg.getData();
                int msgParam = bd.getInt(STR_MSG_PARAM);
                int msgType = msg.what;
                String did = bd.getString(STR_DID);

                XLog.i(TAG, "############################################ did = " + did + " , msgType = " + msgType);

                switch (msgType) {
                    case Constants.PPPPMsgType.PPPP_STATUS:
                        // UpdateDevStatus returns false when the device is not listed or its
                        // status did not change, so a repeated report triggers no redraw, push
                        // setup or close.
                        if (UpdateDevStatus(did, msgParam)) {
                            mAdapter.notifyDataSetChanged();
                            if (msgParam == Constants.DeviceStatus.PPPP_STATUS_ON_LINE) {
                                // Push registration for an online device runs on its own thread.
                                new SetPushThread(did).start();
                            }
                            if (msgParam == Constants.DeviceStatus.PPPP_STATUS_INVALID_ID
                                    || msgParam == Constants.DeviceStatus.PPPP_STATUS_CONNECT_FAILED
                                    || msgParam == Constants.DeviceStatus.PPPP_STATUS_DEVICE_NOT_ON_LINE
                                    || msgParam == Constants.DeviceStatus.PPPP_STATUS_CONNECT_TIMEOUT
                                    || msgParam == Constants.DeviceStatus.PPPP_STATUS_ERR_USER_PWD
                                    || msgParam == Constants.DeviceStatus.PPPP_STATUS_USER_LOGIN) {
                                // For these failure statuses the connection is closed with
                                // isDelete false, so the push registration is kept.
                                new DevStopThread(did, false).start();
                            }
                        }
                        break;
                    // Message type 10234 only redraws the list.
                    case 10234:
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Order matters: the cancel lowers the flag, so it is raised again after that, and the run
     * number is bumped before submit so the new pass reads its own number.
     */
    private void executeStartPPPPThread() {
        cancelStartPPPPThread();
        startPPPPRunFlag = true;
        startPPPPRunNo++;
        mStartPPPPtTask = ThreadPoolMgr.getCustomThreadPool().submit(mStartPpppRunnable);
    }

    private void cancelStartPPPPThread() {
        if (mStartPPPPtTask != null) {
            startPPPPRunFlag = false;
            // After sleepFuture with 150, a pass that is still running is cancelled with
            // interruption.
            sleepFuture(mStartPPPPtTask, 150);
            if (!mStartPPPPtTask.isCancelled() && !mStartPPPPtTask.isDone()) {
                mStartPPPPtTask.cancel(true);
            }
            // The future is dropped even when cancel had no effect, so the next execute submits a
            // fresh pass.
            mStartPPPPtTask = null;
        }
    }

    private void executeStopPPPPThread() {
        cancelStopPPPPThread();
        stopPPPPRunFlag = true;
        stopPPPPRunNo++;
        mStopPPPPtTask = ThreadPoolMgr.getCustomThreadPool().submit(mStopPpppRunnable);
    }

    private void cancelStopPPPPThread() {
        if (mStopPPPPtTask != null) {
            stopPPPPRunFlag = false;
            sleepFuture(mStopPPPPtTask, 150);
            if (!mStopPPPPtTask.isCancelled() && !mStopPPPPtTask.isDone()) {
                mStopPPPPtTask.cancel(true);
            }
            mStopPPPPtTask = null;
        }
    }

    /**
     * An AsyncTask cancelled this way gets onCancelled instead of onPostExecute, so its progress
     * and icon reset must come from whoever cancels it.
     */
    private void cancelRefreshTask() {
        if (mRefreshTask != null) {
            mRefreshTask.cancel(true);
            mRefreshTask = null;
        }
    }

    /**
     * Runs on the custom pool via executeOnExecutor, and any earlier refresh is cancelled first,
     * so only one refresh task is referenced at a time.
     */
    private void executeRefreshTask() {
        cancelRefreshTask();
        mRefreshTask = new RefreshTask();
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
            case Constants.EdwinEventType.EVENT_DEV_ADD: // 刚添加完设备
                // Unchecked cast: the add event must carry a List of EdwinDevice.
                List<EdwinDevice> devList = (List<EdwinDevice>) event.getData();
                if (devList != null && !devList.isEmpty()) {
                    for (EdwinDevice device : devList) {
                        if (device != null) {
                            // Devices already in the list, by equals, are not added twice.
                            if (!mDevList.contains(device)) {
                                mDevList.add(device);
                            }
                        }
                    }
                    // If every entry in the event list was null, mDevList can still be empty, so
                    // both branches are needed.
                    if (mDevList != null && !mDevList.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                    devEmpty = mDevList.isEmpty();
                    ivRefresh.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                    ivAdd.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                    // Connections start for every device in the event list, including ones that
                    // were already in mDevList.
                    new NewDevicesStartThread(devList).start();
                }
                break;
            case Constants.EdwinEventType.EVENT_DEV_DELETE:// 刚删除完设备
                final EdwinDevice delDev = (EdwinDevice) event.getData();
                if (delDev != null) {
                    mDevList.remove(delDev);
                    mAdapter.notifyDataSetChanged();
                }
                // Views are refreshed even when the event carried no device.
                devEmpty = mDevList.isEmpty();
                emptyView.setVisibility(devEmpty ? View.VISIBLE : View.GONE);
                ivRefresh.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                ivAdd.setVisibility(devEmpty ? View.GONE : View.VISIBLE);
                if (delDev != null) {
                    new DevStopThread(delDev.getDevId(), true).start();
                }
                break;
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_NAME: {// 刚修改完设备名称
                final EdwinDevice nameDev = (EdwinDevice) event.getData();
                if (nameDev != null) {
                    // The stored entry is edited rather than replaced, so fields like status are
                    // kept; matching relies on EdwinDevice.equals.
                    int index = mDevList.indexOf(nameDev);
                    if (index != -1) {
                        mDevList.get(index).setName(nameDev.getName());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_PWD: {// 刚修改完设备密码
                final EdwinDevice pwdDev = (EdwinDevice) event.getData();
                if (pwdDev != null) {
                    int index = mDevList.indexOf(pwdDev);
                    if (index != -1) {
                        mDevList.get(index).setDevPwd(pwdDev.getDevPwd());
                        mAdapter.notifyDataSetChanged();
                        // The device reconnects so the new password takes effect.
                        new DevRefreshThread(pwdDev).start();
                    }
                }
                break;
            }
            // Copies only bgPath into the stored entry, found the same way as for name and
            // password changes.
            case 170: {// 刚修改完设备背景图片
                final EdwinDevice bgDev = (EdwinDevice) event.getData();
                if (bgDev != null) {
                    int index = mDevList.indexOf(bgDev);
                    if (index != -1) {
                        mDevList.get(index).setBgPath(bgDev.getBgPath());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            case Constants.EdwinEventType.EVENT_GOTO_BACKGROUND:// 停止所有设备的PPPP连接
                // Background closes every device's connection through a stop pass; foreground
                // starts all again through a start pass.
                executeStopPPPPThread();
                break;
            case Constants.EdwinEventType.EVENT_GOTO_FOREGROUND:// 启动所有设备的PPPP连接
                executeStartPPPPThread();
                break;
        }
    }

    @Override
    public void onDevStatusChange(String did, int type, int param) {
        XLog.i(TAG, "BSMsgNotifyData---type:" + type + " param:" + param);
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        bd.putInt(STR_MSG_PARAM, param);
        bd.putString(STR_DID, did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    /**
     * Synchronized on the fragment, like UpdateUserAndPwd. Example: a stored status of 2 and a
     * report of 2 returns false; a report of 3 stores 3 and returns true.
     */
    private boolean UpdateDevStatus(String did, int status) {
        synchronized (this) {
            boolean ret = false;
            if (mDevList != null && !mDevList.isEmpty()) {
                for (EdwinDevice device : mDevList) {
                    if (did.equals(device.getDevId())) {
                        if (device.getStatus() == status) {
                            break;
                        }
                        device.setStatus(status);
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }
    }

    private boolean UpdateUserAndPwd(String did, String devUser, String devPwd) {
        synchronized (this) {
            boolean ret = false;
            if (mDevList != null && !mDevList.isEmpty()) {
                for (EdwinDevice device : mDevList) {
                    if (did.equals(device.getDevId())) {
                        device.setDevUser(devUser);
                        device.setDevPwd(devPwd);
                        // Status goes back to unknown until the next status report for the new
                        // credentials arrives.
                        device.setStatus(Constants.DeviceStatus.PPPP_STATUS_UNKNOWN);
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }
    }

    @Override
    public void onClick(View view) {
        // Fast repeated taps are ignored through ClickUtil.
        if (!ClickUtil.isFastClick(getActivity(), view)) {
            switch (view.getId()) {
                case R.id.tv_add_manual: // 手动添加
                    if (VersionMgr.isVDP()) {
                        gotoActivity(ChooseDevTypeAty.class);
                    } else if (VersionMgr.isKONKA() || VersionMgr.isLECAM()) {
                        Bundle bundle = new Bundle();
                        // Passes a type group built with 4 and the single YTJ_GK type to
                        // DevAddAty.
                        DevTypeGroupBean typeGroup = new DevTypeGroupBean(4).addType(Constants.DeviceType.YTJ_GK);
                        bundle.putParcelable("key_dev_type_group", typeGroup);
                        gotoActivity(DevAddAty.class, bundle);
                    }
                    break;
                case R.id.tv_add_scan: // 扫码添加
                    gotoActivity(CaptureActivity.class);
                    break;
                case R.id.ic_refresh: // 刷新门铃
                    executeRefreshTask();
                    break;
                case R.id.ic_add: // 添加门铃
                    gotoActivity(ChooseAddModeAty.class);
                    break;
            }
        }
    }

    @Override
    public void OnSetClick(EdwinDevice data) {
        int status = data.getStatus();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_dev_info", data);
        // Both branches pass the same online flag; only the settings screen depends on isYTJ.
        if(data.isYTJ()) {
            bundle.putBoolean("key_dev_online", status == Constants.DeviceStatus.PPPP_STATUS_ON_LINE);
            gotoActivity(DevSetV2Aty.class, bundle);
        } else {
            bundle.putBoolean("key_dev_online", status == Constants.DeviceStatus.PPPP_STATUS_ON_LINE);
            gotoActivity(DevSetV1Aty.class, bundle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!ClickUtil.isFastClick(getActivity(), view)) {
            // The position indexes mDevList directly.
            EdwinDevice item = mDevList.get(position);
            if (item != null) {
                int status = item.getStatus();
                // A not-logged-in device, or one with a wrong password, opens a login dialog
                // rather than a screen.
                if (status == Constants.DeviceStatus.PPPP_STATUS_NOT_LOGIN || status == Constants.DeviceStatus.PPPP_STATUS_ERR_USER_PWD) {
                    final String devId = item.getDevId();
                    LoginDialog dialog = new LoginDialog();
                    dialog.setOkStr(getStringForFrag(R.string.str_ok))
                            .setCancelStr(getStringForFrag(R.string.str_cancel));
                    dialog.setMaxLength(20);
                    dialog.setOnLoginClick(new LoginDialog.OnLoginClickListener() {
                        @Override
                        public void onLogin(String user, String pwd) {
                            // If either field is empty, nothing is saved and no reconnect happens.
                            if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(pwd)) {
                                // 修改数据库中的记录
                                TbDevice.getInstance().updateUserAndPwd(devId, user, pwd);
                                // 更新列表数据并通知适配器刷新
                                UpdateUserAndPwd(devId, user, pwd);
                                mAdapter.notifyDataSetChanged();
                                // Close and restart run on the UI thread with the new credentials,
                                // just after the database and list are updated.
                                Avapi.ClosePPPP(devId);
                                StartPPPP(devId, user, pwd);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), "__login_dlg__");
                } else if (status == Constants.DeviceStatus.PPPP_STATUS_ON_LINE) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_dev_info", item);
                    bundle.putBoolean("key_is_monitor", true);
                    if(item.isYTJ()) {
                        gotoActivity(CameraMonitorAty.class, bundle);
                    } else {
                        gotoActivity(CallTalkAty.class, bundle);
                    }
                } else if (status == Constants.DeviceStatus.PPPP_STATUS_INVALID_ID
                        || status == Constants.DeviceStatus.PPPP_STATUS_CONNECT_TIMEOUT
                        || status == Constants.DeviceStatus.PPPP_STATUS_DEVICE_NOT_ON_LINE
                        || status == Constants.DeviceStatus.PPPP_STATUS_CONNECT_FAILED
                        || status == Constants.DeviceStatus.PPPP_STATUS_USER_LOGIN) {
                    // Failure statuses retry by closing and restarting the connection on a
                    // separate thread.
                    new DevRefreshThread(item).start();
                }
            }
        }
    }

    /**
     * Restarts every device that is neither online nor waiting for login, shows the progress bar
     * meanwhile, and gives up after 10 seconds.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        private boolean needRefresh;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressRefresh.setVisibility(View.VISIBLE);
            ivRefresh.setVisibility(View.GONE);
            // If BridgeService is not ready, it is started, and the list is redrawn at the end.
            needRefresh = !BridgeService.isReady();
            if (needRefresh) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BridgeService.class);
                getActivity().startService(intent);
            }
            // 添加超时监听
            startTimeoutThread(new EdwinTimeoutCallback(10 * 1000L) {
                @Override
                public void onTimeOut() {
                    // The cancelled task skips onPostExecute, so the progress bar and refresh icon
                    // are reset here.
                    cancelRefreshTask();
                    progressRefresh.setVisibility(View.GONE);
                    ivRefresh.setVisibility(View.VISIBLE);
                }
            });
        }

        private void restartPPPP() {
            // Each restarted device costs about 400 ms of sleeps; with 3 of them, about 1.2 s plus
            // the 1 s in doInBackground, well under the 10 s timeout.
            for (EdwinDevice device : mAdapter.getDatas()) {
                if (device.getStatus() != Constants.DeviceStatus.PPPP_STATUS_ON_LINE &&
                        device.getStatus() != Constants.DeviceStatus.PPPP_STATUS_NOT_LOGIN) {
                    sleep(100);
                    Avapi.ClosePPPP(device.getDevId());
                    sleep(300);
                    StartPPPP(device);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            restartPPPP();
            sleep(1000);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing the timeout keeps it from cancelling a task that has already finished.
            clearTimeoutThread();
            if (needRefresh) {
                mAdapter.notifyDataSetChanged();
            }
            progressRefresh.setVisibility(View.GONE);
            ivRefresh.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

    /**
     * Closes one device, waits 200 ms, starts it again and then waits 300 ms.
     */
    private class DevRefreshThread extends Thread {
        private EdwinDevice mDevice;

        public DevRefreshThread(EdwinDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            if (mDevice != null) {
                Avapi.ClosePPPP(mDevice.getDevId());
                try {
                    // Inside a Thread subclass this is Thread.sleep, which needs the
                    // InterruptedException catch.
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                StartPPPP(mDevice);
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes one device's connection off the UI thread, first removing its push registration when
     * isDelete is true.
     */
    private class DevStopThread extends Thread {
        private String mDevId;
        boolean isDelete = false;

        public DevStopThread(String devId, boolean isDelete) {
            mDevId = devId;
            this.isDelete = isDelete;
        }

        @Override
        public void run() {
            if (!StringUtils.isEmpty(mDevId)) {
                if (isDelete) {
                    // DelPush runs before the 500 ms wait and the close.
                    DelPush(mDevId, mPushParam);
                }
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Avapi.ClosePPPP(mDevId);
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts each device in the given list, 200 ms apart; entries are not checked for null.
     */
    private class NewDevicesStartThread extends Thread {
        private List<EdwinDevice> devList;

        public NewDevicesStartThread(List<EdwinDevice> devList) {
            this.devList = devList;
        }

        @Override
        public void run() {
            if (devList != null) {
                for (EdwinDevice device : devList) {
                    StartPPPP(device);
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Calls SetPush for one device only when the id is non-empty and mPushParam has been built.
     */
    private class SetPushThread extends Thread {
        private String mDevId;

        public SetPushThread(String devId) {
            mDevId = devId;
        }

        @Override
        public void run() {
            if (!StringUtils.isEmpty(mDevId) && mPushParam != null) {
                SetPush(mDevId, mPushParam);
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
