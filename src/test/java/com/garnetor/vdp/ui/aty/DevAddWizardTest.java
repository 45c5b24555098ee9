/*
 * Walks the add-device wizard through real activities and fragments under Robolectric, with the
 * bridge answering searches from a generated devices file. setUp writes three devices to a
 * temporary properties file, points the vdp.devices system property at it, clears ElianNative's
 * remembered Wi-Fi, and registers the test on EventBus so onEvent records event codes. Tests open
 * screens through start() and startNext(), which keep every controller so tearDown can destroy
 * them in reverse order. They move through the steps by clicking rows and buttons, then poll with
 * run(). run() advances the main looper with real time, so the steps' delayed messages fire.
 * Outcomes are read from TbDevice, P2PMgr, the event codes, ElianNative and the device tab's list.
 */
package com.garnetor.vdp.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.tableview.UITableView;
import com.garnetor.konka.R;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.DevTypeGroupBean;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.frag.AddStepChooseFrag;
import com.garnetor.vdp.ui.frag.AddStepConfigFrag;
import com.garnetor.vdp.ui.frag.AddStepInitFrag;
import com.garnetor.vdp.ui.frag.AddStepOKFrag;
import com.garnetor.vdp.ui.frag.AddStepWifiFrag;
import com.garnetor.vdp.ui.frag.HomeDevKJFrag;
import com.mediatek.elian.ElianNative;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * The add-device wizard (DevAddAty) as the device tab opens it through ChooseAddModeAty: smart
 * configuration, LAN search, devices already stored, leaving the wizard, the scanner.
 */
public class DevAddWizardTest extends VdpTestBase {

    /** In the devices file: a door phone (type 1, the group's type) not stored yet. */
    private static final String PORCH = "KJYT-000404-PQRST";
    /**
     * The same id without dashes, which is how the wizard stores it and how storedDevice must look
     * it up.
     */
    private static final String PORCH_ID = "KJYT000404PQRST";
    /** A stored device, type 0. */
    private static final String HALL = "VDPA-000505-UVWXY";
    /** Type 2, not of the group the add button offers. */
    private static final String SHED = "VDPA-000606-ZABCD";

    /**
     * Gives each test its own folder, deleted afterwards, for the devices files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every activity opened through start(), in start order; tearDown reverses it so a started
     * activity goes before the one that started it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Written from EventBus delivery and read by assertions, so it uses a copy-on-write list.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    /**
     * The property value before this test, restored in tearDown so other tests keep their devices
     * file.
     */
    private String oldDevicesProp;

    /**
     * EventBus of the de.greenrobot package finds subscriber methods named onEvent, so this
     * collects every posted EdwinEvent's code.
     */
    public void onEvent(EdwinEvent<?> event) {
        events.add(event.getEventCode());
    }

    @Before
    public void setUp() throws Exception {
        File devices = tmp.newFile("devices.properties");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(devices), StandardCharsets.UTF_8)) {
            // "devices" lists the keys, and each key gives id, type, name, mac, ip and port;
            // porch's empty user and pwd are what the smart-config test expects the stored device
            // to have.
            w.write("devices=porch,hall,shed\n"
                    + "porch.id=" + PORCH + "\nporch.type=1\nporch.user=\nporch.pwd=\n"
                    + "porch.name=Porch\nporch.mac=00:11:22:33:44:04\nporch.ip=192.168.1.104\nporch.port=80\n"
                    + "hall.id=" + HALL + "\nhall.type=0\nhall.name=Hall\n"
                    + "hall.mac=00:11:22:33:44:05\nhall.ip=192.168.1.105\nhall.port=80\n"
                    + "shed.id=" + SHED + "\nshed.type=2\nshed.name=Shed\n"
                    + "shed.mac=00:11:22:33:44:06\nshed.ip=192.168.1.106\nshed.port=80\n");
        }
        oldDevicesProp = System.getProperty("vdp.devices");
        // Set before any activity or bridge starts, so every search reads this file.
        System.setProperty("vdp.devices", devices.getAbsolutePath());
        clearElian();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Reverses so the wizard is destroyed before ChooseAddModeAty and MainActivity beneath it.
        Collections.reverse(controllers);
        for (ActivityController<?> c : controllers) {
            // Activities already ended through finishAndDestroy are skipped.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // System.setProperty rejects null, so an absent old value is restored by clearing the
        // property.
        if (oldDevicesProp == null) {
            System.clearProperty("vdp.devices");
        } else {
            System.setProperty("vdp.devices", oldDevicesProp);
        }
        clearElian();
    }

    @Test
    public void smartConfigFromTheDeviceTabAddsTheFoundDevice() throws Exception {
        // HALL is stored first, so the device tab has one device and the final count of 2 means
        // exactly one was added.
        storeDevice(HALL, "admin", "admin", 0);
        setWifi("HomeNet");
        startBridgeService();
        // Waits for HALL to connect before MainActivity opens, so the tab starts from a settled
        // list.
        assertTrue(waitForStatus(HALL, 2));
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        HomeDevKJFrag tab = fragment(main, HomeDevKJFrag.class);

        // the device tab's add button opens ChooseAddModeAty
        tab.getView().findViewById(R.id.ic_add).performClick();
        // The add button only starts an intent; startNext builds ChooseAddModeAty from that
        // intent.
        ChooseAddModeAty chooseMode = startNext(main, ChooseAddModeAty.class);

        // manual add opens the wizard for group 4 (door phones, type 1)
        chooseMode.findViewById(R.id.tv_add_manual).performClick();
        Intent wizardIntent = shadowOf(chooseMode).getNextStartedActivity();
        DevTypeGroupBean group = wizardIntent.getParcelableExtra("key_dev_type_group");
        assertEquals(4, group.getTypeGroup());
        // The group offers only type 1, which decides that SHED (type 2) is later skipped.
        assertEquals(Collections.singletonList(1), group.getTypeList());
        DevAddAty wizard = start(DevAddAty.class, wizardIntent);

        // Row 0 is smart configuration, which goes through the init and Wi-Fi steps before the
        // search.
        row(wizard, 0).performClick();
        idle();
        current(wizard, AddStepInitFrag.class).getView().findViewById(R.id.btn_next).performClick();
        idle();
        View wifiStep = current(wizard, AddStepWifiFrag.class).getView();
        // The SSID comes from the WifiManager connection info set by setWifi.
        assertEquals("HomeNet", ((TextView) wifiStep.findViewById(R.id.tv_wifi)).getText().toString());
        ((EditText) wifiStep.findViewById(R.id.et_pwd)).setText("secret123");
        wifiStep.findViewById(R.id.btn_next).performClick();
        idle();
        assertNotNull(current(wizard, AddStepConfigFrag.class));
        // smart config sends the Wi-Fi
        assertTrue(run(() -> "HomeNet".equals(ElianNative.getSentSsid()), 3000));
        assertEquals("secret123", ElianNative.getSentPwd());

        // the search finds the porch device; at 100 % the wizard shows the OK step
        assertTrue(run(() -> current(wizard, AddStepOKFrag.class) != null, 45000));
        assertStoredOnce(PORCH_ID);
        EdwinDevice porch = storedDevice(PORCH_ID);
        assertEquals("Porch", porch.getName());
        assertEquals("", porch.getDevUser());
        assertEquals("", porch.getDevPwd());
        // SHED answers the search too, but its type is outside the group, so no row may exist for
        // it.
        assertNull("a device of another type is not added", storedDevice(SHED.replace("-", "")));
        // HALL plus PORCH makes 2; a third row would mean SHED or a duplicate was stored.
        assertEquals(2, TbDevice.getInstance().getAllDevices().size());
        assertTrue(events.contains(110));
        // P2PMgr connects it and the device tab lists it
        assertTrue(run(() -> P2PMgr.getInstance().getDevStatus(PORCH_ID) == 2, 5000));
        assertTrue(listed(tab, PORCH_ID));

        // Complete closes the wizard, and its 120 closes ChooseAddModeAty
        current(wizard, AddStepOKFrag.class).getView().findViewById(R.id.btn_complete).performClick();
        assertTrue(wizard.isFinishing());
        // The wizard's 120 is checked only after it is destroyed.
        finishAndDestroy(wizard);
        assertTrue(events.contains(120));
        // 130 is the code for leaving the wizard, so its absence proves completion took the other
        // path.
        assertFalse(events.contains(130));
        assertTrue(chooseMode.isFinishing());
    }

    @Test
    public void lanSearchAddsTheFoundDeviceWithoutSmartConfig() throws Exception {
        startBridgeService();
        ChooseAddModeAty chooseMode = start(ChooseAddModeAty.class, new Intent(app, ChooseAddModeAty.class));
        chooseMode.findViewById(R.id.tv_add_manual).performClick();
        DevAddAty wizard = startNext(chooseMode, DevAddAty.class);

        // Row 1 is LAN search, which skips the Wi-Fi steps.
        row(wizard, 1).performClick();
        idle();
        AddStepConfigFrag config = current(wizard, AddStepConfigFrag.class);
        assertNotNull("LAN search goes straight to the search step", config);
        assertFalse(config.getArguments().getBoolean(AddStepConfigFrag.ARG_NEED_CONFIG));

        assertTrue(run(() -> current(wizard, AddStepOKFrag.class) != null, 20000));
        // clearElian set the SSID to null in setUp, so null proves nothing was sent.
        assertNull("no Wi-Fi was sent", ElianNative.getSentSsid());
        assertStoredOnce(PORCH_ID);
        assertTrue(run(() -> P2PMgr.getInstance().getDevStatus(PORCH_ID) == 2, 5000));
    }

    @Test
    public void aDeviceAlreadyStoredIsNotAddedTwice() throws Exception {
        // stored as the wizard stores it
        storeDevice(PORCH_ID, "", "", 1);
        startBridgeService();
        ChooseAddModeAty chooseMode = start(ChooseAddModeAty.class, new Intent(app, ChooseAddModeAty.class));
        chooseMode.findViewById(R.id.tv_add_manual).performClick();
        DevAddAty wizard = startNext(chooseMode, DevAddAty.class);

        row(wizard, 1).performClick();
        idle();
        // no new device: the search runs its full length
        assertTrue(run(() -> current(wizard, AddStepOKFrag.class) != null, 25000));
        assertStoredOnce(PORCH_ID);
        assertEquals(1, TbDevice.getInstance().getAllDevices().size());
        assertFalse(events.contains(110));
        // P2PMgr still holds only the one device, so nothing was added to its connections either.
        assertEquals(1, P2PMgr.getInstance().getDevList().size());
    }

    @Test
    public void aDeviceJoiningAfterTheFirstIsFoundByTheNextSearch() throws Exception {
        startBridgeService();
        AddStepConfigFrag config = lanSearch();
        DevAddAty wizard = (DevAddAty) config.getActivity();
        // Waits until the first find has queued the search's restart; only then is the devices
        // file switched.
        assertTrue(waitFor(() -> found(config), 5000));
        // a second door phone answers the searches from now on
        File more = tmp.newFile("more.properties");
        // Lists porch again plus yard, a second type 1 device; porch must still be stored only
        // once.
        Files.write(more.toPath(), ("devices=porch,yard\nporch.id=" + PORCH + "\nporch.type=1\nporch.mac=00:11:22:33:44:04\n"
                + "yard.id=KJYT-000707-EFGHI\nyard.type=1\nyard.mac=00:11:22:33:44:07\n").getBytes(StandardCharsets.UTF_8));
        // Points the property at the new file while the search is still running.
        System.setProperty("vdp.devices", more.getAbsolutePath());
        assertTrue(run(() -> current(wizard, AddStepOKFrag.class) != null, 20000));
        assertStoredOnce(PORCH_ID);
        assertStoredOnce("KJYT000707EFGHI");
    }

    @Test
    public void leavingRightAfterTheFirstFindAddsNothing() throws Exception {
        startBridgeService();
        AddStepConfigFrag config = lanSearch();
        DevAddAty wizard = (DevAddAty) config.getActivity();
        assertTrue(waitFor(() -> found(config), 5000));
        // left within the 1.5 s before the search goes on
        wizard.onBackPressed();
        finishAndDestroy(wizard);
        // Always returns false after 8 s; it only lets real and looper time pass so any late add
        // would have happened.
        run(() -> false, 8000);
        assertNull(storedDevice(PORCH_ID));
        assertFalse(events.contains(110));
    }

    @Test
    public void leavingTheWizardPosts130AndClosesChooseAddMode() {
        ChooseAddModeAty chooseMode = start(ChooseAddModeAty.class, new Intent(app, ChooseAddModeAty.class));
        chooseMode.findViewById(R.id.tv_add_manual).performClick();
        DevAddAty wizard = startNext(chooseMode, DevAddAty.class);
        row(wizard, 0).performClick();
        idle();

        // Back is pressed on the method step, before any search has run.
        wizard.onBackPressed();
        idle();
        assertTrue(wizard.isFinishing());
        // The wizard posts 130 when it is left, and ChooseAddModeAty finishes on it.
        assertTrue(events.contains(130));
        assertTrue(chooseMode.isFinishing());
    }

    @Test
    public void scanOpensTheScannerFromBothScreens() {
        ChooseAddModeAty chooseMode = start(ChooseAddModeAty.class, new Intent(app, ChooseAddModeAty.class));
        chooseMode.findViewById(R.id.tv_add_scan).performClick();
        CaptureActivity scanner = startNext(chooseMode, CaptureActivity.class);
        // Opening the scanner does not finish ChooseAddModeAty, so backing out of the scanner
        // returns there.
        assertFalse(chooseMode.isFinishing());
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());

        chooseMode.findViewById(R.id.tv_add_manual).performClick();
        DevAddAty wizard = startNext(chooseMode, DevAddAty.class);
        // Row 2 is the QR option, which opens the scanner from inside the wizard.
        row(wizard, 2).performClick();
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void wifiStepNeedsAWifiConnection() {
        // Builds the wizard intent directly, with the same group ChooseAddModeAty sends, and with
        // no Wi-Fi connection set.
        Intent intent = new Intent(app, DevAddAty.class)
                .putExtra("key_dev_type_group", new DevTypeGroupBean(4).addType(1));
        DevAddAty wizard = start(DevAddAty.class, intent);
        row(wizard, 0).performClick();
        idle();
        current(wizard, AddStepInitFrag.class).getView().findViewById(R.id.btn_next).performClick();
        idle();
        View wifiStep = current(wizard, AddStepWifiFrag.class).getView();
        // With no connection info set the SSID field stays empty.
        assertEquals("", ((TextView) wifiStep.findViewById(R.id.tv_wifi)).getText().toString());
        wifiStep.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(app.getString(R.string.wifi_not_connected), ShadowToast.getTextOfLatestToast());
        assertNotNull("the wizard stays on the Wi-Fi step", current(wizard, AddStepWifiFrag.class));
    }

    // ---- helpers ----

    /** The wizard for door phones, on its LAN search step. */
    private AddStepConfigFrag lanSearch() {
        // Gives the door-phone group directly, skipping ChooseAddModeAty.
        DevAddAty wizard = start(DevAddAty.class, new Intent(app, DevAddAty.class)
                .putExtra("key_dev_type_group", new DevTypeGroupBean(4).addType(1)));
        row(wizard, 1).performClick();
        idle();
        return current(wizard, AddStepConfigFrag.class);
    }

    /** The step has taken the first new device it found and queued the search's restart 1.5 s on. */
    private static boolean found(AddStepConfigFrag step) {
        try {
            // Reads the step's private handler by reflection; a missing or renamed field fails the
            // test through AssertionError.
            Field f = AddStepConfigFrag.class.getDeclaredField("mHandler");
            f.setAccessible(true);
            // Message 0x0D pending on the handler marks the queued search restart.
            return ((Handler) f.get(step)).hasMessages(0x0D);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume; the controller is kept for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        // Drains the work posted during startup so the first fragment has its view.
        idle();
        return c.get();
    }

    /** Starts the activity that "from" started last, with the intent it used. */
    private <T extends Activity> T startNext(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each intent can be
        // taken only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    private void finishAndDestroy(Activity activity) {
        // tearDown later skips this controller because the activity is already destroyed.
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
            }
        }
        // Lets the messages posted by the destroy run, such as an event to the screen below.
        idle();
    }

    private static <F extends Fragment> F fragment(android.support.v4.app.FragmentActivity aty, Class<F> cls) {
        // Returns the first attached support fragment of the class, or null if none is found.
        for (Fragment f : aty.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The step the wizard shows now, if it is of the given class. */
    private static <F extends Fragment> F current(DevAddAty wizard, Class<F> cls) {
        Fragment f = wizard.getSupportFragmentManager().findFragmentById(R.id.ly_step);
        // A step whose view does not exist yet or is gone counts as absent, so polling waits for a
        // step that is actually shown.
        return (cls.isInstance(f) && f.getView() != null) ? cls.cast(f) : null;
    }

    /** Row of the method table: 0 smart, 1 LAN, 2 QR (dividers sit between the rows). */
    private static View row(DevAddAty wizard, int index) {
        AddStepChooseFrag choose = current(wizard, AddStepChooseFrag.class);
        assertNotNull(choose);
        UITableView table = choose.getView().findViewById(R.id.tb_01);
        // Dividers take the odd child positions, so row n is child 2n: LAN search, row 1, is child
        // 2.
        return table.getChildAt(index * 2);
    }

    private static boolean listed(HomeDevKJFrag tab, String devId) {
        // The tab's adapter holds EdwinDevice items, matched here by exact id.
        ListAdapter adapter = ((ListView) tab.getView().findViewById(R.id.lv_dev)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (devId.equals(((EdwinDevice) adapter.getItem(i)).getDevId())) {
                return true;
            }
        }
        return false;
    }

    private static void storeDevice(String id, String user, String pwd, int type) {
        EdwinDevice dev = new EdwinDevice();
        dev.setDevId(id);
        dev.setName("dev " + id);
        dev.setDevType(type);
        dev.setDevUser(user);
        dev.setDevPwd(pwd);
        // Writes the row directly, without going through the wizard.
        TbDevice.getInstance().addDevice(dev);
    }

    private static EdwinDevice storedDevice(String id) {
        for (EdwinDevice dev : TbDevice.getInstance().getAllDevices()) {
            // Exact match, so callers pass the dash-free id the wizard stores.
            if (id.equals(dev.getDevId())) {
                return dev;
            }
        }
        return null;
    }

    private static void assertStoredOnce(String id) {
        int n = 0;
        for (EdwinDevice dev : TbDevice.getInstance().getAllDevices()) {
            // Removes dashes and ignores case, so a device stored in either form counts, and two
            // forms of one id count twice.
            if (id.equalsIgnoreCase(dev.getDevId().replace("-", ""))) {
                n++;
            }
        }
        assertEquals(1, n);
    }

    private void setWifi(String ssid) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Builds WifiInfo through the shadow because it has no public constructor.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** ElianNative keeps what it last sent for the process; each test starts with nothing sent. */
    private static void clearElian() throws ReflectiveOperationException {
        // Sets both static fields to null through reflection, so getSentSsid reports null until a
        // new send.
        for (String name : new String[]{"sendingSsid", "sendingPwd"}) {
            Field f = ElianNative.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper's clock run with the real one (the steps' threads tick in real time
     * and post delayed messages) until the condition holds or timeoutMs passes.
     */
    private static boolean run(BooleanSupplier condition, long timeoutMs) {
        long start = System.currentTimeMillis();
        long last = start;
        while (true) {
            long now = System.currentTimeMillis();
            // Advances the looper by the real time since the last pass; after a 20 ms sleep the
            // clock moves about 20 ms, so delayed messages fire on schedule.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // The condition is checked before the timeout, so one that becomes true on the last
            // pass still returns true.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (now - start > timeoutMs) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure instead of looping on.
                return false;
            }
        }
    }
}
