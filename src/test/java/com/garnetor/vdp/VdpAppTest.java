/*
 * Checks what the process sets up at start and how BaseApp's transition timer moves the app
 * between foreground and background. The tests call the timer methods directly, as the activities'
 * onPause and onResume would. They move the main looper clock past or short of the grace period,
 * then watch the event codes on EventBus and the device's connection status.
 */
package com.garnetor.vdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnetor.framework.base.BaseApp;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.db.TbDevice;

import org.acra.ACRA;
import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/** The process: VdpApp start-up, and the background / foreground switch. */
public class VdpAppTest extends VdpTestBase {

    /**
     * Registered on the default EventBus, which calls onEvent for each EdwinEvent. The
     * copy-on-write list allows posts from other threads while the test thread reads.
     */
    public static class Recorder {
        public final List<Integer> codes = new CopyOnWriteArrayList<>();

        public void onEvent(EdwinEvent<?> event) {
            codes.add(event.getEventCode());
        }
    }

    @Test
    public void processStartSetsUpAppCrashReportsAndPush() {
        // The application Robolectric created has already run its onCreate, so these only check
        // what it left behind.
        assertSame(app, BaseApp.context());
        assertSame(app, VdpApp.getInstance());
        assertTrue(ACRA.isInitialised());
        assertEquals(R.style.AppTheme_Dialog, ACRA.getConfig().resDialogTheme());
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void backgroundClosesAndForegroundReopensConnections() {
        EdwinDevice dev = new EdwinDevice();
        dev.setDevId("VDPA-000202-FGHIJ");
        dev.setName("Back door");
        dev.setDevUser("admin");
        dev.setDevPwd("admin");
        TbDevice.getInstance().addDevice(dev);
        startBridgeService();
        // Status 2 first, so the later drop to -1 can only come from the background switch.
        assertTrue(waitForStatus("VDPA-000202-FGHIJ", 2));

        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        BaseApp myApp = (BaseApp) app;
        // every BaseActivity calls this from onPause; no activity resumed within the grace period
        myApp.startActivityTransitionTimer();
        // 3 s of looper time passes the grace period, so the timer fires, code 400 is posted and
        // the connection is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(myApp.wasInBackground);
        assertTrue(recorder.codes.contains(400));
        assertTrue(waitForStatus("VDPA-000202-FGHIJ", -1));

        // and this from onResume
        myApp.stopActivityTransitionTimer();
        assertFalse(myApp.wasInBackground);
        assertTrue(recorder.codes.contains(410));
        assertTrue(waitForStatus("VDPA-000202-FGHIJ", 2));
    }

    @Test
    public void switchingActivitiesWithinTheGracePeriodStaysInForeground() {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        BaseApp myApp = (BaseApp) app;
        myApp.startActivityTransitionTimer();
        // 500 ms stays within the grace period; stopping the timer must cancel it, so the further
        // 3 s bring no event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        myApp.stopActivityTransitionTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(myApp.wasInBackground);
        assertTrue(recorder.codes.isEmpty());
    }
}
