/*
 * Holds one SQLiteDatabase handle, taken from the DBHelper singleton when the object is built, and
 * gives subclasses insert, replace, update, delete, raw SQL, query and transaction helpers over
 * it. Each write helper runs only while the handle is open and catches any exception, printing its
 * stack trace. Callers therefore learn of a failure only through an insert result of -1 or a null
 * cursor from Query. The transaction methods have no such guard, so callers pair beginTransaction
 * with endTransaction in a finally block, as TbDevice.addDevices does.
 */
package com.garnetor.vdp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BaseTbDao {
    /**
     * Set once in the constructor; every helper below reads and writes through this field.
     */
    protected SQLiteDatabase database;
    public BaseTbDao(){
        database = getWritableDb();
    }

    public SQLiteDatabase getDataBase(){
        return database;
    }

    private SQLiteDatabase getWritableDb() {
        return DBHelper.getInstance().getWritableDatabase();
    }
    /**
     * Returns the new row id, or -1 when values is null, the database is closed, or the insert
     * throws.
     */
    protected long insert(String table, ContentValues values) {
        long rowId = -1;
        try {
            if (values != null) {
                if (database.isOpen()) {
                    rowId = database.insert(table, null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Inserts the row or replaces the row whose key matches; there is no result, so a failure is
     * only logged.
     */
    protected void replace(String table, ContentValues values) {
        try {
            if ((values != null) && (database.isOpen())) {
                database.replace(table, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            if (database.isOpen()) {
                database.update(table, values, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void delete(String table, String whereClause, String[] whereArgs) {
        try {
            if (database.isOpen()) {
                database.delete(table, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void execSQL(String sql) {
        try {
            if (database.isOpen()) {
                database.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No isOpen check here; gives null if rawQuery throws, so callers must null-check the cursor
     * and close it themselves.
     */
    protected Cursor Query(String sql, String[] selectionArgs){
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(sql, selectionArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    protected Cursor Query(String sql){
        return Query(sql,null);
    }

    protected void beginTransaction() {
        database.beginTransaction();
    }

    protected void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    protected void endTransaction() {
        database.endTransaction();
    }

    /**
     * Closes the database fetched from the DBHelper singleton, which every DAO built on this class
     * also draws from.
     */
    public void closeDB() {
        try {
            database = getWritableDb();
            database.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
