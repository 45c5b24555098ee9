/*
 * Drives the device settings screen end to end against simulated devices and checks that each
 * setting changed on screen is read back from the device, not just from local state. Each test
 * copies the device description to a temporary file, stores both doors and waits for their
 * sessions before opening a screen. The screen is opened with the same extras the device tab
 * sends. Every activity started goes into controllers so tearDown can close it. Clicks, dialogs
 * and table rows are reached through helpers that first drain the main looper, because replies and
 * dialogs arrive on it asynchronously.
 */
package com.garnetor.vdp.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.garnetor.framework.tableview.CustomTableItem;
import com.garnetor.framework.tableview.UITableView;
import com.garnetor.konka.R;
import com.garnetor.stub.UpdateServer;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.DetectInfo;
import com.garnetor.vdp.bean.DevTimeZone;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.RecordTime;
import com.garnetor.vdp.bean.SubDevice;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.db.TbSubDevice;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.frag.DevSet1KJFrag;
import com.garnetor.vdp.ui.frag.DevSet3Frag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Device settings (DevSetKJAty with DevSet1KJFrag and DevSet3Frag) opened as the device tab opens
 * it, with the simulated front door of stubs/devices.properties answering.
 */
public class DevSetKJAtyTest extends VdpTestBase {

    /** YTJ01, odm vdp, firmware 1.0.0, English, time zone 0, detect on 22:00-06:00, record off,
     *  SD card 15200 MB / 9800 MB free, 433 sub-devices 1 (remote control) and 2 (window sensor) */
    private static final String FRONT = "KJYT-000101-ABCDE";
    /** IP02, firmware 2.1.0: the newest the update catalogue has */
    private static final String BACK = "VDPA-000202-FGHIJ";

    // rows: tb_01 name, background; tb_02 detect, record;
    // tb_03 time zone, language, SD card, restore, restart, firmware
    private static final int ROW_NAME = 0;
    /**
     * Table rows are counted without dividers; row() doubles the index, so ROW_BG 1 is child 2 of
     * tb_01.
     */
    private static final int ROW_BG = 1;
    private static final int ROW_DETECT = 0;
    private static final int ROW_RECORD = 1;
    private static final int ROW_TIME_ZONE = 0;
    private static final int ROW_LANGUAGE = 1;
    private static final int ROW_SD = 2;
    private static final int ROW_RESTORE = 3;
    private static final int ROW_RESTART = 4;
    /**
     * The highest row index, so row() reads child 10 of tb_03.
     */
    private static final int ROW_FIRMWARE = 5;

    /**
     * Every activity a test starts, in start order; versionReplyAfterLeavingTheScreenShowsNothing
     * destroys the newest one itself.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The per-test copy of the device description, deleted in tearDown.
     */
    private File devicesFile;

    @Before
    public void setUp() throws Exception {
        // each test gets the simulated devices as the file describes them
        devicesFile = File.createTempFile("devset-devices", ".properties");
        // Working on a copy keeps changes made by one test, such as a rename or a format, out of
        // the next test and out of the stub file.
        Files.copy(Paths.get("stubs/devices.properties"), devicesFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("vdp.devices", devicesFile.getAbsolutePath());
        // FRONT gets type 1 with an empty user and password and BACK type 0 with "admin", the same
        // values open() passes later.
        TbDevice.getInstance().addDevice(device(FRONT, "Front door", 1, ""));
        TbDevice.getInstance().addDevice(device(BACK, "Back door", 0, "admin"));
        startBridgeService();
        // Both sessions must reach status 2, the status open() gives an online device, before any
        // screen asks them for data.
        assertTrue(waitForStatus(FRONT, 2));
        assertTrue(waitForStatus(BACK, 2));
    }

    @After
    public void tearDown() {
        // Closes screens the test left open so their sessions and callbacks end before the next
        // test.
        for (ActivityController<?> c : controllers) {
            try {
                // A controller that was already destroyed throws when driven again, and that case
                // is ignored.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // Cleared so a later test class does not pick up a deleted file.
        System.clearProperty("vdp.devices");
        devicesFile.delete();
    }

    @Test
    public void showsBothPagesWithTabs() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        TabLayout tabs = aty.findViewById(R.id.tab_dev_set);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Settings", tabs.getTabAt(0).getText().toString());
        assertEquals("Sensors", tabs.getTabAt(1).getText().toString());
        // Only the first page is checked here, because the second page's fragment may not be
        // created until it is shown.
        assertNotNull(page(aty, DevSet1KJFrag.class));
    }

    @Test
    public void renameIsReadBackFromTheDevice() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        click(row(aty, R.id.tb_01, ROW_NAME));
        // The rename dialog is a DialogFragment found by its tag, so a wrong tag fails in dialog()
        // with the tag in the message.
        Dialog dlg = dialog(aty, "__dev_name_dlg__");
        EditText et = dlg.findViewById(R.id.et_content);
        assertEquals("Front door", et.getText().toString());
        et.setText("Porch");
        click(dlg.findViewById(R.id.btn_ok));

        // The row and the stored device both change before the device is asked again.
        assertEquals("Porch", row(aty, R.id.tb_01, ROW_NAME).getValue());
        assertEquals("Porch", stored(FRONT).getName());

        // a settings screen opened with the old name shows the name the device now reports
        DevSetKJAty again = open(FRONT, "Front door", true);
        // The new screen fills the row only when the device answers, so this polls for up to 5 s.
        assertTrue(waitFor(() -> "Porch".equals(row(again, R.id.tb_01, ROW_NAME).getValue()), 5000));
    }

    @Test
    public void backgroundPhotoIsCroppedStoredAndRestored() throws Exception {
        // Collects the EventBus posts made during the test so the event code 180 can be checked
        // after the crop.
        CallTestSupport.Events events = new CallTestSupport.Events();
        EventBus.getDefault().register(events);
        // a square picture in the album
        File pic = new File(app.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A blank 1000 x 1000 PNG is enough, because only the cropped bounds are checked.
            Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DevSetKJAty aty = open(FRONT, "Front door", true);
        click(row(aty, R.id.tb_01, ROW_BG));
        click(dialog(aty, "__photo_dlg__").findViewById(R.id.tv_choose));
        // The album pick goes out for a result; Robolectric records it instead of starting
        // anything.
        ShadowActivity.IntentForResult request = shadowOf(aty).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Returns the file URI as if the picker had chosen the picture, and idle() then lets the
        // crop and save finish.
        shadowOf(aty).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        idle();

        // cut to 720:308 and kept as the device's background
        String bg = stored(FRONT).getBgPath();
        assertTrue(new File(bg).exists());
        // Only the bounds are decoded, which is enough to check the crop.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bg, opts);
        assertEquals(1000, opts.outWidth);
        // The width is kept and the height follows the 720:308 ratio: 1000 * 308 / 720 = 427 with
        // integer division.
        assertEquals(1000 * 308 / 720, opts.outHeight);
        assertTrue(events.has(180));

        click(row(aty, R.id.tb_01, ROW_BG));
        // Restore clears the stored path and deletes the cropped file.
        click(dialog(aty, "__photo_dlg__").findViewById(R.id.tv_restore));
        assertEquals("", stored(FRONT).getBgPath());
        assertFalse(new File(bg).exists());
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void detectScheduleSetIsTheScheduleRead() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        CustomTableItem detectRow = row(aty, R.id.tb_02, ROW_DETECT);
        // The row text comes from the device's reply: on, 22:00 to 06:00.
        assertTrue(waitFor(() -> "On, 22:00-06:00".equals(detectRow.getValue()), 5000));

        click(detectRow);
        ShadowActivity.IntentForResult request = shadowOf(aty).getNextStartedActivityForResult();
        // The detect row opens DetectSetAty for a result; the test then starts it itself with the
        // same intent.
        assertEquals(DetectSetAty.class.getName(), request.intent.getComponent().getClassName());
        DetectSetAty detect = start(DetectSetAty.class, request.intent);
        TextView tvTime = detect.findViewById(R.id.tv_time);
        assertEquals("Time 22:00-06:00", tvTime.getText().toString());

        // 22:00-06:00 -> 20:00-07:00 on the wheels
        click(detect.findViewById(R.id.ly_time));
        Dialog timeDlg = dialog(detect, "__TIME_DLG__");
        // -2 moves the start hour from 22 to 20 and +1 moves the end hour from 06 to 07.
        drag((WheelPicker) timeDlg.findViewById(R.id.time_start_h), -2);
        drag((WheelPicker) timeDlg.findViewById(R.id.time_end_h), 1);
        click(timeDlg.findViewById(R.id.btn_ok));

        // The time text changes only after the device has accepted the new schedule.
        assertTrue(waitFor(() -> "Time 20:00-07:00".equals(tvTime.getText().toString()), 5000));
        Intent result = shadowOf(detect).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detect).getResultCode());
        DetectInfo info = result.getParcelableExtra("key_detect_info");
        assertEquals(20, info.getStart_hour());
        assertEquals(7, info.getClose_hour());

        // Hands the result back to the settings screen just as the framework would after
        // DetectSetAty finishes.
        shadowOf(aty).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("20:00-07:00", detectRow.getValue());

        // the device keeps it: a new settings screen reads the same schedule
        DevSetKJAty again = open(FRONT, "Front door", true);
        assertTrue(waitFor(() -> "20:00-07:00".equals(row(again, R.id.tb_02, ROW_DETECT).getValue()), 5000));
    }

    @Test
    public void autoRecordSwitchedOnIsReadBack() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        CustomTableItem recordRow = row(aty, R.id.tb_02, ROW_RECORD);
        // Record is asked before language, so once language is shown the record row holds the
        // device's reply and "Off" is not just the empty start value.
        assertTrue(waitFor(() -> repliesShown(aty), 5000));
        assertEquals("Off", recordRow.getValue());

        click(recordRow);
        ShadowActivity.IntentForResult request = shadowOf(aty).getNextStartedActivityForResult();
        // The same DetectSetAty serves both rows; key_is_detect false selects the record schedule.
        assertFalse(request.intent.getBooleanExtra("key_is_detect", true));
        DetectSetAty record = start(DetectSetAty.class, request.intent);
        View sw = record.findViewById(R.id.sw_on);
        click(sw);

        // The result intent is set only once the device has answered the switch.
        assertTrue(waitFor(() -> shadowOf(record).getResultIntent() != null, 5000));
        // The record schedule comes back under the same key_detect_info key as the detect
        // schedule, as a RecordTime.
        RecordTime time = shadowOf(record).getResultIntent().getParcelableExtra("key_detect_info");
        assertTrue(time.isOn());
        shadowOf(aty).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(record).getResultIntent());
        idle();
        assertEquals("On, all day", recordRow.getValue());

        DevSetKJAty again = open(FRONT, "Front door", true);
        assertTrue(waitFor(() -> "On, all day".equals(row(again, R.id.tb_02, ROW_RECORD).getValue()), 5000));
    }

    @Test
    public void timeZoneChosenIsTheCityReadBack() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        CustomTableItem zoneRow = row(aty, R.id.tb_03, ROW_TIME_ZONE);
        // Time zone 0, the zone the device starts in, is shown by its city.
        assertTrue(waitFor(() -> "London".equals(zoneRow.getValue()), 5000));

        click(zoneRow);
        ShadowActivity.IntentForResult request = shadowOf(aty).getNextStartedActivityForResult();
        TimeZoneAty zoneAty = start(TimeZoneAty.class, request.intent);
        ListView list = zoneAty.findViewById(R.id.list_zone);
        // the current zone comes first
        assertEquals(0, ((DevTimeZone) list.getAdapter().getItem(0)).getTimezone());
        // Finds the list position of the entry whose zone is 9, which the test expects to read
        // back as Tokyo.
        int tokyo = position(list.getAdapter(), 9);
        list.performItemClick(list.getAdapter().getView(tokyo, null, list), tokyo, tokyo);
        // The zone screen finishes after a short delay, so the looper is run 200 ms forward before
        // checking isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(zoneAty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(zoneAty).getResultCode());

        shadowOf(aty).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(zoneAty).getResultIntent());
        // The city changes only after the new zone has been sent to the device and confirmed.
        assertTrue(waitFor(() -> "Tokyo".equals(zoneRow.getValue()), 5000));
    }

    @Test
    public void languageChosenIsReadBack() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        CustomTableItem langRow = row(aty, R.id.tb_03, ROW_LANGUAGE);
        assertTrue(waitFor(() -> "English".equals(langRow.getValue()), 5000));

        click(langRow);
        Dialog dlg = dialog(aty, "__LANGUAGE_DLG__");
        ListView list = dlg.findViewById(R.id.list_choose);
        // Only two languages are offered, and position 1 picks the second.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals("Chinese", langRow.getValue());

        DevSetKJAty again = open(FRONT, "Front door", true);
        assertTrue(waitFor(() -> "Chinese".equals(row(again, R.id.tb_03, ROW_LANGUAGE).getValue()), 5000));
    }

    @Test
    public void sdCardStatusAndFormat() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        click(row(aty, R.id.tb_03, ROW_SD));
        // The SD card screen is a plain start, not a start for a result, and it takes only the
        // device id.
        Intent intent = shadowOf(aty).getNextStartedActivity();
        assertEquals(FRONT, intent.getStringExtra("key_dev_id"));
        SDCardAty sd = start(SDCardAty.class, intent);
        TextView status = sd.findViewById(R.id.tv_sd_status);
        TextView total = sd.findViewById(R.id.tv_sd_total);
        TextView free = sd.findViewById(R.id.tv_sd_free);
        assertTrue(waitFor(() -> "Normal".equals(status.getText().toString()), 5000));
        // The device reports 15200 MB in total: 15200 / 1024 is about 14.84, shown to one decimal
        // as 14.8 GB; the free 9800 MB gives 9.6 GB the same way.
        assertEquals("Total: 14.8 GB", total.getText().toString());
        assertEquals("Free: 9.6 GB", free.getText().toString());

        click(sd.findViewById(R.id.btn_format));
        click(dialog(sd, "__FORMAT_DLG__").findViewById(R.id.btn_ok));
        // Both states are awaited in turn, so the "Formatting" state has to be shown before
        // "Formatted".
        assertTrue(waitFor(() -> "Formatting".equals(status.getText().toString()), 5000));
        assertTrue(waitFor(() -> "Formatted".equals(status.getText().toString()), 5000));
        // After formatting, the free space equals the total.
        assertEquals("Free: 14.8 GB", free.getText().toString());
        assertEquals("The SD card has been formatted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartClosesTheScreen() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        click(row(aty, R.id.tb_03, ROW_RESTART));
        click(dialog(aty, "__REBOOT_DLG__").findViewById(R.id.btn_ok));
        // the device goes away to restart
        assertTrue(waitFor(() -> P2PMgr.getInstance().getDevStatus(FRONT) == 4, 3000));
        // The screen closes by itself up to 8 s after the drop.
        assertTrue(waitFor(aty::isFinishing, 8000));
    }

    @Test
    public void factoryResetClosesTheScreen() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        click(row(aty, R.id.tb_03, ROW_RESTORE));
        click(dialog(aty, "__RESET_DLG__").findViewById(R.id.btn_ok));
        assertTrue(waitFor(() -> P2PMgr.getInstance().getDevStatus(FRONT) == 4, 3000));
        assertTrue(waitFor(aty::isFinishing, 8000));
    }

    @Test
    public void firmwareUpdateOfferedByTheUpdateServer() throws Exception {
        // Started on the default port because the screen asks that port for the newest firmware;
        // it is stopped in finally so the port is free for the next test.
        UpdateServer server = UpdateServer.start(UpdateServer.DEFAULT_PORT);
        try {
            DevSetKJAty aty = open(FRONT, "Front door", true);
            CustomTableItem fwRow = row(aty, R.id.tb_03, ROW_FIRMWARE);
            assertTrue(waitFor(() -> "Version 1.0.0".equals(fwRow.getValue()), 5000));
            // the catalogue has 1.0.2 for YTJ01/vdp/English: the row is marked and the update offered
            assertTrue(waitFor(() -> findDialog(aty, "__UPDATE_DLG__") != null, 8000));
            // The image next to the version is shown only when a newer firmware exists.
            assertEquals(View.VISIBLE, fwRow.findViewById(R.id.iv_value).getVisibility());

            click(dialog(aty, "__UPDATE_DLG__").findViewById(R.id.btn_ok));
            // the device installs it and drops the connection: the screen reports success
            assertTrue(waitFor(() -> findDialog(aty, "__UPDATE_OK_DLG__") != null, 8000));
            click(dialog(aty, "__UPDATE_OK_DLG__").findViewById(R.id.btn));
            // Confirming the success dialog closes the settings screen.
            assertTrue(aty.isFinishing());

            // once back, the device reports the new version and nothing newer is offered (first
            // the app's own close of the dropped session runs, half a second after the drop)
            waitFor(() -> false, 1000);
            // Reconnects the session by hand so the restarted device can report its new version.
            P2PMgr.getInstance().restartDevPPPP(P2PMgr.getInstance().getDevice(FRONT));
            // Allows up to 15 s because the device first has to finish restarting.
            assertTrue(waitFor(() -> P2PMgr.getInstance().getDevStatus(FRONT) == 2, 15000));
            DevSetKJAty again = open(FRONT, "Front door", true);
            CustomTableItem row = row(again, R.id.tb_03, ROW_FIRMWARE);
            assertTrue(waitFor(() -> "Version 1.0.2".equals(row.getValue()), 5000));
            waitFor(() -> false, 1000);
            // Waits a full second first, so a late update offer would have shown by now.
            assertNull(findDialog(again, "__UPDATE_DLG__"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void subDevicesListPairAndDelete() {
        DevSetKJAty aty = open(FRONT, "Front door", true);
        ((ViewPager) aty.findViewById(R.id.vp_dev_set)).setCurrentItem(1);
        idle();
        DevSet3Frag page = page(aty, DevSet3Frag.class);
        ListView list = page.getView().findViewById(R.id.list_sub_dev);
        // the device's list, asked for when the page shows
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("Remote control", subDev(list, 0).getName());
        assertEquals("Window sensor", subDev(list, 1).getName());

        // pair an alarm sensor
        click(page.getView().findViewById(R.id.btn_add));
        Dialog typeDlg = dialog(aty, "__SUB_TYPE_DLG__");
        ListView types = typeDlg.findViewById(R.id.list_choose);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        idle();
        // The flag is set while pairing runs and cleared when the device reports the new sensor.
        assertTrue(SystemValue.is433Matching);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3, 8000));
        assertFalse(SystemValue.is433Matching);
        assertEquals("The sensor has been added", ShadowToast.getTextOfLatestToast());
        SubDevice added = subDev(list, 2);
        // Position 1 in the type list adds a sensor that the device reports with type 11.
        assertEquals(11, added.getType());
        // The paired sensor is stored locally under its id and the door's id.
        assertNotNull(TbSubDevice.getInstance().getDevice(added.getId(), FRONT));

        // delete the window sensor
        View row = list.getAdapter().getView(1, null, list);
        click(row.findViewById(R.id.iv_delete));
        click(dialog(aty, "__DEL_SUB_DLG__").findViewById(R.id.btn_ok));
        // The list shrinks right after confirming; the stored row for id "2" is gone too.
        assertEquals(2, list.getAdapter().getCount());
        assertNull(TbSubDevice.getInstance().getDevice("2", FRONT));

        // the device has let it go too: its list, asked for again, has the same two
        DevSetKJAty again = open(FRONT, "Front door", true);
        ((ViewPager) again.findViewById(R.id.vp_dev_set)).setCurrentItem(1);
        idle();
        ListView list2 = page(again, DevSet3Frag.class).getView().findViewById(R.id.list_sub_dev);
        // The condition is never true, so this just lets 500 ms pass for the list reply; the count
        // is then checked exactly.
        waitFor(() -> false, 500);
        assertEquals(2, list2.getAdapter().getCount());
        assertEquals("Remote control", subDev(list2, 0).getName());
        // The added sensor now sits where the deleted window sensor was.
        assertEquals(added.getName(), subDev(list2, 1).getName());
    }

    @Test
    public void latestFirmwareIsNotOffered() throws Exception {
        UpdateServer server = UpdateServer.start(UpdateServer.DEFAULT_PORT);
        try {
            DevSetKJAty aty = open(BACK, "Back door", true);
            CustomTableItem fwRow = row(aty, R.id.tb_03, ROW_FIRMWARE);
            // BACK already reports 2.1.0, the newest version in the catalogue.
            assertTrue(waitFor(() -> "Version 2.1.0".equals(fwRow.getValue()), 5000));
            waitFor(() -> false, 1500);
            assertNull(findDialog(aty, "__UPDATE_DLG__"));
            click(fwRow);
            // With nothing newer found, tapping the row shows a toast instead of an offer.
            assertEquals("The firmware is up to date", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void versionReplyAfterLeavingTheScreenShowsNothing() throws Exception {
        // an update server that answers only once the screen has been left
        try (ServerSocket server = new ServerSocket(UpdateServer.DEFAULT_PORT, 1, InetAddress.getByName("127.0.0.1"))) {
            // accept() fails after 10 s if the screen never sends its version request.
            server.setSoTimeout(10000);
            open(FRONT, "Front door", true);
            try (Socket s = server.accept()) {
                // Reads only the request line, which holds the request open until the screen is
                // gone.
                new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                // The newest controller is the screen just opened; destroying it before replying
                // makes the reply arrive late.
                controllers.get(controllers.size() - 1).pause().stop().destroy();
                idle();
                String body = "{\"ver\":\"1.0.2\",\"url\":\"http://update.vendor.example/fw.bin\"}";
                try {
                    // The test passes when nothing is thrown while the late reply is handled.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                            + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
                } catch (IOException hungUp) {
                    // the screen has dropped its request
                }
                // the update offer would need the destroyed screen's fragment manager
                waitFor(() -> false, 1500);
            }
        }
    }

    @Test
    public void offlineDeviceRowsDoNothing() {
        // Opened as offline, status 4 with key_dev_online false.
        DevSetKJAty aty = open(FRONT, "Front door", false);
        click(row(aty, R.id.tb_01, ROW_NAME));
        assertNull(findDialog(aty, "__dev_name_dlg__"));
        click(row(aty, R.id.tb_03, ROW_SD));
        // No activity is started, so nothing is queued.
        assertNull(shadowOf(aty).getNextStartedActivity());
        ((ViewPager) aty.findViewById(R.id.vp_dev_set)).setCurrentItem(1);
        idle();
        // The pairing button is disabled rather than hidden.
        assertFalse(page(aty, DevSet3Frag.class).getView().findViewById(R.id.btn_add).isEnabled());
    }

    @Test
    public void scheduleNotAnsweredShowsWhatTheDeviceHad() {
        DetectInfo info = new DetectInfo();
        info.setOn(true);
        info.setStart_hour(22);
        info.setClose_hour(6);
        Intent intent = new Intent(app, DetectSetAty.class);
        intent.putExtra("key_is_detect", true);
        // No session exists for this id, so the switch change is never confirmed.
        intent.putExtra("key_dev_id", "VDPA-999999-ZZZZZ");   // no session: no answer
        intent.putExtra("key_detect_info", info);
        DetectSetAty detect = start(DetectSetAty.class, intent);
        View sw = detect.findViewById(R.id.sw_on);
        click(sw);
        assertTrue(waitFor(() -> "The device did not answer".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The switch starts off and the first click turns it on; without an answer it ends up
        // checked again, the state the device had, and no result is set.
        assertTrue(waitFor(() -> ((android.widget.Checkable) sw).isChecked(), 2000));
        assertNull(shadowOf(detect).getResultIntent());
    }

    @Test
    public void screenWithoutDeviceShowsTheErrorPage() {
        DevSetKJAty aty = start(DevSetKJAty.class, new Intent(app, DevSetKJAty.class));
        // With no device extras, no settings fragments are added.
        assertTrue(aty.getSupportFragmentManager().getFragments().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static EdwinDevice device(String id, String name, int type, String userPwd) {
        // Builds the device as stored; the same string is used for user and password, and the
        // background path starts empty.
        EdwinDevice dev = new EdwinDevice();
        dev.setDevId(id);
        dev.setName(name);
        dev.setDevType(type);
        dev.setDevUser(userPwd);
        dev.setDevPwd(userPwd);
        dev.setBgPath("");
        return dev;
    }

    /** As HomeDevKJFrag.onSetClick opens it. */
    private DevSetKJAty open(String id, String name, boolean online) {
        // Derives type and credentials from the id, so a screen opened for FRONT always carries
        // type 1 and an empty login.
        EdwinDevice dev = device(id, name, FRONT.equals(id) ? 1 : 0, FRONT.equals(id) ? "" : "admin");
        dev.setStatus(online ? 2 : 4);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_dev_info", dev);
        bundle.putBoolean("key_dev_online", online);
        Intent intent = new Intent(app, DevSetKJAty.class);
        intent.putExtras(bundle);
        return start(DevSetKJAty.class, intent);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, then the looper is drained
        // so posted work runs before the test looks at views.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /**
     * Returns the first fragment of the given class that the activity's fragment manager holds,
     * and fails the test if there is none.
     */
    private static <F extends Fragment> F page(FragmentActivity aty, Class<F> cls) {
        for (Fragment f : aty.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Row index of a settings table (rows and dividers alternate). */
    private static CustomTableItem row(DevSetKJAty aty, int tableId, int index) {
        UITableView table = page(aty, DevSet1KJFrag.class).getView().findViewById(tableId);
        // Children of the table alternate row, divider, row, so row n is child 2n; index 2 gives
        // child 4.
        return (CustomTableItem) table.getChildAt(index * 2);
    }

    /**
     * The page asks for detect, record, name, language, time zone and firmware in this order and
     * the device answers in order, so a language shown means the schedules have come.
     */
    private static boolean repliesShown(DevSetKJAty aty) {
        // Language is asked after both schedules, and replies come in order, so a non-empty
        // language value means those replies have been handled.
        return !row(aty, R.id.tb_03, ROW_LANGUAGE).getValue().isEmpty();
    }

    private static DialogFragment findDialog(FragmentActivity aty, String tag) {
        // Idles first so a dialog shown by a just-handled click or reply is already attached.
        idle();
        DialogFragment f = (DialogFragment) aty.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that was dismissed or whose dialog is hidden counts as absent, so tests can
        // assert that no dialog is open.
        return (f != null && f.getDialog() != null && f.getDialog().isShowing()) ? f : null;
    }

    private static Dialog dialog(FragmentActivity aty, String tag) {
        DialogFragment f = findDialog(aty, tag);
        assertNotNull("dialog " + tag, f);
        return f.getDialog();
    }

    /**
     * Searches by zone value, not by position, because the screen puts the current zone first and
     * the order of the rest is not fixed.
     */
    private static int position(ListAdapter adapter, int zone) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((DevTimeZone) adapter.getItem(i)).getTimezone() == zone) {
                return i;
            }
        }
        throw new AssertionError("no zone " + zone);
    }

    private static SubDevice subDev(ListView list, int pos) {
        return (SubDevice) list.getAdapter().getItem(pos);
    }

    /** Drags a wheel by whole rows: a positive count brings later items to the middle. */
    private static void drag(WheelPicker wheel, int rows) {
        // One row is taken as 32 dp; at density 1 a count of -2 moves the finger from y 300 down
        // to 364, passing 332 halfway.
        float rowHeight = 32 * wheel.getResources().getDisplayMetrics().density;
        float y = 300;
        long t = SystemClock.uptimeMillis();
        // All three events share one down time so the wheel reads them as a single drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - rows * rowHeight / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - rows * rowHeight, 0));
    }

    private static EdwinDevice stored(String id) {
        // Reads back from the device table, so it sees what the screen saved rather than the
        // object the test passed in.
        for (EdwinDevice d : TbDevice.getInstance().getAllDevices()) {
            if (id.equals(d.getDevId())) {
                return d;
            }
        }
        throw new AssertionError("not stored: " + id);
    }

    /** A tap as a finger makes it; taps on one view closer than 500 ms are dropped by the app. */
    private static void click(View v) {
        // Moving the looper clock 600 ms past the previous tap keeps the app's 500 ms tap filter
        // from dropping this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        idle();
    }

    private static void idle() {
        // Runs only tasks that are already due; delayed tasks need idleFor or waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
