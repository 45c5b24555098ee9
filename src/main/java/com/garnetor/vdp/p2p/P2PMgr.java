/*
 * Runs one process-wide manager over the native P2P library: it starts the library, keeps an
 * in-memory copy of the stored device list, and opens and closes a connection per device on
 * background threads. Native code calls the IP2PCallBack methods, and the manager passes those
 * calls on to the registered listeners. PPPPMsgNotify writes each status change onto the cached
 * device, resets the push tags when a device comes online and closes the connection on the failure
 * statuses. Doorbell alarms become stored records and can open the incoming-call screen. EventBus
 * events keep the cached list in step with device edits and move every connection between
 * foreground and background; createAndStart must run before getInstance.
 */
package com.garnetor.vdp.p2p;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.DateUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.SubDevice;
import com.garnetor.vdp.constants.Constants;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.db.TbSubDevice;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.ui.aty.IncomingAty;
import com.garnetor.vdp.utils.IdUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The cached device list and the status written onto its devices are read and changed under
 * devLock, and each listener set is guarded by its own lock object.
 */
public class P2PMgr implements IP2PCallBack {

    private static final String TAG = "P2PMgr";
    /**
     * Static, so it serialises handleCall across instances as well as within one.
     */
    private final static Object handleCallLock = new Object();
    private static P2PMgr instance;
    /**
     * Set by destroy and destroyP2P and cleared only by restartP2P; getInstance uses it to pick
     * which exception to throw when there is no instance.
     */
    private static boolean sExited = false;
    /**
     * Each single-listener field holds at most one listener, and its setter replaces the previous
     * one; null leaves the matching callback with nobody to tell.
     */
    private static SearchDevListener searchDevListener;
    private static VideoPlayListener videoPlayListener;
    private static CallStatusListener incomingListener;
    private static CallStatusListener callListener;
    private static DevStatusListener devStatusListener;
    /**
     * A LinkedHashSet keeps callbacks in registration order and ignores a second add of the same
     * object; reads and writes go through getSetCallbackLock.
     */
    private static Set<GetSetCallback> getSetCallbacks = new LinkedHashSet<GetSetCallback>();
    private static final Object getSetCallbackLock = new Object();
    /**
     * These listeners are called after the single devStatusListener and after the cached status
     * has been updated; the set is guarded by devStatusListenerLock.
     */
    private static Set<DevStatusListener> devStatusListeners = new LinkedHashSet<>();
    private static final Object devStatusListenerLock = new Object();
    private Resources mRes;
    private Context mServiceContext;
    private AudioManager mAudioManager;
    private MediaPlayer mRingerPlayer;
    private Vibrator mVibrator;
    private PowerManager mPowerManager;
    private ConnectivityManager mConnectivityManager;
    /**
     * Created by refreshDevList, which createAndStart calls before any device is started; the
     * EventBus handlers then keep it in step.
     */
    private List<EdwinDevice> mDeviceList;
    /**
     * Gates every connection start and stop below: when the library failed to start, those calls
     * do nothing.
     */
    private boolean p2pLibStartOK = false;
    private Lock devLock = new ReentrantLock();
    /**
     * Volatile because the runner threads read these flags while startAllDevices, stopAllDevices
     * and the cancel methods write them from the caller's thread.
     */
    private volatile boolean startPPPPRunFlag = true;
    private volatile boolean stopPPPPRunFlag = true;
    /**
     * Identifies the current runner; a runner that finds a different thread here treats itself as
     * replaced and stops after its current device.
     */
    private volatile Thread mStartPPPPThread;
    private volatile Thread mStopPPPPThread;
    /**
     * Walks a snapshot from getDevList, so devices added or removed during the walk do not disturb
     * the loop.
     */
    private Runnable mStartPpppRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDeviceList != null && !mDeviceList.isEmpty()) {
                for (EdwinDevice device : getDevList()) {
                    XLog.i(TAG, "###############StartPppp device : " + device);
                    sleep(10);
                    // Each device is reported as status 0 before its connection is started, 10 ms
                    // apart. The flag is checked only after StartPPPP returns, so a cancel, or a
                    // newer runner taking mStartPPPPThread, takes effect after the current device.
                    PPPPMsgNotify(device.getDevId(), Constants.PPPPMsgType.PPPP_STATUS, Constants.DeviceStatus.PPPP_STATUS_CONNECTING);
                    StartPPPP(device);
                    if (!startPPPPRunFlag || mStartPPPPThread != Thread.currentThread()) {
                        break;
                    }
                }
            }
            // A runner that a newer one replaced leaves the flag and the field to that one.
            if (mStartPPPPThread == Thread.currentThread()) {
                startPPPPRunFlag = false;
                mStartPPPPThread = null;
            }
        }
    };
    /**
     * The same pattern as the start runner, except that it closes connections instead of opening
     * them.
     */
    private Runnable mStopPpppRunnable = new Runnable() {
        @Override
        public void run() {
            // The body clears stopPPPPRunFlag at its end, so one start walks the list at most
            // once. Clearing the flag from outside, or a newer runner taking mStopPPPPThread,
            // stops the walk after the current device; the replaced runner then leaves the flag
            // and the field to the newer one.
            while (stopPPPPRunFlag && mStopPPPPThread == Thread.currentThread()) {
                if (mDeviceList != null && !mDeviceList.isEmpty()) {
                    for (EdwinDevice device : getDevList()) {
                        XLog.i(TAG, "###############Stop device : " + device);
                        sleep(10);
                        // Only a device that is online is reported as unknown before the close, so
                        // listeners see it go down; other devices keep their last reported status.
                        if (getDevStatus(device.getDevId()) == Constants.DeviceStatus.PPPP_STATUS_ON_LINE) {
                            PPPPMsgNotify(device.getDevId(), Constants.PPPPMsgType.PPPP_STATUS, Constants.DeviceStatus.PPPP_STATUS_UNKNOWN);
                        }
                        // The close is issued for every device, whatever its cached status.
                        Avapi.ClosePPPP(device.getDevId());
                        if (!stopPPPPRunFlag || mStopPPPPThread != Thread.currentThread()) {
                            break;
                        }
                    }
                }
                if (mStopPPPPThread == Thread.currentThread()) {
                    stopPPPPRunFlag = false;
                    mStopPPPPThread = null;
                }
            }
        }
    };

    /**
     * Fetches the system services from the given context; the isRegistered check stops EventBus
     * from getting this object twice.
     */
    public P2PMgr(Context c) {
        mServiceContext = c;

        mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        mPowerManager = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        mConnectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        mRes = c.getResources();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The order is required: the library first, then the device list loaded from the database,
     * then a connection for each device. A second call throws. If the library fails to start, the
     * instance is still created, but startAllDevices does nothing.
     */
    public static synchronized P2PMgr createAndStart(Context c) {
        if (instance != null) {
            throw new RuntimeException("P2p Manager is already initialized");
        }
        instance = new P2PMgr(c);
        instance.startP2P(c);
        instance.refreshDevList();
        instance.startAllDevices();
        return instance;
    }

    /**
     * Never returns null; the exception message tells whether the manager was destroyed or never
     * created.
     */
    public static synchronized P2PMgr getInstance() {
        if (instance != null) {
            return instance;
        }
        if (sExited) {
            throw new RuntimeException("P2P Manager was already destroyed. ");
        } else {
            throw new RuntimeException("P2P Manager should be created before accessed");
        }
    }

    /**
     * Frees the library, unregisters from EventBus and clears the instance, after which
     * createAndStart may run again.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            sExited = true;
            instance.doDestroy();
        }
    }

    private void doDestroy() {
        destroyP2P();
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    /**
     * The three native calls run in this order, and the flag is set only after all three return;
     * any Exception from them marks the start as failed and shows a toast.
     */
    private synchronized void startP2P(Context c) {
        p2pLibStartOK = false;
        try {
            Avapi.PPPPInitialize("SERVER_FOR_KONKA");
            Avapi.PPPPManagementInit();
            Avapi.PPPPSetCallbackContext(c);
            p2pLibStartOK = true;
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(TAG, "Cannot start lib p2p");
            BaseApp.showToast("Cannot start lib p2p");
            p2pLibStartOK = false;
        }
    }

    /**
     * Also sets sExited, so restartP2P has to clear it again after its own restart.
     */
    public synchronized final void destroyP2P() {
        sExited = true;
        try {
            Avapi.PPPPManagementFree();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public boolean isP2pLibStartOK() {
        return p2pLibStartOK;
    }

    /**
     * Acts only after a failed start; when the library is already running this is a no-op.
     */
    public void restartP2P() {
        if (!p2pLibStartOK) {
            destroyP2P();
            startP2P(mServiceContext);
            sExited = false;
        }
    }

    /**
     * An id that is not in the cached list gives -1, so it never matches a real status such as
     * online.
     */
    public int getDevStatus(String did) {
        EdwinDevice dev = getDevice(did);
        return (dev == null) ? -1 : dev.getStatus();
    }

    /**
     * Replaces the whole cached list with the rows TbDevice returns; the list and the lock are
     * created if missing.
     */
    public void refreshDevList() {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<EdwinDevice>();
        }

        if (devLock == null) {
            devLock = new ReentrantLock();
        }

        devLock.lock();
        mDeviceList.clear();
        mDeviceList.addAll(TbDevice.getInstance().getAllDevices());
        devLock.unlock();
    }

    /**
     * Returns a copy made under the lock, so callers can iterate without holding devLock. The
     * EdwinDevice objects are shared, though, so status changes still show through.
     */
    public List<EdwinDevice> getDevList() {
        List<EdwinDevice> devList = new ArrayList<EdwinDevice>();
        devLock.lock();
        try {
            devList.addAll(mDeviceList);
        } finally {
            devLock.unlock();
        }
        return devList;
    }

    /**
     * Linear search that compares ids with IdUtil.isSameId and returns the first match, or null
     * when none matches.
     */
    public EdwinDevice getDevice(String did) {
        EdwinDevice res = null;
        devLock.lock();
        try {
            for (EdwinDevice dev : mDeviceList) {
                if (IdUtil.isSameId(dev.getDevId(), did)) {
                    res = dev;
                    break;
                }
            }
        } finally {
            devLock.unlock();
        }
        return res;
    }

    /**
     * Returns false when the id is not cached, and then no status is stored anywhere. The lookup
     * and the write take devLock separately.
     */
    private synchronized boolean updateDevStatus(final String did, int status) {
        XLog.i(TAG, "********PPPPMsgNotify status updateDevStatus:" + status + ", did: " + did);
        boolean res = false;
        EdwinDevice dev = getDevice(did);
        if (dev != null) {
            devLock.lock();
            try {
                dev.setStatus(status);
            } finally {
                devLock.unlock();
            }
            res = true;
        }
        return res;
    }

    @Override
    public void VideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height, int time) {
        if (videoPlayListener != null) {
            videoPlayListener.callBackVideoData(did, videobuf, h264Data, len, width, height, time);
        }
    }

    @Override
    public void PPPPMsgNotify(final String did, int type, int status) {
        if (videoPlayListener != null) {
            videoPlayListener.callBackMessageNotify(did, type, status);
        }
        if (devStatusListener != null) {
            devStatusListener.onDevStatusChange(did, type, status);
        }

        // Only status messages change the cached device; other message types reach the listeners
        // alone.
        if (type == Constants.PPPPMsgType.PPPP_STATUS) {//update status
            XLog.i(TAG, "********PPPPMsgNotify status:" + status + " ,did: " + did);
            updateDevStatus(did, status);

            switch (status) {
                case Constants.DeviceStatus.PPPP_STATUS_ON_LINE:
                    // The tag set is every cached device id with its hyphens removed, so
                    // "AB-12-CD" becomes "AB12CD". The whole set is sent each time, not just the
                    // device that came online.
                    Set<String> tags = new HashSet<String>();
                    for (EdwinDevice dev : getDevList()) {
                        tags.add(dev.getDevId().replace("-", ""));
                    }
                    XLog.i(TAG, "-------------tags : " + tags);
                    if (mServiceContext != null) {
                        JPushInterface.setTags(mServiceContext, tags, callBack);
                        // The push registration for the device that just came online runs on its
                        // own short-lived thread.
                        new SetPushThread(did).start();
                    }
                    break;
                // Each of these failure statuses closes that device's connection on a
                // DevStopThread; passing false keeps its push registration.
                case Constants.DeviceStatus.PPPP_STATUS_DISCONNECT:
                case Constants.DeviceStatus.PPPP_STATUS_DEVICE_NOT_ON_LINE:
                case Constants.DeviceStatus.PPPP_STATUS_ERR_USER_PWD:
                case Constants.DeviceStatus.PPPP_STATUS_CONNECT_TIMEOUT:
                case Constants.DeviceStatus.PPPP_STATUS_INVALID_ID:
                case Constants.DeviceStatus.PPPP_STATUS_CONNECT_FAILED:
                    stopDevPPPP(did, false);
                    break;
                default:
                    break;
            }
        }
        // Listeners run while devStatusListenerLock is held, so registering or removing one from
        // inside the callback waits for this loop to finish.
        synchronized (devStatusListenerLock) {
            if (devStatusListeners != null) {
                for (DevStatusListener listener : devStatusListeners) {
                    XLog.v(TAG, "********devStatusListener " + listener);
                    listener.onDevStatusChange(did, type, status);
                }
            }
        }
    }

    @Override
    public void SearchResult(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port, int deviceType) {
        XLog.i(TAG, "SearchResult: did:" + strDeviceID + " , Name: " + strName + " , deviceType: " + deviceType);
        if (!StringUtils.isEmpty(strDeviceID)) {
            if (searchDevListener != null) {
                searchDevListener.onSearchResult(cameraType, strMac, strName, strDeviceID, strIpAddr, port, deviceType);
            }
        }
    }

    @Override
    public void CallBack_AlarmNotifyDoorBell(String did, String dbDid, String dbType, String dbTime) {
        if (!StringUtils.isEmpty(dbDid) && dbDid.length() >= 3) {
            final long callTime;
            // Characters 0-9 give the date, 15-16 the hours, 18-19 the minutes and everything from
            // index 21 on the seconds, joined as "date HH:mm:ss". A string of exactly 21
            // characters gives empty seconds. Shorter strings, null, or strings starting with 1970
            // fall back to the current clock.
            if (dbTime != null && dbTime.length() >= 21 && !dbTime.startsWith("1970")) {
                String dateTime = dbTime.substring(0, 10) + " " + dbTime.substring(15, 17) + ":" + dbTime.substring(18, 20) + ":" + dbTime.substring(21);
                // The milliseconds from DateUtil are turned into seconds, the unit handleCall
                // stores as the trigger time.
                callTime = DateUtil.getDateMills(dateTime) / 1000;
            } else {
                callTime = System.currentTimeMillis() / 1000;
            }
            // dbType is the numeric call type as a string; a null type drops the alarm after the
            // time is worked out.
            if (dbType != null) {
                handleCall(dbDid, dbType, callTime);
            }
        }
    }

    @Override
    public void UILayerNotify(String DeviceID, int MsgType, String MsgData) {
        XLog.i(TAG, "DeviceID: " + DeviceID + " , MsgType: " + MsgType + " , MsgData: " + MsgData);
        // Callbacks run while getSetCallbackLock is held, so adding or removing a callback from inside
        // one waits for this loop to finish.
        synchronized (getSetCallbackLock) {
            if (getSetCallbacks != null) {
                for (GetSetCallback callback : getSetCallbacks) {
                    callback.onGetSetResult(DeviceID, MsgType, MsgData);
                    XLog.v(TAG, "********getSetCallback " + callback);
                }
            }
        }
    }

    /**
     * Adding a callback that is already registered leaves the set unchanged; the set is recreated
     * if it is null.
     */
    public static synchronized void addGetSetCallback(GetSetCallback callback) {
        synchronized (getSetCallbackLock) {
            if (getSetCallbacks == null) {
                getSetCallbacks = new LinkedHashSet<GetSetCallback>();
            }
            getSetCallbacks.add(callback);
            XLog.d(TAG, "********getSetCallbacks size " + getSetCallbacks.size());
        }
    }

    /**
     * Removing from an empty set, or removing a callback that was never added, changes nothing.
     */
    public static synchronized void removeGetSetCallback(GetSetCallback callback) {
        synchronized (getSetCallbackLock) {
            if (getSetCallbacks != null && !getSetCallbacks.isEmpty()) {
                getSetCallbacks.remove(callback);
                XLog.d(TAG, "********getSetCallbacks size " + getSetCallbacks.size());
            }
        }
    }

    public static void setSearchDevListener(SearchDevListener listener) {
        searchDevListener = listener;
    }

    public static void setVideoPlayListener(VideoPlayListener listener) {
        videoPlayListener = listener;
    }

    public static void setIncomingListener(CallStatusListener listener) {
        incomingListener = listener;
    }

    public static void setCallListener(CallStatusListener listener) {
        callListener = listener;
    }

    public static void setDevStatusListener(DevStatusListener listener) {
        devStatusListener = listener;
    }

    /**
     * Duplicates are ignored by the set, so a listener added twice is still called once per
     * message.
     */
    public synchronized static void addDevStatusListener(DevStatusListener listener) {
        synchronized (devStatusListenerLock) {
            if (devStatusListeners == null) {
                devStatusListeners = new LinkedHashSet<>();
            }
            devStatusListeners.add(listener);
            XLog.e(TAG, "********devStatusListeners size " + devStatusListeners.size());
        }
    }

    public synchronized static void removeDevStatusListener(DevStatusListener listener) {
        synchronized (devStatusListenerLock) {
            if (devStatusListeners != null && !devStatusListeners.isEmpty()) {
                devStatusListeners.remove(listener);
                XLog.e(TAG, "********devStatusListeners size " + devStatusListeners.size());
            }
        }
    }

    /**
     * Handles two groups of types: alarm types that create a stored record and maybe an incoming
     * screen, and answer or timeout types that are only forwarded. Any other type is ignored.
     */
    public synchronized void handleCall(String did, String callType, long callTime) {
        // The per-instance lock and the static handleCallLock lock both serialise calls, so records
        // and screens for concurrent doorbell events are handled one at a time.
        synchronized (handleCallLock) {
            XLog.i(TAG, "-------------> handleCall callType: " + callType + " , callTime: " + callTime);
            // For example, "10003" gives 10003, which falls in the sub-device range and looks up
            // sub-device "3" of this device.
            int type = StringUtils.toInt(callType);
            if (type == Constants.PushType.CALL || type == Constants.PushType.DETECTION
                    || type == Constants.PushType.ALARM_DISMANTLE || (type >= 10000 && !SystemValue.is433Matching)) {

                // An alarm from a device that is not cached creates no record.
                EdwinDevice dev = getDevice(did);
                if (dev != null) {
                    EdwinRecord record = new EdwinRecord();
                    record.setId(StringUtils.newUuid());
                    record.setDevId(dev.getDevId());
                    record.setDevName(dev.getName());
                    SubDevice subDev = null;
                    if (type == Constants.PushType.CALL) {
                        record.setType(Constants.RecordType.CALL_NO);
                    } else if (type == Constants.PushType.DETECTION) {
                        record.setType(Constants.RecordType.DETECTION_NO);
                    } else if (type == Constants.PushType.ALARM_DISMANTLE) {
                        record.setType(Constants.RecordType.ALARM_DISMANTLE_NO);
                    } else {
                        record.setType(Constants.RecordType.ALARM_433_NO);
                        // call types from 10000 up carry the sub-device id as offset
                        subDev = TbSubDevice.getInstance().getDevice(String.valueOf((type - 10000)), dev.getDevId());
                        XLog.i(TAG, "-------------> handleCall callType getSubDevice: " + subDev);
                        // A missing sub-device or a remote control ends handling here, with no
                        // record and no screen.
                        if (subDev == null || subDev.getType() == Constants.SubDevType.REMOTE_CONTROL)
                            return;
                        else
                            record.setSubDev(subDev);
                    }
                    record.setTriggerTime(callTime);
                    // A result of -1 from addRecord skips both the event and the screen.
                    if (TbRecord.getInstance().addRecord(record) != -1) {
                        postEdwinEvent(Constants.EdwinEventType.EVENT_RECORD_ADD);

                        // The flag is set before the activity starts, so another alarm arriving in
                        // the meantime does not open a second screen.
                        if (!IncomingAty.isInstanceted() && !SystemValue.isCallRunning) {
                            SystemValue.isCallRunning = true;
                            Intent intent = new Intent(mServiceContext, IncomingAty.class);
                            intent.putExtra("key_dev_info", dev);
                            intent.putExtra("key_call_type", type);
                            intent.putExtra("key_trigger_time", callTime);
                            intent.putExtra("key_record_id", record.getId());
                            if (subDev != null) {
                                intent.putExtra("key_sub_dev_info", subDev);
                            }
                            // Needed because the activity is started from a non-Activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mServiceContext.startActivity(intent);
                        }
                    }
                }
            } else if (type == Constants.PushType.OTHER_USER_ANSWERED || type == Constants.PushType.TIME_OUT) {
                if (incomingListener != null) {
                    incomingListener.CallBackAlarmType(Integer.parseInt(callType));
                }
                if (callListener != null) {
                    callListener.CallBackAlarmType(Integer.parseInt(callType));
                }
            }
        }

    }

    /**
     * Each device in the list is started on a new thread, 200 ms apart.
     */
    public void startNewDevices(List<EdwinDevice> list) {
        if (p2pLibStartOK) {
            new NewDevicesStartThread(list).start();
        }
    }

    public void startDevPPPP(EdwinDevice dev) {
        if (p2pLibStartOK) {
            // Starts the connection without closing it first; restartDevPPPP below closes it
            // before reconnecting.
            new DevRefreshThread(dev, false).start();
        }
    }

    public void restartDevPPPP(EdwinDevice dev) {
        if (p2pLibStartOK) {
            new DevRefreshThread(dev, true).start();
        }
    }

    /**
     * When isDelete is true, the push registration is removed before the close.
     */
    public void stopDevPPPP(String devId, boolean isDelete) {
        if (p2pLibStartOK) {
            new DevStopThread(devId, isDelete).start();
        }
    }

    /**
     * Cancels any earlier runner, waiting up to 250 ms for it, then starts a new one, so at most
     * one runner holds mStartPPPPThread.
     */
    public void startAllDevices() {
        if (p2pLibStartOK) {
            cancelStartAllDevices();
            startPPPPRunFlag = true;
            mStartPPPPThread = new Thread(mStartPpppRunnable);
            mStartPPPPThread.start();
        }
    }

    /**
     * Mirrors startAllDevices for closing every connection.
     */
    public void stopAllDevices() {
        if (p2pLibStartOK) {
            cancelStopAllDevices();
            stopPPPPRunFlag = true;
            mStopPPPPThread = new Thread(mStopPpppRunnable);
            mStopPPPPThread.start();
        }
    }

    /**
     * Runs on the caller's thread and blocks: each device that is neither online nor not-logged-in
     * costs at least 400 ms, so three such devices hold the caller for about 1.2 s or more.
     */
    public void restartAllDevices() {
        if (p2pLibStartOK) {
            if (mDeviceList != null && !mDeviceList.isEmpty()) {
                for (EdwinDevice device : getDevList()) {
                    if (device.getStatus() != Constants.DeviceStatus.PPPP_STATUS_ON_LINE && device.getStatus() != Constants.DeviceStatus.PPPP_STATUS_NOT_LOGIN) {
                        sleep(100);
                        XLog.i(TAG, "###############restartPPPP : " + device);
                        PPPPMsgNotify(device.getDevId(), Constants.PPPPMsgType.PPPP_STATUS, Constants.DeviceStatus.PPPP_STATUS_CONNECTING);
                        Avapi.ClosePPPP(device.getDevId());
                        sleep(300);
                        StartPPPP(device);
                    }
                }
            }
        }
    }

    /**
     * Clearing the flag only asks the runner to stop. If it is still inside StartPPPP after the
     * 250 ms wait, it finishes that device, then sees that the field no longer names it and exits
     * without touching the flag.
     */
    private void cancelStartAllDevices() {
        if (mStartPPPPThread != null) {
            if (mStartPPPPThread.isAlive()) {
                try {
                    startPPPPRunFlag = false;
                    mStartPPPPThread.join(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            startPPPPRunFlag = false;
            mStartPPPPThread = null;
        }
    }

    private void cancelStopAllDevices() {
        if (mStopPPPPThread != null) {
            if (mStopPPPPThread.isAlive()) {
                try {
                    stopPPPPRunFlag = false;
                    mStopPPPPThread.join(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            stopPPPPRunFlag = false;
            mStopPPPPThread = null;
        }
    }

    /**
     * Null events are not posted.
     */
    protected void postEdwinEvent(EdwinEvent<?> event) {
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    protected void postEdwinEvent(int eventCode) {
        // The event carries this class as its source.
        postEdwinEvent(new EdwinEvent(eventCode, P2PMgr.class));
    }

    /**
     * EventBus calls this on a background thread. Each case changes the cached list under devLock,
     * and any connection work is started only after the lock is released.
     */
    public void onEventAsync(EdwinEvent event) {
        if (null == event) return;
        switch (event.getEventCode()) {
            case Constants.EdwinEventType.EVENT_DEV_ADD:
                List<EdwinDevice> devList = (List<EdwinDevice>) event.getData();
                if (devList != null && !devList.isEmpty()) {
                    devLock.lock();
                    try {
                        for (EdwinDevice device : devList) {
                            // contains relies on EdwinDevice equality, so a device that is already
                            // cached is not added twice.
                            if (device != null && !mDeviceList.contains(device)) {
                                mDeviceList.add(device);
                            }
                        }
                    } finally {
                        devLock.unlock();
                    }
                    // Starts every device in the event's list, including any that were already
                    // cached.
                    startNewDevices(devList);
                }
                break;
            case Constants.EdwinEventType.EVENT_DEV_DELETE:
                EdwinDevice delDev = (EdwinDevice) event.getData();
                if (delDev != null) {
                    devLock.lock();
                    try {
                        mDeviceList.remove(delDev);
                    } finally {
                        devLock.unlock();
                    }
                    Set<String> tags = new HashSet<String>();
                    for (EdwinDevice dev : getDevList()) {
                        tags.add(dev.getDevId().replace("-", ""));
                    }
                    // The deleted id is removed from the recomputed tag set explicitly as well,
                    // and the remaining tags are sent before the connection closes with isDelete
                    // set.
                    tags.remove(delDev.getDevId().replace("-", ""));
                    XLog.i(TAG, "------2------tags : " + tags);
                    if (mServiceContext != null) {
                        JPushInterface.setTags(mServiceContext, tags, callBack);
                        stopDevPPPP(delDev.getDevId(), true);
                    }
                }
                break;
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_NAME:
                EdwinDevice nameDev = (EdwinDevice) event.getData();
                if (nameDev != null) {
                    devLock.lock();
                    try {
                        // Only the cached object's name changes; the connection is left as it is.
                        int i = mDeviceList.indexOf(nameDev);
                        if (i != -1) {
                            mDeviceList.get(i).setName(nameDev.getName());
                        }
                    } finally {
                        devLock.unlock();
                    }
                }
                break;
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_PWD:
                EdwinDevice pwdDev = (EdwinDevice) event.getData();
                if (pwdDev != null) {
                    int i = -1;
                    devLock.lock();
                    try {
                        i = mDeviceList.indexOf(pwdDev);
                        if (i != -1) {
                            mDeviceList.get(i).setDevPwd(pwdDev.getDevPwd());
                        }
                    } finally {
                        devLock.unlock();
                    }
                    // The connection restarts with the new password only when the device was
                    // cached.
                    if (i != -1) {
                        restartDevPPPP(pwdDev);
                    }
                }
                break;
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_USER_PWD:
                EdwinDevice editDev = (EdwinDevice) event.getData();
                if (editDev != null) {
                    int i = -1;
                    devLock.lock();
                    try {
                        i = mDeviceList.indexOf(editDev);
                        if (i != -1) {
                            mDeviceList.get(i).setDevPwd(editDev.getDevPwd());
                            mDeviceList.get(i).setDevUser(editDev.getDevUser());
                        }
                    } finally {
                        devLock.unlock();
                    }
                    if (i != -1) {
                        restartDevPPPP(editDev);
                    }
                }
                break;
            case Constants.EdwinEventType.EVENT_DEV_UPDATE_BG:
                EdwinDevice bgDev = (EdwinDevice) event.getData();
                if (bgDev != null) {
                    devLock.lock();
                    try {
                        int i = mDeviceList.indexOf(bgDev);
                        if (i != -1) {
                            mDeviceList.get(i).setBgPath(bgDev.getBgPath());
                        }
                    } finally {
                        devLock.unlock();
                    }
                }
                break;
            // Going to the background closes all connections, and coming back to the foreground
            // reopens them.
            case Constants.EdwinEventType.EVENT_GOTO_BACKGROUND:
                stopAllDevices();
                break;
            case Constants.EdwinEventType.EVENT_GOTO_FOREGROUND:
                startAllDevices();
                break;
            default:
                break;
        }
    }

    /**
     * Only logs the tag result: code 0 takes the first branch, and any other code is logged as an
     * error together with the code.
     */
    private TagAliasCallback callBack = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            if (code == 0) {
                XLog.i(TAG, "标签设置成功 tags = " + tags);
            } else {
                XLog.e(TAG, "标签设置失败,错误码 = " + code + ", tags = " + tags);
            }
        }
    };

    private String getString(int key) {
        return mRes.getString(key);
    }

    /**
     * An interrupt only cuts the pause short; the exception is printed and the caller carries on.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void SetPush(String did) {
        ApiMgr.setPush(did);
    }

    private void DelPush(String did) {
        ApiMgr.delPush(did);
    }

    /**
     * A null device is ignored.
     */
    private void StartPPPP(EdwinDevice device) {
        if (device != null) {
            StartPPPP(device.getDevId(), device.getDevUser(), device.getDevPwd());
        }
    }

    /**
     * User and password are passed as they are, together with the same server string that startP2P
     * gives PPPPInitialize.
     */
    private void StartPPPP(String did, String user, String pwd) {
        Avapi.StartPPPP(did, user, pwd, "SERVER_FOR_KONKA");
    }

    public interface DevStatusListener {
        void onDevStatusChange(String did, int type, int status);
    }

    public interface CallStatusListener {
        void CallBackAlarmType(int alarmType);
    }

    public interface VideoPlayListener {
        void callBackVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height, int time);

        void callBackMessageNotify(String did, int type, int status);
    }

    public interface SearchDevListener {
        void onSearchResult(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port, int deviceType);
    }

    public interface GetSetCallback {
        void onGetSetResult(String deviceId, int msgType, String msgData);
    }

    /**
     * Inside these Thread subclasses, sleep resolves to the inherited Thread.sleep rather than the
     * outer helper, which is why each call catches InterruptedException itself.
     */
    private class SetPushThread extends Thread {

        private String mDevId;

        public SetPushThread(String devId) {
            mDevId = devId;
        }

        @Override
        public void run() {
            if (!StringUtils.isEmpty(mDevId)) {
                SetPush(mDevId);
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unregisters push first when deleting, waits 500 ms, reports an online device as unknown,
     * then closes its connection and pauses 200 ms before the thread ends.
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
                    DelPush(mDevId);
                }
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                XLog.i(TAG, "###############DevStopThread : ");
                if (getDevStatus(mDevId) == Constants.DeviceStatus.PPPP_STATUS_ON_LINE) {
                    PPPPMsgNotify(mDevId, Constants.PPPPMsgType.PPPP_STATUS, Constants.DeviceStatus.PPPP_STATUS_UNKNOWN);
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
     * Reports each device as connecting and then starts it, 200 ms apart; unlike the start-all
     * runner, it has no flag to cancel it.
     */
    private class NewDevicesStartThread extends Thread {
        private List<EdwinDevice> devList;

        public NewDevicesStartThread(List<EdwinDevice> list) {
            devList = list;
        }

        @Override
        public void run() {
            if (devList != null) {
                for (EdwinDevice dev : devList) {
                    PPPPMsgNotify(dev.getDevId(), Constants.PPPPMsgType.PPPP_STATUS, Constants.DeviceStatus.PPPP_STATUS_CONNECTING);
                    StartPPPP(dev);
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
     * Reports connecting, optionally closes the old connection, then waits 200 ms before
     * StartPPPP, so a close always comes before the reopen.
     */
    private class DevRefreshThread extends Thread {

        private EdwinDevice mDevice;
        private boolean needClose;

        public DevRefreshThread(EdwinDevice device, boolean needClose) {
            mDevice = device;
            this.needClose = needClose;
        }

        /**
         * This constructor leaves needClose false, so the connection is started without a close
         * first.
         */
        public DevRefreshThread(String did, String user, String pwd) {
            mDevice = new EdwinDevice();
            mDevice.setDevId(did);
            mDevice.setDevUser(user);
            mDevice.setDevPwd(pwd);
        }

        @Override
        public void run() {
            if (mDevice != null) {
                XLog.i(TAG, "###############DevRefreshThread : ");
                PPPPMsgNotify(mDevice.getDevId(), Constants.PPPPMsgType.PPPP_STATUS, Constants.DeviceStatus.PPPP_STATUS_CONNECTING);
                if (needClose)
                    Avapi.ClosePPPP(mDevice.getDevId());
                try {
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
}
