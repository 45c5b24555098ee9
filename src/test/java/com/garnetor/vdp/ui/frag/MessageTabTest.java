/*
 * Tests the Message tab's list of ring and alarm records, grouped by day with the newest day
 * first. Records come in three ways: as rows added straight to TbRecord before the tab opens, from
 * BridgeService's doorbell callback, or from a push handed to JPushReceiver. Each test opens tab 2
 * and reads rows by flat position. With the newest day expanded by default, position 0 is its
 * header, position 1 its first record, and the next day's header follows its records. Other checks
 * cover paging, an answered ring changing its record, and a rename event reaching the list.
 */
package com.garnetor.vdp.ui.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.garnetor.framework.bean.EdwinEvent;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.konka.R;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.RecordGroup;
import com.garnetor.vdp.db.TbRecord;
import com.garnetor.vdp.p2p.BridgeService;
import com.garnetor.vdp.receiver.JPushReceiver;
import com.garnetor.vdp.ui.aty.DevSetKJAty;
import com.garnetor.vdp.ui.aty.IncomingAty;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * The Message tab (HomeMsgFrag) in MainActivity: ring and alarm records by date, paging, and the
 * updates other screens post.
 */
public class MessageTabTest extends ListTabTestBase {

    /**
     * Builds a record of the given type for BACK, with a fresh random id so that repeated calls
     * never collide.
     */
    private static EdwinRecord record(int type, long triggerSec) {
        EdwinRecord r = new EdwinRecord();
        r.setId(StringUtils.newUuid());
        r.setDevId(BACK);
        r.setDevName(BACK_NAME);
        r.setType(type);
        r.setTriggerTime(triggerSec);
        return r;
    }

    private static void push(String alert) {
        // Built like the intent the push SDK delivers, then handed straight to the receiver with
        // the application as context.
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        Bundle extras = new Bundle();
        // The alert is comma-separated: device name, trigger time, device id and a type, in the
        // order the first test uses.
        extras.putString(JPushInterface.EXTRA_ALERT, alert);
        extras.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        intent.putExtras(extras);
        new JPushReceiver().onReceive(org.robolectric.RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void ringsFromTheDeviceAndFromPushesAreListedUnderTheirDate() {
        storeDevice();
        // The bridge service is started before openTab, which then skips starting it again.
        startBridgeService();
        openTab(2);
        HomeMsgFrag msgs = msgTab();
        // Nothing has been stored yet, so the empty view shows at first.
        assertEquals(View.VISIBLE, msgs.emptyView.getVisibility());

        // the device rings (native callback), then a motion alarm arrives as a push
        BridgeService.getInstance().CallBack_AlarmNotifyDoorBell(BACK, BACK, "1", "2026-12-01 Tue 10:20:30");
        settle();
        // The push comes a day after the ring, so its day must become group 0 and push the ring's
        // day to group 1.
        push("Back door,2026-12-02 Wed 08:00:00," + BACK + ",2");
        settle();

        ExpandableListAdapter adapter = msgs.mListView.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("2026-12-02", ((RecordGroup) adapter.getGroup(0)).getDate());
        assertEquals("2026-12-01", ((RecordGroup) adapter.getGroup(1)).getDate());
        // Position 1 is the only record under the newest day, which group 0 shows expanded.
        View motion = row(msgs.mListView, 1);
        assertEquals(main.getString(R.string.record_detection_no), text(motion, R.id.tv_type));
        assertEquals("08:00:00", text(motion, R.id.tv_time));
        assertEquals(BACK_NAME, text(motion, R.id.tv_dev_name));
        assertEquals(View.GONE, msgs.emptyView.getVisibility());
        assertEquals(View.VISIBLE, msgs.ivDelete.getVisibility());

        // The older day starts collapsed; once expanded, its header is at position 2 and its
        // record at position 3.
        msgs.mListView.expandGroup(1);
        settle();
        assertEquals(main.getString(R.string.record_call_no), text(row(msgs.mListView, 3), R.id.tv_type));
    }

    @Test
    public void answeringTheRingUpdatesTheRecordType() {
        storeDevice();
        startBridgeService();
        openTab(2);
        BridgeService.getInstance().CallBack_AlarmNotifyDoorBell(BACK, BACK, "1", "2026-12-01 Tue 10:20:30");
        settle();
        HomeMsgFrag msgs = msgTab();
        // Before any answer, the ring is listed with the call_no text.
        assertEquals(main.getString(R.string.record_call_no), text(row(msgs.mListView, 1), R.id.tv_type));

        // The doorbell callback also started IncomingAty, and the test opens it with that very
        // intent.
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertNotNull(ring);
        assertEquals(new ComponentName(app, IncomingAty.class), ring.getComponent());
        IncomingAty incoming = Robolectric.buildActivity(IncomingAty.class, ring).setup().get();
        incoming.findViewById(R.id.iv_answer).performClick();
        settle();

        // Answering updates both the list row and the stored record, whose type the query below
        // reads back as 1.
        assertEquals(main.getString(R.string.record_call_ok), text(row(msgs.mListView, 1), R.id.tv_type));
        assertEquals(1, TbRecord.getInstance().getGroupRecords(0, 10).get(0).getMemberList().get(0).getType());
    }

    @Test
    public void tenDaysAPageAndPushingUpLoadsTheRest() {
        // Twelve days, one record each, are more than the ten day groups one page loads.
        for (int day = 1; day <= 12; day++) {
            TbRecord.getInstance().addRecord(record(0, time(2026, 5, day, 9, 30)));
        }
        openTab(2);
        HomeMsgFrag msgs = msgTab();
        ExpandableListAdapter adapter = msgs.mListView.getExpandableListAdapter();
        assertEquals(10, adapter.getGroupCount());
        // The first page starts at the newest of the twelve days.
        assertEquals("2026-05-12", ((RecordGroup) adapter.getGroup(0)).getDate());

        pushUpForMore(msgs.mListView, msgs.mSwipeRefreshLayout);
        settle();
        // The push loads the two remaining days, placing the oldest day last at index 11.
        assertEquals(12, adapter.getGroupCount());
        assertEquals("2026-05-01", ((RecordGroup) adapter.getGroup(11)).getDate());
        TextView footer = msgs.mSwipeRefreshLayout.findViewById(R.id.footer_text_view);
        assertEquals(main.getString(R.string.footer_hint_load_all), footer.getText().toString());

        // pushing again asks for nothing more
        pushUpForMore(msgs.mListView, msgs.mSwipeRefreshLayout);
        settle();
        assertEquals(12, adapter.getGroupCount());
    }

    @Test
    public void aRenamedDeviceIsShownWithItsNewName() {
        // Written straight to the table, so the row's device name comes from BACK_NAME stored on
        // the record.
        TbRecord.getInstance().addRecord(record(2, time(2026, 5, 3, 9, 30)));
        openTab(2);
        HomeMsgFrag msgs = msgTab();
        assertEquals(BACK_NAME, text(row(msgs.mListView, 1), R.id.tv_dev_name));

        // Event 150 carries a device with BACK's id and a new name, and the list shows the new
        // name without reloading from the table.
        EventBus.getDefault().post(new EdwinEvent<>(150, device(BACK, "Garden gate"), DevSetKJAty.class));
        settle();
        assertEquals("Garden gate", text(row(msgs.mListView, 1), R.id.tv_dev_name));
    }

    @Test
    public void noRecordsShowTheEmptyViewAndNoDeleteIcon() {
        openTab(2);
        HomeMsgFrag msgs = msgTab();
        assertEquals(View.VISIBLE, msgs.emptyView.getVisibility());
        assertEquals(main.getString(R.string.tips_empty_record), msgs.tvEmpty.getText().toString());
        assertEquals(View.GONE, msgs.ivDelete.getVisibility());
        // The toolbar stays visible even when the list is empty; only the delete icon hides.
        assertEquals(View.VISIBLE, msgs.lyToolBar.getVisibility());
    }

    @Test
    public void sensorAlarmsNameTheSensor() {
        EdwinRecord alarm = record(6, time(2026, 5, 3, 9, 30));
        // The sub-device fields are what the type text shows, formatted into the
        // record_alarm_433_no string.
        alarm.setSubDevId("3");
        alarm.setSubDevName("Kitchen window");
        TbRecord.getInstance().addRecord(alarm);
        openTab(2);
        assertEquals(main.getString(R.string.record_alarm_433_no, "Kitchen window"),
                text(row(msgTab().mListView, 1), R.id.tv_type));
        assertTrue(text(row(msgTab().mListView, 1), R.id.tv_type).contains("Kitchen window"));
    }
}
