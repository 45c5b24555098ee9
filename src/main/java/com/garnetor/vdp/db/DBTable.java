/*
 * Builds and runs a CREATE TABLE statement: each addColumn call appends a Column to a list in call
 * order, and create joins their SQL into one statement. Each create call rebuilds the statement
 * from the current list, so columns added later are included.
 */
package com.garnetor.vdp.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one table. Columns are added in order with the chainable addColumn calls, and create
 * runs CREATE TABLE name (col TYPE [constraint], ...).
 */
public class DBTable {
    private final String tableName;
    private final List<Column> columns = new ArrayList<>();

    public DBTable(String tableName) {
        this.tableName = tableName;
    }

    public DBTable addColumn(String name, Column.Constraint constraint, Column.DataType dataType) {
        columns.add(new Column(name, constraint, dataType));
        return this;
    }

    public DBTable addColumn(String name, Column.DataType dataType) {
        return addColumn(name, null, dataType);
    }

    /**
     * For example "CREATE TABLE tb_device (dev_id TEXT PRIMARY KEY, dev_name TEXT NOT NULL, ...)".
     */
    private String getCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName).append(" (");
        // The separator goes before every column except the first, so two columns give "a TEXT, b
        // INTEGER" with no trailing comma.
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columns.get(i).toSql());
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Runs inside DBHelper's create/upgrade transaction, so an error aborts the whole step.
     */
    public void create(SQLiteDatabase db) {
        // The statement has no IF NOT EXISTS, so the table must not exist yet. At least one column
        // must also have been added, because SQLite rejects an empty column list. Either failure
        // throws from execSQL.
        db.execSQL(getCreateSql());
    }
}
