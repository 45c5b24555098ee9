/*
 * Stores photo and video entries in tb_picvideo through the BaseTbDao helpers and reads them back
 * as PhotoVideo objects, either flat or grouped by day. getContentValues turns an entry into a
 * row, and getDbData turns a cursor row back into an entry for getAll and getFirst. Paging works
 * on days: getDates picks a page of DATE values for one type, and getPhotoVideos loads every row
 * of that type in that date range and sorts each row under its date. One shared instance comes
 * from getInstance.
 */
package com.garnetor.vdp.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnetor.framework.utils.CursorUtil;
import com.garnetor.framework.utils.StringUtils;
import com.garnetor.vdp.bean.PhotoVideo;
import com.garnetor.vdp.bean.PhotoVideoGroup;

import java.util.ArrayList;
import java.util.List;

public class TbPicVideo extends BaseTbDao {

    /**表名**/
    public static final String TABLE_NAME = "tb_picvideo";

    /**ID**/
    public static final String ID = "picvideo_id";
    /**名称**/
    public static final String NAME = "picvideo_name";
    /**设备ID**/
    public static final String DEV_ID = "picvideo_dev_id";
    /**设备名称**/
    public static final String DEV_NAME = "picvideo_dev_name";
    /**文件类型**/
    public static final String TYPE = "picvideo_type";
    /**存储路径**/
    public static final String LOCAL_PATH = "picvideo_local_path";
    /**触发时间**/
    public static final String TRIGGER_TIME = "picvideo_trigger_time";
    /**日期**/
    public static final String DATE = "picvideo_date";


    /**
     * ID is the primary key that the deletes match on. LOCAL_PATH is UNIQUE, so two entries can't
     * share a stored path. TRIGGER_TIME and DATE are the only nullable columns.
     */
    public static final DBTable TABLE = new DBTable(TABLE_NAME)
            .addColumn(ID,          Column.Constraint.PRIMARY_KEY,  Column.DataType.TEXT)
            .addColumn(NAME,        Column.Constraint.NOT_NULL,     Column.DataType.TEXT)
            .addColumn(DEV_ID,      Column.Constraint.NOT_NULL,     Column.DataType.TEXT)
            .addColumn(DEV_NAME,    Column.Constraint.NOT_NULL,     Column.DataType.TEXT)
            .addColumn(TYPE,        Column.Constraint.NOT_NULL,     Column.DataType.INTEGER)
            .addColumn(LOCAL_PATH,  Column.Constraint.UNIQUE,       Column.DataType.TEXT)
            .addColumn(TRIGGER_TIME,                                Column.DataType.INTEGER)
            .addColumn(DATE,                                        Column.DataType.TEXT);

    private static TbPicVideo instance;
    /**
     * Synchronized, so two threads calling at once can't each build an instance.
     */
    public static synchronized TbPicVideo getInstance() {
        if (instance == null) {
            instance = new TbPicVideo();
        }
        return instance;
    }

    public void savePhotoVideo(PhotoVideo recordData){
        replace(TABLE_NAME,getContentValues(recordData));
    }

    /**
     * A null or empty list does nothing. setTransactionSuccessful is reached only if the loop
     * finishes without throwing, and endTransaction runs in finally either way.
     */
    public void savePhotoVideos(List<PhotoVideo> recordDatas) {
        if(recordDatas != null && !recordDatas.isEmpty()){
            try {
                beginTransaction();
                for (PhotoVideo recordData : recordDatas) {
                    replace(TABLE_NAME, getContentValues(recordData));
                }
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        }
    }

    public List<PhotoVideo> getAllPhotoVideos(){
        return getAll(null,null);
    }

    /**
     * Gives one PhotoVideoGroup per date on the page, in page order, each holding that day's rows
     * of the type, newest trigger time first. A null or empty page gives an empty list.
     */
    public List<PhotoVideoGroup> getPhotoVideos(int type,int offset,int limit) {
        List<PhotoVideoGroup> photoVideoGroups;
        List<String> dates = getDates(type,offset,limit);
        if(dates != null && !dates.isEmpty()) {
            photoVideoGroups = new ArrayList<>();
            for(String date : dates){
                PhotoVideoGroup group = new PhotoVideoGroup(date,new ArrayList<>());
                photoVideoGroups.add(group);
            }
            // Dates arrive newest first, so the last one is the lower bound and the first one the
            // upper bound. DATE is TEXT, so the range test compares strings. For example, a page
            // D3, D2, D1 gives small D1 and big D3, and one query fetches all three days.
            String small = dates.get(dates.size()-1);
            String big = dates.get(0);
            List<PhotoVideo> photoVideos = getAll(String.format(
                    " WHERE %1$s =? "+
                    " AND %2$s >=? AND %3$s <=? " +
                    " ORDER BY %4$s DESC"
                    , TYPE
                    , DATE, DATE
                    , TRIGGER_TIME)
                    ,new String[] { type+"",small,big });
            // A row whose date is inside the string range but not on the page gets index -1 and is
            // dropped. getDbData doesn't read DATE, so the key is what getTriggerDate returns, the
            // same getter that filled DATE on save.
            for(PhotoVideo photoVideo : photoVideos){
                String date = photoVideo.getTriggerDate();
                int index = dates.indexOf(date);
                if(index != -1){
                    PhotoVideoGroup group = photoVideoGroups.get(index);
                    group.addMember(photoVideo);
                }
            }
        }else {
            photoVideoGroups = new ArrayList<>();
        }
        return photoVideoGroups;
    }

    /**
     * Renames the device on every one of its rows. Nothing happens if either argument is null or
     * empty.
     */
    public void updateDevName(String devId,String devName){
        if(!StringUtils.isEmpty(devId) && !StringUtils.isEmpty(devName)){
            ContentValues cv = new ContentValues();
            cv.put(DEV_NAME, devName);
            update(TABLE_NAME, cv, "  " + DEV_ID +"=? ", new String[]{devId});
        }
    }

    public void deletePhotoVideo(PhotoVideo data) {
        if(data != null){
            delete(TABLE_NAME, ID + "=?", new String[]{data.getId()});
        }
    }

    /**
     * Deletes all listed entries with one IN clause of quoted ids. A null id becomes the text null
     * through String.valueOf.
     */
    public void deletePhotoVideos(List<PhotoVideo> datas) {
        if(datas != null && !datas.isEmpty()){
            String ids = "";
            for(PhotoVideo photoVideo : datas){
                // quotes are doubled so an id can't end the SQL literal
                ids = ids+"'"+String.valueOf(photoVideo.getId()).replace("'", "''")+"',";
            }
            // Cuts the trailing comma, so ids a and b go from "'a','b'," to "'a','b'". The list is
            // non-empty here, so a comma is always there to cut.
            ids = ids.substring(0,ids.length()-1);
            delete(TABLE_NAME, ID + " IN("+ids+")", null);
        }
    }

    /**
     * Returns the distinct non-empty dates for one type, ordered by trigger time descending,
     * skipping offset dates and taking at most limit. The type is bound as an argument, and limit
     * and offset are formatted in with %d. Gives null if Query returns no cursor.
     */
    public List<String> getDates(int type,int offset ,int limit){
        String sql = String.format("SELECT %1$s FROM %2$s WHERE %3$s =?"+
                        " GROUP BY %4$s" +
                        " ORDER BY %5$s DESC" +
                        " LIMIT %6$d OFFSET %7$d "
                , DATE,
                TABLE_NAME,
                TYPE,
                DATE,
                TRIGGER_TIME, limit,offset);
        String[] args = new String[] { type+ "" };
        Cursor c = Query(sql, args);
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


    private PhotoVideo getFirst(String sql, String[] args) {
        String queryStr = "SELECT * FROM " + TABLE_NAME;
        if (!StringUtils.isEmpty(sql)) {
            queryStr += " "+sql;
        }
        Cursor c = Query(queryStr, args);
        PhotoVideo ret = null;
        if (c != null) {
            if (c.moveToFirst()) {
                ret = getDbData(c);
            }
            c.close();
        }
        return ret;
    }

    /**
     * A null or empty clause reads the whole table. Returns null when there is no cursor,
     * otherwise a list that may be empty.
     */
    private List<PhotoVideo> getAll(String sql, String[] args) {
        String queryStr = "SELECT * FROM " + TABLE_NAME;
        if (!StringUtils.isEmpty(sql)) {
            queryStr += " "+sql;
        }
        Cursor c = Query(queryStr, args);
        if (c != null) {
            List<PhotoVideo> photoVideos = new ArrayList<>();
            while (c.moveToNext()) {
                PhotoVideo photoVideo = getDbData(c);
                if (photoVideo != null) {
                    photoVideos.add(photoVideo);
                }
            }
            c.close();
            return photoVideos;
        } else {
            return null;
        }
    }

    private PhotoVideo getDbData(Cursor c){
        PhotoVideo photoVideo = new PhotoVideo();
        photoVideo.setId(CursorUtil.getString(c, ID));
        photoVideo.setName(CursorUtil.getString(c, NAME));
        photoVideo.setType(CursorUtil.getInt(c, TYPE));
        photoVideo.setDevId(CursorUtil.getString(c, DEV_ID));
        photoVideo.setDevName(CursorUtil.getString(c, DEV_NAME));
        photoVideo.setPath(CursorUtil.getString(c, LOCAL_PATH));
        photoVideo.setTriggerTime(CursorUtil.getLong(c, TRIGGER_TIME));
        return photoVideo;
    }

    /**
     * DATE is stored from getTriggerDate so that getDates and getPhotoVideos can page and filter
     * by day.
     */
    private ContentValues getContentValues(PhotoVideo photoVideo){
        ContentValues values = new ContentValues();
        values.put(ID, photoVideo.getId());
        values.put(NAME, photoVideo.getName());
        values.put(DEV_ID, photoVideo.getDevId());
        values.put(DEV_NAME, photoVideo.getDevName());
        values.put(TYPE,photoVideo.getType());
        values.put(LOCAL_PATH,photoVideo.getPath());
        values.put(TRIGGER_TIME,photoVideo.getTriggerTime());
        values.put(DATE,photoVideo.getTriggerDate());
        return values;
    }
}
