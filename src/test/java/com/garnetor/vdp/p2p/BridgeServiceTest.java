/*
 * Checks the background service's lifetime and its link to the P2P manager under Robolectric. The
 * first test starts the service through the base class and reads the ongoing notification and the
 * repeating keep-alive alarm from the shadow managers. It then destroys the service and expects
 * the notification, the alarm, the instance and the manager singleton to be gone. The second test
 * registers a get/set callback and calls the service's callback entry point directly, expecting
 * its three arguments to arrive unchanged.
 */
package com.garnetor.vdp.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.receiver.KeepAliveHandler;
import com.garnetor.vdp.receiver.NotificationClickReceiver;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The background service that owns P2PMgr and receives the native callbacks. */
public class BridgeServiceTest extends VdpTestBase {

    @Test
    public void serviceStartsP2PWithNotificationAndKeepAlive() {
        // Checked before the start, so the test shows that readiness follows the service's
        // lifecycle and is not left over from another test.
        assertFalse(BridgeService.isReady());
        ServiceController<BridgeService> controller = startBridgeService();
        assertTrue(BridgeService.isReady());
        assertSame(controller.get(), BridgeService.getInstance());
        assertTrue(P2PMgr.getInstance().isP2pLibStartOK());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), tap.getComponent().getClassName());
        // The tap is a broadcast to a receiver, not an activity start, so the receiver can choose
        // which screen to open when the tap arrives.
        assertTrue(shadowOf(n.contentIntent).isBroadcast());

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getIntervalMs() > 0);
        assertEquals(KeepAliveHandler.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        controller.destroy();
        assertFalse(BridgeService.isReady());
        assertNull(BridgeService.getInstance());
        // A null next alarm means the repeating keep-alive was cancelled on destroy, not just left
        // to fire into a dead service.
        assertNull(shadowOf(am).getNextScheduledAlarm());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // After destroy, getInstance must throw a RuntimeException whose message contains
        // "destroyed", rather than return null or build a new manager.
        try {
            P2PMgr.getInstance();
            fail("P2PMgr outlived the service");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("destroyed"));
        }
    }

    @Test
    public void callbacksAreForwardedToP2PMgr() {
        startBridgeService();
        final String[] got = new String[1];
        P2PMgr.addGetSetCallback((did, msgType, msgData) -> got[0] = did + "/" + msgType + "/" + msgData);
        // Called on the service directly, with no native layer: the listener joins the arguments
        // with slashes, so "X-1", 2137 and "{}" must come back as "X-1/2137/{}".
        BridgeService.getInstance().UILayerNotify("X-1", 2137, "{}");
        assertEquals("X-1/2137/{}", got[0]);
    }
}
