/*
 * Batches items into an update set and a delete set, both guarded by this object's monitor, and
 * flushes them together on the shared light-work thread. Every put recomputes the combined size
 * and reschedules a single MSG_CACHE_DB message: at once when the size reaches mNumber, otherwise
 * after mTime milliseconds, replacing any pending message. The flush snapshots and empties both
 * sets, then passes the snapshots to the subclass's onDoUpdateDeleteItems.
 */
package com.lannovik.dida.droid.pool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashSet;

/**
 * 数据库修改删除的批处理
 */
public abstract class UpdateDeleteHandlerPool<T> {
    private static final boolean DEBUG = true;
    private static final String TAG = "update.handler.pool";

    private static final int MSG_CACHE_DB = 0x100;
    /**
     * Combined count of both sets that triggers an immediate flush.
     */
    private final int mNumber;
    /**
     * Delay in milliseconds before a flush while the count stays below mNumber.
     */
    private final int mTime;
    private final WorkHandler mHandler;

    /**
     * Sets collapse equal items into one; the same item may sit in both sets at once and then
     * appears in both snapshots.
     */
    private HashSet<T> mUpdateSet = new HashSet<>();
    private HashSet<T> mDeleteSet = new HashSet<>();

    public UpdateDeleteHandlerPool(int number, int time) {
        mNumber = number;
        mTime = time;
        // Bound to the light-work looper, so every flush and every subclass callback runs on that
        // one thread, one after another.
        mHandler = new WorkHandler(this, UnreadAppState.getLightWorkHandlerThread().getLooper());
    }

    /**
     * 添加到更新集合
     *
     * @param updateSetItem updateSetItem
     */
    public void putUpdateItem(T updateSetItem) {
        if (DEBUG) {
            Log.d(TAG, "putUpdateItem " + " updateSetItem=" + updateSetItem);
        }
        int size;
        // The size is read under the same lock as the add so it matches the sets at that moment;
        // scheduling happens outside the lock.
        synchronized (this) {
            mUpdateSet.add(updateSetItem);
            size = mUpdateSet.size() + mDeleteSet.size();
        }
        sendUpdateMsg(size);
    }

    /**
     * 批量添加到更新集合
     *
     * @param list 更新集合
     */
    public void putUpdateList(HashSet<T> list) {
        if (DEBUG) {
            Log.d(TAG, "putUpdateList" + " list=" + list);
        }
        int size;
        synchronized (this) {
            // list must not be null, since addAll on null throws.
            mUpdateSet.addAll(list);
            size = mUpdateSet.size() + mDeleteSet.size();
        }
        sendUpdateMsg(size);
    }

    private void sendUpdateMsg(int size) {
        if (DEBUG) {
            Log.d(TAG, "sendUpdateMsg size =" + size);
        }
        // 达到数量立即处理，否则延时批处理
        if (size >= mNumber) {
            // Each put cancels the pending message: with mNumber 10 and mTime 500, three quick
            // puts give one flush 500 ms after the third, while a tenth item flushes at once.
            mHandler.removeMessages(MSG_CACHE_DB);
            mHandler.sendEmptyMessage(MSG_CACHE_DB);
            if (DEBUG) {
                Log.d(TAG, "sendUpdateMsg " + "sendEmptyMessage");
            }
        } else {
            mHandler.removeMessages(MSG_CACHE_DB);
            mHandler.sendEmptyMessageDelayed(MSG_CACHE_DB, mTime);
            if (DEBUG) {
                Log.d(TAG, "sendUpdateMsg " + "sendEmptyMessageDelayed");
            }
        }
    }

    /**
     * 添加到删除集合
     *
     * @param item item
     */
    public void putDeleteItem(T item) {
        if (DEBUG) {
            Log.d(TAG, "putDeleteItem " + " item=" + item);
        }
        int size;
        synchronized (this) {
            mDeleteSet.add(item);
            size = mUpdateSet.size() + mDeleteSet.size();
        }
        sendUpdateMsg(size);
    }

    /**
     * 批量添加到删除集合
     *
     * @param list 删除集合
     */
    public void putDeleteList(HashSet<T> list) {
        if (DEBUG) {
            Log.d(TAG, "putDeleteList" + " list=" + list);
        }
        int size;
        synchronized (this) {
            mDeleteSet.addAll(list);
            size = mUpdateSet.size() + mDeleteSet.size();
        }
        sendUpdateMsg(size);
    }

    private void doUpdateDeleteItems() {
        if (DEBUG) {
            Log.d(TAG, "doUpdateDeleteItems");
        }
        HashSet<T> update;
        HashSet<T> delete;
        synchronized (this) {
            update = new HashSet<>(mUpdateSet);
            delete = new HashSet<>(mDeleteSet);
            mUpdateSet.clear();
            mDeleteSet.clear();
            // Called while holding the lock, so puts from other threads wait until the subclass
            // returns.
            onDoUpdateDeleteItems(update, delete);
            // The snapshots are emptied after the callback, so a subclass must copy anything it
            // needs to keep.
            update.clear();
            delete.clear();
        }
    }

    protected abstract void onDoUpdateDeleteItems(HashSet<T> update, HashSet<T> delete);

    private static class WorkHandler extends Handler {

        private UpdateDeleteHandlerPool mIoUpdateDeleteCachePool;

        private WorkHandler(UpdateDeleteHandlerPool ioUpdateDeleteCachePool, Looper looper) {
            super(looper);
            mIoUpdateDeleteCachePool = ioUpdateDeleteCachePool;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            if (msg.what == MSG_CACHE_DB) {
                mIoUpdateDeleteCachePool.doUpdateDeleteItems();
            }
        }
    }
}
