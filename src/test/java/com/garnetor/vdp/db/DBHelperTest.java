package com.garnetor.vdp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnetor.vdp.VdpTestBase;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.PhotoVideoGroup;
import com.garnetor.vdp.bean.RecordGroup;
import com.garnetor.vdp.bean.SubDevice;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The database: schema 5 on a new file, the step-by-step upgrade, and the Tb* tables. */
public class DBHelperTest extends VdpTestBase {

    /**
     * Seconds in a day, matching the second-based trigger times used below.
     */
    private static final long DAY = 24 * 3600;
    // 2026-01-01 12:00:00 UTC: mid-day, so every zone keeps the same calendar day per offset
    private static final long BASE = 1767268800L;

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> cols = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                cols.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return cols;
    }

    /**
     * Fills only the fields the record queries group and sort by, and derives the device name from
     * the id.
     */
    private static EdwinRecord record(String devId, int type, long time) {
        EdwinRecord r = new EdwinRecord();
        r.setDevId(devId);
        r.setDevName("name " + devId);
        r.setType(type);
        r.setTriggerTime(time);
        return r;
    }

    @Test
    public void newDatabaseHasSchemaFive() {
        // No file exists yet in the fresh data folder, so the helper creates schema 5 directly
        // instead of upgrading.
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        assertEquals(5, db.getVersion());
        assertTrue(columns(db, "tb_device").containsAll(Arrays.asList("dev_id", "dev_name", "dev_type",
                "dev_user", "dev_pwd", "stream_type", "shareable", "bg_path", "dev_auth")));
        assertTrue(columns(db, "tb_record").containsAll(Arrays.asList("record_id", "record_date",
                "record_sub_dev_type", "record_sub_dev_id", "record_sub_dev_name")));
        assertTrue(columns(db, "tb_sub_device").contains("sub_dev_id"));
        assertTrue(columns(db, "tb_bg_photo").contains("bg_local_path"));
        assertTrue(columns(db, "tb_picvideo").contains("picvideo_local_path"));
    }

    @Test
    public void versionOneFileIsUpgradedStepByStepKeepingItsRows() {
        // The file must have the name DBHelper opens; otherwise the helper would create a new file
        // and never run the upgrade.
        File file = app.getDatabasePath("edwin_vdp.db");
        // In a fresh data folder the databases folder may not exist yet, and openOrCreateDatabase
        // needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        TbDevice.TABLE.create(old);
        TbPicVideo.TABLE.create(old);
        // tb_record in its old form, without the sub-device columns the upgrade must add.
        old.execSQL("CREATE TABLE tb_record (record_id TEXT PRIMARY KEY, record_dev_id TEXT NOT NULL,"
                + " record_dev_name TEXT NOT NULL, record_type INTEGER NOT NULL,"
                + " record_trigger_time INTEGER, record_date TEXT)");
        old.execSQL("INSERT INTO tb_record VALUES ('r1', 'D1', 'Door', 0, ?, '2026-01-01')", new Object[]{BASE});
        // Marking the file as version 1 makes DBHelper upgrade it from 1 to 5 when it opens it.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        assertEquals(5, db.getVersion());
        assertTrue(columns(db, "tb_record").contains("record_sub_dev_name"));
        assertTrue(columns(db, "tb_sub_device").contains("sub_dev_id"));
        assertTrue(columns(db, "tb_bg_photo").contains("bg_id"));
        // Reading the row back shows the upgrade kept it rather than dropping and recreating the
        // table.
        List<RecordGroup> groups = TbRecord.getInstance().getGroupRecords(0, 10);
        assertEquals(1, groups.size());
        assertEquals("r1", groups.get(0).getMemberList().get(0).getId());
    }

    @Test
    public void devicesAreStoredUpdatedAndDeleted() {
        TbDevice tb = TbDevice.getInstance();
        EdwinDevice dev = new EdwinDevice();
        dev.setDevId("D1");
        dev.setName("Door");
        dev.setDevType(1);
        dev.setDevUser("admin");
        dev.setDevPwd("1");
        // addDevice returns -1 for an id already stored, so the second add changes nothing.
        assertTrue(tb.addDevice(dev) != -1);
        assertEquals(-1, tb.addDevice(dev));
        tb.updateDevName("D1", "Gate");
        tb.updateUserAndPwd("D1", "root", "2");
        tb.updateBgPath("D1", "/bg.jpg");
        EdwinDevice read = tb.getAllDevices().get(0);
        assertEquals("Gate", read.getName());
        assertEquals("root", read.getDevUser());
        assertEquals("2", read.getDevPwd());
        assertEquals("/bg.jpg", read.getBgPath());
        assertEquals(1, read.getDevType());
        tb.deleteDevice("D1");
        assertTrue(tb.getAllDevices().isEmpty());
    }

    @Test
    public void subDevicesAreReplacedPerParent() {
        TbSubDevice tb = TbSubDevice.getInstance();
        List<SubDevice> list = new ArrayList<>();
        for (String id : new String[]{"1", "2"}) {
            SubDevice s = new SubDevice();
            s.setId(id);
            s.setName("sensor " + id);
            s.setType(11);
            s.setPid("P1");
            list.add(s);
        }
        // syncDevices replaces the parent's whole list, so after the second call only sensor 2
        // remains for P1.
        tb.syncDevices("P1", list);
        tb.syncDevices("P1", list.subList(1, 2));
        assertEquals(1, tb.getAllDevices("P1").size());
        assertNull(tb.getDevice("1", "P1"));
        assertEquals("sensor 2", tb.getDevice("2", "P1").getName());
        tb.deleteDeviceById("2", "P1");
        // Deleting P1's last sensor leaves the table empty, since no other parent was stored.
        assertTrue(tb.getAllDevices().isEmpty());
    }

    @Test
    public void recordsArePagedByDateNewestFirst() {
        TbRecord tb = TbRecord.getInstance();
        // twelve days, two records on the newest
        for (int d = 0; d < 12; d++) {
            tb.addRecord(record("D1", 0, BASE + d * DAY));
        }
        // One more record 60 s later on day 11 gives 13 records in 12 day groups, with this type-2
        // record the newest.
        tb.addRecord(record("D1", 2, BASE + 11 * DAY + 60));

        // Offset and count are counted in day groups: offset 0, count 10 gives days 11 down to 2,
        // and day 11 holds two records.
        List<RecordGroup> first = tb.getGroupRecords(0, 10);
        assertEquals(10, first.size());
        assertEquals(2, first.get(0).getMemberList().size());
        // within a day the newest record comes first
        assertEquals(2, first.get(0).getMemberList().get(0).getType());
        for (int i = 1; i < first.size(); i++) {
            assertTrue(first.get(i - 1).getDate().compareTo(first.get(i).getDate()) > 0);
            assertEquals(1, first.get(i).getMemberList().size());
        }
        // Offset 10 gives the two oldest days, 1 and 0, so index 1 is day 0; offset 20 is past the
        // end.
        List<RecordGroup> second = tb.getGroupRecords(10, 10);
        assertEquals(2, second.size());
        assertEquals(record("D1", 0, BASE).getTriggerDate(), second.get(1).getDate());
        assertTrue(tb.getGroupRecords(20, 10).isEmpty());

        EdwinRecord one = second.get(1).getMemberList().get(0);
        // Day 0's record becomes type 1, then day 11's two records are deleted, leaving 11 groups.
        // Offset 10 now holds only day 0, and offset 9 holds day 1 and then day 0 with its new
        // type.
        tb.updateRecordType(one.getId(), 1);
        tb.deleteRecords(first.get(0).getMemberList());
        assertEquals(1, tb.getGroupRecords(10, 10).get(0).getMemberList().size());
        assertEquals(1, tb.getGroupRecords(9, 10).get(1).getMemberList().get(0).getType());
    }

    @Test
    public void photosAndVideosArePagedPerType() {
        TbPicVideo tb = TbPicVideo.getInstance();
        for (int i = 0; i < 3; i++) {
            PhotoVideo pv = new PhotoVideo();
            pv.setId("p" + i);
            pv.setName(i + ".jpg");
            pv.setDevId("D1");
            pv.setDevName("Door");
            // Rows 0 and 1 are type 0 on days 0 and 1; row 2 is type 1 on day 2.
            pv.setType(i == 2 ? 1 : 0);
            pv.setPath("/x/" + i);
            pv.setTriggerTime(BASE + i * DAY);
            tb.savePhotoVideo(pv);
        }
        // getPhotoVideos takes type, offset and count; each photo falls on its own day, giving two
        // groups with the newest, p1, first.
        List<PhotoVideoGroup> photos = tb.getPhotoVideos(0, 0, 10);
        assertEquals(2, photos.size());
        assertEquals("p1", photos.get(0).getMemberList().get(0).getId());
        List<PhotoVideoGroup> videos = tb.getPhotoVideos(1, 0, 10);
        assertEquals(1, videos.size());
        // The rename reaches every stored row of D1, checked on the video row that survives the
        // delete.
        tb.updateDevName("D1", "Gate");
        tb.deletePhotoVideos(photos.get(0).getMemberList());
        assertEquals(1, tb.getPhotoVideos(0, 0, 10).size());
        assertEquals("Gate", tb.getPhotoVideos(1, 0, 10).get(0).getMemberList().get(0).getDevName());
    }
}
