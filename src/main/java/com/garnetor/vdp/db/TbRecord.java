/*
 * Keeps EdwinRecord entries in tb_record and reads them back flat or grouped by day, using the
 * BaseTbDao helpers and one shared instance from getInstance. getContentValues turns a record into
 * a row and creates an id when the record has none. getDbData maps a cursor row back to a record.
 * Paging works on days: getDates picks a page of DATE values across all types, and getGroupRecords
 * loads every record in that date range and sorts each one under its date.
 */
package com.garnetor.vdp.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnetor.framework.utils.CursorUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.vdp.bean.EdwinRecord;
import com.garnetor.vdp.bean.RecordGroup;

import java.util.ArrayList;
import java.util.List;

public class TbRecord extends BaseTbDao {

    /**表名**/
    public static final String TABLE_NAME = "tb_record";

    /**ID**/
    public static final String ID = "record_id";
    /**设备ID**/
    public static final String DEV_ID = "record_dev_id";
    /**设备名称**/
    public static final String DEV_NAME = "record_dev_name";
    /**录像类型**/
    public static final String TYPE = "record_type";
    /**触发时间**/
    public static final String TRIGGER_TIME = "record_trigger_time";
    /**日期**/
    public static final String DATE = "record_date";

    /**子设备ID**/
    public static final String SUB_DEV_ID = "record_sub_dev_id";
    /**子设备名称**/
    public static final String SUB_DEV_NAME = "record_sub_dev_name";
    /**子设备类型**/
    public static final String SUB_DEV_TYPE = "record_sub_dev_type";



    public static final DBTable TABLE = new DBTable(TABLE_NAME)
            .addColumn(ID,          Column.Constraint.PRIMARY_KEY,  Column.DataType.TEXT)
            .addColumn(DEV_ID,      Column.Constraint.NOT_NULL,     Column.DataType.TEXT)
            .addColumn(DEV_NAME,    Column.Constraint.NOT_NULL,     Column.DataType.TEXT)
            .addColumn(TYPE,        Column.Constraint.NOT_NULL,     Column.DataType.INTEGER)
            .addColumn(TRIGGER_TIME,                                Column.DataType.INTEGER)
            .addColumn(DATE,                                        Column.DataType.TEXT);

    private static TbRecord instance;
    public static synchronized TbRecord getInstance() {
        if (instance == null) {
            instance = new TbRecord();
        }
        return instance;
    }

    /**
     * Returns the SQL without running it. It builds a unique index on device id, type and trigger
     * time, so the table can't hold two records of the same device, type and moment.
     */
    public static String getIndexSql() {
        return String.format("CREATE UNIQUE INDEX %1$s ON %2$s( %3$s,%4$s,%5$s )",
                "index_record",TABLE_NAME,DEV_ID,TYPE,TRIGGER_TIME);
    }

    /**
     * Returns whatever insert gives back for the new row.
     */
    public long addRecord(EdwinRecord record) {
        return insert(TABLE_NAME,getContentValues(record));
    }
    /**
     * A null or empty list does nothing. setTransactionSuccessful is reached only when the loop
     * ends without throwing, and endTransaction runs in finally either way.
     */
    public void addRecords(List<EdwinRecord> records) {
        if(records != null && !records.isEmpty()){
            try {
                beginTransaction();
                for (EdwinRecord record : records) {
                    insert(TABLE_NAME, getContentValues(record));
                }
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * Renames the device on all of its records. Nothing happens if either argument is null or
     * empty.
     */
    public void updateDevName(String devId,String devName){
        if(!StringUtils.isEmpty(devId) && !StringUtils.isEmpty(devName)){
            ContentValues cv = new ContentValues();
            cv.put(DEV_NAME, devName);
            update(TABLE_NAME, cv, "  " + DEV_ID +"=? ", new String[]{devId});
        }
    }

    /**
     * Changes the type of the one record with this id, and an empty id does nothing. Type is part
     * of the unique index, so the new value can clash with another record of the same device and
     * trigger time.
     */
    public void updateRecordType(String id,int type){
        if(!StringUtils.isEmpty(id) ){
            ContentValues cv = new ContentValues();
            cv.put(TYPE, type);
            update(TABLE_NAME, cv, "  " + ID +"=? ", new String[]{id});
        }
    }

    public void deleteRecord(EdwinRecord record) {
        if(record != null){
            delete(TABLE_NAME, ID + "=?", new String[]{record.getId()});

        }
    }

    /**
     * Deletes all listed records with one IN clause of quoted ids. The substring below cuts the
     * final comma, so ids x and y give "'x','y'".
     */
    public void deleteRecords(List<EdwinRecord> recordList) {
        if(recordList != null && !recordList.isEmpty()){
            String ids = "";
            for(EdwinRecord record: recordList){
                // quotes are doubled so an id can't end the SQL literal
                ids = ids+"'"+String.valueOf(record.getId()).replace("'", "''")+"',";
            }
            ids = ids.substring(0,ids.length()-1);
            delete(TABLE_NAME, ID + " IN("+ids+")", null);
        }
    }

    /**
     * Covers all record types, so no argument is bound. Returns the distinct non-empty dates,
     * newest trigger time first, at most limit after skipping offset. Gives null when Query
     * returns no cursor and an empty list when no rows match.
     */
    public List<String> getDates(int offset,int limit){
        String sql = String.format("SELECT %1$s FROM %2$s"+
                " GROUP BY %3$s" +
                " ORDER BY %4$s DESC" +
                " LIMIT %5$d OFFSET %6$d "
                , DATE,
                TABLE_NAME,
                DATE,
                TRIGGER_TIME, limit,offset);
        Cursor c = Query(sql, null);
        if (c != null) {
            List<String> dates = new ArrayList<>();
            while (c.moveToNext()) {
                String date = CursorUtil.getString(c, DATE);
                if(!StringUtils.isEmpty(date)){
                    dates.add(date);
                }
            }
            c.close();
            return dates;
        } else {
            return null;
        }
    }

    /**
     * Gives one RecordGroup per date on the page, in page order, and an empty list for an empty or
     * null page. Each group is filled with that day's records, newest first.
     */
    public List<RecordGroup> getGroupRecords(int offset, int limit) {
        List<RecordGroup> recordGroups;
        List<String> dates = getDates(offset,limit);
        if(dates != null && !dates.isEmpty()) {
            recordGroups = new ArrayList<>();
            for(String date : dates){
                RecordGroup group = new RecordGroup(date,new ArrayList<>());
                recordGroups.add(group);
            }
            // The page is newest first, so the last date is the lower string bound and the first
            // date the upper one. For example, a page D5, D4 gives small D4 and big D5, and a
            // single query fetches both days.
            String small = dates.get(dates.size()-1);
            String big = dates.get(0);
            List<EdwinRecord> records = getAll(String.format(
                    " WHERE  %1$s >=? AND %2$s <=? " +
                    " ORDER BY %3$s DESC"
                    , DATE, DATE
                    , TRIGGER_TIME)
                    ,new String[] { small,big });
            // Each record is placed by the index of its trigger date in the page. A date that
            // falls inside the range but isn't on the page gives -1, and that record is left out.
            for(EdwinRecord record : records){
                String date = record.getTriggerDate();
                int index = dates.indexOf(date);
                if(index != -1){
                    RecordGroup group = recordGroups.get(index);
                    group.addMember(record);
                }
            }
        }else {
            recordGroups = new ArrayList<>();
        }
        return recordGroups;
    }

    private EdwinRecord getFirst(String sql, String[] args) {
        String queryStr = String.format("SELECT * FROM %1$s ", TABLE_NAME);
        if (!StringUtils.isEmpty(sql)) {
            queryStr += " "+sql;
        }
        Cursor c = Query(queryStr, args);
        EdwinRecord ret = null;
        if (c != null) {
            if (c.moveToFirst()) {
                ret = getDbData(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Always returns a list, empty when Query gives no cursor, so getGroupRecords can loop over it
     * directly. A null or empty clause reads the whole table.
     */
    private List<EdwinRecord> getAll(String sql, String[] args) {
        String queryStr = String.format("SELECT * FROM %1$s ", TABLE_NAME);
        if (!StringUtils.isEmpty(sql)) {
            queryStr += " "+sql;
        }
        List<EdwinRecord> records = new ArrayList<>();
        Cursor c = Query(queryStr, args);
        if (c != null) {
            while (c.moveToNext()) {
                EdwinRecord record = getDbData(c);
                if (record != null) {
                    records.add(record);
                }
            }
            c.close();
        }
        return records;
    }

    /**
     * Maps one row, sub-device fields included. DATE isn't read, so the grouping compares against
     * what getTriggerDate returns for the loaded record.
     */
    private EdwinRecord getDbData(Cursor c){
        EdwinRecord record = new EdwinRecord();
        record.setId(CursorUtil.getString(c, ID));
        record.setDevId(CursorUtil.getString(c, DEV_ID));
        record.setDevName(CursorUtil.getString(c, DEV_NAME));
        record.setType(CursorUtil.getInt(c, TYPE));
        record.setTriggerTime(CursorUtil.getLong(c, TRIGGER_TIME));
        record.setSubDevId(CursorUtil.getString(c, SUB_DEV_ID));
        record.setSubDevName(CursorUtil.getString(c, SUB_DEV_NAME));
        record.setSubDevType(CursorUtil.getInt(c, SUB_DEV_TYPE));
        return record;
    }

    /**
     * A record with a null or empty id gets a fresh id from StringUtils.newUuid, so every inserted
     * row has a primary key. The id lives only in the values, and the record object keeps its
     * empty id.
     */
    private ContentValues getContentValues(EdwinRecord record){
        ContentValues values = new ContentValues();
        values.put(ID, StringUtils.isEmpty(record.getId())?StringUtils.newUuid():record.getId());
        values.put(DEV_ID, record.getDevId());
        values.put(DEV_NAME, record.getDevName());
        values.put(TYPE,record.getType());
        values.put(TRIGGER_TIME,record.getTriggerTime());
        values.put(DATE,record.getTriggerDate());
        values.put(SUB_DEV_ID,record.getSubDevId());
        values.put(SUB_DEV_NAME,record.getSubDevName());
        values.put(SUB_DEV_TYPE,record.getSubDevType());
        return values;
    }
}
