/*
 * Stores sub-devices under a parent id in tb_sub_device and reads them back as SubDevice objects,
 * with one shared instance from getInstance. Each row holds a full id as its primary key, plus the
 * sub-device's own id and its parent id. getIndexSql makes the last two unique as a pair.
 * syncDevices replaces a parent's whole set in one transaction, and the getters filter by parent,
 * by sub id and parent, or not at all.
 */
package com.garnetor.vdp.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnetor.framework.utils.CursorUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.vdp.bean.SubDevice;

import java.util.ArrayList;
import java.util.List;

public class TbSubDevice extends BaseTbDao {

    /**表名**/
    public static final String TABLE_NAME = "tb_sub_device";

    /**ID**/
    public static final String ID = "_id";
    /**父ID**/
    public static final String PID = "_pid";
    /**设备ID**/
    public static final String SUB_ID = "sub_dev_id";
    /**设备名称**/
    public static final String NAME = "sub_dev_name";
    /**设备类型**/
    public static final String TYPE = "sub_dev_type";




    public static final DBTable TABLE = new DBTable(TABLE_NAME)
            .addColumn(ID,          Column.Constraint.PRIMARY_KEY,  Column.DataType.TEXT)
            .addColumn(NAME,        Column.Constraint.NOT_NULL,     Column.DataType.TEXT)
            .addColumn(TYPE,        Column.Constraint.NOT_NULL,     Column.DataType.INTEGER)
            .addColumn(PID,         Column.Constraint.NOT_NULL,     Column.DataType.TEXT);

    private static TbSubDevice instance;
    public static synchronized TbSubDevice getInstance() {
        if (instance == null) {
            instance = new TbSubDevice();
        }
        return instance;
    }
    /**
     * Builds a unique index on sub id and parent id. One parent can't list the same sub-device
     * twice, but different parents can.
     */
    public static String getIndexSql() {
        return String.format("CREATE UNIQUE INDEX %1$s ON %2$s( %3$s,%4$s)",
                "index_sub_dev",TABLE_NAME,SUB_ID,PID);
    }

    public long addDevice(SubDevice subDevice) {
        return insert(TABLE_NAME,getContentValues(subDevice));
    }
    public void addDevices(List<SubDevice> subDevices) {
        if(subDevices != null && !subDevices.isEmpty()){
            try {
                beginTransaction();
                for (SubDevice subDevice : subDevices) {
                    insert(TABLE_NAME, getContentValues(subDevice));
                }
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * Deletes this parent's rows and inserts the new list in one transaction, which commits only
     * if nothing throws. A null or empty list leaves the old rows untouched, and an empty pid
     * skips the delete. Each inserted row takes its parent from the device's getPid, not from this
     * argument.
     */
    public void syncDevices(String pid,List<SubDevice> subDevices) {
        if(subDevices != null && !subDevices.isEmpty()){
            try {
                beginTransaction();
                deleteDeviceByPid(pid);
                for (SubDevice subDevice : subDevices) {
                    insert(TABLE_NAME, getContentValues(subDevice));
                }
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        }
    }

    /**
     * Removes one sub-device of one parent. Only sid is checked for emptiness.
     */
    public void deleteDeviceById(String sid, String pid) {
        if(!StringUtils.isEmpty(sid)){
            delete(TABLE_NAME, SUB_ID + "=? AND "+ PID +"=?", new String[]{sid,pid});
        }
    }

    public void deleteDeviceByPid(String pid) {
        if(!StringUtils.isEmpty(pid)){
            delete(TABLE_NAME, PID +"=?", new String[]{pid});
        }
    }

    /**
     * Returns null when no row matches or the stored sub id is empty.
     */
    public SubDevice getDevice(String sid, String pid){
        return getFirst(String.format("WHERE %1$s = ? AND %2$s = ?", SUB_ID, PID), new String[] { sid,pid});
    }

    public List<SubDevice> getAllDevices(String pid){
        return getAll(String.format("WHERE %1$s = ?",PID), new String[] { pid });
    }

    public List<SubDevice> getAllDevices(){
        return getAll(null,null);
    }


    private SubDevice getFirst(String sql, String[] args) {
        String queryStr = "SELECT * FROM " + TABLE_NAME;
        if (!StringUtils.isEmpty(sql)) {
            queryStr += " "+sql;
        }
        Cursor c = Query(queryStr, args);
        SubDevice ret = null;
        if (c != null) {
            if (c.moveToFirst()) {
                ret = getDbData(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Rows that getDbData maps to null are skipped. With no cursor the list comes back empty.
     */
    private List<SubDevice> getAll(String sql, String[] args) {
        String queryStr = "SELECT * FROM " + TABLE_NAME;
        if (!StringUtils.isEmpty(sql)) {
            queryStr += " "+sql;
        }
        List<SubDevice> subDevices = new ArrayList<>();
        Cursor c = Query(queryStr, args);
        if (c != null) {
            while (c.moveToNext()) {
                SubDevice subDevice = getDbData(c);
                if (subDevice != null) {
                    subDevices.add(subDevice);
                }
            }
            c.close();
        }
        return subDevices;
    }

    /**
     * Static, so it can be called without an instance. Returns null when SUB_ID is empty. The
     * object's id comes from SUB_ID, and the primary-key ID column is never read back.
     */
    public static SubDevice getDbData(Cursor c){
        SubDevice subDevice = null;
        String id =CursorUtil.getString(c, SUB_ID);
        if(!StringUtils.isEmpty(id)){
            subDevice = new SubDevice();
            subDevice.setId(id);
            subDevice.setName(CursorUtil.getString(c, NAME));
            subDevice.setType(CursorUtil.getInt(c, TYPE));
            subDevice.setPid(CursorUtil.getString(c, PID));
        }
        return subDevice;
    }

    /**
     * ID stores getFullID while SUB_ID stores getId, so getDbData restores the short id when
     * reading.
     */
    private ContentValues getContentValues(SubDevice subDevice){
        ContentValues values = new ContentValues();
        values.put(ID, subDevice.getFullID());
        values.put(SUB_ID, subDevice.getId());
        values.put(NAME, subDevice.getName());
        values.put(TYPE,subDevice.getType());
        values.put(PID,subDevice.getPid());
        return values;
    }
}
