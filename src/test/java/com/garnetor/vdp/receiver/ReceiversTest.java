/*
 * Sends broadcasts to the Robolectric application and checks which activity or service the app
 * starts in response. The tests fall into three groups: boot completed, a tap on the service
 * notification, and the JPush received and opened actions. AppLaunch.run puts the app in its
 * running state, after which the started-activity queue is cleared so that only what the broadcast
 * starts is seen. Receivers run on the main looper, so each broadcast is followed by idle. Push
 * tests first post a notification under PUSH_NOTIFY_ID so the test can check whether the receiver
 * removed it.
 */
package com.garnetor.vdp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.garnetor.vdp.AppLaunch;
import com.garnetor.vdp.LauncherAty;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.ui.aty.IncomingAty;
import com.garnetor.vdp.ui.aty.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The receivers as Android delivers broadcasts to them: boot, the service notification's tap,
 * and the JPush actions.
 */
public class ReceiversTest extends VdpTestBase {

    private static final String BACK = "VDPA-000202-FGHIJ";
    /**
     * Four comma-separated fields: a label, a time, the device id and a code.
     * pushWithOtherAlertTextIsIgnored shows that two fields are not enough.
     */
    private static final String RING_ALERT = "Doorbell,2026-12-15 Tue 19:20:05," + BACK + ",1";
    private static final int PUSH_NOTIFY_ID = 7;

    /**
     * Set only by tests that run the app, and closed after each one so no running state carries
     * into the next test.
     */
    private AppLaunch launch;

    @After
    public void closeApp() {
        if (launch != null) {
            launch.close();
        }
    }

    // ---- boot ----

    @Test
    public void bootOpensTheLauncher() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, LauncherAty.class), started.getComponent());
        // The receiver starts the activity from a non-activity context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootLeavesARunningAppAlone() {
        launch = AppLaunch.run(app);
        // Clears the activities the startup itself opened, so the null below reflects only the
        // boot broadcast.
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- the service's notification ----

    @Test
    public void notificationTapStartsTheLauncherWhenMainScreenIsNotUp() throws Exception {
        startBridgeService();
        // send() fires the pending intent as a tap would, which delivers the broadcast to
        // NotificationClickReceiver.
        serviceNotification().contentIntent.send();
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, LauncherAty.class), started.getComponent());
        // The flags are compared exactly, so any extra flag set by the receiver fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void notificationTapBringsTheMainScreenForward() throws Exception {
        launch = AppLaunch.run(app);
        shadowOf(app).clearNextStartedActivities();

        serviceNotification().contentIntent.send();
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        // With the app running, the tap targets the main screen with the launcher category and
        // reset-task flag, the same shape as a home-screen launch, which brings the existing task
        // forward.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
    }

    // ---- JPush ----

    @Test
    public void ringPushAfterTheStartOpensTheIncomingCall() {
        addDevice(BACK, "Back door");
        launch = AppLaunch.run(app);
        // Posted before the broadcast, because the SDK shows its notification before the receiver
        // hears of the push.
        postPushNotification();
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(ringPush());
        idle();

        Intent incoming = shadowOf(app).getNextStartedActivity();
        assertNotNull("a ring after the start is not dropped", incoming);
        assertEquals(new ComponentName(app, IncomingAty.class), incoming.getComponent());
        // The incoming screen gets the device named in the alert and call type 1. One record group
        // is stored, and the push notification is cancelled.
        assertEquals(BACK, ((EdwinDevice) incoming.getParcelableExtra("key_dev_info")).getDevId());
        assertEquals(1, incoming.getIntExtra("key_call_type", -1));
        assertEquals(1, TbRecord.getInstance().getGroupRecords(0, 10).size());
        assertNull("the push notification is taken away", pushNotification());
    }

    @Test
    public void ringPushStartsTheServiceWhenItIsNotRunning() {
        addDevice(BACK, "Back door");
        postPushNotification();

        app.sendBroadcast(ringPush());
        idle();
        // With no service running, the receiver starts BridgeService with ACTION_MAIN and cancels
        // the notification at once instead of opening a screen.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, BridgeService.class), service.getComponent());
        assertEquals(Intent.ACTION_MAIN, service.getAction());
        assertNull(pushNotification());

        // Robolectric only queues started services, so the test creates one from the captured
        // intent. The incoming screen must then open within 5 s.
        Robolectric.buildService(BridgeService.class, service).create().startCommand(0, 1);
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        assertEquals(new ComponentName(app, IncomingAty.class),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void ringPushWhileTheAppStartsIsDropped() {
        addDevice(BACK, "Back door");
        ActivityController<LauncherAty> launcher =
                Robolectric.buildActivity(LauncherAty.class, AppLaunch.launcherIntent(app)).setup();
        // Setting up the launcher queues the service start, but the service is not created yet,
        // which leaves the app in its starting phase.
        Intent service = shadowOf(app).getNextStartedService();
        postPushNotification();

        app.sendBroadcast(ringPush());
        idle();
        // A dropped ring still cancels the notification, but it starts neither a service nor a
        // screen.
        assertNull(pushNotification());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());

        // let the start finish
        Robolectric.buildService(BridgeService.class, service).create().startCommand(0, 1);
        assertNotNull(AppLaunch.waitForStartedActivity(launcher, 5000));
        // This launcher is not held in launch, so closeApp would not tidy it, and the test
        // destroys it here.
        launcher.pause().stop().destroy();
    }

    @Test
    public void pushWithOtherAlertTextIsIgnored() {
        addDevice(BACK, "Back door");
        startBridgeService();
        postPushNotification();

        app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_ALERT, "Doorbell," + BACK)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, PUSH_NOTIFY_ID));
        idle();
        // With too few alert fields the receiver leaves the notification in place and starts
        // nothing.
        assertNotNull(pushNotification());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openedPushStartsTheLauncherWhenAppIsNotRunning() {
        app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_ALERT, RING_ALERT));
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, LauncherAty.class), started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // The opened alert is passed on to the launcher unchanged.
        assertEquals(RING_ALERT, started.getStringExtra(JPushInterface.EXTRA_ALERT));
    }

    @Test
    public void openedPushLeavesARunningAppAlone() {
        launch = AppLaunch.run(app);
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_ALERT, RING_ALERT));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers ----

    private void addDevice(String id, String name) {
        EdwinDevice dev = new EdwinDevice();
        dev.setDevId(id);
        dev.setName(name);
        dev.setDevType(0);
        dev.setDevUser("admin");
        dev.setDevPwd("admin");
        TbDevice.getInstance().addDevice(dev);
    }

    /** A broadcast as the JPush SDK sends it to the app's receiver. */
    private Intent jpush(String action) {
        // The category is the app's package name, as the SDK addresses its broadcasts.
        return new Intent(action).addCategory(app.getPackageName());
    }

    private Intent ringPush() {
        return jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_ALERT, RING_ALERT)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, PUSH_NOTIFY_ID);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification the JPush SDK shows for the push before the receiver hears of it. */
    private void postPushNotification() {
        // An empty Notification is enough, because the tests only check whether one exists under
        // this id.
        notificationManager().notify(PUSH_NOTIFY_ID, new Notification());
    }

    private Notification pushNotification() {
        return shadowOf(notificationManager()).getNotification(PUSH_NOTIFY_ID);
    }

    private Notification serviceNotification() {
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            PendingIntent pi = n.contentIntent;
            // The pushes posted by postPushNotification carry no content intent, so this tells the
            // service's notification apart from them.
            if (pi != null) {
                return n;
            }
        }
        throw new AssertionError("BridgeService shows no notification");
    }

    private static void idle() {
        // idle runs only the tasks due now, and delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
