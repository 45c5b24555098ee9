/*
 * Stores background photo entries in tb_bg_photo as PhotoVideo objects: an id, name, owning device
 * id and name, local file path, trigger time and date. A lazily built singleton shares one
 * instance, and TABLE holds the schema that DBHelper creates in its version-4 step. Saves, renames
 * and deletes go through the BaseTbDao write helpers. Reads build a SELECT * with an optional
 * suffix clause and turn each cursor row into an object with getDbData.
 */
package com.garnetor.vdp.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnetor.framework.utils.CursorUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.bean.PhotoVideo;

import java.util.ArrayList;
import java.util.List;

public class TbBgPhoto extends BaseTbDao {
    public final static String TABLE_NAME = "tb_bg_photo";
    public final static String ID = "bg_id";
    public final static String NAME = "bg_name";

    public final static String DEV_ID = "bg_dev_id";
    public final static String DEV_NAME = "bg_dev_name";
    public final static String LOCAL_PATH = "bg_local_path";
    public final static String TRIGGER_TIME = "bg_trigger_time";
    public final static String DATE = "bg_date";


    private static TbBgPhoto instance;
    public static synchronized TbBgPhoto getInstance() {
        if (instance == null) {
            instance = new TbBgPhoto();
        }
        return instance;
    }

    /**
     * ID is the primary key and LOCAL_PATH is unique, so saving through replace removes any
     * existing row that matches either the id or the path before the new row is written.
     */
    public static final DBTable TABLE = new DBTable(TABLE_NAME)
            .addColumn(ID, Column.Constraint.PRIMARY_KEY, Column.DataType.TEXT)
            .addColumn(NAME, Column.Constraint.NOT_NULL, Column.DataType.TEXT)
            .addColumn(DEV_ID, Column.Constraint.NOT_NULL, Column.DataType.TEXT)
            .addColumn(DEV_NAME, Column.Constraint.NOT_NULL, Column.DataType.TEXT)
            .addColumn(LOCAL_PATH, Column.Constraint.UNIQUE, Column.DataType.TEXT)
            .addColumn(TRIGGER_TIME, Column.DataType.INTEGER)
            .addColumn(DATE, Column.DataType.TEXT)
            ;

    /**
     * Insert or overwrite in one call; errors are logged by replace, not thrown.
     */
    public void saveBg(PhotoVideo recordData) {
        replace(TABLE_NAME, getContentValues(recordData));
    }

    public List<PhotoVideo> getAllBgs() {
        return getAll(null, null);
    }

    /**
     * sqlWhere carries the WHERE keyword because getFirst appends it as is after the table name.
     * Gives the first matching row or null, and dev must be non-null.
     */
    public PhotoVideo getDevBg(EdwinDevice dev) {
        String sqlWhere = String.format("  WHERE %1$s=? ", DEV_ID);
        return getFirst(sqlWhere, new String[]{dev.getDevId()} );
    }

    /**
     * Renames the device on every background row that belongs to it. The clause has no WHERE here
     * because update takes a bare condition.
     */
    public void updateDevName(String devId, String devName){
        if (StringUtils.isEmpty(devId) || StringUtils.isEmpty(devName)){
            return;
        }

        String sqlWhere = String.format("  %1$s=? ", DEV_ID);

        ContentValues values = new ContentValues();
        values.put(DEV_NAME, devName);
        update(TABLE_NAME, values, sqlWhere, new String[] {devId});
    }

    /**
     * Deletes by id alone; a null entry does nothing.
     */
    public void deleteBg(PhotoVideo data) {
        if (data == null) {
            return;
        }
        delete(TABLE_NAME, ID + "=?", new String[] { data.getId()});
    }

    public void deleteBgs(List<PhotoVideo> datas){
        if(datas == null || datas.isEmpty()){
            return;
        }
        // one bound placeholder per id
        String ids = "";
        String[] args = new String[datas.size()];
        int i = 0;
        for(PhotoVideo data :datas){
            ids +=  "?,";
            args[i++] = data.getId();
        }
        // Drops the trailing comma: three entries give "?,?,?," and then "?,?,?", so the condition
        // is bg_id IN(?,?,?) with the three ids bound in list order.
        ids = ids.substring(0, ids.length()-1);
        delete(TABLE_NAME, ID + " IN(" + ids + ")", args );
    }

    /**
     * Returns null when the query fails or no row matches, otherwise the first row mapped.
     */
    private PhotoVideo getFirst(String sqlWhere, String[] selectionArgs) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        if (!StringUtils.isEmpty(sqlWhere)) {
            sql += " " + sqlWhere;
        }
        PhotoVideo         photo = null;
        Cursor cursor  = this.Query(sql, selectionArgs);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                photo = getDbData(cursor);
            }
            cursor.close();
        }
        return photo;
    }

    /**
     * Returns null only when Query gave no cursor; otherwise returns a list, which is empty if
     * nothing matched.
     */
    private List<PhotoVideo> getAll(String sqlWhere, String[] selectionArgs) {
        String sql = "SELECT * FROM " + TABLE_NAME;
        if (!StringUtils.isEmpty(sqlWhere)) {
            sql += " " + sqlWhere;
        }
        List<PhotoVideo>   photos = null;
        Cursor cursor  = this.Query(sql, selectionArgs);
        if (cursor != null) {
            photos = new ArrayList<>();
            while (cursor.moveToNext()) {
                PhotoVideo photo = getDbData(cursor);
                if (photo != null) {
                    photos.add(photo);
                }
            }
            cursor.close();
        }
        return photos;
    }

    /**
     * Builds a new PhotoVideo on each call, copying id, names, device id, path and trigger time by
     * column name.
     */
    private PhotoVideo getDbData(Cursor cursor) {
        PhotoVideo recordData = new PhotoVideo();
        recordData.setId(CursorUtil.getString(cursor, ID));
        recordData.setName(CursorUtil.getString(cursor, NAME));
        recordData.setDevId(CursorUtil.getString(cursor, DEV_ID));
        recordData.setDevName(CursorUtil.getString(cursor, DEV_NAME));

        recordData.setPath(CursorUtil.getString(cursor, LOCAL_PATH));
        recordData.setTriggerTime(CursorUtil.getLong(cursor, TRIGGER_TIME));

        return recordData;
    }

    /**
     * Writes every column, including DATE taken from the trigger date, so replace writes each
     * column of the row.
     */
    private ContentValues getContentValues(PhotoVideo recordData){
        ContentValues values = new ContentValues();
        values.put(ID, recordData.getId());
        values.put(NAME, recordData.getName());
        values.put(DEV_ID, recordData.getDevId());
        values.put(DEV_NAME, recordData.getDevName());

        values.put(LOCAL_PATH, recordData.getPath());
        values.put(TRIGGER_TIME, recordData.getTriggerTime());
        values.put(DATE, recordData.getTriggerDate());
        return values;
    }
}
