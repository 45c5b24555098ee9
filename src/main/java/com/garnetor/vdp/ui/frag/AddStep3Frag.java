/*
 * Runs the step that puts a new device on Wi-Fi and finds it, driving three background workers
 * from the main thread through mHandler. A config thread hands the Wi-Fi name and password to
 * mElian's smart connection, a search thread repeatedly calls Avapi.StartSearch with the same
 * credentials, and a timer thread ticks the progress bar. Devices reported to onSearchResult are
 * collected in listItems. When progress reaches 100, everything stops, valid entries are saved as
 * devices, and the host activity learns whether any device answered.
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
import com.garnetor.vdp.version.VersionMgr;
import com.mediatek.elian.ElianNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddStep3Frag extends BaseDevAddFrag implements P2PMgr.SearchDevListener{

    //=============================================================================================
    private static final String STR_MAC = "dev_mac";
    /**
     * Keys of each result map in listItems; the MAC key above is what duplicates are checked
     * against.
     */
    private static final String STR_NAME = "dev_name";
    private static final String STR_ID = "dev_id";
    private static final String STR_TYPE = "dev_type";
    /**
     * Message codes for mHandler: AUTO is a timer tick adding 1, MANUAL applies a value from
     * setProgress and restarts the timer, and SEARCH_AGAIN resumes searching after the first hit.
     */
    private static final int PROGRESS_UPDATE_AUTO = 21;
    private static final int PROGRESS_UPDATE_MANUAL = 22;
    private static final int SEARCH_AGAIN = 13;
    //=============================================================================================
    public static final String ARG_WIFI_INFO = "arg_wifi_info";
    /**
     * Host activity, set in onAttach; it receives the final result in updateProgress.
     */
    private OnStep3Events mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement OnStep3Events fails right away here rather than at the end
        // of the step.
        if (context instanceof OnStep3Events) {
            mListener = (OnStep3Events) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnStep3Events");
        }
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
    protected void initToolBar() {}

    @BindView(R.id.progress) ProgressBar progressBar;
    @BindView(R.id.tv_progress) TextView tvProgress;
    @BindView(R.id.iv_dev_step) ImageView ivStep;
    private Handler mHandler;
    private Thread timeThread;
    /**
     * Volatile because the timer thread reads it while stopTimeThread clears it from the handler's
     * thread.
     */
    private volatile boolean timeRunFlag = true;
    private int progressVal = 0;
    private EdwinWifiInfo mWifiInfo;
    private ElianNative mElian;
    /**
     * One map per distinct MAC, filled by addDev and read only once progress hits 100.
     */
    private List<Map<String, Object>> listItems;
    /**
     * A snapshot of stored devices taken once, so isDevExist doesn't see devices saved later in
     * this step.
     */
    private List<EdwinDevice> mDbDevList;

    @Override
    protected void initViewsAndEvents() {
        mDbDevList = TbDevice.getInstance().getAllDevices();
        P2PMgr.setSearchDevListener(this);
        mWifiInfo = getArguments().getParcelable(ARG_WIFI_INFO);
        listItems = new ArrayList<>();
        mElian = new ElianNative();
        // A Handler built without a Looper binds to the thread running initViewsAndEvents, so
        // every view update below runs there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PROGRESS_UPDATE_MANUAL:
                        updateProgress();
                        startTimeThread();
                        break;
                    case PROGRESS_UPDATE_AUTO:
                        progressVal += 1;
                        updateProgress();
                        break;
                    case SEARCH_AGAIN:
                        continueSearch();
                        break;
                }
            }
        };
        // Picks the step illustration by type group: groups 1 to 3 use their own number, group 4
        // uses level 5 or 4 depending on a VersionMgr flag, and anything else falls back to 1.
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
                if(VersionMgr.isKONKA()){
                    ivStep.setImageLevel(5);
                }else{
                    ivStep.setImageLevel(4);
                }

                break;
            default:
                ivStep.setImageLevel(1);
                break;
        }
        // Clearing the flag makes the first search wait its full 20 s; the timer, search and
        // config then start together.
        searchImmediately = false;
        startTimeThread();
        startSearch();
        startConfig();
    }

    @Override
    protected void lazyLoad() {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimeThread();
        stopSearch();
        stopConfig();
        P2PMgr.setSearchDevListener(null);
    }

    private synchronized void updateProgress() {
        if (progressVal <= 100)
            progressBar.setProgress(progressVal);
        // Reaching 100 ends the step: stop everything, turn the collected results into devices,
        // store them, post EVENT_DEV_ADD, then tell the host whether any device was found.
        if (progressVal >= 100) {
            stopTimeThread();
            stopSearch();
            stopConfig();
            List<EdwinDevice> devList = new ArrayList<>();
            for (Map<String, Object> item : listItems) {
                String did = (String) item.get(STR_ID);
                String name = (String) item.get(STR_NAME);
                // addDev stored the type as an Integer, and it is unboxed here.
                int devType = (int) item.get(STR_TYPE);
                EdwinDevice device = buildDevice(did, name, devType);
                // Entries with a bad ID are skipped; buildDevice has already shown a toast for
                // them.
                if (device != null)
                    devList.add(device);
            }
            if (!devList.isEmpty()) {
                XLog.i(TAG, "post event : EVENT_DEV_ADD");
                TbDevice.getInstance().addDevices(devList);
                postEdwinEvent(Constants.EdwinEventType.EVENT_DEV_ADD, devList);
            }
            // Runs even when devList is empty; isConfigOk is true only if some result passed
            // onSearchResult's filters.
            mListener.gotoNextForStep3(isConfigOk);
        }
    }

    /**
     * The order matters: stopTimeThread resets progressVal to 0, so the new value must be set
     * after it. The MANUAL message then draws it and restarts the timer, so setProgress(85) leaves
     * 15 ticks, about 4.5 s.
     */
    public void setProgress(int progress) {
        stopTimeThread();
        progressVal = progress;
        mHandler.sendEmptyMessage(PROGRESS_UPDATE_MANUAL);
    }

    private EdwinDevice buildDevice(String did, String name, int devType) {
        EdwinDevice device = null;
        // An empty ID rejects the entry at once. A missing name instead gets a default chosen by
        // device type.
        if (StringUtils.isEmpty(did)) {
            showToast(R.string.invalid_id);
            return null;
        } else {
            if (StringUtils.isEmpty(name)) {
                switch (devType) {
                    case Constants.DeviceType.IP02:
                        name = "IP02";
                        break;
                    case Constants.DeviceType.YTJ_GK:
                        name = "IPC";
                        break;
                    case Constants.DeviceType.IP04:
                    case Constants.DeviceType.IP04A:
                        name = "IP04";

                        break;
                    case Constants.DeviceType.B17WIFI:
                        name = "B17WiFi";
                        break;
                    case Constants.DeviceType.IP03:
                    case Constants.DeviceType.IP03A:
                        name = "IP03";
                        break;
                    default:
                        name = "VDP";
                        break;
                }
            }
            // The ID must be uppercase letters and digits only. For example, "ABC123" passes,
            // while "abc123" or "AB-12" shows a toast and returns null.
            final String idRegex = "^[A-Z0-9]+$";
            Pattern pattern = Pattern.compile(idRegex);
            Matcher matcher = pattern.matcher(did);
            boolean isIdValid = matcher.matches();
            if (!isIdValid) {
                showToast(R.string.invalid_id);
            } else{
                device = new EdwinDevice();
                device.setDevId(did);
                device.setName(name);
                device.setDevType(devType);
                device.setShareable(true);
                device.setDevUser(device.isYTJ() ? "" : "admin");
                device.setDevPwd(device.isYTJ() ? "" : "admin");
            }
        }
        return device;
    }

    private Thread getTimeThread() {
        // Reuses the current timer if one exists, so startTimeThread never starts a second loop
        // while one is running.
        return timeThread == null ? new Thread() {
            @Override
            public void run() {
                // Each pass waits 300 ms and posts one AUTO tick, so going from 0 to 100 takes
                // about 30 s.
                while (timeRunFlag) {
                    try {
                        sleep(300);
                        Message message = new Message();
                        message.what = PROGRESS_UPDATE_AUTO;
                        mHandler.sendMessage(message);
                    } catch (InterruptedException e) {
                        // stopped: a timer started after this one runs alone
                        return;
                    } catch (Exception ignored) {
                    }
                }
            }
        } : timeThread;
    }

    private void startTimeThread() {
        timeRunFlag = true;
        timeThread = getTimeThread();
        // Starting a thread twice throws, so it is only started when not already running.
        if (!timeThread.isAlive())
            timeThread.start();
    }

    private void stopTimeThread() {
        timeRunFlag = false;
        if (timeThread != null) {
            timeThread.interrupt();
            timeThread = null;
        }
        // Ticks already queued are dropped so a stale +1 can't land after the reset.
        mHandler.removeMessages(PROGRESS_UPDATE_AUTO);
        progressVal = 0;
    }

    //=============================================================================================

    private Thread searchThread;
    private volatile boolean searchFlag = true;
    private volatile boolean searchImmediately = false;

    private void startSearch() {
        searchFlag = true;
        if (searchThread == null) {
            searchThread = new Thread() {
                // The first pass waits 200 × 100 ms = 20 s before searching, and later passes wait
                // 50 × 100 ms = 5 s. Sleeping in 100 ms slices lets a stop or an immediate request
                // take effect within about 100 ms.
                private boolean isFirst = true;

                @Override
                public void run() {
                    while (searchFlag) {
                        try {
                            int sleepTime = 50;
                            if (isFirst) {
                                isFirst = false;
                                sleepTime = 200;
                            }
                            for (int i = 0; i < sleepTime; i++) {
                                sleep(100);
                                if (!searchFlag || searchImmediately)
                                    break;
                            }
                            if (!searchFlag)
                                return;
                            // An immediate request is used up by one search, after which the
                            // normal 5 s interval resumes.
                            searchImmediately = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        XLog.e(TAG,"-----------mWifiInfo："+mWifiInfo);
                        Avapi.StartSearch(mWifiInfo.getWifiName(), mWifiInfo.getWifiPwd());
                    }
                }
            };
        }
        searchThread.start();
    }

    private void stopSearch() {
        if (searchThread != null) {
            // Clearing searchFlag ends the loop at its next 100 ms check, and the 150 ms join
            // waits for roughly that long.
            if (searchThread.isAlive()) {
                try {
                    searchFlag = false;
                    searchThread.join(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        searchThread = null;
        searchImmediately = false;
        // a restart still pending from the first device found is dropped with the search
        mHandler.removeMessages(SEARCH_AGAIN);
        // Avapi.CloseSearch runs 500 ms later on the handler's thread instead of blocking the
        // caller.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Avapi.CloseSearch();
            }
        }, 500);
    }

    private void continueSearch() {
        // Set before startSearch, this makes the new thread break out of its 20 s first wait after
        // one 100 ms slice and search at once. The bar then jumps to 85.
        searchImmediately = true;
        startSearch();
        setProgress(85);
    }

    //=============================================================================================

    private Thread configThread;
    private void startConfig() {
        if (configThread == null) {
            configThread = new Thread() {
                @Override
                public void run() {
                    // Both native calls run off the main thread. The connection keeps going until
                    // stopConfig calls StopSmartConnection.
                    mElian.InitSmartConnection(null, 0, 1);
                    mElian.StartSmartConnection(mWifiInfo.getWifiName(), mWifiInfo.getWifiPwd(),
                            mWifiInfo.getCapabilities(), mWifiInfo.getAuthMode());
                }
            };
        }
        configThread.start();
    }

    private void stopConfig() {
        // Only mElian is told to stop, and the thread reference is then dropped.
        if (mElian != null)
            mElian.StopSmartConnection();
        configThread = null;
    }

    //=============================================================================================

    private boolean isConfigOk = false;

    @Override
    public void onSearchResult(final int cameraType, final String strMac, String strName,
                               final String strDevId, String strIpAddr,
                               int port, final int deviceType) {
        // Results are kept only if their type belongs to the current type group and their ID, with
        // dashes removed, isn't already stored. For example, "AB-12" becomes "AB12".
        if (devTypeGroup.getTypeList().contains(deviceType)) {
            if (isDevExist(strDevId.replace("-", "")))
                return;
            // The first accepted result marks config as done, pauses searching and schedules
            // SEARCH_AGAIN after 1.5 s. Later results are only collected.
            if (!isConfigOk) {
                XLog.e(TAG,"onSearchResult *****************************");
                isConfigOk = true;
                stopSearch();
                // Add device to Searched List
                addDev(strMac, strName, strDevId.replace("-", ""), deviceType);
                mHandler.sendEmptyMessageDelayed(SEARCH_AGAIN, 1500);
            } else
                addDev(strMac, strName, strDevId.replace("-", ""), deviceType);
        }
    }

    private boolean addDev(String mac, String name, String did, int deviceType) {
        boolean result = false;
        XLog.e(TAG, "---mac: " + mac + " , name: " + name);
        // A repeated MAC is ignored, so a device reported by several searches is stored once.
        if (checkDevInfo(mac)) {
            Map<String, Object> map = new HashMap<>();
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
        for (Map<String,Object> map : listItems) {
            String strMac = (String) map.get(STR_MAC);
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
            // The comparison ignores case, so "ab12" matches a stored "AB12".
            if (devId.equalsIgnoreCase(dev.getDevId())){
                result = true;
                break;
            }
        }
        return result;
    }
    //=============================================================================================

    public interface OnStep3Events {
        void gotoNextForStep3(boolean configOk);
    }
}
