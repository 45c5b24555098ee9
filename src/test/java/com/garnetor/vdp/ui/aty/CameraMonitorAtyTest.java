/*
 * Drives CameraMonitorAty under Robolectric against a simulated door-phone session that streams
 * YUV420 frames, records them and answers picture commands. setUp mounts a storage card with free
 * room, registers an event collector on EventBus, stores the device and starts the bridge service.
 * It then waits for the device status to reach 2, the value these tests treat as connected. Each
 * test first calls open() and then waitForVideo(), because the controls act on a running stream.
 * Results are read back from TbPicVideo and TbBgPhoto rows, file bytes, JPEG bounds, Avapi log
 * lines and the screen's views. tearDown destroys the activity only if the test has not already
 * done so.
 */
package com.garnetor.vdp.ui.aty;

import static com.garnetor.vdp.ui.aty.CallTestSupport.FRONT;
import static com.garnetor.vdp.ui.aty.CallTestSupport.awaitSessionClosed;
import static com.garnetor.vdp.ui.aty.CallTestSupport.click;
import static com.garnetor.vdp.ui.aty.CallTestSupport.front;
import static com.garnetor.vdp.ui.aty.CallTestSupport.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garnetor.konka.R;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.PicMode;
import com.garnetor.vdp.constants.SystemValue;
import com.garnetor.vdp.db.TbBgPhoto;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.jni.ApiMgr;
import com.garnetor.vdp.jni.Avapi;
import com.garnetor.vdp.logic.DataLogic;
import com.garnetor.vdp.p2p.P2PMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The live view (CameraMonitorAty on BaseCallAty) on the simulated YTJ device "Front door": the
 * device stand-in streams computed YUV420 frames, records them and answers the picture commands.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraMonitorAtyTest extends VdpTestBase {

    /**
     * Collects every EventBus post so tests can ask whether a code such as 180, 190 or 200 was
     * seen and read its data.
     */
    private final CallTestSupport.Events events = new CallTestSupport.Events();
    /**
     * Filled by get/set callbacks and read inside polling lambdas, so it uses a copy-on-write list
     * that tolerates appends while it is being read.
     */
    private final List<String> picReplies = new CopyOnWriteArrayList<>();
    private EdwinDevice dev;
    private ActivityController<CameraMonitorAty> controller;
    private CameraMonitorAty aty;

    @Before
    public void setUp() {
        // a phone with a storage card that has room for recordings
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 total, free and available blocks; at 4096 bytes per block that is about
        // 409 MB, far above the 50 MB that recording requires.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        EventBus.getDefault().register(events);
        dev = store(front());
        startBridgeService();
        // Every test assumes the device is already connected when the screen opens;
        // connectsAnOfflineDeviceBeforeStreaming drops the connection itself.
        assertTrue(waitForStatus(FRONT, 2));
    }

    @After
    public void tearDown() {
        // controller stays null when a test never opened the screen, and
        // screenWithoutDeviceShowsTheErrorPage sets it back to null.
        if (controller != null) {
            // Several tests destroy the activity themselves, so this avoids driving its lifecycle
            // a second time.
            if (!aty.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void liveViewStartsTheStreamAndShowsItsFrames() {
        open();
        assertEquals("Front door", aty.tvName.getText().toString());
        waitForVideo();

        // the first frame also became the device's background picture (event 180)
        assertTrue(waitFor(() -> events.has(180), 5000));
        // The data of event 180 is the device whose frame was kept, so this also checks that the
        // event belongs to FRONT.
        assertEquals(FRONT, ((EdwinDevice) events.find(180).getData()).getDevId());
        List<PhotoVideo> bgs = TbBgPhoto.getInstance().getAllBgs();
        assertEquals(1, bgs.size());
        assertEquals(FRONT, bgs.get(0).getDevId());
        // A non-empty file shows that a frame was actually encoded, not just that a row was
        // inserted.
        assertTrue(new File(bgs.get(0).getPath()).length() > 0);

        // the connect time counts while frames keep coming
        assertTrue(waitFor(() -> !"00:00:00".equals(aty.tvConnectTime.getText().toString()), 5000));
        // The flow label only needs the rate suffix, because the exact figure depends on frame
        // timing.
        assertTrue(aty.tvFlow.getText().toString().endsWith(" KB/s"));
    }

    @Test
    public void connectsAnOfflineDeviceBeforeStreaming() {
        // Drops the session without stopping the bridge, so the screen has to connect the device
        // itself before frames can come.
        P2PMgr.getInstance().stopDevPPPP(FRONT, false);
        // Waits until the status leaves 2, so the later check for 2 proves that the screen brought
        // the device back.
        assertTrue(waitFor(() -> P2PMgr.getInstance().getDevStatus(FRONT) != 2, 5000));

        open();
        waitForVideo();
        assertEquals(2, P2PMgr.getInstance().getDevStatus(FRONT));
    }

    @Test
    public void snapshotSavesAJpegOfTheCurrentFrame() throws Exception {
        open();
        waitForVideo();

        // the tap comes while a frame from before it waits on the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The real-time sleep lets the stream threads post more frames, so a frame from before the
        // tap is queued when the click runs.
        Thread.sleep(300);
        aty.ivPhoto.performClick();
        // Drains the queued frames and the snapshot work that the click started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(() -> events.has(190), 5000));
        // Type 0 rows are photos and type 1 rows are recordings, as rows(1) and the .mp4 check in
        // the recording test show.
        PhotoVideo photo = onlyRow(0);
        assertEquals(FRONT, photo.getDevId());
        assertEquals("Front door", photo.getDevName());
        File file = new File(photo.getPath());
        assertTrue(file.getName().endsWith(".jpg"));
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a real JPEG and not just a
        // file with the right name.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(file, 2));
        // the low stream (the start on a non-4G network) sends 320x240 frames
        assertEquals(320, jpegWidth(file));
        // a frame from after the tap, not the first frame kept as the background picture
        assertTrue(waitFor(() -> events.has(180), 5000));
        File bg = new File(TbBgPhoto.getInstance().getAllBgs().get(0).getPath());
        // If the snapshot had reused the first frame, its bytes would match the stored background
        // picture.
        assertFalse(Arrays.equals(Files.readAllBytes(bg.toPath()), Files.readAllBytes(file.toPath())));
        // The saved path must also have been handed to the media scanner, so the photo shows up
        // for other apps.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertTrue(waitFor(() -> aty.getString(R.string.photo_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void recordingWritesAGrowingFileUntilStopped() throws Exception {
        open();
        waitForVideo();

        // click comes from CallTestSupport; the button stays selected and the record timer stays
        // visible for as long as recording runs.
        click(aty.ivVideo);
        assertTrue(aty.ivVideo.isSelected());
        assertEquals(View.VISIBLE, aty.tvRecordTime.getVisibility());
        // The type 1 row is written while recording is still going, before the stop.
        assertTrue(waitFor(() -> rows(1).size() == 1, 5000));
        File file = new File(rows(1).get(0).getPath());
        assertTrue(file.getName().endsWith(".mp4"));
        assertTrue(waitFor(() -> file.length() > 0, 5000));
        long early = file.length();
        // A second, larger length proves that frames keep being appended, not just that a header
        // was written.
        assertTrue("the recording grows", waitFor(() -> file.length() > early, 5000));

        // The button turns disabled after recording starts; the stop click is only sent once it is
        // enabled again.
        assertTrue(waitFor(() -> aty.ivVideo.isEnabled(), 5000));
        click(aty.ivVideo);
        assertFalse(aty.ivVideo.isSelected());
        assertEquals(View.GONE, aty.tvRecordTime.getVisibility());
        // Event 200 follows the stop.
        assertTrue(waitFor(() -> events.has(200), 5000));

        long closed = file.length();
        Thread.sleep(500); // five frame times of the stand-in
        // With one frame every 100 ms, an unchanged length across 500 ms means no writer is still
        // appending.
        assertEquals("the file is closed", closed, file.length());
        // The first nine bytes are the YUV4MPEG2 stream header, whatever the file extension says.
        assertEquals("YUV4MPEG2", new String(head(file, 9), StandardCharsets.US_ASCII));
        // Stopping a recording must leave the live video visible.
        assertEquals(View.VISIBLE, aty.svVideo.getVisibility());
    }

    @Test
    public void mirrorAndFlipSetThePictureModeOfTheDevice() {
        open();
        waitForVideo();
        // after the screen's own callback, so a reply seen here has reached the screen first
        P2PMgr.addGetSetCallback((did, msgType, json) -> {
            // Message types 882 and 883 are the picture-mode replies; only FRONT's replies are
            // kept.
            if (FRONT.equals(did) && (msgType == 882 || msgType == 883)) {
                picReplies.add(json);
            }
        });
        // Asks the device for its current mode first, so the starting state (0, 0) is known before
        // any click.
        ApiMgr.getPicMode(FRONT);
        assertPicMode(0, 0);

        // Each click toggles one flag: (flip, mirror) goes (0,0) → (0,1) → (1,1) → (1,0).
        click(aty.ivMirror);
        assertPicMode(0, 1);
        click(aty.ivFlip);
        assertPicMode(1, 1);
        click(aty.ivMirror);
        assertPicMode(1, 0);
    }

    @Test
    public void streamMenuSwitchesTheStreamQuality() throws IOException {
        open();
        waitForVideo();

        click(aty.tvStream);
        // The stream label opens a popup whose content is a ListView of the three qualities.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(3, list.getAdapter().getCount());
        // Item 0 is the high stream, as the label check on the next line shows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(aty.getString(R.string.stream_h_simple), aty.tvStream.getText().toString());
        // The popup closes on a delayed message, so 150 ms of looper time must run before it
        // counts as dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertFalse(popup.isShowing());

        // once the device has answered a later command it has switched: the next snapshot is HD
        P2PMgr.addGetSetCallback((did, msgType, json) -> {
            if (msgType == 882) {
                picReplies.add(json);
            }
        });
        ApiMgr.getPicMode(FRONT);
        assertTrue(waitFor(() -> !picReplies.isEmpty(), 5000));
        click(aty.ivPhoto);
        assertTrue(waitFor(() -> events.has(190), 5000));
        // The high stream sends 640-wide frames, against 320 for the low stream that the snapshot
        // test saw.
        assertEquals(640, jpegWidth(new File(onlyRow(0).getPath())));
    }

    @Test
    public void micAndSpeakerSetTheAudioBits() {
        open();
        waitForVideo();
        assertFalse(aty.ivMic.isSelected());
        assertFalse(aty.ivSpeaker.isSelected());

        click(aty.ivMic);
        assertTrue(aty.ivMic.isSelected());
        // The audio status works as bits: mic on gives 2, adding the speaker gives 2 | 1 = 3, and
        // turning the mic off leaves 1.
        assertTrue(waitFor(() -> Avapi.GetAudioStatus(FRONT) == 2, 5000));
        click(aty.ivSpeaker);
        assertTrue(waitFor(() -> Avapi.GetAudioStatus(FRONT) == 3, 5000));
        click(aty.ivMic);
        assertFalse(aty.ivMic.isSelected());
        assertTrue(waitFor(() -> Avapi.GetAudioStatus(FRONT) == 1, 5000));
    }

    @Test
    public void cameraMenuSendsTheCruiseAndPositionCommands() {
        // Clears the log so deviceGot only sees commands sent during this test.
        ShadowLog.clear();
        open();
        waitForVideo();

        click(aty.ivOpMenu);
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Picking an item closes the menu before the command goes out.
        click(menu.getContentView().findViewById(R.id.tv_reset_position));
        assertFalse(menu.isShowing());
        // Reset position is sent as command 35, and horizontal cruise (next step) as command 36.
        assertTrue(waitFor(() -> deviceGot("set_ptz.cgi?command=35&"), 5000));

        click(aty.ivOpMenu);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_cruise_h));
        assertTrue(waitFor(() -> deviceGot("set_ptz.cgi?command=36&"), 5000));
    }

    @Test
    public void guideShowsOnlyOnce() throws InterruptedException {
        open();
        assertEquals(View.VISIBLE, aty.layoutGuide.getVisibility());
        click(aty.btnGuide);
        assertEquals(View.GONE, aty.layoutGuide.getVisibility());
        // The dismissal is stored through DataLogic, so it outlives the activity.
        assertFalse(DataLogic.isShowGuide());
        controller.pause().stop().destroy();
        // Waits for the first session to end, so the second open starts its own session instead of
        // joining a closing one.
        awaitSessionClosed(FRONT);

        open();
        assertEquals(View.GONE, aty.layoutGuide.getVisibility());
    }

    @Test
    public void closeEndsTheLiveView() {
        open();
        waitForVideo();
        assertTrue(SystemValue.isCallRunning);

        click(aty.ivClose);
        // Close only finishes the activity; the call flag is cleared once the destroy step runs.
        assertTrue(aty.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(SystemValue.isCallRunning);
    }

    @Test
    public void snapshotWithoutStorageCardOnlyTellsTheUser() {
        open();
        waitForVideo();
        // The card is removed after the stream has started, so only the snapshot path sees the
        // missing card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        click(aty.ivPhoto);
        assertEquals(aty.getString(R.string.sd_not_exist_photo), ShadowToast.getTextOfLatestToast());
        // No photo row is written when the snapshot is refused.
        assertTrue(rows(0).isEmpty());
    }

    @Test
    public void recordingNeedsFiftyMegabytesFree() {
        open();
        waitForVideo();
        // 12799 free blocks of 4096 bytes are just under 50 MB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 12799, 12799);

        click(aty.ivVideo);
        assertFalse(aty.ivVideo.isSelected());
        assertEquals(aty.getString(R.string.sd_size_not_enough), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(1).isEmpty());
    }

    @Test
    public void screenWithoutDeviceShowsTheErrorPage() {
        // The intent has no device extra, so the screen shows the error page instead of starting a
        // call.
        controller = Robolectric.buildActivity(CameraMonitorAty.class,
                new Intent(app, CameraMonitorAty.class)).setup();
        aty = controller.get();
        assertTrue(aty.lyVideo.getVisibility() != View.VISIBLE);
        TextView msg = aty.findViewById(com.garnetor.framework.R.id.framework_vary_msg);
        assertEquals(aty.getString(com.garnetor.framework.R.string.err_data), msg.getText().toString());
        assertFalse(SystemValue.isCallRunning);
        controller.pause().stop().destroy();
        // Setting controller to null makes tearDown skip this activity.
        controller = null; // no device, so no session to wait for
    }

    // ---- helpers ----

    private void open() {
        // key_dev_info carries the stored device and key_is_monitor opens the screen as a live
        // view; setup() runs create, start and resume.
        Intent intent = new Intent(app, CameraMonitorAty.class)
                .putExtra("key_dev_info", dev)
                .putExtra("key_is_monitor", true);
        controller = Robolectric.buildActivity(CameraMonitorAty.class, intent).setup();
        aty = controller.get();
    }

    /** Frames reached the screen (the video view replaced the progress) and the stream started. */
    private void waitForVideo() {
        // Both conditions are needed: the video view becomes visible and the progress view goes
        // away once frames arrive.
        assertTrue("frames reach the screen", waitFor(() ->
                aty.svVideo.getVisibility() == View.VISIBLE
                        && aty.lyProgress.getVisibility() == View.GONE, 5000));
        // The low-stream label means the stream start has completed on this non-4G network.
        assertTrue("the stream started", waitFor(() ->
                aty.getString(R.string.stream_l_simple).equals(aty.tvStream.getText().toString()), 5000));
    }

    /**
     * Only the latest reply is compared, so an older matching reply cannot satisfy a later step;
     * the failure message lists all replies.
     */
    private void assertPicMode(int flip, int mirrow) {
        assertTrue("reply flip=" + flip + " mirrow=" + mirrow + " in " + picReplies, waitFor(() -> {
            if (picReplies.isEmpty()) {
                return false;
            }
            PicMode m = JSON.parseObject(picReplies.get(picReplies.size() - 1), PicMode.class);
            return m.getFlip() == flip && m.getMirrow() == mirrow;
        }, 5000));
    }

    /**
     * Filters all saved photos and videos by type; the result is a fresh list each call, so
     * polling always sees current rows.
     */
    private static List<PhotoVideo> rows(int type) {
        List<PhotoVideo> out = new CopyOnWriteArrayList<>();
        for (PhotoVideo pv : TbPicVideo.getInstance().getAllPhotoVideos()) {
            if (pv.getType() == type) {
                out.add(pv);
            }
        }
        return out;
    }

    /**
     * Asserts that exactly one row of the type exists, so a duplicate save fails the test.
     */
    private static PhotoVideo onlyRow(int type) {
        List<PhotoVideo> list = rows(type);
        assertEquals(1, list.size());
        return list.get(0);
    }

    /**
     * Matches Avapi log lines that begin with the control-command prefix for FRONT and message
     * 2162 and end with the given CGI text.
     */
    private static boolean deviceGot(String cgi) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Avapi")) {
            if (item.msg.startsWith("SendCtrlCommand " + FRONT + " 2162 ") && item.msg.endsWith(cgi)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] head(File file, int n) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] b = new byte[n];
            // One read must return all n bytes, so a file shorter than n bytes fails this
            // assertion.
            assertEquals(n, in.read(b));
            return b;
        }
    }

    private static int jpegWidth(File file) throws IOException {
        byte[] jpeg = Files.readAllBytes(file.toPath());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes only the header bounds, so no bitmap is allocated; outWidth is -1 if the bytes
        // cannot be decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        return opts.outWidth;
    }
}
