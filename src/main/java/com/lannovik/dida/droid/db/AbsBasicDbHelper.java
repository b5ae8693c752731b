/*
 * Wraps SQLiteOpenHelper with a shared, reference-counted handle. openDb opens the writable
 * database on the first call and only counts later calls, and closeDb closes it once the count
 * falls back to zero. The query, insert, replace, update, delete, transaction and version methods
 * act only while that shared handle is open; otherwise they return null, 0 or the constructor
 * version without touching the database, so callers bracket their work between openDb and closeDb.
 * Inserts, replaces and updates stamp the modified column with the current time unless the caller
 * set it. The default upgrade drops the named table and rebuilds it through onCreate.
 */
package com.lannovik.dida.droid.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

/**
 * Subclasses supply onCreate; the table name given to the constructor is read only by the default
 * onUpgrade.
 */
public abstract class AbsBasicDbHelper extends SQLiteOpenHelper {

	private static final String TAG = AbsBasicDbHelper.class
            .getSimpleName();
	
	/**
	 * Every log call below is gated on this flag, so nothing is logged while it stays false.
	 */
	private boolean DEBUG = false;

    /**
     * Set by a successful first openDb and cleared when closeDb closes it or an open fails; while
     * it is null every data method below does nothing.
     */
    protected SQLiteDatabase mDb;

    /**
     * Number of openDb calls not yet matched by closeDb, where 0 means closed; it changes only
     * through acquire and release, which are called only from the synchronized openDb and closeDb.
     */
    private int mSemaphore = 0;

    /**
     * Fallback value for getCurDbVersion when the database is not open or its version cannot be
     * read.
     */
    private int mDbVer = 0;
    private String mTableName = null;

    protected final Context mContext;

    /**
     * The null cursor factory selects the default cursor; dbver decides whether onCreate,
     * onUpgrade or onDowngrade runs on the first getWritableDatabase call.
     */
    public AbsBasicDbHelper(Context context, String dbname, String tablename, int dbver) {
        super(context, dbname, null, dbver);
        mContext = context;
        mTableName = tablename;
        mDbVer = dbver;
    }
    
    // Database change operations
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    if (DEBUG) Log.d(TAG,
                String.format("AbsBasicDbHelper onUpgrade oldVersion = %d,newVersion=%d", oldVersion, newVersion));
	    // Dropping before onCreate lets its CREATE statements build a fresh table, so every row of
	    // that table is lost on any version increase.
	    final String table = mTableName;
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
	}

	/**
	 * The default SQLiteOpenHelper downgrade throws; overriding it with only a log lets the open
	 * succeed with the existing tables left unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    if (DEBUG) Log.d(TAG,
                String.format("AbsBasicDbHelper onDowngrade oldVersion=%d,newVersion=%d", oldVersion, newVersion));
	}

    /**
     * Returns true when the shared handle is usable. Example: the first call opens and sets the
     * count to 1, a nested call only raises it to 2, and two closeDb calls are then needed before
     * the database is closed.
     */
    public synchronized boolean openDb() {
        boolean res = false;
        if (DEBUG) {
            Log.d(TAG, "AbsBasicDbHelper start openDb.  mSemaphore=" + mSemaphore);
        }
        if (mSemaphore == 0) {
            try {
                // May create or upgrade the database via onCreate or onUpgrade, and throws if the
                // file cannot be opened.
                mDb = getWritableDatabase();
                // The count is raised only after a successful open, so a failed open leaves it at
                // 0 and the next call tries again.
                acquire();
                res = true;
                if (DEBUG) {
                    Log.d(TAG, "AbsBasicDbHelper new openDb");
                }
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "AbsBasicDbHelper openDb", e);
                }
                mDb = null;
            } catch (Error e) {
                mDb = null;
                if (DEBUG) {
                    Log.e(TAG, "AbsBasicDbHelper openDb", e);
                }
            }
        } else {
            // Reuses the existing handle without reopening it or checking that it is still open.
            acquire();
            res = true;
            if (DEBUG) {
                Log.d(TAG, "AbsBasicDbHelper already openDb.  mSemaphore=" + mSemaphore);
            }
        }
        if (DEBUG) {
            Log.d(TAG, "AbsBasicDbHelper end openDb.    res=" + res);
        }
        return res;
    }

    /**
     * Lowers the count and closes only when it reaches 0. When mDb is null the count is not
     * touched, so calling this after a failed openDb, as the wrappers do, has no effect.
     */
    public synchronized void closeDb() {
        if (mDb != null) {
            if (release() == 0) {
                if (DEBUG) {
                    Log.d(TAG, "AbsBasicDbHelper closeDb, start close db,mSemaphore = " + mSemaphore);
                }
                try {
                    // A failure while closing is ignored and mDb is still cleared, so the next
                    // openDb, with the count at 0, opens a new handle.
                    mDb.close();
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.w(TAG, "AbsBasicDbHelper closeDb", e);
                    }
                }
                if (DEBUG) {
                    Log.d(TAG, "AbsBasicDbHelper closeDb, end close db!");
                }
                mDb = null;
            } else {
                if (DEBUG) {
                    Log.d(TAG, "AbsBasicDbHelper closeDb,it can't close db,Because it is using! mSemaphore = " + mSemaphore);
                }
            }
        } else {
            if (DEBUG) {
                Log.w(TAG, "AbsBasicDbHelper closeDb, already closed.");
            }
        }
    }

    /**
     * Returns null when the handle is not open; otherwise the caller owns the cursor and must
     * close it. No grouping or having clause is used.
     */
    public Cursor query(String tablename, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor res = null;
        if (checkAndOpenDb()) {
            if (DEBUG) {
                StringBuilder logs = new StringBuilder();
                logs.append("query tablename=").append(tablename);
                logs.append(",projection=[");
                if (projection != null) {
                    for (String tmp : projection) {
                        logs.append(tmp).append(',');
                    }
                }
                logs.append("],selection=").append(selection);
                logs.append(",selectionArgs=[");
                if (selectionArgs != null) {
                    for (String tmp : selectionArgs) {
                        logs.append(tmp).append(',');
                    }
                }
                logs.append("],sortOrder=").append(sortOrder);
                Log.d(TAG, logs.toString());
                Log.d(TAG, "AbsBasicDbHelper 5 parameter query sql=" + logs.toString());
            }
            res = mDb.query(tablename, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return res;
    }

    /**
     * Runs the query over the builder's tables with a grouping and row limit but no having clause;
     * returns null when the handle is not open.
     */
    public Cursor query(SQLiteQueryBuilder qb, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, String groupBy, String limit) {
        Cursor res = null;
        if (checkAndOpenDb()) {
            if (DEBUG) {
                StringBuilder logs = new StringBuilder();
                logs.append("query tablename=").append(qb.getTables());
                logs.append(",projection=[");
                if (projection != null) {
                    for (String tmp : projection) {
                        logs.append(tmp).append(',');
                    }
                }
                logs.append("],selection=").append(selection);
                logs.append(",selectionArgs=[");
                if (selectionArgs != null) {
                    for (String tmp : selectionArgs) {
                        logs.append(tmp).append(',');
                    }
                }
                logs.append("],sortOrder=").append(sortOrder);
                logs.append(",limit=").append(limit);
                Log.d(TAG, "AbsBasicDbHelper 7 parameter query sql=" + logs.toString());
            }
            res = qb.query(mDb, projection, selection, selectionArgs, groupBy, null, sortOrder,
                    limit);
        }
        return res;
    }

    /**
     * Returns 0 when values is null or the handle is not open; otherwise it returns the new row id
     * or -1 on failure, as SQLiteDatabase.insert does. The caller's values object gains the
     * modified column.
     */
    public long insert(String tablename, ContentValues values) {
        long res = 0;
        if (values != null && checkAndOpenDb()) {
            if (DEBUG) {
                String logs = String.valueOf(values);
                Log.d(TAG, "AbsBasicDbHelper insert sql=" + "insert tablename=" + tablename
                        + ",values=" + logs);
            }
            addModifiedTime(values);
            res = mDb.insert(tablename, null, values);
        }
        return res;
    }

    /**
     * Same result rules as insert, but a row that conflicts on a unique key is replaced instead of
     * the insert failing.
     */
    public long replace(String tablename, ContentValues values) {
        long res = 0;
        if (values != null && checkAndOpenDb()) {
            if (DEBUG) {
                String logs = String.valueOf(values);
                Log.d(TAG, "AbsBasicDbHelper replace sql=" + "insert tablename=" + tablename
                        + ",values=" + logs);
            }
            addModifiedTime(values);
            res = mDb.replace(tablename, null, values);
        }
        return res;
    }

    /**
     * Returns the number of rows changed, or 0 when the handle is not open; values is stamped in
     * place before the write.
     */
    public int update(String tablename, ContentValues values, String whereClause,
            String[] whereArgs) {
        int res = 0;
        if (checkAndOpenDb()) {
            if (DEBUG) {
                StringBuilder logs = new StringBuilder();
                logs.append("update tablename=").append(tablename);
                logs.append(",values=").append(values);
                logs.append(",selection=").append(whereClause);
                logs.append(",selectionArgs=");
                if (whereArgs != null) {
                    logs.append("[");
                    for (int i = 0; i < whereArgs.length; i++) {
                        logs.append(whereArgs[i] + ",");
                    }
                    logs.append("]");
                } else {
                    logs.append("null");
                }
                Log.d(TAG, "AbsBasicDbHelper update sql=" + logs.toString());
            }
            addModifiedTime(values);
            res = mDb.update(tablename, values, whereClause, whereArgs);
        }
        return res;
    }

    /**
     * Returns the number of rows deleted, or 0 when the handle is not open; a null whereClause
     * deletes every row of the table.
     */
    public int delete(String tablename, String whereClause, String[] whereArgs) {
        int res = 0;
        if (checkAndOpenDb()) {
            if (DEBUG) {
                String logs = String.valueOf(whereArgs);
                Log.d(TAG, "AbsBasicDbHelper delete sql=" + "delete tablename=" + tablename
                        + ",selection=" + whereClause + ",selectionArgs=" + logs);
            }
            res = mDb.delete(tablename, whereClause, whereArgs);
        }
        return res;
    }

    /**
     * Acts only on an open handle, and failures are logged in debug mode and swallowed, so the
     * caller's following writes still run.
     */
    public void beginTransaction() {
        if (DEBUG) {
            Log.d(TAG, "AbsBasicDbHelper beginTransaction");
        }
        if (checkAndOpenDb()) {
            try {
                mDb.beginTransaction();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "[beginTransaction]", e);
                }
            }
        }
    }

    /**
     * Marks the current transaction so the matching endTransaction commits it instead of rolling
     * it back.
     */
    public void setTransactionSuccessful() {
        if (DEBUG) {
            Log.d(TAG, "AbsBasicDbHelper setTransactionSuccessful");
        }
        if (checkAndOpenDb()) {
            try {
                mDb.setTransactionSuccessful();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "[setTransactionSuccessful]", e);
                }
            }
        }
    }

    /**
     * Commits if setTransactionSuccessful was called since beginTransaction, otherwise rolls back;
     * it does nothing when the handle is not open.
     */
    public void endTransaction() {
        if (DEBUG) {
            Log.d(TAG, "AbsBasicDbHelper endTransaction");
        }
        if (checkAndOpenDb()) {
            try {
                mDb.endTransaction();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "[endTransaction]", e);
                }
            }
        }
    }

    /**
     * Hands out the shared handle without changing the open count, or null when it is not open.
     */
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase res = null;
        if (checkAndOpenDb()) {
            res = mDb;
        }
        if (DEBUG) {
            Log.d(TAG, "AbsBasicDbHelper getDatabase res=" + (mDb != null));
        }
        return res;
    }

    /**
     * Reads the version stored in the open database and falls back to the constructor value when
     * it is closed or the read fails.
     */
    public int getCurDbVersion() {
        int res = mDbVer;
        if (checkAndOpenDb()) {
            try {
                res = mDb.getVersion();
            } catch (Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "[getCurDbVersion]", e);
                }
            }
        }
        if (DEBUG) {
            Log.d(TAG, "AbsBasicDbHelper getCurDbVersion res=" + res);
        }
        return res;
    }

    private final void acquire() {
        mSemaphore++;
    }

    private final int release() {
        --mSemaphore;
        return mSemaphore;
    }

    /**
     * Never opens anything: it only reports whether openDb has left a handle that is still open.
     */
    private boolean checkAndOpenDb() {
        boolean res = false;
        if (mDb != null && mDb.isOpen()) {
            res = true;
        }
        if (DEBUG) {
            Log.d(TAG, "AbsBasicDbHelper checkAndOpenDb res=" + res);
        }
        return res;
    }

    /**
     * A modified value supplied by the caller is kept; otherwise the current time in milliseconds
     * is written into the caller's ContentValues.
     */
    private void addModifiedTime(ContentValues values) {
        if (values != null && !values.containsKey(DidaColumns.ChangeLogColumns.COLUMN_MODIFIED)) {
            values.put(DidaColumns.ChangeLogColumns.COLUMN_MODIFIED, System.currentTimeMillis());
        }
    }

}
