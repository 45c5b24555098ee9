/*
 * Drives an app start in Robolectric step by step and keeps each stage's controller, so tests can
 * inspect it and later close it. run builds the launcher activity from the package's launch intent
 * and creates the service that activity asked to start. It then waits for an optional condition
 * while running only main-looper tasks that are already due. After that it moves the looper clock
 * until the launcher starts another activity, and builds that one. close destroys what run built,
 * and waitForStartedActivity is shared with tests that build the launcher themselves.
 */
package com.garnetor.vdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.ui.aty.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's start as Android runs it: the launcher intent of the package opens LauncherAty, the
 * service it starts is created, and the activity LauncherAty then starts is built.
 */
public final class AppLaunch {

    public ActivityController<LauncherAty> launcher;
    public ServiceController<BridgeService> service;
    public Intent mainIntent;
    public ActivityController<MainActivity> main;

    private AppLaunch() {
    }

    /** The intent the home screen sends for the app icon. */
    public static Intent launcherIntent(Application app) {
        // getLaunchIntentForPackage returns null when no manifest activity has the MAIN action and
        // LAUNCHER category; the error turns that into a clear test failure instead of a later
        // NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("the manifest names no MAIN/LAUNCHER activity");
        }
        return intent;
    }

    /** Runs launcher -> service -> MainActivity; fails if MainActivity is not started in 10 s. */
    public static AppLaunch run(Application app) {
        return run(app, () -> true);
    }

    /**
     * The same, with the launcher's wait holding until the condition holds (a device online, say),
     * as its 1 s does on a phone while the service logs in to the devices.
     */
    public static AppLaunch run(Application app, BooleanSupplier beforeMain) {
        AppLaunch l = new AppLaunch();
        l.launcher = Robolectric.buildActivity(LauncherAty.class, launcherIntent(app)).setup();
        // Robolectric does not run a service on startService; it only records the intent. A null
        // here means the launcher started none, as when the service is already running, and
        // service then stays null.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        if (serviceIntent != null) {
            // as Android does for startService: create, then onStartCommand
            l.service = Robolectric.buildService(BridgeService.class, serviceIntent).create().startCommand(0, 1);
        }
        // waitFor runs only tasks already due and does not move the looper clock, so the
        // launcher's delayed step cannot fire before the condition holds.
        if (!VdpTestBase.waitFor(beforeMain, 10000)) {
            throw new AssertionError("the start's condition did not hold in 10 s");
        }
        l.mainIntent = waitForStartedActivity(l.launcher, 10000);
        if (l.mainIntent == null) {
            throw new AssertionError("LauncherAty started no activity");
        }
        l.main = Robolectric.buildActivity(MainActivity.class, l.mainIntent).setup();
        // Runs what MainActivity posted during setup, so tests see its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    /**
     * Lets the main looper and its clock run (the launcher waits 1 s before going on) until the
     * activity starts another one.
     */
    public static Intent waitForStartedActivity(ActivityController<?> controller, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next;
        while ((next = shadowOf(controller.get()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            // Each round moves the looper clock by 100 ms and sleeps 20 ms of real time for
            // background threads, so a 1 s delay fires after about ten rounds; a timeout or an
            // interrupt returns null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return next;
    }

    /** Ends the screens and the service as Android would when the app closes. */
    public void close() {
        // isDestroyed avoids a second destroy when a test already closed a screen itself; the main
        // screen goes first, then the launcher, then the service.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        if (launcher != null && !launcher.get().isDestroyed()) {
            launcher.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }
}
