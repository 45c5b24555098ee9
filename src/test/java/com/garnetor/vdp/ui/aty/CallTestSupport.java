/*
 * Gives the call screen tests their two devices, and a way to store one so the service connects it
 * at start. It adds a click that gets past the app's double-tap filter and a wait for a device
 * session to close. Events records every EdwinEvent it receives, but a test must register an
 * instance with EventBus itself. Tests store a device, start the service, then use click to drive
 * views.
 */
package com.garnetor.vdp.ui.aty;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.p2p.P2PMgr;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared pieces of the call screen tests: the simulated devices of stubs/devices.properties and a
 * listener that keeps the app events posted on EventBus.
 */
public final class CallTestSupport {
    /** YTJ device (type 1) that takes an empty user and password. */
    public static final String FRONT = "KJYT-000101-ABCDE";
    /** Doorbell device (type 0), user admin/admin. */
    static final String BACK = "VDPA-000202-FGHIJ";

    private CallTestSupport() {
    }

    public static EdwinDevice front() {
        return device(FRONT, "Front door", 1, "", "");
    }

    static EdwinDevice back() {
        return device(BACK, "Back door", 0, "admin", "admin");
    }

    /** Stores the device as the add-device wizard does, so BridgeService connects it. */
    public static EdwinDevice store(EdwinDevice dev) {
        TbDevice.getInstance().addDevice(dev);
        return dev;
    }

    private static EdwinDevice device(String id, String name, int type, String user, String pwd) {
        EdwinDevice dev = new EdwinDevice();
        dev.setDevId(id);
        dev.setName(name);
        dev.setDevType(type);
        dev.setDevUser(user);
        dev.setDevPwd(pwd);
        dev.setBgPath("");
        return dev;
    }

    /**
     * Clicks a view the way a finger does twice in a row on one control: ClickUtil drops a second
     * tap on the same view within 500 ms, so the clock moves on first.
     */
    static void click(View v) {
        // 600 ms is past the 500 ms window, so a tap on the same view as the last one is not
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        // Runs the work the click posted to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A call screen closed while MainActivity is not running has the device's session closed by
     * P2PMgr half a second later (DevStopThread). Waits for that before a test opens the screen
     * again (between tests VdpTestBase waits for P2PMgr's threads).
     */
    static void awaitSessionClosed(String did) throws InterruptedException {
        // Gives up after 3 s without failing, even if the status is still 2.
        long end = System.currentTimeMillis() + 3000;
        while (P2PMgr.getInstance().getDevStatus(did) == 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The extra 300 ms and the final idle let work still in flight after the status change
        // finish.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Subscribes to EventBus (onEvent runs on the posting thread) and keeps the event codes. */
    public static class Events {
        /**
         * Copy-on-write, because onEvent can run on a background posting thread while the test
         * reads the list.
         */
        final List<EdwinEvent<?>> events = new CopyOnWriteArrayList<>();

        public void onEvent(EdwinEvent<?> event) {
            events.add(event);
        }

        boolean has(int code) {
            return find(code) != null;
        }

        /**
         * Returns the first event with the code in arrival order, or null when none came.
         */
        EdwinEvent<?> find(int code) {
            for (EdwinEvent<?> e : events) {
                if (e.getEventCode() == code) {
                    return e;
                }
            }
            return null;
        }
    }
}
