/*
 * Reads and writes VideoInfo rows in the support table through the shared DidaDbHelper. Each batch
 * method opens the shared handle, runs all items in one transaction and then releases the handle.
 * Updates are upserts keyed by name and path, deletes also match duration, and the list read
 * builds VideoInfo objects from every row.
 */
package com.lannovik.dida.droid.db;

import android.database.Cursor;

import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.db.DidaColumns.SupportColumns;
import com.lannovik.dida.droid.util.CloseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Dida 用户信息的 SQLiteDatabase操作类。
 *
 */
public class DidaDbWrapper {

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
    DidaDbWrapper(DidaDbHelper dbHelper) {
        mDidaDbHelper = dbHelper;
    }

    /**
     * 开启事物 批量更新消息记录.
     *
     * @param itemSet
     *            the item set
     */
    void updateBatchMessage(Set<VideoInfo> itemSet) {
        // closeDb is called even when the open fails; with mDb null it leaves the count alone, so
        // the bracket stays balanced.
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
        // Per-item errors are swallowed in updateVideoInfo, so the loop always finishes and the
        // transaction is marked successful; rows that did update or insert are committed.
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
            // Matches the stored name against the title and the path against the path; an
            // exception here leaves res at 0 and falls through to insert.
            res = mDidaDbHelper.update(SupportColumns.TABLE_NAME,
                    MessagePush.getContentValues(), SupportColumns.COLUMN_NAME + " =? and "+ SupportColumns.COLUMN_PATH+" =? ",
                    new String[] { MessagePush.getTitle(),MessagePush.getPath()});
        } catch (Exception e1) {
        }
        // Upsert: with no matching row the values are inserted and the new row id is stored on the
        // object. Example: an existing row gives update 1 and no insert; a new item gives update
        // 0, insert returns, say, 7, setId(7) and true; a failed insert gives -1, stored as the
        // id, and false.
        if (0 == res) {
            try {
                res = mDidaDbHelper.insert(SupportColumns.TABLE_NAME,
                        MessagePush.getContentValues());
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
        // Duration is bound as text, for example 3000 becomes "3000"; the column's INTEGER
        // affinity converts it back to a number, so it still compares equal to a stored 3000.
        res = mDidaDbHelper.delete(SupportColumns.TABLE_NAME,
                SupportColumns.COLUMN_NAME + " =? and "+ SupportColumns.COLUMN_PATH+" =? and "+
                        SupportColumns.COLUMN_DURATION+" =? ",
                new String[] {MessagePush.getTitle(),MessagePush.getPath(),MessagePush.getDuration()+""});
        return res > 0;
    }

    List<VideoInfo> getMessageList(){
        List<VideoInfo> userMap = new ArrayList<VideoInfo>(10);
        // The cursor reads below use these positions: 1 name, 2 path, 3 progress, 4 duration, 5
        // uuid, 6 cancel and 7 task id; the id at 0 is not copied into the objects.
        String[] projection = new String[] { SupportColumns._ID, SupportColumns.COLUMN_NAME,SupportColumns.COLUMN_PATH,
                SupportColumns.COLUMN_PROGRESS,SupportColumns.COLUMN_DURATION,
                SupportColumns.COLUMN_UUID,SupportColumns.COLUMN_CANCEL,SupportColumns.COLUMN_TASKID};
        if (mDidaDbHelper.openDb()) {
            Cursor cursor = null;
            try {
                cursor = mDidaDbHelper.query(SupportColumns.TABLE_NAME, projection, null, null, null);
                if (cursor != null) {
                    @SuppressWarnings("unused")
                    int count = cursor.getCount();

                    while (cursor.moveToNext()) {
                        VideoInfo user = new VideoInfo();
                        user.setTitle(cursor.getString(1));
                        user.setPath(cursor.getString(2));
                        // Progress and duration are read as strings and parsed, so a null or
                        // non-numeric value throws; the catch below then ends the loop and the
                        // list keeps only the rows read so far.
                        user.setProgress(Double.parseDouble(cursor.getString(3)));
                        user.setDuration(Long.parseLong(cursor.getString(4)));
                        user.setUuid(cursor.getString(5));
                        // Only a stored value of 1 sets the loading flag; any other value leaves
                        // it false.
                        user.setOnLoading(cursor.getInt(6) == 1 ? true: false);
                        user.setTaskID(cursor.getString(7));
                        userMap.add(user);
                    }
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed before closeDb, so it is never read after the handle may
                // have been closed.
                CloseUtil.closeQuietly(cursor);
            }
        }

        mDidaDbHelper.closeDb();
        return userMap;
    }
}
