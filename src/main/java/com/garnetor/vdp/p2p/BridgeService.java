/*
 * A started service that carries the P2P session for the whole app. onCreate shows the ongoing
 * notification, schedules the keep-alive alarm, then creates P2PMgr with itself as the callback
 * target, and only after that raises the ready flag. Each library callback is passed straight on
 * to P2PMgr.getInstance(), so all of them rely on P2PMgr existing. onDestroy undoes the steps,
 * lowering ready first, and clears the static instance last.
 */
package com.garnetor.vdp.p2p;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.garnetor.framework.log.XLog;
import com.garnetor.konka.R;
import com.garnetor.vdp.receiver.KeepAliveHandler;
import com.garnetor.vdp.receiver.NotificationClickReceiver;

/**
 * Background service that owns the P2P manager. It is the callback object of the P2P library
 * (P2PMgr passes it to Avapi.PPPPSetCallbackContext) and forwards every callback to P2PMgr.
 * While it runs, an ongoing notification is shown and a repeating alarm wakes KeepAliveHandler.
 */
public class BridgeService extends Service implements IP2PCallBack {

    private static final String TAG = "BridgeService";
    private static final String CHANNEL_ID = "vdp_service";
    private static final int NOTIFY_ID = 1001;
    /**
     * One minute in milliseconds, used both as the first delay and as the repeat period.
     */
    private static final long KEEP_ALIVE_INTERVAL = 60 * 1000L;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static BridgeService instance;
    // true only after P2PMgr.createAndStart has returned, so P2PMgr.getInstance() is safe then
    private static volatile boolean ready = false;

    private PendingIntent mKeepAliveIntent;

    public static boolean isReady() {
        return ready;
    }

    public static BridgeService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XLog.i(TAG, "onCreate");
        // Assigned before P2PMgr starts, so getInstance already returns this service during
        // createAndStart.
        instance = this;
        showNotification();
        startKeepAlive();
        P2PMgr.createAndStart(this);
        ready = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after killing it. onCreate then
        // rebuilds everything, since nothing is taken from the intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only ever started.
        return null;
    }

    @Override
    public void onDestroy() {
        XLog.i(TAG, "onDestroy");
        // Lowered before P2PMgr.destroy, so isReady reads false before the manager goes away.
        ready = false;
        P2PMgr.destroy();
        stopKeepAlive();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFY_ID);
        }
        instance = null;
        super.onDestroy();
    }

    private int pendingFlags() {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
        // FLAG_IMMUTABLE exists from API 23 and stops the receiver side from changing the intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * Ongoing notification; a tap is a broadcast to NotificationClickReceiver, which brings the app
     * forward.
     */
    private void showNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // Notification channels exist from Android O on, and there a notification needs one to
        // appear. Creating an existing channel again leaves it in place, so a service restart does
        // no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }
        Intent clickIntent = new Intent(this, NotificationClickReceiver.class);
        // Request code 0 is used here and 1 for the keep-alive alarm, so the two PendingIntents
        // never replace each other.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, clickIntent, pendingFlags());
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notify_running_text))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        nm.notify(NOTIFY_ID, notification);
    }

    private void startKeepAlive() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(this, KeepAliveHandler.class);
        mKeepAliveIntent = PendingIntent.getBroadcast(this, 1, intent, pendingFlags());
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // The first alarm fires one interval after start and then every 60 s.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, mKeepAliveIntent);
    }

    private void stopKeepAlive() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null && mKeepAliveIntent != null) {
            am.cancel(mKeepAliveIntent);
        }
        // Nulled so that a later stop has nothing left to cancel.
        mKeepAliveIntent = null;
    }

    @Override
    public void PPPPMsgNotify(String did, int type, int status) {
        // Each callback is forwarded unchanged on the library's own thread, and P2PMgr decides
        // what to do with it.
        P2PMgr.getInstance().PPPPMsgNotify(did, type, status);
    }

    @Override
    public void VideoData(String did, byte[] buf, int h264Data, int len, int width, int height, int time) {
        P2PMgr.getInstance().VideoData(did, buf, h264Data, len, width, height, time);
    }

    @Override
    public void SearchResult(int cameraType, String mac, String name, String did, String ip, int port, int deviceType) {
        P2PMgr.getInstance().SearchResult(cameraType, mac, name, did, ip, port, deviceType);
    }

    @Override
    public void CallBack_AlarmNotifyDoorBell(String did, String dbDid, String dbType, String dbTime) {
        P2PMgr.getInstance().CallBack_AlarmNotifyDoorBell(did, dbDid, dbType, dbTime);
    }

    @Override
    public void UILayerNotify(String did, int msgType, String msgData) {
        P2PMgr.getInstance().UILayerNotify(did, msgType, msgData);
    }
}
