/*
 * Dispatches push-service broadcasts by action. Registration IDs, rich-push callbacks and
 * connection changes are only logged. A tapped notification opens the launcher when the main
 * screen is not ready. A received notification is parsed into a doorbell alarm and handed to the
 * bridge service's callback. If that service is not ready, the receiver starts it and a background
 * thread polls until it is; onReceive and that thread share mServiceWaitThread to keep a second
 * wait from starting.
 */
package com.garnetor.vdp.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.garnetor.framework.log.XLog;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.vdp.LauncherAty;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.ui.aty.MainActivity;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushReceiver";
    private MainAtyWaitThread mMainAtyWaitThread;
    /**
     * Non-null while a wait thread is polling for the bridge service; onReceive checks it before
     * starting the service and another thread.
     */
    private ServiceWaitThread mServiceWaitThread;

    private NotificationManager mCustomMgr;

    @Override
    public void onReceive(Context context, Intent intent) {
        mCustomMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = intent.getExtras();
        for (String key : bundle.keySet()) {
            XLog.i("Bundle Content", "Key=" + key + ", content=" + bundle.get(key));
        }
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            XLog.d(TAG,  "[JPushReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // custom messages are not handled
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            XLog.i("NickyTag", "[JPushReceiver] 接收到推送下来的通知" );
            String pushStr = bundle.getString(JPushInterface.EXTRA_ALERT);
            if (!StringUtils.isEmpty(pushStr)) {
                // alert format: title,time,did,type
                String[] pushData = pushStr.split(",");
                // Only an alert with exactly four comma-separated fields is handled:
                // "Visitor,1700,D1,2" gives did D1, type 2 and time 1700, while a title containing
                // a comma yields five fields and the alert is ignored.
                if (pushData.length == 4) {
                    int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                    XLog.i("NickyTag", "[JPushReceiver] 接收到推送下来的通知 title:" + pushData[0]);
                    XLog.i("NickyTag", "[JPushReceiver] 接收到推送下来的通知 time:" + pushData[1]);
                    XLog.i("NickyTag", "[JPushReceiver] 接收到推送下来的通知 did:" + pushData[2]);
                    XLog.i("NickyTag", "[JPushReceiver] 接收到推送下来的通知 type:" + pushData[3]);
                    // The system notification is cancelled before the appIsStarting check, so it
                    // is removed even when no alarm is delivered.
                    mCustomMgr.cancel(notificationId);   //清除当前报警
                    if (SystemValue.appIsStarting) return;
                    if (BridgeService.isReady()) {
                        // The arguments are reordered: did, type and time come from indexes 2, 3
                        // and 1.
                        onServiceReady(context, pushData[2], pushData[3], pushData[1]);
                    } else {
                        // When a thread is already waiting, this alarm is dropped rather than
                        // queued.
                        if (mServiceWaitThread == null) {
                            context.startService(new Intent(Intent.ACTION_MAIN).setClass(context,
                                    BridgeService.class));
                            mServiceWaitThread = new ServiceWaitThread(context, pushData[2],
                                    pushData[3], pushData[1]);
                            mServiceWaitThread.start();
                        }
                    }
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            XLog.d(TAG,  "[JPushReceiver] 用户点击打开了通知");
            //打开自定义的Activity
            if (!MainActivity.isReady()) {
                Intent i = new Intent(context, LauncherAty.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            XLog.d(TAG,  "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: "
                    + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            XLog.w(TAG, "[JPushReceiver]" + intent.getAction() +" connected state change to "+connected);
            // isPushStopped is only queried and logged when the connection is reported lost.
            if (!connected) {
                XLog.w(TAG, "[JPushReceiver]" + intent.getAction() + " isPushStopped " + JPushInterface.isPushStopped(context));
            }
        } else {
            XLog.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void onServiceReady(Context context, String did, String type, String time) {

        XLog.i(TAG, " onServiceReady--------------------------------------" );
        // The device ID is passed as both of the first two arguments.
        BridgeService.getInstance().CallBack_AlarmNotifyDoorBell(did,did,type,time);
    }

    private void onMainAtyReady(String did, String type, String time) {
        BridgeService.getInstance().CallBack_AlarmNotifyDoorBell(did,did,type,time);
    }

    /**
     * Keeps the alarm fields so delivery can happen off the receiver's thread once the bridge
     * service is up.
     */
    private class ServiceWaitThread extends Thread {

        private String did;
        private String type;
        private String time;
        private Context context;

        public ServiceWaitThread(Context context, String did, String type, String time) {
            this.did = did;
            this.type = type;
            this.time = time;
            this.context = context;
        }

        public void run() {
            // Polls every 30 ms with no timeout, so the thread runs until the service reports
            // ready.
            while (!BridgeService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException ex) {
                    // An interrupt becomes an unchecked exception that ends the thread before
                    // delivery.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            onServiceReady( context, did, type, time );
            // Clearing the field lets a later notification start a new wait.
            mServiceWaitThread = null;
        }
    }

    /**
     * Same polling pattern as ServiceWaitThread, but it waits for the main activity and then calls
     * onMainAtyReady.
     */
    private class MainAtyWaitThread extends Thread {

        private String did;
        private String type;
        private String time;

        public MainAtyWaitThread(String did, String type, String time) {
            this.did = did;
            this.type = type;
            this.time = time;
        }

        public void run() {
            while (!MainActivity.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException ex) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            onMainAtyReady(did, type, time);
            mMainAtyWaitThread = null;
        }
    }
}
