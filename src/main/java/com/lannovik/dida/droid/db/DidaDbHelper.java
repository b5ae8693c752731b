/*
 * Defines the app's SQLite database at version 1 and creates the support and uploaded tables when
 * the database file is first created. Passing a null table name is harmless here because onUpgrade
 * is overridden.
 */
package com.lannovik.dida.droid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lannovik.dida.droid.db.DidaColumns.SupportColumns;
import com.lannovik.dida.droid.db.DidaColumns.UpLoadedColumns;

/**
 * Dida SQLLite Helper 类
 */
public class DidaDbHelper extends AbsBasicDbHelper {
    /** Tag for logs. */
    private static final String TAG = DidaDbHelper.class.getSimpleName();
    private final static String DB_NAME = "dida.db.Helper";
    private static final int DB_VER = 1;

	private static final boolean DEBUG = false;

    public DidaDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }
    // Database change operations
    @Override
    public void onCreate(SQLiteDatabase db) {
        createSupportTable(db);
        createUploadedTable(db);
    }

    /**
     * Empty, so a raised DB_VER keeps the existing tables and data untouched and does not run the
     * base drop-and-recreate; onCreate does not run on upgrade either.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 创建支持表
     * @param db
     */
    private void createSupportTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder(512);
        sql.append("CREATE TABLE IF NOT EXISTS ").append(SupportColumns.TABLE_NAME).append(" (");
        // INTEGER PRIMARY KEY aliases the SQLite rowid, so the id returned by insert is this
        // column's value.
        sql.append(SupportColumns._ID).append(" INTEGER PRIMARY KEY,");
        sql.append(SupportColumns.COLUMN_NAME).append(" TEXT,");
        sql.append(SupportColumns.COLUMN_PATH).append(" TEXT,");
        sql.append(SupportColumns.COLUMN_UUID).append(" TEXT,");
        // NOT NULL DEFAULT 0 lets inserts omit duration, progress and cancel without failing.
        sql.append(SupportColumns.COLUMN_DURATION).append(" INTEGER  NOT NULL DEFAULT 0,");
        sql.append(SupportColumns.COLUMN_PROGRESS).append(" INTEGER  NOT NULL DEFAULT 0,");
        sql.append(SupportColumns.COLUMN_CANCEL).append(" INTEGER  NOT NULL DEFAULT 0,");
        sql.append(SupportColumns.COLUMN_TASKID).append(" TEXT,");
        // Reached through SupportColumns because it inherits ChangeLogColumns; the default 0
        // applies only if the helper's timestamp is somehow absent.
        sql.append(SupportColumns.COLUMN_MODIFIED).append(" BIGINT NOT NULL DEFAULT 0");
        sql.append(");");
        String sql_str = sql.toString();
        db.execSQL(sql_str);
    }

    /**
     * 创建已上传列表表
     * @param db
     */
    private void createUploadedTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder(512);
        sql.append("CREATE TABLE IF NOT EXISTS ").append(UpLoadedColumns.TABLE_NAME).append(" (");
        sql.append(UpLoadedColumns._ID).append(" INTEGER PRIMARY KEY,");
        sql.append(UpLoadedColumns.COLUMN_NAME).append(" TEXT,");
        sql.append(UpLoadedColumns.COLUMN_MODIFIED).append(" BIGINT NOT NULL DEFAULT 0");
        sql.append(");");
        String sql_str = sql.toString();
        db.execSQL(sql_str);
    }
}
