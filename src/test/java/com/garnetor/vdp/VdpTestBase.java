/*
 * Gives every Robolectric test a fresh app state and shared helpers for waiting. Before and after
 * each test, clearStatics lets P2PMgr's helper threads end and shuts the P2P layer down. It then
 * resets each listed static field by reflection, closing a database helper first.
 * startBridgeService, waitFor and waitForStatus serve the subclasses and AppLaunch; waitFor runs
 * only tasks already due on the main looper and does not move its clock.
 */
package com.garnetor.vdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.p2p.P2PMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: each test starts from a fresh process state. Robolectric makes a
 * new Application and data folder per test but keeps the static singletons of the app (database
 * helpers, P2PMgr, EventBus, flags), so they are cleared before and after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VdpTestBase {

    /** Static fields set back to null/false/0 between tests: "class#field". */
    private static final String[] STATICS = {
            "com.garnetor.vdp.db.DBHelper#mDBHelper",
            "com.garnetor.vdp.db.TbDevice#instance",
            "com.garnetor.vdp.db.TbSubDevice#instance",
            "com.garnetor.vdp.db.TbRecord#instance",
            "com.garnetor.vdp.db.TbPicVideo#instance",
            "com.garnetor.vdp.db.TbBgPhoto#instance",
            "com.garnetor.vdp.p2p.P2PMgr#instance",
            "com.garnetor.vdp.p2p.P2PMgr#sExited",
            "com.garnetor.vdp.p2p.P2PMgr#searchDevListener",
            "com.garnetor.vdp.p2p.P2PMgr#videoPlayListener",
            "com.garnetor.vdp.p2p.P2PMgr#incomingListener",
            "com.garnetor.vdp.p2p.P2PMgr#callListener",
            "com.garnetor.vdp.p2p.P2PMgr#devStatusListener",
            "com.garnetor.vdp.p2p.P2PMgr#getSetCallbacks",
            "com.garnetor.vdp.p2p.P2PMgr#devStatusListeners",
            "com.garnetor.vdp.p2p.BridgeService#instance",
            "com.garnetor.vdp.p2p.BridgeService#ready",
            "com.garnetor.vdp.constants.SystemValue#isCallRunning",
            "com.garnetor.vdp.constants.SystemValue#ISPLAY",
            "com.garnetor.vdp.constants.SystemValue#appIsStarting",
            "com.garnetor.vdp.constants.SystemValue#is433Matching",
            "com.garnetor.vdp.ui.aty.IncomingAty#instance",
            "com.garnetor.vdp.ui.aty.MainActivity#ready",
            "de.greenrobot.event.EventBus#defaultInstance",
            // the device stand-in reads its devices file again: each test starts from its settings
            "com.garnetor.vdp.jni.Avapi#loadedFile",
    };

    /**
     * Taken again in setUpProcess because Robolectric builds a new Application for every test.
     */
    protected Application app;

    @Before
    public void setUpProcess() {
        app = RuntimeEnvironment.getApplication();
        // ACRA.init made itself the handler of uncaught exceptions; in a test run it would end
        // the JVM instead of failing the test
        Thread.setDefaultUncaughtExceptionHandler(null);
        clearStatics();
    }

    @After
    public void tearDownProcess() {
        clearStatics();
    }

    private static void clearStatics() {
        // P2PMgr's start/stop threads of this test close sessions after a delay; let them end
        // before the next test opens new sessions to the same devices
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The prefix matches P2PMgr's nested and anonymous thread classes; each gets at most 2
            // s, so a stuck thread delays teardown but cannot block it.
            if (t.getClass().getName().startsWith("com.garnetor.vdp.p2p.P2PMgr$")) {
                try {
                    t.join(2000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        try {
            // A RuntimeException from destroy is ignored, since the fields are reset right after
            // anyway.
            P2PMgr.destroy();
        } catch (RuntimeException ignored) {
        }
        Avapi.PPPPManagementFree();
        for (String s : STATICS) {
            // For example, the entry P2PMgr#sExited, with its package, splits into the class name
            // and the field name sExited.
            String[] parts = s.split("#");
            try {
                Field f = Class.forName(parts[0]).getDeclaredField(parts[1]);
                // Instance fields are skipped; only static ones outlive the test's Application.
                if (!Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                // An open SQLiteOpenHelper is closed before its reference is dropped, so its
                // connection to the old data folder does not outlive the test.
                if (f.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                    ((android.database.sqlite.SQLiteOpenHelper) f.get(null)).close();
                }
                // Booleans become false, ints 0 and references null; a field of another primitive
                // type, such as long, keeps its value.
                if (t == boolean.class) {
                    f.setBoolean(null, false);
                } else if (t == int.class) {
                    f.setInt(null, 0);
                } else if (!t.isPrimitive()) {
                    f.set(null, null);
                }
            } catch (ReflectiveOperationException ignored) {
                // a class or field that a later change renamed is simply not cleared
            }
        }
    }

    /** Starts BridgeService as Android does for startService, and returns its controller. */
    protected ServiceController<BridgeService> startBridgeService() {
        // Creating the service and then calling startCommand with flags 0 and start id 1 follows
        // the order Android uses for startService.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, BridgeService.class);
        return Robolectric.buildService(BridgeService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper and waits (at most timeoutMs) until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The condition is checked after each idle and before the deadline test, so it runs at
            // least once even with a zero timeout; an interrupt counts as failure.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits until P2PMgr reports the given status for the device. */
    protected static boolean waitForStatus(String did, int status) {
        return waitFor(() -> P2PMgr.getInstance().getDevStatus(did) == status, 10000);
    }
}
