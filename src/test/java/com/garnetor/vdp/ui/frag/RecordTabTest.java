/*
 * Tests the Record tab's photo and video pages, from the list through to the viewer and the player
 * they open. Each test stores files and rows with saveMedia, opens tab 1 and reads a page found by
 * recordPage. Rows are counted by flat position, and the newest day is expanded with its newest
 * item first. The viewer and player are started by hand from the intent the list asked to start.
 * That intent first goes through overBinder so extras arrive as copies, as between real
 * activities. Results travel back the same way into MainActivity through receiveResult, and the
 * page then updates its groups. The player tests feed ShadowMediaPlayer a clip length or an error
 * and step the looper's clock.
 */
package com.garnetor.vdp.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.PhotoVideoGroup;
import com.garnetor.vdp.db.TbPicVideo;
import com.garnetor.vdp.ui.aty.CameraMonitorAty;
import com.garnetor.vdp.ui.aty.DeleteAty;
import com.garnetor.vdp.ui.aty.DevSetKJAty;
import com.garnetor.vdp.ui.aty.PhotoWatchAty;
import com.garnetor.vdp.ui.aty.VideoPlayAty;
import com.garnetor.vdp.ui.dlg.TwoButtonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import de.greenrobot.event.EventBus;

/**
 * The Record tab (HomeRecordFrag) in MainActivity: snapshots and recordings by date, paging, the
 * photo viewer and the video player.
 */
public class RecordTabTest extends ListTabTestBase {

    @Test
    public void snapshotsAreListedUnderTheirDateNewestFirst() throws Exception {
        // Three snapshots over two days; the later day holds two of them, and they are stored
        // oldest first to show that the list sorts them itself.
        saveMedia(0, time(2026, 3, 1, 9, 15));
        saveMedia(0, time(2026, 3, 2, 8, 0));
        saveMedia(0, time(2026, 3, 2, 18, 30));
        openTab(1);

        RecordPhotoFrag photos = recordPage(RecordPhotoFrag.class);
        ExpandableListAdapter adapter = photos.mListView.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("2026-03-02", ((PhotoVideoGroup) adapter.getGroup(0)).getDate());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("2026-03-01", ((PhotoVideoGroup) adapter.getGroup(1)).getDate());
        // the newest day is open, its newest snapshot first
        assertTrue(photos.mListView.isGroupExpanded(0));
        assertFalse(photos.mListView.isGroupExpanded(1));
        // Flat position 0 is the expanded day's header and position 1 its newest snapshot.
        assertEquals("2026-03-02", text(row(photos.mListView, 0), R.id.tv_date));
        assertEquals("18:30:00", text(row(photos.mListView, 1), R.id.tv_time));
        assertEquals(BACK_NAME, text(row(photos.mListView, 1), R.id.tv_dev_name));
        assertEquals(View.GONE, photos.emptyView.getVisibility());
        assertEquals(View.VISIBLE, recordTab().ivDelete.getVisibility());
        // The photo page is the one shown when the tab opens.
        assertTrue(recordTab().tvPhoto.isSelected());

        // a device renamed in its settings (event 150) is shown with the new name
        EventBus.getDefault().post(new EdwinEvent<>(150, device(BACK, "Garden gate"), DevSetKJAty.class));
        settle();
        assertEquals("Garden gate", text(row(photos.mListView, 1), R.id.tv_dev_name));
    }

    @Test
    public void tenDaysAPageAndPushingUpLoadsTheRest() throws Exception {
        // Twelve days of snapshots, more than the ten day groups one page loads.
        for (int day = 1; day <= 12; day++) {
            saveMedia(0, time(2026, 4, day, 12, 0));
        }
        openTab(1);
        RecordPhotoFrag photos = recordPage(RecordPhotoFrag.class);
        ExpandableListAdapter adapter = photos.mListView.getExpandableListAdapter();
        assertEquals(10, adapter.getGroupCount());
        assertEquals("2026-04-12", ((PhotoVideoGroup) adapter.getGroup(0)).getDate());

        pushUpForMore(photos.mListView, photos.mSwipeRefreshLayout);
        settle();
        assertEquals(12, adapter.getGroupCount());
        assertEquals("2026-04-01", ((PhotoVideoGroup) adapter.getGroup(11)).getDate());
        TextView footer = photos.mSwipeRefreshLayout.findViewById(R.id.footer_text_view);
        assertEquals(main.getString(R.string.footer_hint_load_all), footer.getText().toString());
        // The swipe layout stays enabled after everything has loaded, so pulling down to refresh
        // still works.
        assertTrue(photos.mSwipeRefreshLayout.isEnabled());
    }

    @Test
    public void pullingDownShowsWhatWasStoredMeanwhile() throws Exception {
        saveMedia(0, time(2026, 3, 1, 9, 0));
        openTab(1);
        RecordPhotoFrag photos = recordPage(RecordPhotoFrag.class);
        // stored without the event, so only a refresh shows it
        saveMedia(0, time(2026, 3, 5, 9, 0));
        assertEquals(1, photos.mListView.getExpandableListAdapter().getGroupCount());

        // A 300 px downward drag from near the top is a pull to refresh; the refresh flag is set
        // at once, and the load runs only while settle advances the clock.
        drag(photos.mSwipeRefreshLayout, 20, 320);
        assertTrue(photos.mSwipeRefreshLayout.isRefreshing());
        settle();
        assertFalse(photos.mSwipeRefreshLayout.isRefreshing());
        assertEquals(2, photos.mListView.getExpandableListAdapter().getGroupCount());
        // The later day that was stored meanwhile sorts first.
        assertEquals("2026-03-05", ((PhotoVideoGroup) photos.mListView.getExpandableListAdapter().getGroup(0)).getDate());
    }

    @Test
    public void emptyTabsShowTheEmptyViewAndNoDeleteIcon() {
        openTab(1);
        RecordPhotoFrag photos = recordPage(RecordPhotoFrag.class);
        assertEquals(View.VISIBLE, photos.emptyView.getVisibility());
        assertEquals(main.getString(R.string.tips_empty_photo), photos.tvEmpty.getText().toString());
        assertEquals(View.GONE, recordTab().ivDelete.getVisibility());

        // Switching pages changes which text is selected and shows the video page, which has its
        // own empty text.
        recordTab().tvVideo.performClick();
        settle();
        RecordVideoFrag videos = recordPage(RecordVideoFrag.class);
        assertTrue(recordTab().tvVideo.isSelected());
        assertEquals(View.VISIBLE, videos.emptyView.getVisibility());
        assertEquals(main.getString(R.string.tips_empty_video), videos.tvEmpty.getText().toString());
        assertEquals(View.GONE, recordTab().ivDelete.getVisibility());
    }

    @Test
    public void aNewSnapshotOrRecordingRefreshesItsPage() throws Exception {
        openTab(1);
        RecordPhotoFrag photos = recordPage(RecordPhotoFrag.class);
        assertEquals(View.VISIBLE, photos.emptyView.getVisibility());

        // the live view stores the snapshot, then posts 190
        saveMedia(0, time(2026, 3, 7, 10, 0));
        EventBus.getDefault().post(new EdwinEvent<>(190, CameraMonitorAty.class));
        settle();
        assertEquals(1, photos.mListView.getExpandableListAdapter().getGroupCount());
        assertEquals(View.GONE, photos.emptyView.getVisibility());
        assertEquals(View.VISIBLE, recordTab().ivDelete.getVisibility());

        // a recording (200) refreshes the video page only
        recordTab().tvVideo.performClick();
        settle();
        RecordVideoFrag videos = recordPage(RecordVideoFrag.class);
        // The video page starts empty even though it is created after the snapshot was stored.
        assertEquals(0, videos.mListView.getExpandableListAdapter().getGroupCount());
        saveMedia(1, time(2026, 3, 7, 10, 5));
        EventBus.getDefault().post(new EdwinEvent<>(200, CameraMonitorAty.class));
        settle();
        assertEquals(1, videos.mListView.getExpandableListAdapter().getGroupCount());
        // Event 200 reloads only the video page, so the photo page still has its single day.
        assertEquals(1, photos.mListView.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, recordTab().ivDelete.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingASnapshotOpensTheViewerOnItAndSwipingMovesOn() throws Exception {
        // All three are on one day, so the expanded group lists them newest first: 12:00 at
        // position 1, 11:00 at 2 and 10:00 at 3.
        saveMedia(0, time(2026, 3, 2, 10, 0));
        saveMedia(0, time(2026, 3, 2, 11, 0));
        saveMedia(0, time(2026, 3, 2, 12, 0));
        openTab(1);
        RecordPhotoFrag photos = recordPage(RecordPhotoFrag.class);
        ImageView thumb = row(photos.mListView, 2).findViewById(R.id.iv_thumb);
        // Glide loads the thumbnail asynchronously, so the colour check is retried through waitFor
        // instead of asserted once.
        assertTrue("the row shows the snapshot, not the placeholder",
                waitFor(() -> shownColor(thumb) == SNAPSHOT_COLOR, 5000));

        row(photos.mListView, 2).performClick();   // the 11:00 snapshot
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, PhotoWatchAty.class), started.intent.getComponent());
        // The extras give the tapped snapshot's index within its day (11:00 is second, index 1)
        // and the day's group index.
        assertEquals(1, started.intent.getIntExtra("key_photo_pos", -1));
        assertEquals(0, started.intent.getIntExtra("key_photo_group_pos", -1));

        // Built from the parcelled copy of the intent, so the viewer reads its extras as a real
        // activity would.
        ActivityController<PhotoWatchAty> viewer = Robolectric.buildActivity(PhotoWatchAty.class, overBinder(started.intent)).setup();
        PhotoWatchAty aty = viewer.get();
        ViewPager pager = aty.findViewById(R.id.vp_photo);
        assertEquals(1, pager.getCurrentItem());
        // The title is the one-based position over the day's count: index 1 of 3 shows "2/3".
        assertEquals("2/3", ((TextView) aty.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) aty.findViewById(R.id.tv_info)).getText().toString().endsWith("2026-03-02 11:00:00"));
        assertTrue("the viewer shows the snapshots", waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (shownColor((ImageView) pager.getChildAt(i)) != SNAPSHOT_COLOR) {
                    return false;
                }
            }
            // The check passes only once all three pages exist and each shows the snapshot colour.
            return pager.getChildCount() == 3;
        }, 5000));

        // Moving to index 2 shows the oldest snapshot, 10:00, and updates the title and the info
        // line.
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) aty.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) aty.findViewById(R.id.tv_info)).getText().toString().endsWith("10:00:00"));

        aty.onBackPressed();
        assertTrue(aty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        Intent data = shadowOf(aty).getResultIntent();
        assertEquals(0, data.getIntExtra("key_photo_group_pos", -1));
        // Nothing was deleted, so the returned group still holds all three snapshots.
        assertEquals(3, ((PhotoVideoGroup) data.getParcelableExtra("key_photo_group")).getMemberList().size());
    }

    @Test
    public void deletingInTheViewerRemovesFileRowAndReturnsTheSmallerDay() throws Exception {
        PhotoVideo first = saveMedia(0, time(2026, 3, 2, 10, 0));
        PhotoVideo second = saveMedia(0, time(2026, 3, 2, 11, 0));
        // A snapshot on an earlier day, so the deleted one's day can shrink without being the only
        // group.
        saveMedia(0, time(2026, 3, 1, 11, 0));
        openTab(1);
        RecordPhotoFrag photos = recordPage(RecordPhotoFrag.class);
        // With the later day expanded, position 1 is its newest snapshot, 11:00.
        row(photos.mListView, 1).performClick();   // 11:00, the newest
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PhotoWatchAty aty = Robolectric.buildActivity(PhotoWatchAty.class, overBinder(started.intent)).setup().get();

        aty.findViewById(R.id.ic_del).performClick();
        // Idling runs the pending transaction that shows the delete dialog, so it can then be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        TwoButtonDialog dlg = (TwoButtonDialog) aty.getSupportFragmentManager().findFragmentByTag("__DEL_DLG__");
        assertNotNull(dlg);
        dlg.getDialog().findViewById(R.id.btn_ok).performClick();
        // Idling runs whatever the confirm click posted before the file and table are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(second.getPath()).exists());
        assertTrue(new File(first.getPath()).exists());
        // Only the confirmed snapshot's file and row are gone; the other two remain.
        assertEquals(2, TbPicVideo.getInstance().getAllPhotoVideos().size());
        // The viewer now shows the one snapshot left on that day.
        assertEquals("1/1", ((TextView) aty.findViewById(R.id.tv_title)).getText().toString());

        aty.finish();
        // The result is also parcelled before being delivered to MainActivity's result handling.
        Intent data = overBinder(shadowOf(aty).getResultIntent());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle();
        ExpandableListAdapter adapter = photos.mListView.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        // The day keeps only its 10:00 snapshot, which is now the row under its header.
        assertEquals("10:00:00", text(row(photos.mListView, 1), R.id.tv_time));
    }

    @Test
    public void deletingTheOnlySnapshotInTheViewerEmptiesThePage() throws Exception {
        saveMedia(0, time(2026, 3, 2, 10, 0));
        openTab(1);
        RecordPhotoFrag photos = recordPage(RecordPhotoFrag.class);
        row(photos.mListView, 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PhotoWatchAty aty = Robolectric.buildActivity(PhotoWatchAty.class, overBinder(started.intent)).setup().get();
        aty.findViewById(R.id.ic_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TwoButtonDialog) aty.getSupportFragmentManager().findFragmentByTag("__DEL_DLG__")).getDialog()
                .findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the last snapshot of the day finishes the viewer without a back press.
        assertTrue(aty.isFinishing());

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, overBinder(shadowOf(aty).getResultIntent()));
        settle();
        assertEquals(0, photos.mListView.getExpandableListAdapter().getGroupCount());
        // After the result, the page has no groups, shows its empty view, and the tab hides the
        // delete icon.
        assertTrue(photos.isEmpty());
        assertEquals(View.VISIBLE, photos.emptyView.getVisibility());
        assertEquals(View.GONE, recordTab().ivDelete.getVisibility());
    }

    @Test
    public void afterTheScreenIsRecreatedTheDeleteIconStillOpensTheDeleteScreen() throws Exception {
        saveMedia(0, time(2026, 3, 2, 10, 0));
        openTab(1);
        // recreate() builds a new activity instance, so main is read again and recordTab() then
        // searches the new activity's fragments.
        mainController.recreate();
        main = mainController.get();
        settle();
        assertEquals(View.VISIBLE, recordTab().ivDelete.getVisibility());
        recordTab().ivDelete.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        // The delete icon of the recreated tab still starts DeleteAty, for a result.
        assertEquals(new ComponentName(main, DeleteAty.class), started.intent.getComponent());
    }

    @Test
    public void tappingARecordingPlaysItWithPauseSeekAndTimes() throws Exception {
        PhotoVideo video = saveMedia(1, time(2026, 3, 3, 20, 0));
        openTab(1);
        recordTab().tvVideo.performClick();
        settle();
        RecordVideoFrag videos = recordPage(RecordVideoFrag.class);
        row(videos.mListView, 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new ComponentName(main, VideoPlayAty.class), started.intent.getComponent());
        // The list sends the recording in the extra, and its path must match the stored file.
        PhotoVideo extra = started.intent.getParcelableExtra("key_video_data");
        assertEquals(video.getPath(), extra.getPath());

        // the media framework's answer for this file: a 5 s clip
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoPlayAty aty = Robolectric.buildActivity(VideoPlayAty.class, overBinder(started.intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View play = aty.findViewById(R.id.ic_play);
        View pause = aty.findViewById(R.id.ic_pause);
        TextView playTime = aty.findViewById(R.id.tv_play_time);
        SeekBar seek = aty.findViewById(R.id.seekbar);
        assertEquals("00:05", ((TextView) aty.findViewById(R.id.tv_video_time)).getText().toString());
        // The seek bar's range is the clip length in milliseconds.
        assertEquals(5000, seek.getMax());
        assertEquals(View.VISIBLE, pause.getVisibility());
        // Playback starts on its own, so the pause icon shows and the play icon is hidden.
        assertEquals(View.GONE, play.getVisibility());

        // After 2100 ms of clock, the elapsed-time text shows whole seconds, 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", playTime.getText().toString());

        pause.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());

        seek.setProgress(4000);
        // The listener is called by hand because setProgress alone does not simulate the end of a
        // touch; releasing the bar is what seeks to 4000 ms and updates the text to 00:04.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("00:04", playTime.getText().toString());

        play.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        // Resuming at 4000 ms, another 1500 ms passes the 5000 ms end, so the play icon returns
        // and the time stays at 00:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // played to the end
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals("00:05", playTime.getText().toString());

        aty.findViewById(R.id.iv_close).performClick();
        assertTrue(aty.isFinishing());
    }

    @Test
    public void aFileThePlayerCannotOpenIsReported() throws Exception {
        PhotoVideo video = saveMedia(1, time(2026, 3, 3, 20, 0));
        // Registers an IOException for this path, which the shadow player raises when the file is
        // given to it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getPath()), new java.io.IOException("bad file"));
        // The intent is built directly rather than from the list, since only the player's handling
        // of the failure is under test.
        Intent intent = new Intent(app, VideoPlayAty.class).putExtra("key_video_data", video);
        VideoPlayAty aty = Robolectric.buildActivity(VideoPlayAty.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.video_play_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, aty.findViewById(R.id.ic_play).getVisibility());
        aty.findViewById(R.id.ic_play).performClick();
        // When the file cannot be opened, tapping play leaves the play icon showing.
        assertEquals(View.VISIBLE, aty.findViewById(R.id.ic_play).getVisibility());
    }
}
