/*
 * Feeds rings into the app the two ways they arrive, as a push notification broadcast and as a
 * ring from the simulated device session, and checks the record stored, the ring screen started
 * and what its buttons do. A push goes through the app's receiver on the main looper, so the
 * started intent can be read at once; a session ring arrives asynchronously and is polled for. The
 * started intent is then used to build IncomingAty by hand. Vibration, the lock screen, tone
 * players and EventBus posts are read from Robolectric shadows and a shared Events collector.
 */
package com.garnetor.vdp.ui.aty;

import static com.garnetor.vdp.ui.aty.CallTestSupport.BACK;
import static com.garnetor.vdp.ui.aty.CallTestSupport.FRONT;
import static com.garnetor.vdp.ui.aty.CallTestSupport.back;
import static com.garnetor.vdp.ui.aty.CallTestSupport.click;
import static com.garnetor.vdp.ui.aty.CallTestSupport.front;
import static com.garnetor.vdp.ui.aty.CallTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.garnetor.konka.R;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.RecordGroup;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.logic.DataLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * Rings from a device, as a push or over the P2P session, up to the ring screen (IncomingAty) and
 * what its buttons open.
 */
public class IncomingAtyTest extends VdpTestBase {

    /**
     * The push time holds a weekday token between date and time; the record's trigger time is
     * compared with the same moment written without it.
     */
    private static final String PUSH_TIME = "2024-05-12 Sun 10:20:30";

    /**
     * Registered in setUp; gathers the EventBus posts of the app so codes 210 and 220 can be
     * checked.
     */
    private final CallTestSupport.Events events = new CallTestSupport.Events();
    private ActivityController<IncomingAty> controller;
    /**
     * Set by open(); null until a test opens the ring screen.
     */
    private IncomingAty aty;

    @Before
    public void setUp() {
        EventBus.getDefault().register(events);
        store(front());
        store(back());
        startBridgeService();
        assertTrue(waitForStatus(FRONT, 2));
        assertTrue(waitForStatus(BACK, 2));
    }

    @After
    public void tearDown() {
        // Some tests destroy the screen themselves, and driving a destroyed controller again would
        // throw.
        if (controller != null && !aty.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void pushRingStoresARecordAndOpensTheRingScreen() throws Exception {
        // Alert fields are a caller label, the time, the device id and a call type, separated by
        // commas.
        push("Visitor," + PUSH_TIME + "," + FRONT + ",1");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(IncomingAty.class.getName(), started.getComponent().getClassName());
        // Started from outside an activity, so the new-task flag is required.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(events.has(210));

        EdwinRecord record = onlyRecord();
        assertEquals(FRONT, record.getDevId());
        assertEquals(0, record.getType()); // an unanswered call
        long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .parse("2024-05-12 10:20:30").getTime() / 1000;
        assertEquals(expected, record.getTriggerTime());
        // The screen gets the stored record's id so answering can update that record.
        assertEquals(record.getId(), started.getStringExtra("key_record_id"));

        open(started);
        assertEquals("Front door", aty.tvTitle.getText().toString());
        assertEquals(aty.getString(R.string.answer), aty.tvAnswer.getText().toString());
        assertEquals(aty.getString(R.string.hangup), aty.tvHangup.getText().toString());
        assertTrue("rings by vibrating, as set by default", vibrator().isVibrating());
    }

    @Test
    public void deviceRingStoresARecordAndOpensTheRingScreen() {
        // Returns true when the simulated device accepted the ring; type 2 is a motion ring.
        assertTrue(Avapi.ring(BACK, 2)); // motion detected
        // The ring comes in over the session, not on the main thread, so the start is polled.
        Intent started = waitForStartedActivity();
        assertEquals(IncomingAty.class.getName(), started.getComponent().getClassName());
        // The ring type is passed on to the screen, which uses it to choose the description and
        // the answer label.
        assertEquals(2, started.getIntExtra("key_call_type", 0));
        assertTrue(waitFor(() -> events.has(210), 5000));
        EdwinRecord record = onlyRecord();
        assertEquals(BACK, record.getDevId());
        assertEquals(2, record.getType());

        open(started);
        assertEquals("Back door", aty.tvTitle.getText().toString());
        assertEquals(aty.getString(R.string.desc_movement), aty.tvDesc.getText().toString());
        assertEquals(aty.getString(R.string.watch), aty.tvAnswer.getText().toString());
    }

    @Test
    public void answeringAYtjCallOpensTheLiveView() {
        push("Visitor," + PUSH_TIME + "," + FRONT + ",1");
        open(shadowOf(app).getNextStartedActivity());
        String recordId = onlyRecord().getId();

        click(aty.ivAnswer);
        assertEquals(1, onlyRecord().getType()); // answered call
        // The 220 post carries the record that was answered.
        assertEquals(recordId, ((EdwinRecord) events.find(220).getData()).getId());
        Intent next = shadowOf(aty).getNextStartedActivity();
        assertEquals(CameraMonitorAty.class.getName(), next.getComponent().getClassName());
        assertEquals(FRONT, ((EdwinDevice) next.getParcelableExtra("key_dev_info")).getDevId());
        // key_is_monitor false makes the live view a call, not plain monitoring.
        assertFalse(next.getBooleanExtra("key_is_monitor", true));
        assertTrue(aty.isFinishing());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void answeringADoorbellCallOpensTheCallScreen() {
        assertTrue(Avapi.ring(BACK, 1));
        open(waitForStartedActivity());

        click(aty.ivAnswer);
        assertEquals(1, onlyRecord().getType());
        assertTrue(events.has(220));
        Intent next = shadowOf(aty).getNextStartedActivity();
        assertEquals(CallTalkAty.class.getName(), next.getComponent().getClassName());
        assertEquals(BACK, ((EdwinDevice) next.getParcelableExtra("key_dev_info")).getDevId());
        assertTrue(aty.isFinishing());
        // the call goes on in the next screen
        controller.pause().stop().destroy();
        // Answering hands the call to CallTalkAty, so destroying the ring screen leaves the
        // running flag set.
        assertTrue(SystemValue.isCallRunning);
    }

    @Test
    public void declineClosesAndStopsRinging() throws InterruptedException {
        // Players have to be collected before the ring, because the screen may create them as soon
        // as it opens.
        List<ShadowMediaPlayer> players = tonePlayers();
        push("Visitor," + PUSH_TIME + "," + FRONT + ",1");
        open(shadowOf(app).getNextStartedActivity());
        assertTrue(vibrator().isVibrating());
        // The lock screen is lifted while the ring screen shows.
        assertFalse(keyguard().isEnabled());

        // declined within the half second before the tone starts
        click(aty.ivHangup);
        assertTrue(aty.isFinishing());
        assertFalse(vibrator().isVibrating());
        assertFalse(SystemValue.isCallRunning);
        assertNull(shadowOf(aty).getNextStartedActivity());
        assertEquals(0, onlyRecord().getType()); // still unanswered
        // Real time passes so a tone start still pending after the decline would have run before
        // the check.
        Thread.sleep(1000);
        assertAllReleased(players); // no tone after the decline
        controller.pause().stop().destroy();
        assertTrue("the lock screen is back", keyguard().isEnabled());
    }

    @Test
    public void theDefaultToneLeavesNoPlayerBehind() {
        List<ShadowMediaPlayer> players = tonePlayers();
        assertTrue(Avapi.ring(BACK, 1));
        open(waitForStartedActivity());
        assertTrue(waitFor(() -> !players.isEmpty()
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED, 5000));

        click(aty.ivHangup);
        assertAllReleased(players);
    }

    @Test
    public void closesWhenAnotherUserAnswered() {
        assertTrue(Avapi.ring(BACK, 1));
        open(waitForStartedActivity());

        // Type 3 from the same device closes the open ring screen with a toast.
        assertTrue(Avapi.ring(BACK, 3));
        assertTrue(waitFor(() -> aty.isFinishing(), 5000));
        assertEquals(aty.getString(R.string.other_user_answered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondRingDuringACallIsStoredWithoutAScreen() {
        push("Visitor," + PUSH_TIME + "," + FRONT + ",1");
        open(shadowOf(app).getNextStartedActivity());

        assertTrue(Avapi.ring(BACK, 2));
        assertTrue(waitFor(() -> records().size() == 2, 5000));
        // With a ring screen already open, the second ring is only stored.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withVibrationOffTheRingDoesNotVibrate() {
        // The stored setting is read when the ring starts, so it must be saved before the push.
        DataLogic.saveVibrateEnable(false);
        push("Visitor," + PUSH_TIME + "," + FRONT + ",1");
        open(shadowOf(app).getNextStartedActivity());
        assertFalse(vibrator().isVibrating());
    }

    @Test
    public void pushOfAnUnknownDeviceOpensNothing() {
        push("Visitor," + PUSH_TIME + ",NOPE-999999-ZZZZZ,1");
        assertNull(shadowOf(app).getNextStartedActivity());
        // An id that is not stored produces neither a screen nor a record.
        assertTrue(records().isEmpty());
    }

    // ---- helpers ----

    /** The push client hands a received notification to the app's receiver. */
    private void push(String alert) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // Category and package both set to the app make the intent reach only the app's own
        // receiver.
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        app.sendBroadcast(intent);
        // The receiver runs on the main looper, so after this the record and the started intent
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand out the intent it polled.
        assertTrue(waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        return started[0];
    }

    private void open(Intent started) {
        controller = Robolectric.buildActivity(IncomingAty.class, started).setup();
        aty = controller.get();
    }

    /** Lets every tone play and keeps each player the app makes. */
    private static List<ShadowMediaPlayer> tonePlayers() {
        // Every source reports a 3000 ms length and no preparation delay, so prepare and start
        // succeed for any tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A copy-on-write list, so the test can iterate it while the create listener is still
        // adding players.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    private static void assertAllReleased(List<ShadowMediaPlayer> players) {
        for (ShadowMediaPlayer p : players) {
            // END is the state a player reaches after release(), so any player left unreleased
            // fails.
            assertEquals(ShadowMediaPlayer.State.END, p.getState());
        }
    }

    private ShadowKeyguardManager.ShadowKeyguardLock keyguard() {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is read through its shadow, whose enabled flag shows whether the app has lifted
        // the lock screen.
        return shadowOf(km.newKeyguardLock("test"));
    }

    private org.robolectric.shadows.ShadowVibrator vibrator() {
        return shadowOf((Vibrator) aty.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static List<EdwinRecord> records() {
        List<EdwinRecord> out = new ArrayList<>();
        // Reads only the first 10 groups, which is more than any test here creates.
        for (RecordGroup g : TbRecord.getInstance().getGroupRecords(0, 10)) {
            out.addAll(g.getMemberList());
        }
        return out;
    }

    private static EdwinRecord onlyRecord() {
        List<EdwinRecord> list = records();
        // Asserting exactly one record also proves that a ring stored no duplicate.
        assertEquals(1, list.size());
        return list.get(0);
    }
}
