/*
 * Stores devices in tb_device, one row per dev_id, converting rows to and from EdwinDevice. A
 * lazily built singleton shares one instance, and TABLE is created in DBHelper's first upgrade
 * step. Adds go through insert, and batches run inside one transaction. Each update method checks
 * its arguments and then rewrites one or two columns of the row with a matching id. Reads go
 * through getAll and the static getDbData mapper, and both addDevice and updateBgPath store a null
 * background path as an empty string.
 */
package com.garnetor.vdp.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnetor.framework.utils.CursorUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.vdp.bean.EdwinDevice;

import java.util.ArrayList;
import java.util.List;

public class TbDevice extends BaseTbDao {
    public final static String TABLE_NAME = "tb_device";
    public final static String ID = "dev_id";
    public final static String NAME = "dev_name";
    public final static String TYPE = "dev_type";
    public final static String DEV_USER = "dev_user";
    public final static String DEV_PWD = "dev_pwd";
    public final static String SHAREABLE = "shareable";
    public final static String STREAM_TYPE = "stream_type";
    public final static String DEV_AUTH = "dev_auth";
    public final static String BG_PATH = "bg_path";


    private static TbDevice instance;
    public static synchronized TbDevice getInstance() {
        if (instance == null) {
            instance = new TbDevice();
        }
        return instance;
    }

    /**
     * ID is the primary key, so adding a device whose id is already stored fails and insert
     * returns -1.
     */
    public static final DBTable TABLE = new DBTable(TABLE_NAME)
            .addColumn(ID, Column.Constraint.PRIMARY_KEY, Column.DataType.TEXT)
            .addColumn(NAME, Column.Constraint.NOT_NULL, Column.DataType.TEXT)
            .addColumn(TYPE, Column.Constraint.NOT_NULL, Column.DataType.INTEGER)
            .addColumn(DEV_USER, Column.DataType.TEXT)
            .addColumn(DEV_PWD, Column.DataType.TEXT)
            .addColumn(STREAM_TYPE, Column.DataType.INTEGER)
            .addColumn(SHAREABLE, Column.DataType.TEXT)
            .addColumn(BG_PATH, Column.DataType.TEXT)
            .addColumn(DEV_AUTH, Column.DataType.INTEGER)
            ;

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long addDevice(EdwinDevice dev) {
        return insert(TABLE_NAME, getContentValues(dev));
    }

    /**
     * All inserts run in one transaction. insert swallows its own errors, so a failed row does not
     * stop the loop, and the rows that succeeded still commit.
     */
    public void addDevices(List<EdwinDevice> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            this.beginTransaction();
            for (EdwinDevice dev : list) {
                addDevice(dev);
            }
            this.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction always ends. If setTransactionSuccessful was not
            // reached, the batch is rolled back.
            this.endTransaction();
        }
    }


    /**
     * Skipped when StringUtils.isEmpty reports the id or name empty; the update clause is a bare
     * condition without WHERE.
     */
    public void updateDevName(String devId, String name){
        if (StringUtils.isEmpty(devId) || StringUtils.isEmpty(name)){
            return;
        }

        String sqlWhere = String.format("  %1$s=? ", ID);

        ContentValues values = new ContentValues();
        values.put(NAME, name);
        update(TABLE_NAME, values, sqlWhere, new String[] {devId});

    }

    /**
     * Changes only the password column; it is skipped when the id or password is empty.
     */
    public void updatePwd(String devId, String pwd){
        if (StringUtils.isEmpty(devId) || StringUtils.isEmpty(pwd)){
            return;
        }

        String sqlWhere = String.format("  %1$s=? ", ID);

        ContentValues values = new ContentValues();
        values.put(DEV_PWD, pwd);
        update(TABLE_NAME, values, sqlWhere, new String[] {devId});
    }

    /**
     * User and password are written together and only when all three arguments are non-empty, so
     * neither is changed alone here.
     */
    public void updateUserAndPwd(String devId, String user, String pwd){
        if (StringUtils.isEmpty(devId) || StringUtils.isEmpty(user) || StringUtils.isEmpty(pwd)){
            return;
        }

        String sqlWhere = String.format("  %1$s=? ", ID);

        ContentValues values = new ContentValues();
        values.put(DEV_USER, user);
        values.put(DEV_PWD, pwd);
        update(TABLE_NAME, values, sqlWhere, new String[] {devId});
    }

    /**
     * A null path is stored as an empty string, the same form getContentValues writes, so passing
     * null clears the background.
     */
    public void updateBgPath(String devId, String bgPath){
        if (StringUtils.isEmpty(devId)){
            return;
        }
        if (bgPath == null){
            bgPath = "";
        }

        String sqlWhere = String.format("  %1$s=? ", ID);

        ContentValues values = new ContentValues();
        values.put(BG_PATH, bgPath);
        update(TABLE_NAME, values, sqlWhere, new String[] {devId});
    }

    public void deleteDevice(String devId) {
        if (StringUtils.isEmpty(devId)) {
            return;
        }
        delete(TABLE_NAME, ID + "=?", new String[]{devId});
    }

    /**
     * Deletes all listed devices in one statement; for example, two devices give "dev_id IN(?,?)"
     * with their ids bound in list order.
     */
    public void deleteDevice(List<EdwinDevice> devList) {
        if (devList == null || devList.isEmpty()) {
            return;
        }
        String wheres = "";
        // one bound placeholder per device id
        String ids = "";
        String[] args = new String[devList.size()];
        int i = 0;
        for (EdwinDevice dev : devList) {
            ids += "?,";
            args[i++] = dev.getDevId();
        }
        if (!ids.isEmpty()) {
            ids = ids.substring(0, ids.length() - 1);
            wheres = "dev_id IN(" + ids + ")";
        }
        delete(TABLE_NAME, wheres, args);
    }

    public List<EdwinDevice> getAllDevices() {
        return getAll(null, null);
    }

    /**
     * Returns the first matching device, or null when the query fails or the row has an empty id.
     */
    private EdwinDevice getFirst(String sqlWhere, String[] selectionArgs) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        if (!StringUtils.isEmpty(sqlWhere)) {
            sql += " " + sqlWhere;
        }
        EdwinDevice device = null;
        Cursor cursor = this.Query(sql, selectionArgs);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                device = getDbData(cursor);
            }
            cursor.close();
        }
        return device;
    }

    /**
     * Returns an empty list instead of null when the query fails, so callers can iterate without a
     * null check.
     */
    private List<EdwinDevice> getAll(String sqlWhere, String[] selectionArgs) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        if (!StringUtils.isEmpty(sqlWhere)) {
            sql += " " + sqlWhere;
        }
        List<EdwinDevice> devices = new ArrayList<>();
        Cursor cursor = this.Query(sql, selectionArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                EdwinDevice device = getDbData(cursor);
                if (device != null) {
                    devices.add(device);
                }
            }
            cursor.close();
        }
        return devices;
    }

    /**
     * Returns null for a row with an empty dev_id, and getAll skips it. Shareable is true only
     * when that column holds 1.
     */
    public static EdwinDevice getDbData(Cursor cursor) {
        EdwinDevice device = null;
        String id = CursorUtil.getString(cursor, ID);
        if (!StringUtils.isEmpty(id)) {
            device = new EdwinDevice();
            device.setDevId(id);
            device.setName(CursorUtil.getString(cursor, NAME));
            device.setDevType(CursorUtil.getInt(cursor, TYPE));
            device.setDevUser(CursorUtil.getString(cursor, DEV_USER));
            device.setDevPwd(CursorUtil.getString(cursor, DEV_PWD));
            device.setShareable(1 == CursorUtil.getInt(cursor, SHAREABLE));
            device.setStreamType(CursorUtil.getInt(cursor, STREAM_TYPE));
            device.setBgPath(CursorUtil.getString(cursor, BG_PATH));
        }
        return device;
    }

    /**
     * Writes shareable as 1 or 0, matching the 1 == test in getDbData, and stores a null
     * background path as an empty string.
     */
    private ContentValues getContentValues(EdwinDevice dev) {
        ContentValues values = new ContentValues();
        values.put(ID, dev.getDevId());
        values.put(NAME, dev.getName());
        values.put(TYPE, dev.getDevType());
        values.put(DEV_USER, dev.getDevUser());
        values.put(DEV_PWD, dev.getDevPwd());
        values.put(SHAREABLE, dev.isShareable() ? 1 : 0);
        values.put(STREAM_TYPE,dev.getStreamType());

        String bgPath = dev.getBgPath();
        if (bgPath == null){
            bgPath = "";
        }
        values.put(BG_PATH,bgPath);
        return values;
    }
}
