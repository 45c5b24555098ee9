/*
 * Runs the step that pushes Wi-Fi credentials to a device and then discovers it, with worker
 * threads reporting to the main thread through mHandler. A timer thread posts ticks that raise
 * progressVal, and a search thread repeatedly calls Avapi.StartSearch, whose hits arrive in
 * onSearchResult. When ARG_NEED_CONFIG is set, a config thread also runs the ElianNative smart
 * connection. New matching devices collect in listItems; at progress 100 all workers stop, the
 * entries are saved to TbDevice and announced, and the host learns through gotoNextForStep3
 * whether anything was found.
 */
package com.garnetor.vdp.ui.frag;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.EdwinWifiInfo;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.p2p.P2PMgr;
import com.mediatek.elian.ElianNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddStepConfigFrag extends BaseDevAddFrag implements P2PMgr.SearchDevListener {

    /**
     * AUTO advances progress by one tick, MANUAL shows a value set by setProgress and restarts the
     * timer, and SEARCH_AGAIN resumes searching after the first match.
     */
    private static final int PROGRESS_UPDATE_AUTO = 0x15;
    private static final int PROGRESS_UPDATE_MANUAL = 0x16;
    private static final int SEARCH_AGAIN = 0x0D;

    /**
     * Keys of the per-device maps in listItems; STR_TYPE holds a boxed int that updateProgress
     * unboxes.
     */
    private static final String STR_MAC = "dev_mac";
    private static final String STR_NAME = "dev_name";
    private static final String STR_ID = "dev_id";
    private static final String STR_TYPE = "dev_type";

    public static final String ARG_WIFI_INFO = "arg_wifi_info";
    public static final String ARG_NEED_CONFIG = "arg_need_config";

    private boolean mNeedConfig;

    private volatile boolean timeRunFlag = true;
    private int progressVal = 0;
    private Thread timeThread;

    private Thread searchThread, configThread;

    /**
     * Devices accepted by onSearchResult, kept unique by MAC through checkDevInfo, and turned into
     * EdwinDevice records only when progress completes.
     */
    private List<Map<String, Object>> listItems;
    /**
     * Snapshot of stored devices taken in initViewsAndEvents; isDevExist checks only against this
     * snapshot.
     */
    private List<EdwinDevice> mDbDevList;

    private OnStep3Events mListener;

    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.iv_dev_step)
    ImageView ivStep;

    @BindView(R.id.tv_progress)
    TextView tvProgress;

    private Handler mHandler;

    /**
     * searchFlag keeps the search loop alive; searchImmediately ends the current wait so the next
     * Avapi.StartSearch comes within about 100 ms.
     */
    private volatile boolean searchFlag = true;
    private volatile boolean searchImmediately = false;
    /**
     * Set by the first accepted search result and passed to gotoNextForStep3.
     */
    private boolean isConfigOk = false;
    private EdwinWifiInfo mWifiInfo;
    private ElianNative mElian;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnStep3Events)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnStep3Events");
        }
        mListener = (OnStep3Events) context;
    }

    public interface OnStep3Events {

        void gotoNextForStep3(boolean configOk);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_add_step_3;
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

        // The stored devices are read and the search listener is registered before any thread
        // starts, so even the first result can be filtered.
        mDbDevList = TbDevice.getInstance().getAllDevices();
        P2PMgr.setSearchDevListener(this);
        mWifiInfo = getArguments().getParcelable(ARG_WIFI_INFO);
        mNeedConfig = getArguments().getBoolean(ARG_NEED_CONFIG);
        listItems = new ArrayList<Map<String, Object>>();
        mElian = new ElianNative();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PROGRESS_UPDATE_AUTO:
                        progressVal++;
                        updateProgress();
                        break;
                    case PROGRESS_UPDATE_MANUAL:
                        updateProgress();
                        startTimeThread();
                        break;
                    case SEARCH_AGAIN:
                        continueSearch();
                        break;
                }
            }
        };

        // Picks the illustration level for the device group; group 4 uses level 10 and unknown
        // groups fall back to level 1.
        switch (devTypeGroup.getTypeGroup()) {
            case 1:
                ivStep.setImageLevel(1);
                break;
            case 2:
                ivStep.setImageLevel(2);
                break;
            case 3:
                ivStep.setImageLevel(3);
                break;
            case 4:
                ivStep.setImageLevel(10);
                break;
            case 5:
                ivStep.setImageLevel(5);
                break;
            default:
                ivStep.setImageLevel(1);
                break;
        }


        // With searchImmediately set, the first search round ends its 20 s initial wait after one
        // 100 ms step; with configuration it waits the full 20 s while the smart connection runs.
        if (mNeedConfig) {
            searchImmediately = false;
        } else {
            searchImmediately = true;
        }
        startTimeThread();
        startSearch();

        if (mNeedConfig) {
            startConfig();
        }

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops every worker and unregisters from P2PMgr, so search results are no longer
        // delivered to this fragment.
        stopTimeThread();
        stopSearch();
        if (mNeedConfig) {
            stopConfig();
        }

        P2PMgr.setSearchDevListener(null);
    }

    /**
     * Called on the main thread from handler messages; it shows progressVal and finishes the step
     * once the value reaches 100.
     */
    private synchronized void updateProgress() {
        if (progressVal <= 100) {
            progressBar.setProgress(progressVal);
        }

        if (progressVal >= 100) {//进度结束
            stopTimeThread();
            stopSearch();
            stopConfig();

            List<EdwinDevice> devList = new ArrayList<EdwinDevice>();
            for (Map<String, Object> item : listItems) {
                String did = (String) item.get(STR_ID);
                String name = (String) item.get(STR_NAME);
                int devType = (int) item.get(STR_TYPE);
                EdwinDevice device = buildDevice(did, name, devType);
                if (device != null) {
                    devList.add(device);
                }
            }
            // Entries rejected by buildDevice are skipped; if none remain, nothing is stored or
            // posted, but gotoNextForStep3 still runs.
            if (!devList.isEmpty()) {
                XLog.i(TAG, "post event : EVENT_DEV_ADD");
                TbDevice.getInstance().addDevices(devList);
                postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_ADD, devList);
            }
            mListener.gotoNextForStep3(isConfigOk);
        }
    }

    public void setProgress(int progress) {
        // stopTimeThread zeroes progressVal, so the new value must be assigned after it. Example:
        // setProgress(85) with 300 ms ticks leaves 15 ticks, about 4.5 s, before completion.
        stopTimeThread();
        progressVal = progress;
        mHandler.sendEmptyMessage(PROGRESS_UPDATE_MANUAL);
    }


    @Override
    public void onSearchResult(int cameraType, String strMac, String strName, String strDevId, String strIpAddr, int port, int deviceType) {
        // Accepted only when the type belongs to the current group and the id, with dashes removed
        // ("ABC-123" becomes "ABC123"), is not already stored; the ids are compared ignoring case.
        if (devTypeGroup.getTypeList().contains(deviceType) &&//可配列表内
                !isDevExist(strDevId.replace("-", ""))) {//不在已配列表
            // The first accepted result stops the search and schedules SEARCH_AGAIN 1.5 s later;
            // later results are only added, and addDev drops duplicate MACs.
            if (!isConfigOk) {//配置从未成功
                XLog.e(TAG, "onSearchResult *****************************");
                isConfigOk = true;
                stopSearch();

                addDev(strMac, strName, strDevId.replace("-", ""), deviceType);
                mHandler.sendEmptyMessageDelayed(SEARCH_AGAIN, 1500);
            } else {
                addDev(strMac, strName, strDevId.replace("-", ""), deviceType);//去重
            }

        }
    }

    /**
     * Returns null with a toast when the id is empty or is not only uppercase letters and digits,
     * so "abc123" is rejected even though isDevExist ignores case. An empty name gets a default by
     * device type, and "VDP" for unlisted types.
     */
    private EdwinDevice buildDevice(String did, String name, int devType) {
        EdwinDevice device = null;
        if (StringUtils.isEmpty(did)) {
            showToast(R.string.invalid_id);
        } else {
            String devName = name;

            if (StringUtils.isEmpty(devName)) {
                switch (devType) {
                    case Constants.DeviceType.IP02:
                        devName = "IP02";
                        break;
                    case Constants.DeviceType.YTJ_GK:
                        devName = "IPC";
                        break;
                    case Constants.DeviceType.IP04:
                    case Constants.DeviceType.IP04A:
                        devName = "IP04";
                        break;
                    case Constants.DeviceType.B17WIFI:
                        devName = "B17WiFi";
                        break;
                    case Constants.DeviceType.IP03:
                    case Constants.DeviceType.IP03A:
                        devName = "IP03";
                        break;
                    case Constants.DeviceType.IP_BOX:
                        devName = "IPBOX";
                        break;
                    default:
                        devName = "VDP";
                        break;
                }
            }

            String idRegex = "^[A-Z0-9]+$";
            Pattern pattern = Pattern.compile(idRegex);
            Matcher matcher = pattern.matcher(did);
            boolean isIdValid = matcher.matches();
            if (!isIdValid) {
                showToast(R.string.invalid_id);
            } else {
                device = new EdwinDevice();
                device.setDevId(did);
                device.setName(devName);
                device.setDevType(devType);
                device.setShareable(true);
                // isYTJ devices get an empty user and password; every other type gets the fixed
                // default shown.
                device.setDevUser(device.isYTJ() ? "" : "admin");
                device.setDevPwd(device.isYTJ() ? "" : "admin");
            }
        }

        return device;
    }

    /**
     * Reuses timeThread while it is set and builds a new thread once stopTimeThread has cleared
     * it. A tick comes every 300 ms with configuration, so 100 ticks take about 30 s; without
     * configuration ticks come every 100 ms, about 10 s.
     */
    private Thread getTimeThread() {

        return timeThread == null ? new Thread() {
            @Override
            public void run() {
                // interrupt() wakes the sleep and ends this thread, even when a timer started
                // after it has set timeRunFlag again.
                while (timeRunFlag) {
                    try {
                        if (mNeedConfig) {//自动
                            Thread.sleep(300);
                        } else {
                            Thread.sleep(100);
                        }
                        Message message = new Message();
                        message.what = PROGRESS_UPDATE_AUTO;
                        mHandler.sendMessage(message);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                    }
                }
            }
        } : timeThread;
    }

    private void startTimeThread() {
        timeRunFlag = true;
        timeThread = getTimeThread();
        // Starts the thread only if it is not running; otherwise this call just sets timeRunFlag
        // again.
        if (!timeThread.isAlive()) {
            timeThread.start();
        }
    }

    private void stopTimeThread() {
        timeRunFlag = false;
        if (timeThread != null) {
            timeThread.interrupt();
            timeThread = null;
        }

        // Drops ticks already queued, so a stopped timer cannot advance progress afterwards.
        mHandler.removeMessages(PROGRESS_UPDATE_AUTO);
        progressVal = 0;
    }

    /**
     * stopSearch clears the thread reference, so each restart builds a new thread whose isFirst is
     * true again; continueSearch offsets this by setting searchImmediately first.
     */
    private void startSearch() {
        searchFlag = true;
        if (searchThread == null) {
            searchThread = new Thread() {
                private boolean isFirst = true;

                @Override
                public void run() {
                    while (searchFlag) {
                        try {
                            // the first round waits longer before searching
                            int sleepTime = 50;
                            if (isFirst) {
                                isFirst = false;
                                sleepTime = 200;
                            }
                            // Waits in 100 ms steps: 200 steps (20 s) before the first search and
                            // 50 steps (5 s) between later ones. It leaves early when stopped or
                            // when searchImmediately is set.
                            for (int i = 0; i < sleepTime; i++) {
                                sleep(100);
                                if (!searchFlag || searchImmediately) {
                                    break;
                                }
                            }
                            if (!searchFlag) {
                                return;
                            }
                            searchImmediately = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        XLog.e(TAG, "-----------mWifiInfo：" + mWifiInfo);
                        Avapi.StartSearch(mWifiInfo.getWifiName(), mWifiInfo.getWifiPwd());

                    }
                }
            };
        }
        searchThread.start();
    }

    /**
     * Waits at most 150 ms for the thread, drops a restart still pending from the first match,
     * then closes the native search 500 ms later via the handler.
     */
    private void stopSearch() {
        if (searchThread != null && searchThread.isAlive()) {
            try {
                searchFlag = false;
                searchThread.join(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The reference is dropped even if join timed out; the old thread leaves its loop on its
        // own once it sees searchFlag false.
        searchThread = null;
        searchImmediately = false;
        mHandler.removeMessages(SEARCH_AGAIN);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Avapi.CloseSearch();
            }
        }, 500);


    }

    private void continueSearch() {
        // Progress jumps to 85 with configuration and to 50 without it. That leaves about 4.5 s or
        // 5 s of ticks to pick up more devices.
        searchImmediately = true;
        startSearch();
        if (mNeedConfig) {
            setProgress(85);
        } else {
            setProgress(50);
        }
    }

    private void startConfig() {
        if (configThread == null) {
            configThread = new Thread() {
                @Override
                public void run() {
                    // Initializes and then starts the smart connection on this worker thread,
                    // using the SSID, password, capabilities and auth mode from mWifiInfo.
                    mElian.InitSmartConnection(null, 0, 1);
                    mElian.StartSmartConnection(mWifiInfo.getWifiName(), mWifiInfo.getWifiPwd(), mWifiInfo.getCapabilities(), mWifiInfo.getAuthMode());
                }
            };
        }
        configThread.start();

    }

    private void stopConfig() {
        if (mElian != null) {
            mElian.StopSmartConnection();
        }
        configThread = null;
    }


    /**
     * Adds a map entry and returns true, or returns false without adding when checkDevInfo finds
     * the MAC already listed.
     */
    private boolean addDev(String mac, String name, String did, int deviceType) {
        XLog.e(TAG, "---mac: " + mac + " , name: " + name);
        boolean result = true;

        if (!checkDevInfo(mac)) {
            result = false;
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(STR_MAC, mac);
            map.put(STR_NAME, name);
            map.put(STR_ID, did);
            map.put(STR_TYPE, deviceType);
            listItems.add(map);
            result = true;
        }
        return result;
    }

    private boolean checkDevInfo(String mac) {
        boolean result = true;
        String strMac = null;
        for (Map<String, Object> map : listItems) {
            strMac = (String) map.get(STR_MAC);
            if (mac.equals(strMac)) {
                result = false;
                break;
            }
        }

        return result;
    }

    private boolean isDevExist(String devId) {
        boolean result = false;
        for (EdwinDevice dev : mDbDevList) {
            if (devId.equalsIgnoreCase(dev.getDevId())) {
                result = true;
                break;
            }
        }
        return result;
    }

}
