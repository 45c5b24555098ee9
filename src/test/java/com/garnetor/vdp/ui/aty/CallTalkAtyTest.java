/*
 * Drives the call screen for a non-YTJ doorbell against the simulated device. Setup stores the
 * back door and starts the service, then waits for the device to reach status 2. Each test opens
 * the screen with an intent for an answered, non-monitor call and waits for frames before it
 * clicks anything. Device-side events are injected with Avapi.ring, and commands sent to the
 * device are found in Avapi's log. tearDown destroys the activity unless the test already has.
 */
package com.garnetor.vdp.ui.aty;

import static com.garnetor.vdp.ui.aty.CallTestSupport.BACK;
import static com.garnetor.vdp.ui.aty.CallTestSupport.back;
import static com.garnetor.vdp.ui.aty.CallTestSupport.click;
import static com.garnetor.vdp.ui.aty.CallTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.garnetor.konka.R;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.ui.dlg.UnlockDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The call screen for doorbells that are not YTJ (CallTalkAty), on the simulated device "Back
 * door": video, talk and listen, unlock, hang up, and the device ending the call.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallTalkAtyTest extends VdpTestBase {

    private EdwinDevice dev;
    private ActivityController<CallTalkAty> controller;
    private CallTalkAty aty;

    @Before
    public void setUp() {
        dev = store(back());
        startBridgeService();
        assertTrue(waitForStatus(BACK, 2));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Some tests destroy the screen themselves, so teardown skips it when that has already
            // happened.
            if (!aty.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void answeredCallShowsTheVideoAndTime() {
        open();
        assertEquals("Back door", aty.tvTitle.getText().toString());
        waitForVideo();
        // The call timer label starts at 00:00:00, and any other text shows it has ticked.
        assertTrue(waitFor(() -> !"00:00:00".equals(aty.tvConnectTime.getText().toString()), 5000));
    }

    @Test
    public void talkAndListenSetTheAudioBits() {
        open();
        waitForVideo();
        assertFalse(aty.ivTalk.isSelected());
        assertFalse(aty.ivListen.isSelected());

        // The audio status acts as bits with listen as 1 and talk as 2: listen alone gives 1,
        // adding talk gives 3, and dropping listen gives 2.
        click(aty.ivListen);
        assertTrue(aty.ivListen.isSelected());
        assertTrue(waitFor(() -> Avapi.GetAudioStatus(BACK) == 1, 5000));
        click(aty.ivTalk);
        assertTrue(aty.ivTalk.isSelected());
        assertTrue(waitFor(() -> Avapi.GetAudioStatus(BACK) == 3, 5000));
        click(aty.ivListen);
        assertFalse(aty.ivListen.isSelected());
        assertTrue(waitFor(() -> Avapi.GetAudioStatus(BACK) == 2, 5000));
    }

    @Test
    public void unlockOpensTheDoorLockThroughTheDialog() {
        // Clears the log, so deviceGot sees only commands sent during this test.
        ShadowLog.clear();
        open();
        waitForVideo();

        click(aty.ivUnlock);
        UnlockDialog dlg = (UnlockDialog) aty.getSupportFragmentManager().findFragmentByTag("__UNLOCK_DLG__");
        assertNotNull(dlg);
        ImageView door = dlg.getDialog().findViewById(R.id.ic_door);
        click(door);
        // The door icon is disabled right after the tap, so a second tap cannot send the command
        // again.
        assertFalse(door.isEnabled());
        assertTrue(waitFor(() -> deviceGot("unlock.cgi?code=1&"), 5000));
    }

    @Test
    public void aCallEndedWithinTheUnlockDialogsCloseDoesNotCrash() {
        open();
        waitForVideo();
        click(aty.ivUnlock);
        UnlockDialog dlg = (UnlockDialog) aty.getSupportFragmentManager().findFragmentByTag("__UNLOCK_DLG__");
        click((ImageView) dlg.getDialog().findViewById(R.id.ic_door));

        // Code 4 ends the call without a toast, as closesOnTimeout shows, and here it arrives
        // while the unlock dialog is still open.
        assertTrue(Avapi.ring(BACK, 4));
        assertTrue(waitFor(() -> aty.isFinishing(), 5000));
        controller.pause().stop().destroy();
        // the dialog's 3 s close comes due after the screen is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void hangUpClosesTheCall() {
        open();
        waitForVideo();

        click(aty.ivHangup);
        assertTrue(aty.isFinishing());
    }

    @Test
    public void closesWhenAnotherUserAnswered() {
        open();
        waitForVideo();

        assertTrue(Avapi.ring(BACK, 3));
        assertTrue(waitFor(() -> aty.isFinishing(), 5000));
        // Code 3 finishes the screen and shows the other-user-answered toast.
        assertEquals(aty.getString(R.string.other_user_answered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closesOnTimeout() {
        open();
        waitForVideo();

        assertTrue(Avapi.ring(BACK, 4));
        assertTrue(waitFor(() -> aty.isFinishing(), 5000));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedCallNoLongerListensToTheDevice() {
        open();
        waitForVideo();
        controller.pause().stop().destroy();

        // a later "answered elsewhere" (here as a push brings it) reaches no screen
        BridgeService.getInstance().CallBack_AlarmNotifyDoorBell(BACK, BACK, "3", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private void open() {
        Intent intent = new Intent(app, CallTalkAty.class)
                .putExtra("key_dev_info", dev)
                .putExtra("key_call_type", 1)
                .putExtra("key_is_monitor", false);
        controller = Robolectric.buildActivity(CallTalkAty.class, intent).setup();
        aty = controller.get();
    }

    private void waitForVideo() {
        // The frames count as shown once the surface is visible and the progress bar is gone.
        assertTrue("frames reach the screen", waitFor(() ->
                aty.svVideo.getVisibility() == View.VISIBLE
                        && aty.pbVideo.getVisibility() == View.GONE, 5000));
    }

    private static boolean deviceGot(String cgi) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Avapi")) {
            // Matches log lines of the form "SendCtrlCommand", the device id, 2164, and anything
            // ending in the given cgi text.
            if (item.msg.startsWith("SendCtrlCommand " + BACK + " 2164 ") && item.msg.endsWith(cgi)) {
                return true;
            }
        }
        return false;
    }
}
