/*
 * Describes one column and renders it as SQL for DBTable. Instances cannot change after
 * construction, and with a package-private constructor they are made only through
 * DBTable.addColumn.
 */
package com.garnetor.vdp.db;

/**
 * One column of a table built with DBTable: a name, a SQLite type and at most one constraint.
 */
public class Column {

    /**
     * The constraint written after the type, for example "dev_id TEXT PRIMARY KEY".
     */
    public enum Constraint {
        PRIMARY_KEY("PRIMARY KEY"),
        NOT_NULL("NOT NULL"),
        UNIQUE("UNIQUE");

        private final String sql;

        Constraint(String sql) {
            this.sql = sql;
        }

        String getSql() {
            return sql;
        }
    }

    /**
     * SQLite storage types used by the tables.
     */
    public enum DataType {
        TEXT, INTEGER
    }

    private final String name;
    private final Constraint constraint;
    private final DataType dataType;

    /**
     * constraint may be null for a column without one.
     */
    Column(String name, Constraint constraint, DataType dataType) {
        this.name = name;
        this.constraint = constraint;
        this.dataType = dataType;
    }

    /**
     * The column's part of CREATE TABLE, for example "dev_name TEXT NOT NULL".
     */
    String toSql() {
        // dataType.name() yields the enum constant's own name, so TEXT and INTEGER go into the SQL
        // exactly as written.
        String sql = name + " " + dataType.name();
        // With a null constraint the part ends right after the type, for example "name TEXT".
        if (constraint != null) {
            sql += " " + constraint.getSql();
        }
        return sql;
    }
}
