/*
 * Provides the shared steps that the Record and Message tab tests use to drive MainActivity under
 * Robolectric. A test first stores rows and files with storeDevice and saveMedia, then calls
 * openTab, which builds the activity and selects a tab. The lookup helpers then find that tab's
 * fragments, and row/text/shownColor read what its lists show. Because every list load is delayed,
 * each action is followed by settle so the main looper runs those delayed tasks on virtual time.
 * The main and mainController fields hold the activity opened by openTab, and closeMain tears it
 * down after each test.
 */
package com.garnetor.vdp.ui.frag;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.ui.aty.MainActivity;
import com.garnetor.vdp.utils.PhotoVideoUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

/**
 * Shared steps of the record, message and delete tests: MainActivity with one of its tabs shown,
 * snapshots and recordings stored as the live view stores them, touch gestures on the lists.
 */
public abstract class ListTabTestBase extends VdpTestBase {

    /**
     * The device every stored snapshot, recording and record belongs to; saveMedia uses it for
     * both the folder name and the row.
     */
    protected static final String BACK = "VDPA-000202-FGHIJ";
    protected static final String BACK_NAME = "Back door";
    /** The colour of the snapshots saveMedia writes (the placeholder art is grey). */
    protected static final int SNAPSHOT_COLOR = 0xFFFF0000;

    /**
     * Set by openTab and replaced by tests that recreate the activity; main must then be read
     * again from the controller.
     */
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    /**
     * Counter appended to file names so that two items stored in the same trigger second still get
     * distinct files; JUnit makes a new instance per test, so it restarts at 0 each time.
     */
    private int fileSeq;

    @After
    public void closeMain() {
        // Skipped when the test never opened a tab (main is null) or already destroyed the
        // activity.
        if (main != null && !main.isDestroyed()) {
            mainController.pause().stop().destroy();
        }
    }

    /** Runs the main looper with the clock moving on, so the lists' 500 ms loads finish. */
    protected static void settle() {
        // Four steps of 300 ms move the clock 1200 ms in total, so any task due within that time
        // runs, including a 500 ms load posted by a task that itself ran during an earlier step.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** Seconds of a local date and time, as the app stores trigger times. */
    protected static long time(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time's seconds and milliseconds, so the result is always a
        // whole minute.
        c.clear();
        // Calendar months start at 0, so month 3 is passed as 2.
        c.set(year, month - 1, day, hour, minute, 0);
        // Integer division turns milliseconds into seconds, matching the seconds the trigger-time
        // columns hold.
        return c.getTimeInMillis() / 1000;
    }

    protected static EdwinDevice device(String id, String name) {
        EdwinDevice dev = new EdwinDevice();
        dev.setDevId(id);
        dev.setName(name);
        dev.setDevUser("admin");
        dev.setDevPwd("admin");
        return dev;
    }

    protected static void storeDevice() {
        // Adds the device to the TbDevice table.
        TbDevice.getInstance().addDevice(device(BACK, BACK_NAME));
    }

    /**
     * A snapshot (type 0) or recording (type 1) as BaseCallAty stores it: a file under the
     * device's folder of PhotoVideoUtil and a tb_picvideo row pointing at it.
     */
    protected PhotoVideo saveMedia(int type, long triggerSec) throws IOException {
        // Photos and videos go to different PhotoVideoUtil folders, with the device id as the
        // final folder name.
        String dir = (type == 0 ? PhotoVideoUtil.getPhotoDirPath(false) : PhotoVideoUtil.getVideoDirPath()) + BACK;
        new File(dir).mkdirs();
        // For example, triggerSec 100 gives "100000.jpg" on the first call and "100001.jpg" on the
        // next, because fileSeq is added to the milliseconds.
        String name = (triggerSec * 1000 + fileSeq++) + (type == 0 ? ".jpg" : ".mp4");
        File file = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Snapshots are real JPEG files of a solid colour so that image loaders can decode
            // them; shownColor later checks for that colour.
            if (type == 0) {
                Bitmap bmp = Bitmap.createBitmap(16, 12, Bitmap.Config.RGB_565);
                bmp.eraseColor(SNAPSHOT_COLOR);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else {
                // Recordings are just these eight bytes, not a playable clip; the player tests
                // register their own media info for the path.
                fos.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        PhotoVideo data = new PhotoVideo();
        data.setDevId(BACK);
        data.setDevName(BACK_NAME);
        data.setId(StringUtils.newUuid());
        data.setType(type);
        data.setName(name);
        data.setPath(file.getAbsolutePath());
        data.setTriggerTime(triggerSec);
        // The row's path is absolute and its name matches the file, so the tabs and the viewers
        // find the file written above.
        TbPicVideo.getInstance().savePhotoVideo(data);
        return data;
    }

    /** Starts MainActivity as the launcher does and shows the tab at index (1 records, 2 messages). */
    protected void openTab(int index) {
        // the launcher starts the service before the main screen, which needs its P2PMgr
        if (!BridgeService.isReady()) {
            startBridgeService();
        }
        // setup() runs the activity through create, start, resume and visible, so its views and
        // tab fragments exist before the tab is selected.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        TabLayout tabs = main.findViewById(R.id.tab_main);
        tabs.getTabAt(index).select();
        // Switching tabs starts the page's delayed list load; settle lets it finish before the
        // test reads the list.
        settle();
    }

    protected HomeRecordFrag recordTab() {
        return find(main.getSupportFragmentManager().getFragments(), HomeRecordFrag.class);
    }

    protected HomeMsgFrag msgTab() {
        return find(main.getSupportFragmentManager().getFragments(), HomeMsgFrag.class);
    }

    protected <T extends Fragment> T recordPage(Class<T> cls) {
        // The Record tab holds its photo and video pages as child fragments, so they are searched
        // in its child manager.
        return find(recordTab().getChildFragmentManager().getFragments(), cls);
    }

    private static <T> T find(Iterable<Fragment> fragments, Class<T> cls) {
        // Returns the first fragment of the class in the manager's order.
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        // An assertNotNull on a literal null always fails, so a missing fragment ends the test
        // with this message instead of a later NullPointerException.
        assertNotNull(cls.getSimpleName() + " is shown", null);
        return null;
    }

    /** The row view at a flat list position (groups and expanded children), once laid out. */
    protected static View row(ExpandableListView list, int flatPosition) {
        // getChildAt counts only laid-out views, so the flat position is made relative to the
        // first visible row; a row scrolled out of view gives null and fails the assertion.
        View v = list.getChildAt(flatPosition - list.getFirstVisiblePosition());
        assertNotNull("row " + flatPosition + " is laid out", v);
        return v;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The colour at the middle of the picture an ImageView shows (the last layer of Glide's
     * cross-fade), or 0 while it shows none. Needs the native graphics mode for real pixels.
     */
    protected static int shownColor(ImageView iv) {
        Drawable d = iv.getDrawable();
        // In a cross-fade, the last layer is the picture being faded in, which is the loaded image
        // rather than the placeholder.
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
        }
        Bitmap b = d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap()
                : d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // Any drawable that is not bitmap-backed counts as showing nothing and returns 0, which
        // never equals SNAPSHOT_COLOR.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** A finger moving straight up or down over the view, in ten steps. */
    protected static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // All events share one down time; the moves are 16 ms apart and the up comes at 200 ms, so
        // the whole gesture looks like one steady drag.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0);
        v.dispatchTouchEvent(down);
        for (int i = 1; i <= 10; i++) {
            // With fromY 20 and toY 320, each step adds 30, giving 50, 80 and so on up to 320.
            float y = fromY + (toY - fromY) * i / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * The intent as another activity receives it: written to a parcel and read back, as Android
     * does between activities (Robolectric hands over the same objects otherwise).
     */
    protected static Intent overBinder(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            // Writing leaves the read position at the end, so it is reset before the copy is read.
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            // Without the test's class loader, app Parcelables in the extras such as PhotoVideo
            // could not be read back from the copy.
            copy.setExtrasClassLoader(ListTabTestBase.class.getClassLoader());
            return copy;
        } finally {
            // Runs even if reading the intent throws, so the parcel always goes back to the pool.
            p.recycle();
        }
    }

    /** Scrolls the list to its last row and pushes up past the footer, as a user loads more. */
    protected static void pushUpForMore(ExpandableListView list, View swipeLayout) {
        // Selecting the last row scrolls it into view; settle then lets the list lay out before
        // the swipe layout sees the drag.
        list.setSelection(list.getCount() - 1);
        settle();
        // Dragging from 20 px above the bottom edge to 20 px below the top is an upward push,
        // which the swipe layout treats as a load-more.
        drag(swipeLayout, swipeLayout.getHeight() - 20, 20);
    }
}
