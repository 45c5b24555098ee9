/*
 * Exercises the device tab inside MainActivity. Each test stores devices in TbDevice, starts the
 * main screen, and waits for the connection status text to appear on each row. It then taps rows
 * or row buttons and checks the screens started, the dialogs shown, the stored devices and
 * P2PMgr's state. Statuses arrive from connection threads, so tests poll with waitFor instead of
 * asserting at once. idle advances the main looper 600 ms between taps. startMain sets controller,
 * main, frag and list, while others collects every extra activity built, so closeScreens can take
 * all of them down after each test.
 */
package com.garnetor.vdp.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.framework.base.BaseFragment;
import com.garnetor.konka.R;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.DevLanguage;
import com.garnetor.vdp.bean.DevTypeGroupBean;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.db.TbSubDevice;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.aty.CallTalkAty;
import com.garnetor.vdp.ui.aty.CameraMonitorAty;
import com.garnetor.vdp.ui.aty.ChooseAddModeAty;
import com.garnetor.vdp.ui.aty.DevAddAty;
import com.garnetor.vdp.ui.aty.DevQRCodeAty;
import com.garnetor.vdp.ui.aty.DevSetKJAty;
import com.garnetor.vdp.ui.aty.FolderVideoAty;
import com.garnetor.vdp.ui.aty.MainActivity;
import com.garnetor.vdp.ui.aty.ModifyPwdAty;
import com.garnetor.vdp.ui.dlg.LoginDialog;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device tab (HomeDevKJFrag with DevKJAdapter) in MainActivity, with the devices the
 * stand-in simulates (stubs/devices.properties).
 */
public class DeviceTabTest extends VdpTestBase {

    /** YTJ type, logs in with an empty user and password; SD card with three recordings */
    private static final String FRONT = "KJYT-000101-ABCDE";
    /** admin/admin, no SD card */
    private static final String BACK = "VDPA-000202-FGHIJ";
    /** admin/admin, SD card with one recording */
    private static final String GARAGE = "VDPA-000303-KLMNO";
    /** an id no device has */
    private static final String NOBODY = "VDPA-999999-ZZZZZ";

    /**
     * The test that checks the closed tab destroys this controller itself, which is why teardown
     * checks isDestroyed first.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Filled by build, in the order activities are built, so none outlives its test.
     */
    private final List<ActivityController<?>> others = new ArrayList<>();
    private MainActivity main;
    private HomeDevKJFrag frag;
    private ListView list;

    /**
     * Takes the extra screens down before main. Main is skipped when a test already destroyed it,
     * so it is not driven through the lifecycle a second time.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : others) {
            c.pause().stop().destroy();
        }
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void listsStoredDevicesWithTheirLiveStatus() {
        addDevice(FRONT, "Front door", 1, "", "");
        addDevice(GARAGE, "Garage", 2, "admin", "wrong");
        addDevice(NOBODY, "Nobody", 0, "admin", "admin");
        startMain();

        // The three statuses come from separate connections, so all three are polled together for
        // up to 5 s.
        assertTrue(waitFor(() -> "Online".equals(statusText(FRONT))
                && "Wrong user name or password".equals(statusText(GARAGE))
                && "Invalid ID".equals(statusText(NOBODY)), 5000));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Welcome to Video Door Phone", text(R.id.tv_welcome));
        assertEquals(View.GONE, view(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ic_refresh).getVisibility());
        // Only a device reported online gets the play icon. The one with a refused login does not.
        assertEquals(View.VISIBLE, row(FRONT).findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, row(GARAGE).findViewById(R.id.iv_play).getVisibility());
    }

    /**
     * A type 1 device opens CameraMonitorAty and a type 0 device opens CallTalkAty. Both receive
     * the device and key_is_monitor set to true.
     */
    @Test
    public void tapOnOnlineDeviceOpensMonitorForYtjAndTalkOtherwise() {
        addDevice(FRONT, "Front door", 1, "", "");
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();
        assertTrue(waitFor(() -> "Online".equals(statusText(FRONT)) && "Online".equals(statusText(BACK)), 5000));

        tapRow(FRONT);
        // nextStarted consumes the recorded start, so the second tap is checked against its own
        // intent.
        Intent monitor = nextStarted();
        assertEquals(new ComponentName(main, CameraMonitorAty.class), monitor.getComponent());
        assertEquals(FRONT, ((EdwinDevice) monitor.getParcelableExtra("key_dev_info")).getDevId());
        assertTrue(monitor.getBooleanExtra("key_is_monitor", false));

        tapRow(BACK);
        Intent talk = nextStarted();
        assertEquals(new ComponentName(main, CallTalkAty.class), talk.getComponent());
        assertEquals(BACK, ((EdwinDevice) talk.getParcelableExtra("key_dev_info")).getDevId());
        assertTrue(talk.getBooleanExtra("key_is_monitor", false));
    }

    @Test
    public void wrongPasswordAsksForLoginAndReconnectsWithIt() {
        addDevice(GARAGE, "Garage", 2, "admin", "wrong");
        startMain();
        assertTrue(waitFor(() -> "Wrong user name or password".equals(statusText(GARAGE)), 5000));
        // Lets the delayed close of the refused link pass, so the login's new link is not closed
        // by it.
        waitForLinkClosed();

        tapRow(GARAGE);
        // A refused login opens no screen, only the login dialog.
        assertNull("no screen opens", nextStarted());
        LoginDialog dialog = (LoginDialog) dialog("__login_dlg__");
        ((EditText) dialog.getDialog().findViewById(R.id.et_user)).setText("admin");
        ((EditText) dialog.getDialog().findViewById(R.id.et_pwd)).setText("admin");
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        idle();

        assertNull(main.getSupportFragmentManager().findFragmentByTag("__login_dlg__"));
        // The typed password goes into TbDevice first. The reconnect that brings the row back
        // online uses it.
        assertEquals("admin", storedDevice(GARAGE).getDevPwd());
        assertTrue(waitFor(() -> "Online".equals(statusText(GARAGE)), 5000));
    }

    @Test
    public void loginDialogCancelKeepsStoredLogin() {
        addDevice(GARAGE, "Garage", 2, "admin", "wrong");
        startMain();
        assertTrue(waitFor(() -> "Wrong user name or password".equals(statusText(GARAGE)), 5000));

        tapRow(GARAGE);
        LoginDialog dialog = (LoginDialog) dialog("__login_dlg__");
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
        idle();

        assertNull(main.getSupportFragmentManager().findFragmentByTag("__login_dlg__"));
        // Cancel writes nothing back, so the stored wrong password stays.
        assertEquals("wrong", storedDevice(GARAGE).getDevPwd());
    }

    @Test
    public void tapOnDisconnectedDeviceReconnectsItAndStoresItsSubDevices() {
        addDevice(FRONT, "Front door", 1, "", "");
        startMain();
        assertTrue(waitFor(() -> "Online".equals(statusText(FRONT)), 5000));
        ApiMgr.rebootReset(FRONT, true, new DevLanguage(0)); // the device drops the link
        assertTrue(waitFor(() -> "Disconnected".equals(statusText(FRONT)), 5000));
        waitForLinkClosed();

        tapRow(FRONT);
        // A tap on a disconnected row reconnects in place. Online may take up to 10 s here because
        // the link is rebuilt.
        assertNull("no screen opens", nextStarted());
        assertTrue(waitFor(() -> "Online".equals(statusText(FRONT)), 10000));
        // after each login the device reports its 433 sub-devices, which the tab stores
        assertTrue(waitFor(() -> TbSubDevice.getInstance().getAllDevices(FRONT).size() == 2, 5000));
    }

    @Test
    public void refreshRestartsTheConnections() {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();
        assertTrue(waitFor(() -> "Online".equals(statusText(BACK)), 5000));
        ApiMgr.rebootReset(BACK, true, new DevLanguage(0));
        assertTrue(waitFor(() -> "Disconnected".equals(statusText(BACK)), 5000));
        waitForLinkClosed();

        view(R.id.ic_refresh).performClick();
        // Right after the tap, the progress shows and the icon hides until the reconnect round
        // ends.
        assertEquals(View.VISIBLE, view(R.id.loading_progress).getVisibility());
        assertEquals(View.GONE, view(R.id.ic_refresh).getVisibility());

        assertTrue(waitFor(() -> view(R.id.ic_refresh).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, view(R.id.loading_progress).getVisibility());
        assertTrue(waitFor(() -> "Online".equals(statusText(BACK)), 10000));
    }

    /**
     * The refresh is allowed to end on its own. The test then reads the fragment's pending timeout
     * through reflection.
     */
    @Test
    public void refreshThatEndsLeavesNoTimeoutBehind() throws Exception {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();
        view(R.id.ic_refresh).performClick();
        assertTrue(waitFor(() -> view(R.id.ic_refresh).getVisibility() == View.VISIBLE, 10000));
        // else its 10 s timeout still fires, on a newer refresh or on the closed screen
        Field timeout = BaseFragment.class.getDeclaredField("mTimeoutTask");
        // The field is declared in BaseFragment and is not public, so it must be made accessible
        // before it can be read from frag.
        timeout.setAccessible(true);
        assertNull(timeout.get(frag));
    }

    @Test
    public void closedTabNoLongerHearsStatusChanges() {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();
        assertTrue(waitFor(() -> "Online".equals(statusText(BACK)), 5000));
        // The adapter is kept before the destroy, so its observers can still be watched once the
        // tab is gone.
        ListAdapter adapter = list.getAdapter();
        controller.pause().stop().destroy();
        // status changes queued before the tab closed
        idle();
        // A one-element array lets the anonymous observer record a call from inside its method.
        final boolean[] redrawn = {false};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        // Injects a status report for BACK the way P2PMgr delivers one. A tab still listening
        // would notify the adapter here.
        P2PMgr.getInstance().PPPPMsgNotify(BACK, 0, 0);
        idle();
        assertFalse(redrawn[0]);
    }

    @Test
    public void deleteAsksThenRemovesTheDeviceEverywhere() {
        addDevice(FRONT, "Front door", 1, "", "");
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();

        row(BACK).findViewById(R.id.ly_del).performClick();
        TwoButtonDialog dialog = (TwoButtonDialog) dialog("__DEL_DEV_DLG__");
        assertEquals("Delete this device?",
                ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString());
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        idle();

        assertEquals(-1, position(BACK));
        assertEquals(1, list.getAdapter().getCount());
        assertNull(storedDevice(BACK));
        // P2PMgr drops its entry asynchronously, so this polls, while the list and the store are
        // already updated after idle.
        assertTrue(waitFor(() -> P2PMgr.getInstance().getDevice(BACK) == null, 5000));
    }

    @Test
    public void deletingTheLastDeviceShowsTheAddButtons() {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();

        row(BACK).findViewById(R.id.ly_del).performClick();
        dialog("__DEL_DEV_DLG__").getDialog().findViewById(R.id.btn_ok).performClick();
        idle();

        // The empty view brings its own add choices, so the add and refresh icons both hide.
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, view(R.id.ic_add).getVisibility());
        assertEquals(View.GONE, view(R.id.ic_refresh).getVisibility());
    }

    @Test
    public void shareShowsTheDeviceIdAsQrCode() throws Exception {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();

        row(BACK).findViewById(R.id.ly_share).performClick();
        Intent started = nextStarted();
        assertEquals(new ComponentName(main, DevQRCodeAty.class), started.getComponent());

        DevQRCodeAty qr = build(DevQRCodeAty.class, started);
        assertEquals(BACK, ((TextView) qr.findViewById(R.id.tv_dev_id)).getText().toString());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride of the width. RGBLuminanceSource then
        // reads them in the same layout for the ZXing QR decoder.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(BACK, content);
    }

    @Test
    public void editChangesThePasswordOnTheDeviceAndReconnects() {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();
        assertTrue(waitFor(() -> "Online".equals(statusText(BACK)), 5000));

        row(BACK).findViewById(R.id.ly_edit).performClick();
        Intent started = nextStarted();
        assertEquals(new ComponentName(main, ModifyPwdAty.class), started.getComponent());

        // P2PMgr may report on connection threads, so the list is synchronized. The listener is
        // added before the modify screen is built, so no report of the new login is missed.
        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        P2PMgr.addDevStatusListener((did, type, param) -> {
            if (BACK.equals(did)) {
                statuses.add(param);
            }
        });
        ModifyPwdAty modify = build(ModifyPwdAty.class, started);
        ((EditText) modify.findViewById(R.id.et_old_pwd)).setText("admin");
        ((EditText) modify.findViewById(R.id.et_new_pwd)).setText("s3cret");
        ((EditText) modify.findViewById(R.id.et_confirm_pwd)).setText("s3cret");
        modify.findViewById(R.id.btn_ok).performClick();

        assertTrue(waitFor(modify::isFinishing, 5000));
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("s3cret", storedDevice(BACK).getDevPwd());
        // P2PMgr logs in again with the new password, which the device now takes
        assertTrue(waitFor(() -> statuses.contains(0) && statuses.lastIndexOf(2) > statuses.indexOf(0), 5000));
        assertEquals("s3cret", P2PMgr.getInstance().getDevice(BACK).getDevPwd());
        assertTrue(waitFor(() -> "Online".equals(statusText(BACK)), 5000));
    }

    @Test
    public void editWithWrongOldPasswordKeepsThePassword() {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();
        assertTrue(waitFor(() -> "Online".equals(statusText(BACK)), 5000));
        row(BACK).findViewById(R.id.ly_edit).performClick();

        ModifyPwdAty modify = build(ModifyPwdAty.class, nextStarted());
        ((EditText) modify.findViewById(R.id.et_old_pwd)).setText("guess");
        ((EditText) modify.findViewById(R.id.et_new_pwd)).setText("s3cret");
        ((EditText) modify.findViewById(R.id.et_confirm_pwd)).setText("s3cret");
        modify.findViewById(R.id.btn_ok).performClick();

        // The old password is checked against the device asynchronously, so the toast is polled
        // for.
        assertTrue(waitFor(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(modify.isFinishing());
        assertEquals("admin", storedDevice(BACK).getDevPwd());
    }

    @Test
    public void editRefusesDifferingNewPasswords() {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();
        assertTrue(waitFor(() -> "Online".equals(statusText(BACK)), 5000));
        row(BACK).findViewById(R.id.ly_edit).performClick();

        ModifyPwdAty modify = build(ModifyPwdAty.class, nextStarted());
        ((EditText) modify.findViewById(R.id.et_old_pwd)).setText("admin");
        ((EditText) modify.findViewById(R.id.et_new_pwd)).setText("s3cret");
        ((EditText) modify.findViewById(R.id.et_confirm_pwd)).setText("secret");
        modify.findViewById(R.id.btn_ok).performClick();
        // Differing new passwords are refused locally, so one idle is enough and no wait is
        // needed.
        idle();

        assertEquals("The two new passwords differ", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
    }

    @Test
    public void editOfOfflineDeviceOnlyTellsItIsOffline() {
        addDevice(NOBODY, "Nobody", 0, "admin", "admin");
        startMain();
        assertTrue(waitFor(() -> "Invalid ID".equals(statusText(NOBODY)), 5000));

        // The device never connected, so edit only shows a toast and starts no screen.
        row(NOBODY).findViewById(R.id.ly_edit).performClick();
        assertNull(nextStarted());
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileListsTheRecordingsTheDeviceReports() {
        addDevice(GARAGE, "Garage", 2, "admin", "admin");
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();
        assertTrue(waitFor(() -> "Online".equals(statusText(GARAGE)) && "Online".equals(statusText(BACK)), 5000));

        row(GARAGE).findViewById(R.id.ly_file).performClick();
        Intent started = nextStarted();
        assertEquals(new ComponentName(main, FolderVideoAty.class), started.getComponent());
        FolderVideoAty folder = build(FolderVideoAty.class, started);
        ListView files = folder.findViewById(R.id.lv_video);
        assertTrue(waitFor(() -> files.getAdapter().getCount() == 1, 5000));
        // The list item joins the file name with its size. Garage reports one recording, while the
        // back door reports none and shows tv_empty.
        assertEquals("20261130_220000.mp4 (120 MB)", files.getAdapter().getItem(0));

        row(BACK).findViewById(R.id.ly_file).performClick();
        FolderVideoAty empty = build(FolderVideoAty.class, nextStarted());
        TextView tvEmpty = empty.findViewById(R.id.tv_empty);
        assertTrue(waitFor(() -> tvEmpty.getVisibility() == View.VISIBLE, 5000));
        assertEquals("No recordings on the device", tvEmpty.getText().toString());
    }

    @Test
    public void settingsOpenWithTheOnlineFlag() {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        addDevice(NOBODY, "Nobody", 0, "admin", "admin");
        startMain();
        assertTrue(waitFor(() -> "Online".equals(statusText(BACK)) && "Invalid ID".equals(statusText(NOBODY)), 5000));

        row(BACK).findViewById(R.id.ly_config).performClick();
        Intent online = nextStarted();
        assertEquals(new ComponentName(main, DevSetKJAty.class), online.getComponent());
        // The default passed to each getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the assertion.
        assertTrue(online.getBooleanExtra("key_dev_online", false));

        row(NOBODY).findViewById(R.id.ly_config).performClick();
        Intent offline = nextStarted();
        assertEquals(new ComponentName(main, DevSetKJAty.class), offline.getComponent());
        assertFalse(offline.getBooleanExtra("key_dev_online", true));
    }

    @Test
    public void emptyListOffersManualAddAndScan() {
        startMain();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, view(R.id.ic_add).getVisibility());

        view(R.id.tv_add_manual).performClick();
        Intent manual = nextStarted();
        assertEquals(new ComponentName(main, DevAddAty.class), manual.getComponent());
        // The manual add passes a DevTypeGroupBean, and its group must be 4.
        assertEquals(4, ((DevTypeGroupBean) manual.getParcelableExtra("key_dev_type_group")).getTypeGroup());

        view(R.id.tv_add_scan).performClick();
        assertEquals(new ComponentName(main, CaptureActivity.class), nextStarted().getComponent());
    }

    @Test
    public void addIconOpensTheAddModeChoice() {
        addDevice(BACK, "Back door", 0, "admin", "admin");
        startMain();

        view(R.id.ic_add).performClick();
        assertEquals(new ComponentName(main, ChooseAddModeAty.class), nextStarted().getComponent());
    }

    // ---- helpers ----

    private void addDevice(String id, String name, int type, String user, String pwd) {
        // Written straight to TbDevice before startMain, so the tab finds these devices on its
        // first load.
        EdwinDevice dev = new EdwinDevice();
        dev.setDevId(id);
        dev.setName(name);
        dev.setDevType(type);
        dev.setDevUser(user);
        dev.setDevPwd(pwd);
        TbDevice.getInstance().addDevice(dev);
    }

    /** BridgeService as the launcher leaves it, then the main screen on its device tab. */
    private void startMain() {
        startBridgeService();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        // Runs the fragment transactions, so the tab is attached before it is searched for.
        idle();
        // If several fragments were HomeDevKJFrag, the last one found would win.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeDevKJFrag) {
                frag = (HomeDevKJFrag) f;
            }
        }
        assertNotNull(frag);
        list = (ListView) view(R.id.lv_dev);
    }

    private <T extends android.app.Activity> T build(Class<T> cls, Intent intent) {
        // Registered in others right away, so teardown covers it even if a later assertion fails.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        others.add(c);
        idle();
        return c.get();
    }

    private View view(int id) {
        // Searches the tab's own view, so the ids resolve within the device tab only.
        return frag.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Linear search over the adapter items, returning -1 when the device is not listed.
     */
    private int position(String did) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (did.equals(((EdwinDevice) a.getItem(i)).getDevId())) {
                return i;
            }
        }
        return -1;
    }

    /** The row as the list draws it for this device. */
    private View row(String did) {
        int pos = position(did);
        assertTrue(did + " is listed", pos >= 0);
        // Builds a fresh row with a null convertView, so it reflects the adapter's current state
        // without a layout pass.
        return list.getAdapter().getView(pos, null, list);
    }

    private String statusText(String did) {
        // Returns null for an unlisted device instead of failing in row. This lets waitFor keep
        // polling while a device is not yet listed.
        return position(did) < 0 ? null : ((TextView) row(did).findViewById(R.id.tv_status)).getText().toString();
    }

    private void tapRow(String did) {
        int pos = position(did);
        // Goes through the list's item-click path with the row view, position and id, as a real
        // tap would.
        list.performItemClick(row(did), pos, list.getAdapter().getItemId(pos));
        idle();
    }

    private DialogFragment dialog(String tag) {
        // Idles first so the queued show is committed before the tag lookup.
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is shown", dialog);
        return dialog;
    }

    private Intent nextStarted() {
        idle();
        // Returns null when nothing was started, which the tests that expect no screen rely on.
        return shadowOf(main).getNextStartedActivity();
    }

    private static EdwinDevice storedDevice(String did) {
        // Reads every device back from TbDevice and returns null when the id is missing, as after
        // a delete.
        for (EdwinDevice d : TbDevice.getInstance().getAllDevices()) {
            if (d.getDevId().equals(did)) {
                return d;
            }
        }
        return null;
    }

    /**
     * P2PMgr closes a dropped or refused device's link on its own thread 0.5 s later
     * (DevStopThread); a user taps no sooner, and a new link must not meet that close.
     */
    private static void waitForLinkClosed() {
        try {
            // At 800 ms this sleeps beyond the 0.5 s close delay with some margin. An interrupt is
            // re-flagged rather than swallowed.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void idle() {
        // past the 500 ms in which ClickUtil drops a second tap on the same view
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
