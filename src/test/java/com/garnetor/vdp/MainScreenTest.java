/*
 * Follows the start from the launch intent to the four-tab main screen and checks the state each
 * stage leaves behind. Most tests use AppLaunch for the whole chain. Two tests build the launcher
 * by hand to look between its steps: while the starting flag is still set, or when the service
 * already runs. The alarm test waits for a device to come online during the start, then checks
 * that an alarm opens the ring screen.
 */
package com.garnetor.vdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garnetor.framework.utils.AppDevice;
import com.garnetor.konka.R;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.aty.CallTestSupport;
import com.garnetor.vdp.ui.aty.IncomingAty;
import com.garnetor.vdp.ui.aty.MainActivity;
import com.garnetor.vdp.ui.frag.HomeDevKJFrag;
import com.garnetor.vdp.ui.frag.HomeMsgFrag;
import com.garnetor.vdp.ui.frag.HomeRecordFrag;
import com.garnetor.vdp.ui.frag.HomeSetFrag;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: app icon -> LauncherAty -> BridgeService -> MainActivity with its four tabs.
 */
public class MainScreenTest extends VdpTestBase {

    /**
     * Set by the tests that use AppLaunch, so closeApp ends what they built even when an assertion
     * failed.
     */
    private AppLaunch launch;

    @After
    public void closeApp() {
        if (launch != null) {
            launch.close();
        }
    }

    @Test
    public void appIconStartsServiceThenMainScreenWithFourTabs() {
        launch = AppLaunch.run(app);

        LauncherAty launcher = launch.launcher.get();
        // The expected text has exactly two spaces between the label and the version name.
        assertEquals("Ver  " + AppDevice.getVersionName(),
                ((TextView) launcher.findViewById(R.id.tv_version)).getText().toString());
        assertNotNull("the launcher started BridgeService", launch.service);
        assertTrue(BridgeService.isReady());
        assertEquals(new ComponentName(app, MainActivity.class), launch.mainIntent.getComponent());
        assertTrue("the launcher closes itself", launcher.isFinishing());

        MainActivity main = launch.main.get();
        TabLayout tabs = main.findViewById(R.id.tab_main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals("[Device, Record, Message, Settings]", titles.toString());
        assertTrue(MainActivity.isReady());
        assertFalse("pushes are handled again once the main screen is up", SystemValue.appIsStarting);
    }

    @Test
    public void mainScreenKeepsAllFourPagesAndSwitchesByTab() {
        launch = AppLaunch.run(app);
        MainActivity main = launch.main.get();

        TabLayout tabs = main.findViewById(R.id.tab_main);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.vp_main);
        // Selecting a tab must move the pager to the same index; switching back to 0 then checks
        // that the fragment manager still holds all four page fragments.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        tabs.getTabAt(0).select();

        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass());
        }
        assertTrue(pages.contains(HomeDevKJFrag.class));
        assertTrue(pages.contains(HomeRecordFrag.class));
        assertTrue(pages.contains(HomeMsgFrag.class));
        assertTrue(pages.contains(HomeSetFrag.class));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void launcherSetsStartingFlagUntilMainScreenIsUp() {
        // Built by hand instead of through AppLaunch, so the flag can be read before the service
        // exists and after the launcher moves on, without MainActivity ever being built.
        ActivityController<LauncherAty> launcher =
                Robolectric.buildActivity(LauncherAty.class, AppLaunch.launcherIntent(app)).setup();
        assertTrue(SystemValue.appIsStarting);
        assertFalse(MainActivity.isReady());

        // the start goes on once the service is up, and only the main screen clears the flag
        Robolectric.buildService(BridgeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertNotNull(AppLaunch.waitForStartedActivity(launcher, 5000));
        assertTrue(SystemValue.appIsStarting);
        launcher.pause().stop().destroy();
    }

    @Test
    public void launcherGoesOnAtOnceWhenServiceIsRunning() {
        startBridgeService();
        // Forgets the start recorded by startBridgeService, so the next check sees only a start
        // made by the launcher.
        shadowOf(app).clearStartedServices();

        ActivityController<LauncherAty> launcher =
                Robolectric.buildActivity(LauncherAty.class, AppLaunch.launcherIntent(app)).setup();
        assertNull("no second start of the service", shadowOf(app).getNextStartedService());
        // With the service already running, the launcher still starts MainActivity; the 5 s limit
        // covers its 1 s wait.
        Intent next = AppLaunch.waitForStartedActivity(launcher, 5000);
        assertEquals(new ComponentName(app, MainActivity.class), next.getComponent());
        launcher.pause().stop().destroy();
    }

    @Test
    public void sensorAlarmRightAfterTheStartOpensTheRingScreenWithTheSensor() {
        // Stores the device from CallTestSupport.front() in the device table before the start, so
        // the service logs in to it during the start.
        CallTestSupport.store(CallTestSupport.front());
        // the device logs in, and reports its sensors, before the main screen is up
        launch = AppLaunch.run(app, () -> P2PMgr.getInstance().getDevStatus(CallTestSupport.FRONT) == 2);

        assertTrue(Avapi.ring(CallTestSupport.FRONT, 10002));
        // A one-element array lets the lambda keep the intent it took. Each getNextStartedActivity
        // call removes one intent, so intents of other activities are skipped until IncomingAty's
        // appears.
        Intent[] started = new Intent[1];
        assertTrue("the ring screen opens", waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(IncomingAty.class.getName()), 5000));
        ActivityController<IncomingAty> ring = Robolectric.buildActivity(IncomingAty.class, started[0]).setup();
        assertEquals("Alarm from sensor Window sensor",
                ((TextView) ring.get().findViewById(R.id.tv_desc)).getText().toString());
        ring.pause().stop().destroy();
    }

    @Test
    public void mainScreenIsNotReadyOnceClosed() {
        launch = AppLaunch.run(app);
        // Destroying MainActivity here also makes closeApp skip it, since close checks
        // isDestroyed.
        launch.main.pause().stop().destroy();
        assertFalse(MainActivity.isReady());
    }
}
