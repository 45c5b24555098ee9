/*
 * Single SQLiteOpenHelper for the app database, built from BaseApp.context() on the first
 * getInstance call. Fresh installs and upgrades share one path: onCreate calls onUpgrade from
 * version 0. onUpgrade runs upgradeTo for each version above the old one up to VERSION, and each
 * case adds only what that version introduced.
 */
package com.garnetor.vdp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnetor.framework.base.BaseApp;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "edwin_vdp.db";
    /**
     * Raising this needs a matching new case in upgradeTo, or the default branch throws during
     * upgrade.
     */
    private static final int VERSION = 5;
    private static DBHelper mDBHelper;

    /**
     * Synchronized so that two threads making the first call at once still build only one helper.
     */
    public static synchronized DBHelper getInstance() {
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(BaseApp.context());
        }
        return mDBHelper;
    }

    public DBHelper(Context context) {
        super(context,DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With oldVersion 0 the loop runs steps 1 through 5 in turn.
        onUpgrade(db, 0, VERSION);
    }

    // Applies each schema step in order, so a fresh install and an upgrade end up with the same tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: upgrading from 3 to 5 runs v=4 and then v=5, creating tb_bg_photo and then
        // rebuilding tb_sub_device.
        for (int v = oldVersion + 1; v <= newVersion; v++) {
            upgradeTo(db, v);
        }
    }

    private void upgradeTo(SQLiteDatabase db, int version) {
        String sql ="";
        switch (version) {
            case 1:
                TbDevice.TABLE.create(db);
                TbPicVideo.TABLE.create(db);

                TbRecord.TABLE.create(db);
                // The index is created after its table in the same step, because the index needs
                // that table to exist.
                sql = TbRecord.getIndexSql();
                db.execSQL(sql);
                break;
            case 2:
                TbSubDevice.TABLE.create(db);
                break;
            case 3:
                // The sub-device columns are added with ALTER TABLE, so existing record rows are
                // kept and hold NULL in the new columns.
                String sql1 = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "tb_record", "record_sub_dev_type");
                String sql2 = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "tb_record", "record_sub_dev_id");
                String sql3 = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "tb_record", "record_sub_dev_name");
                db.execSQL(sql1);
                db.execSQL(sql2);
                db.execSQL(sql3);
                break;
            case 4:
                TbBgPhoto.TABLE.create(db);
                break;
            case 5:
                // Every sub-device row is deleted first, so once this step ends the table holds
                // only rows written after sub_dev_id exists.
                sql = "DELETE FROM tb_sub_device";
                db.execSQL(sql);
                sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", "tb_sub_device", "sub_dev_id");
                db.execSQL(sql);
                sql = TbSubDevice.getIndexSql();
                db.execSQL(sql);
                break;
            default:
                // Reached for a version with no case, for example when VERSION is raised without a
                // new step.
                throw new IllegalStateException("Don't know how to upgrade to " + version);
        }
    }
}
