/*
 * Exercises the connection manager through the running service, with devices stored in the
 * database before the start. Each test stores devices, starts the service and polls each device's
 * status with the base class's waitForStatus. The tests cover status reports, command round trips
 * through ApiMgr's calls, and EventBus events that add, rename, delete or re-password a device.
 * Two tests force races in the start runner by parking the reporting thread inside a status
 * listener. The ring tests call the service's doorbell callback directly and read the stored
 * records back as date groups from TbRecord.
 */
package com.garnetor.vdp.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.OsdInfo;
import com.garnetor.vdp.bean.RecordGroup;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.jni.ApiMgr;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import de.greenrobot.event.EventBus;

/** Device connections: P2PMgr over the device stand-in, with ApiMgr's commands. */
public class P2PMgrTest extends VdpTestBase {

    /**
     * FRONT is later stored with empty user and password, and the other two ids with admin/admin
     * unless a test says otherwise.
     */
    private static final String FRONT = "KJYT-000101-ABCDE";
    private static final String BACK = "VDPA-000202-FGHIJ";
    private static final String GARAGE = "VDPA-000303-KLMNO";

    /**
     * Every device built here gets the name "dev " plus its id and keeps the default device type.
     */
    private static EdwinDevice device(String id, String user, String pwd) {
        EdwinDevice dev = new EdwinDevice();
        dev.setDevId(id);
        dev.setName("dev " + id);
        dev.setDevUser(user);
        dev.setDevPwd(pwd);
        return dev;
    }

    @Test
    public void storedDevicesConnectAndReportTheirStatus() {
        TbDevice.getInstance().addDevice(device(BACK, "admin", "admin"));
        TbDevice.getInstance().addDevice(device(GARAGE, "admin", "wrong"));
        TbDevice.getInstance().addDevice(device("NONE-000000-ZZZZZ", "admin", "admin"));
        final List<String> heard = new CopyOnWriteArrayList<>();
        P2PMgr.addDevStatusListener((did, type, status) -> heard.add(did + ":" + status));

        startBridgeService();
        assertEquals(3, P2PMgr.getInstance().getDevList().size());
        // Valid credentials settle at status 2, the wrong password at 8 and the id no device
        // answers to at 5; each wait polls until the value is reached or times out.
        assertTrue(waitForStatus(BACK, 2));
        assertTrue(waitForStatus(GARAGE, 8));
        assertTrue(waitForStatus("NONE-000000-ZZZZZ", 5));
        // Both 0 and 2 are heard for the good device, so listeners get the earlier status as well
        // as the final one. Order is not checked.
        assertTrue(heard.contains(BACK + ":0"));
        assertTrue(heard.contains(BACK + ":2"));
        // An id that was never stored gives -1, not an exception.
        assertEquals(-1, P2PMgr.getInstance().getDevStatus("not-stored"));
        // ids are matched without dashes or case, as pushes send them
        assertEquals(2, P2PMgr.getInstance().getDevStatus("vdpa000202fghij"));
    }

    @Test
    public void deviceCommandsAnswerThroughGetSetCallbacks() {
        TbDevice.getInstance().addDevice(device(BACK, "admin", "admin"));
        startBridgeService();
        assertTrue(waitForStatus(BACK, 2));
        final List<String> names = new CopyOnWriteArrayList<>();
        P2PMgr.addGetSetCallback((did, msgType, msgData) -> {
            // Other replies can come through the same callback, so only type 2137 from this device
            // is parsed.
            if (msgType == 2137 && BACK.equals(did)) {
                names.add(JSON.parseObject(msgData, OsdInfo.class).getChannel_name_text());
            }
        });
        // The name is only checked from the get reply, so the set must reach the device and be
        // read back. A set that changed only local state would fail.
        ApiMgr.setDevName(BACK, "Side gate");
        ApiMgr.getDevName(BACK);
        assertTrue(waitFor(() -> names.contains("Side gate"), 5000));
    }

    @Test
    public void passwordChangeEventReconnectsWithTheNewPassword() {
        TbDevice.getInstance().addDevice(device(GARAGE, "admin", "old"));
        startBridgeService();
        assertTrue(waitForStatus(GARAGE, 8));
        // the failed session is closed by P2PMgr's stop thread (500 ms) before the user retypes
        waitFor(() -> false, 1000);
        // a copy, as the settings screens post it: the manager finds its own entry by id
        EventBus.getDefault().post(new EdwinEvent<>(160, device(GARAGE, "admin", "admin"), getClass()));
        // Status 2 is reached only with the admin/admin pair, so this passes only if the event
        // made the manager reconnect with the new password.
        assertTrue(waitForStatus(GARAGE, 2));
        assertEquals("admin", P2PMgr.getInstance().getDevice(GARAGE).getDevPwd());
    }

    @Test
    public void addRenameAndDeleteEventsKeepTheListInStep() {
        TbDevice.getInstance().addDevice(device(BACK, "admin", "admin"));
        startBridgeService();
        P2PMgr mgr = P2PMgr.getInstance();

        List<EdwinDevice> added = new ArrayList<>();
        added.add(device(BACK, "admin", "admin"));
        added.add(device(GARAGE, "admin", "admin"));
        // The list repeats a device that is already stored, and the size must reach 2, not 3, so a
        // device whose id is already present is not added twice.
        EventBus.getDefault().post(new EdwinEvent<>(110, added, getClass()));
        assertTrue(waitFor(() -> mgr.getDevList().size() == 2, 3000));
        assertTrue(waitForStatus(GARAGE, 2));

        EdwinDevice renamed = device(GARAGE, "admin", "admin");
        renamed.setName("Carport");
        EventBus.getDefault().post(new EdwinEvent<>(150, renamed, getClass()));
        assertTrue(waitFor(() -> "Carport".equals(mgr.getDevice(GARAGE).getName()), 3000));

        // The delete matches by id alone, with empty credentials. Afterwards the removed id
        // reports -1, like one never stored.
        EventBus.getDefault().post(new EdwinEvent<>(140, device(GARAGE, "", ""), getClass()));
        assertTrue(waitFor(() -> mgr.getDevList().size() == 1, 3000));
        assertEquals(-1, mgr.getDevStatus(GARAGE));
    }

    @Test
    public void startAllAfterStopWhileTheLastStartIsBusyStartsEveryDevice() throws Exception {
        TbDevice.getInstance().addDevice(device(FRONT, "", ""));
        TbDevice.getInstance().addDevice(device(BACK, "admin", "admin"));
        TbDevice.getInstance().addDevice(device(GARAGE, "admin", "admin"));
        // Which device is first and which is last comes from getAllDevices, so the test does not
        // assume insertion order.
        List<EdwinDevice> order = TbDevice.getInstance().getAllDevices();
        String first = order.get(0).getDevId();
        String last = order.get(2).getDevId();
        // a start runner that takes long over a device (as a slow connect): the first runner over
        // the last device, the next runner over the first one
        Map<String, Integer> reported = new ConcurrentHashMap<>();
        CountDownLatch busy = new CountDownLatch(1);
        P2PMgr.addDevStatusListener((did, type, status) -> {
            // Only status-0 reports from threads whose names do not start with "Avapi" are
            // counted, which leaves the manager's own runners.
            if (status == 0 && !Thread.currentThread().getName().startsWith("Avapi")) {
                int n = reported.merge(did, 1, Integer::sum);
                // The counter separates the two runs. The last device's first 0 parks the first
                // runner for 800 ms. After the restart, the first device's second 0 parks the new
                // runner, so two runners are alive at once.
                if ((did.equals(last) && n == 1) || (did.equals(first) && n == 2)) {
                    busy.countDown();
                    LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(800));
                }
            }
        });
        startBridgeService();
        // The latch opens once the first runner reaches the last device, so the stop and start
        // below happen while it is parked.
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        // the app goes to the background and comes back
        P2PMgr.getInstance().stopAllDevices();
        Thread.sleep(200);
        // The stop and start are 200 ms apart while a runner still holds a device. Every device
        // must still end at status 2.
        P2PMgr.getInstance().startAllDevices();
        for (EdwinDevice dev : order) {
            assertTrue(dev.getDevId(), waitForStatus(dev.getDevId(), 2));
        }
    }

    @Test
    public void deviceAddedWhileTheStartRunnerWalksTheListLeavesNoDeviceUnstarted() {
        TbDevice.getInstance().addDevice(device(BACK, "admin", "admin"));
        TbDevice.getInstance().addDevice(device(GARAGE, "admin", "admin"));
        List<EdwinDevice> order = TbDevice.getInstance().getAllDevices();
        String first = order.get(0).getDevId();
        // while the start runner reports its first device, the add-device wizard adds another
        P2PMgr.addDevStatusListener((did, type, status) -> {
            if (status == 0 && did.equals(first) && !Thread.currentThread().getName().startsWith("Avapi")) {
                // Posted from inside the listener, so the add event arrives while the runner is
                // partway through the list.
                EventBus.getDefault().post(new EdwinEvent<>(110,
                        Collections.singletonList(device(FRONT, "", "")), P2PMgrTest.class));
                // Waits at most 100 × 20 ms = 2 s for the manager to register the new device
                // before letting the runner go on.
                for (int i = 0; i < 100 && P2PMgr.getInstance().getDevice(FRONT) == null; i++) {
                    LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(20));
                }
            }
        });
        startBridgeService();
        // The device added mid-walk and the device after the first one must both connect. Neither
        // may be skipped by the running walk.
        assertTrue(waitForStatus(FRONT, 2));
        assertTrue(waitForStatus(order.get(1).getDevId(), 2));
    }

    @Test
    public void ringsStoreOneRecordPerEventAndForwardRemoteAnswers() {
        TbDevice.getInstance().addDevice(device(BACK, "admin", "admin"));
        startBridgeService();
        final List<Integer> remote = new CopyOnWriteArrayList<>();
        P2PMgr.setCallListener(remote::add);

        BridgeService service = BridgeService.getInstance();
        // The first report of code "1" stores a call record.
        service.CallBack_AlarmNotifyDoorBell(BACK, BACK, "1", "2026-12-01 Tue 10:20:30");
        // the same event again (device and push both report it) is stored once
        SystemValue.isCallRunning = false;
        service.CallBack_AlarmNotifyDoorBell(BACK, BACK, "1", "2026-12-01 Tue 10:20:30");
        service.CallBack_AlarmNotifyDoorBell(BACK, BACK, "2", "2026-12-02 Wed 08:00:00");
        // unknown 433 sensor and another user answering store nothing
        service.CallBack_AlarmNotifyDoorBell(BACK, BACK, "10005", "2026-12-02 Wed 09:00:00");
        service.CallBack_AlarmNotifyDoorBell(BACK, BACK, "3", "2026-12-02 Wed 09:00:01");

        // Two groups, newest day first: one for code "2", one for code "1" holding a single record
        // although it was reported twice.
        List<RecordGroup> groups = TbRecord.getInstance().getGroupRecords(0, 10);
        assertEquals(2, groups.size());
        assertEquals("2026-12-02", groups.get(0).getDate());
        EdwinRecord motion = groups.get(0).getMemberList().get(0);
        // Code "2" is stored as record type 2 and code "1" as type 0.
        assertEquals(2, motion.getType());
        EdwinRecord call = groups.get(1).getMemberList().get(0);
        assertEquals(0, call.getType());
        assertEquals(1, groups.get(1).getMemberList().size());
        // Only code "3" reaches the call listener, as the integer 3. Codes "10005" and "3" add no
        // record.
        assertEquals(Collections.singletonList(3), remote);
    }

    @Test
    public void sensorAlarmsAreIgnoredWhilePairing() {
        TbDevice.getInstance().addDevice(device(BACK, "admin", "admin"));
        startBridgeService();
        // With the pairing flag set, a sensor code passed to handleCall stores no record and does
        // not mark a call as running.
        SystemValue.is433Matching = true;
        P2PMgr.getInstance().handleCall(BACK, "10001", 1764000000L);
        assertTrue(TbRecord.getInstance().getGroupRecords(0, 10).isEmpty());
        assertFalse(SystemValue.isCallRunning);
    }
}
