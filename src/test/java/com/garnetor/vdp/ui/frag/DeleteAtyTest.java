/*
 * Drives the delete screen end to end. A tap on a tab's delete icon must start DeleteAty for a
 * result, and the test builds that activity from the captured intent. It then picks rows or uses
 * select-all, confirms in the dialog, and checks the files, the database rows and the returned
 * list. Last, it feeds the result back to main and checks what the tab redraws. The field started
 * carries the captured request from openDelete to the later receiveResult call, so every test
 * calls openDelete first. Records and media are stored before the tab opens, so both lists start
 * with them.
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
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.PhotoVideoGroup;
import com.garnetor.vdp.bean.RecordGroup;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.ui.aty.DeleteAty;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * DeleteAty as the Record and Message tabs open it: pick some or all, confirm, and the files and
 * rows go; the tab shows what is left.
 */
public class DeleteAtyTest extends ListTabTestBase {

    /**
     * Set by openDelete. Tests read KEY_DELETE_TYPE from its intent and hand the same intent back
     * to receiveResult, so main can match the result to the request it made.
     */
    private ShadowActivity.IntentForResult started;

    /**
     * getNextStartedActivityForResult consumes the entry, so the assertions must see DeleteAty as
     * the very next start after the click. The activity is built from that same intent, so it gets
     * exactly the extras the tab put in.
     */
    private DeleteAty openDelete(View deleteIcon) {
        deleteIcon.performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(new ComponentName(main, DeleteAty.class), started.intent.getComponent());
        return Robolectric.buildActivity(DeleteAty.class, overBinder(started.intent)).setup().get();
    }

    private static ExpandableListView list(DeleteAty aty) {
        return aty.findViewById(R.id.lv_delete);
    }

    /**
     * The label carries the pick count: str_delete with nothing picked, delete_with_count with n
     * picked.
     */
    private static String delText(DeleteAty aty) {
        return ((Button) aty.findViewById(R.id.btn_del)).getText().toString();
    }

    /** Confirms in the dialog and waits for the background delete to finish the screen. */
    private static void confirm(DeleteAty aty) {
        aty.findViewById(R.id.btn_del).performClick();
        // The button only queues the dialog, so the looper must run before the tag lookup can find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        TwoButtonDialog dlg = (TwoButtonDialog) aty.getSupportFragmentManager().findFragmentByTag("__DEL_DLG__");
        assertNotNull("asks before deleting", dlg);
        dlg.getDialog().findViewById(R.id.btn_ok).performClick();
        // The delete runs off the main thread and the screen finishes when it is done, so this
        // polls for up to 5000 ms instead of asserting at once.
        assertTrue(waitFor(aty::isFinishing, 5000));
    }

    /**
     * Stores one record on device BACK under a fresh uuid, so repeated calls never collide, with
     * the given type and trigger time in seconds.
     */
    private static EdwinRecord record(int type, long triggerSec) {
        EdwinRecord r = new EdwinRecord();
        r.setId(StringUtils.newUuid());
        r.setDevId(BACK);
        r.setDevName(BACK_NAME);
        r.setType(type);
        r.setTriggerTime(triggerSec);
        TbRecord.getInstance().addRecord(r);
        return r;
    }

    @Test
    public void someMessagesPickedAreDeletedAndTheRestReturned() {
        // There are two records on the 2nd and one on the 1st. The kept one is the newest, so
        // after the delete it must head the only remaining group.
        record(0, time(2026, 6, 2, 9, 0));
        EdwinRecord kept = record(2, time(2026, 6, 2, 10, 0));
        record(4, time(2026, 6, 1, 23, 0));
        openTab(2);
        DeleteAty aty = openDelete(msgTab().ivDelete);
        assertEquals(2, started.intent.getIntExtra("KEY_DELETE_TYPE", -1));

        ExpandableListView lv = list(aty);
        settle();
        assertTrue(lv.isGroupExpanded(0));
        assertEquals(main.getString(R.string.str_delete), delText(aty));
        // Flat positions count group headers. Row 0 is the header of the 2nd, row 1 is 10:00 and
        // row 2 is 09:00, so children run newest first.
        row(lv, 2).performClick();          // 09:00 of the 2nd
        assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.iv_check).getVisibility());
        // The older day starts collapsed, and its row exists only after expanding. The list then
        // reads 0 header of the 2nd, 1 10:00, 2 09:00, 3 header of the 1st, 4 23:00.
        lv.expandGroup(1);
        settle();
        row(lv, 4).performClick();          // 23:00 of the 1st
        settle();
        assertTrue(row(lv, 2).findViewById(R.id.iv_check).isSelected());
        assertFalse(row(lv, 1).findViewById(R.id.iv_check).isSelected());
        assertEquals(main.getString(R.string.delete_with_count, 2), delText(aty));
        // Two of three rows are picked, so select-all stays off.
        assertFalse(aty.findViewById(R.id.iv_checkall).isSelected());

        confirm(aty);
        // The 1st lost its only record, so its group is gone entirely rather than left empty.
        List<RecordGroup> left = TbRecord.getInstance().getGroupRecords(0, 10);
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).getMemberList().get(0));

        // The result holds what remains, not what was deleted: one group with the kept record.
        Intent data = overBinder(shadowOf(aty).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        ArrayList<RecordGroup> returned = data.getParcelableArrayListExtra("KEY_DELETE_LIST");
        assertEquals(1, returned.size());
        assertEquals(1, returned.get(0).getMemberList().size());
        assertEquals(kept, returned.get(0).getMemberList().get(0));

        // Handing the result to main makes the tab redraw from the returned list. Flat row 1 is
        // therefore the first child of the only group.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle();
        ExpandableListAdapter adapter = msgTab().mListView.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("10:00:00", text(row(msgTab().mListView, 1), R.id.tv_time));
    }

    @Test
    public void daysNotYetLoadedCanStillBeLoadedAfterADelete() {
        // There are twelve days with one record each, so the tab's first load cannot show them
        // all.
        for (int day = 1; day <= 12; day++) {
            record(0, time(2026, 5, day, 9, 30));
        }
        openTab(2);
        DeleteAty aty = openDelete(msgTab().ivDelete);
        settle();
        row(list(aty), 1).performClick();   // the only record of the 12th
        confirm(aty);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, overBinder(shadowOf(aty).getResultIntent()));
        settle();
        ExpandableListAdapter adapter = msgTab().mListView.getExpandableListAdapter();
        // Nine days remain on the tab after the newest is deleted. Pushing up must still fetch the
        // older days from the database, giving eleven groups with the oldest at index 10.
        assertEquals(9, adapter.getGroupCount());

        pushUpForMore(msgTab().mListView, msgTab().mSwipeRefreshLayout);
        settle();
        assertEquals(11, adapter.getGroupCount());
        assertEquals("2026-05-01", ((RecordGroup) adapter.getGroup(10)).getDate());
    }

    @Test
    public void allSnapshotsPickedAreDeletedWithTheirFiles() throws Exception {
        PhotoVideo a = saveMedia(0, time(2026, 6, 2, 9, 0));
        PhotoVideo b = saveMedia(0, time(2026, 6, 2, 10, 0));
        PhotoVideo c = saveMedia(0, time(2026, 6, 1, 9, 0));
        PhotoVideo video = saveMedia(1, time(2026, 6, 1, 9, 0));
        openTab(1);
        DeleteAty aty = openDelete(recordTab().ivDelete);
        assertEquals(0, started.intent.getIntExtra("KEY_DELETE_TYPE", -1));

        aty.findViewById(R.id.iv_checkall).performClick();
        assertTrue(aty.findViewById(R.id.iv_checkall).isSelected());
        assertEquals(main.getString(R.string.delete_with_count, 3), delText(aty));

        confirm(aty);
        assertFalse(new File(a.getPath()).exists());
        assertFalse(new File(b.getPath()).exists());
        assertFalse(new File(c.getPath()).exists());
        // The recording's file shares a time with snapshot c and still survives, so deletion goes
        // by the picked rows, not by time.
        assertTrue(new File(video.getPath()).exists());
        assertTrue(TbPicVideo.getInstance().getPhotoVideos(0, 0, 10).isEmpty());
        assertEquals(1, TbPicVideo.getInstance().getPhotoVideos(1, 0, 10).size());

        Intent data = overBinder(shadowOf(aty).getResultIntent());
        ArrayList<PhotoVideoGroup> returned = data.getParcelableArrayListExtra("KEY_DELETE_LIST");
        // Nothing remains, so the tab must show its empty view and hide the delete icon.
        assertTrue(returned.isEmpty());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle();
        RecordPhotoFrag photos = recordPage(RecordPhotoFrag.class);
        assertEquals(0, photos.mListView.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, photos.emptyView.getVisibility());
        assertEquals(View.GONE, recordTab().ivDelete.getVisibility());
    }

    @Test
    public void aPickedRecordingIsDeletedFromTheVideoPage() throws Exception {
        PhotoVideo gone = saveMedia(1, time(2026, 6, 2, 9, 0));
        PhotoVideo kept = saveMedia(1, time(2026, 6, 2, 8, 0));
        openTab(1);
        recordTab().tvVideo.performClick();
        settle();
        DeleteAty aty = openDelete(recordTab().ivDelete);
        assertEquals(1, started.intent.getIntExtra("KEY_DELETE_TYPE", -1));
        settle();
        row(list(aty), 1).performClick();
        confirm(aty);
        assertFalse(new File(gone.getPath()).exists());
        assertTrue(new File(kept.getPath()).exists());
        assertEquals(kept.getId(), TbPicVideo.getInstance().getPhotoVideos(1, 0, 10).get(0).getMemberList().get(0).getId());
    }

    /**
     * Select-all toggles. With nothing picked, the delete button neither asks nor finishes, and
     * cancel finishes with RESULT_CANCELED, leaving both rows.
     */
    @Test
    public void selectAllTwiceClearsTheChoiceAndNothingPickedDeletesNothing() {
        record(0, time(2026, 6, 2, 9, 0));
        record(0, time(2026, 6, 2, 10, 0));
        openTab(2);
        DeleteAty aty = openDelete(msgTab().ivDelete);
        View all = aty.findViewById(R.id.iv_checkall);
        all.performClick();
        assertEquals(main.getString(R.string.delete_with_count, 2), delText(aty));
        all.performClick();
        assertFalse(all.isSelected());
        assertEquals(main.getString(R.string.str_delete), delText(aty));

        aty.findViewById(R.id.btn_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(aty.getSupportFragmentManager().findFragmentByTag("__DEL_DLG__"));
        assertFalse(aty.isFinishing());

        aty.findViewById(R.id.btn_cancel).performClick();
        assertTrue(aty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(aty).getResultCode());
        assertEquals(2, TbRecord.getInstance().getGroupRecords(0, 10).get(0).getMemberList().size());
    }

    @Test
    public void pickingEveryRowOneByOneMarksAllSelected() {
        record(0, time(2026, 6, 2, 9, 0));
        record(0, time(2026, 6, 2, 10, 0));
        openTab(2);
        DeleteAty aty = openDelete(msgTab().ivDelete);
        settle();
        row(list(aty), 1).performClick();
        assertFalse(aty.findViewById(R.id.iv_checkall).isSelected());
        row(list(aty), 2).performClick();
        assertTrue(aty.findViewById(R.id.iv_checkall).isSelected());
        row(list(aty), 2).performClick();
        assertFalse(aty.findViewById(R.id.iv_checkall).isSelected());
        assertEquals(main.getString(R.string.delete_with_count, 1), delText(aty));
    }
}
