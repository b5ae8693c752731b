/*
 * Reads and writes the uploaded table, which keeps one name column per entry, through the shared
 * DidaDbHelper. The VideoInfo path is the key, stored in and matched against that column. Each
 * batch runs inside one openDb/closeDb bracket and one transaction, and the list read returns
 * objects that carry only the path.
 */
package com.lannovik.dida.droid.db;

import android.database.Cursor;

import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.db.DidaColumns.UpLoadedColumns;
import com.lannovik.dida.droid.util.CloseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Dida 用户信息的 SQLiteDatabase操作类。
 *
 */
public class DidaUploadDbWrapper {

    /**  Tag for logs. */
    private static final String TAG = "dida.db.assist";

    private static final boolean DEBUG = false;

    private final DidaDbHelper mDidaDbHelper;

    /**
     * Instantiates a new didb db wrapper.
     *
     * @param dbHelper
     *            the db helper
     */
    DidaUploadDbWrapper(DidaDbHelper dbHelper) {
        mDidaDbHelper = dbHelper;
    }

    /**
     * 开启事物 批量更新消息记录.
     *
     * @param itemSet
     *            the item set
     */
    void updateBatchMessage(Set<VideoInfo> itemSet) {
        // closeDb runs even when the open fails; with mDb null it does nothing, so the open count
        // stays balanced.
        if (mDidaDbHelper.openDb()) {
            updateMessageTransaction(itemSet);
        }

        mDidaDbHelper.closeDb();
    }

    /**
     * 批量更新用户信息.
     *
     * @param itemSet
     *            the Set
     */
    private void updateMessageTransaction(Set<VideoInfo> itemSet) {
        // Errors inside updateVideoInfo are swallowed, so the transaction is always marked
        // successful and the rows that were written are committed together.
        mDidaDbHelper.beginTransaction();

        for (VideoInfo messagePush : itemSet) {
            updateVideoInfo(messagePush);
        }

        mDidaDbHelper.setTransactionSuccessful();
        mDidaDbHelper.endTransaction();
    }

    /**
     * 更新用户信息.
     *
     * @param MessagePush
     *            the MessagePush
     * @return true, if update didb message
     */
    private boolean updateVideoInfo(VideoInfo MessagePush) {
        long res = 0;
        try {
            // Keyed by path alone: the name column is compared with getPath. An exception leaves
            // res at 0 and leads to the insert below.
            res = mDidaDbHelper.update(UpLoadedColumns.TABLE_NAME,
                    MessagePush.getUploadedValues(), UpLoadedColumns.COLUMN_NAME + " =? ",
                    new String[] { MessagePush.getPath()});
        } catch (Exception e1) {
        }
        // No matching row means a new entry is inserted and its row id, or -1 on failure, is
        // stored on the object. Example: a path not yet present gives update 0, then insert
        // returns the new id and true.
        if (0 == res) {
            try {
                res = mDidaDbHelper.insert(UpLoadedColumns.TABLE_NAME,
                        MessagePush.getUploadedValues());
                MessagePush.setId(res);
            } catch (Exception e1) {
            }
        }
        return res > 0;
    }

    /**
     * 开启事物 批量删除消息记录.
     *
     * @param itemSet
     *            the item set
     */
    void delBatchMessage(Set<VideoInfo> itemSet) {
        if (mDidaDbHelper.openDb()) {
            delMessageTransaction(itemSet);
        }

        mDidaDbHelper.closeDb();
    }

    /**
     * 批量删除消息记录.
     *
     * @param itemSet
     *            the Set
     */
    private void delMessageTransaction(Set<VideoInfo> itemSet) {
        mDidaDbHelper.beginTransaction();

        for (VideoInfo messagePush : itemSet) {
            delVideoInfo(messagePush);
        }

        mDidaDbHelper.setTransactionSuccessful();
        mDidaDbHelper.endTransaction();
    }

    /**
     * 删除消息记录.
     *
     * @param MessagePush
     *            the MessagePush
     * @return true, if delete didb message
     */
    private boolean delVideoInfo(VideoInfo MessagePush) {
        long res = 0;
        // Removes every uploaded entry whose name column equals the item's path.
        res = mDidaDbHelper.delete(UpLoadedColumns.TABLE_NAME,
                UpLoadedColumns.COLUMN_NAME + " =? ",
                new String[] {MessagePush.getPath()});
        return res > 0;
    }

    List<VideoInfo> getMessageList(){
        List<VideoInfo> userMap = new ArrayList<VideoInfo>(10);
        // Index 1, the name column, is copied into the path; the id at index 0 is not read.
        String[] projection = new String[] { UpLoadedColumns._ID, UpLoadedColumns.COLUMN_NAME};
        if (mDidaDbHelper.openDb()) {
            Cursor cursor = null;
            try {
                cursor = mDidaDbHelper.query(UpLoadedColumns.TABLE_NAME, projection, null, null, null);
                if (cursor != null) {
                    @SuppressWarnings("unused")
                    int count = cursor.getCount();

                    // Each row yields a VideoInfo with only the path set; an exception stops the
                    // loop and keeps the entries read so far.
                    while (cursor.moveToNext()) {
                        VideoInfo user = new VideoInfo();
                        user.setPath(cursor.getString(1));
                        userMap.add(user);
                    }
                }
            } catch (Exception e) {
            } finally {
                CloseUtil.closeQuietly(cursor);
            }
        }

        // Runs after the cursor is closed in the finally block, and has no effect if openDb
        // failed.
        mDidaDbHelper.closeDb();
        return userMap;
    }
}
