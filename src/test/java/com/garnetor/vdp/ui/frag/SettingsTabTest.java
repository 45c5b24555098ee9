/*
 * Drives the settings tab of MainActivity under Robolectric. setUp starts the app through
 * AppLaunch, selects the fourth tab and finds the HomeSetFrag among the attached fragments. Each
 * test then clicks rows of its two UITableViews: table_01 holds the alarm ring row and the vibrate
 * switch, and table_02 holds about and exit. Results are read from the intents the shadows record,
 * from DataLogic's stored values and from the row texts. Screens the test builds itself go into
 * opened, so tearDown can destroy them before closing the launch.
 */
package com.garnetor.vdp.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.garnetor.framework.tableview.CustomTableItem;
import com.garnetor.framework.tableview.UITableView;
import com.garnetor.framework.utils.AppDevice;
import com.garnetor.konka.R;
import com.garnetor.vdp.AppLaunch;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.RingBean;
import com.garnetor.vdp.logic.DataLogic;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.ui.aty.AboutAty;
import com.garnetor.vdp.ui.aty.MainActivity;
import com.garnetor.vdp.ui.aty.RingSetAty;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings tab (HomeSetFrag) as MainActivity hosts it: alarm ring, vibrate, about, exit.
 */
public class SettingsTabTest extends VdpTestBase {

    /**
     * Kept so tearDown can close it; it stays null if AppLaunch.run throws, which is why tearDown
     * checks for null.
     */
    private AppLaunch launch;
    private MainActivity main;
    /**
     * Found by type and not by tag; if several HomeSetFrag were attached, the last one in the
     * manager's list would win.
     */
    private HomeSetFrag frag;
    /** The screens the settings tab opened, ended after each test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        launch = AppLaunch.run(app);
        main = launch.main.get();
        // the user taps the Settings tab
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(3).select();
        // The tab switch posts its work to the main looper; without idling here, the fragment may
        // not be attached yet and frag would stay null.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeSetFrag) {
                frag = (HomeSetFrag) f;
            }
        }
        assertNotNull("MainActivity keeps the settings page", frag);
    }

    @After
    public void tearDown() {
        // Controllers already destroyed are skipped, so each screen goes through pause, stop and
        // destroy at most once.
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        if (launch != null) {
            launch.close();
        }
    }

    @Test
    public void alarmRingChosenSilentIsKeptAndShown() {
        // Assumes each test starts with no alarm ring chosen, which the row shows as Default.
        assertEquals("Default", alarmRow().getValue());

        row(table01(), 0).performClick();
        // The recorded intent is reused below in receiveResult, so main matches the result to the
        // request it made.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, RingSetAty.class), started.intent.getComponent());
        // The fallback of -1 makes a missing extra fail, unless RING_TYPE_ALARM itself is -1.
        assertEquals(DataLogic.RING_TYPE_ALARM, started.intent.getIntExtra("key_ring_type", -1));

        // Robolectric only records the start, so the test builds the ring screen itself from that
        // same intent.
        RingSetAty ring = open(RingSetAty.class, started.intent);
        assertEquals("Alarm ring", ((TextView) ring.findViewById(R.id.tv_title)).getText().toString());
        row((UITableView) ring.findViewById(R.id.tb_01), 1).performClick();

        // Picking a row finishes the ring screen with RESULT_OK and stores the choice in DataLogic
        // at once, before main sees any result; only the alarm entry changes and the bell keeps
        // its default.
        assertTrue(ring.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ring).getResultCode());
        Intent data = shadowOf(ring).getResultIntent();
        assertNotNull(data);
        assertEquals(RingBean.REMIND_SILENT, DataLogic.getRingAlarm().getRemindType());
        assertEquals(RingBean.REMIND_DEFAULT, DataLogic.getRingBell().getRemindType());

        // The result is handed back by hand and the looper is idled so the fragment can redraw the
        // row.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
        assertEquals("Silent", alarmRow().getValue());
    }

    @Test
    public void vibrateSwitchIsKeptByDataLogic() {
        // findViewById returns the first sw_item in table_01, which the test takes to be the
        // vibrate row's switch.
        Switch sw = table01().findViewById(R.id.sw_item);
        assertTrue(DataLogic.isVibrateEnable());
        assertTrue(sw.isChecked());

        // Each click writes the flag at once, so no idling is needed between clicks.
        sw.performClick();
        assertFalse(DataLogic.isVibrateEnable());
        sw.performClick();
        assertTrue(DataLogic.isVibrateEnable());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        row(table02(), 0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(main, AboutAty.class), started.getComponent());

        AboutAty about = open(AboutAty.class, started);
        assertEquals(main.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        String version = ((TextView) about.findViewById(R.id.tv_version)).getText().toString();
        // Checked first so that an empty version name, which would make the text a bare "Version
        // ", cannot pass the equality below.
        assertFalse(AppDevice.getVersionName().isEmpty());
        assertEquals("Version " + AppDevice.getVersionName(), version);
    }

    @Test
    public void exitConfirmedStopsServiceAndFinishesActivities() {
        row(table02(), 1).performClick();
        idle();
        TwoButtonDialog dlg = (TwoButtonDialog) main.getSupportFragmentManager().findFragmentByTag("__EXIT_DLG__");
        assertNotNull(dlg);
        TextView content = dlg.getDialog().findViewById(R.id.tv_content);
        assertEquals(main.getString(R.string.exit_app), content.getText().toString());

        dlg.getDialog().findViewById(R.id.btn_ok).performClick();
        // The service stop is recorded as soon as OK is clicked, before the delayed exit runs.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(new ComponentName(main, BridgeService.class), stopped.getComponent());

        // AppExit runs 200 ms later from another thread and finishes on the main thread.
        assertTrue(waitFor(() -> main.isFinishing(), 3000));
    }

    @Test
    public void exitCancelledKeepsAppRunning() throws Exception {
        row(table02(), 1).performClick();
        idle();
        TwoButtonDialog dlg = (TwoButtonDialog) main.getSupportFragmentManager().findFragmentByTag("__EXIT_DLG__");
        dlg.getDialog().findViewById(R.id.btn_cancel).performClick();
        // 400 ms is twice the 200 ms delay of the exit path, so an exit scheduled by mistake would
        // have run by now; idle then runs anything it posted.
        Thread.sleep(400);
        idle();
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(main.isFinishing());
    }

    @Test
    public void vibrateRowItselfOpensNothing() {
        // Index 1 is child 2, the vibrate row; the click lands on the row itself and not on its
        // switch.
        row(table01(), 1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cancelledRingScreenLeavesTheRingAsItWas() {
        row(table01(), 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        RingSetAty ring = open(RingSetAty.class, started.intent);
        // Back press alone must set RESULT_CANCELED, with no choice stored.
        ring.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ring).getResultCode());

        // Null data, as a cancelled screen returns.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Default", alarmRow().getValue());
        assertEquals(RingBean.REMIND_DEFAULT, DataLogic.getRingAlarm().getRemindType());
    }

    @Test
    public void ringScreenMarksTheSavedChoiceOfItsType() {
        // The bell ring is seeded as silent, and the screen is opened with a hand-built intent
        // rather than through the tab.
        DataLogic.saveRing(DataLogic.RING_TYPE_BELL, new RingBean(RingBean.REMIND_SILENT, "Silent", ""));
        Intent intent = new Intent(main, RingSetAty.class).putExtra("key_ring_type", DataLogic.RING_TYPE_BELL);
        RingSetAty ring = open(RingSetAty.class, intent);
        assertEquals("Call ring", ((TextView) ring.findViewById(R.id.tv_title)).getText().toString());
        UITableView tb = ring.findViewById(R.id.tb_01);
        // iv_value marks the saved choice: row 0 (Default) is hidden and row 1 (Silent) is shown
        // for the bell type.
        assertEquals(View.GONE, row(tb, 0).findViewById(R.id.iv_value).getVisibility());
        assertEquals(View.VISIBLE, row(tb, 1).findViewById(R.id.iv_value).getVisibility());

        // Back to the default tone: only the bell ring changes.
        row(tb, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ring).getResultCode());
        assertEquals(RingBean.REMIND_DEFAULT, DataLogic.getRingBell().getRemindType());
        assertEquals("Default", DataLogic.getRingBell().getName());
        // The alarm entry must stay untouched when the bell entry changes.
        assertEquals(RingBean.REMIND_DEFAULT, DataLogic.getRingAlarm().getRemindType());
    }

    // ---- helpers ----

    private <A extends Activity> A open(Class<A> cls, Intent intent) {
        // setup() takes the screen through create, start and resume; the controller is kept so
        // tearDown can end it.
        ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private UITableView table01() {
        // getView is only non-null once the fragment's view exists, which the idle in setUp
        // provides.
        return frag.getView().findViewById(R.id.table_01);
    }

    private UITableView table02() {
        return frag.getView().findViewById(R.id.table_02);
    }

    private CustomTableItem alarmRow() {
        return (CustomTableItem) row(table01(), 0);
    }

    /** Rows sit at even positions; a divider lies between two rows. */
    private static View row(UITableView table, int index) {
        // Index 0 maps to child 0 and index 1 to child 2; an index past the last row gives null
        // from getChildAt.
        return table.getChildAt(index * 2);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so that posted UI work is done before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
