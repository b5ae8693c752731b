/*
 * Feeds VideoInfo changes queued in the inherited pool into the support table. When the pool hands
 * over its update and delete batches, they are written through a DidaDbWrapper; the list read goes
 * straight to the same wrapper.
 */
package com.lannovik.dida.droid.db;

import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.pool.UpdateDeleteHandlerPool;

import java.util.HashSet;
import java.util.List;

/**
 * Dida数据库批量操作管理类。
 */
class DidaDbAssist extends UpdateDeleteHandlerPool<VideoInfo> {

    private static final int NUMBER_CATCH_CAPACITY = 1;
    private static final int TIME_CATCH_EXPIRE = 5000;

    /**  Tag for logs. */
    private static final String TAG = "message.db.assist";

    private static final boolean DEBUG = false;

    private DidaDbWrapper mMessageDbAssist;

    /**
     * Instantiates a new didb db assist.
     *
     * @param dbHelper
     *            the db helper
     */
    DidaDbAssist(DidaDbHelper dbHelper) {
        super(NUMBER_CATCH_CAPACITY, TIME_CATCH_EXPIRE);
        mMessageDbAssist = new DidaDbWrapper(dbHelper);
    }

    @Override
    protected void onDoUpdateDeleteItems(HashSet<VideoInfo> updateSet,
            HashSet<VideoInfo> deleteSet) {
        // Empty sets are skipped so no open and close is done for them; updates run before
        // deletes, so an item in both sets is deleted if it matches the delete condition.
        if (updateSet.size() > 0) {
            mMessageDbAssist.updateBatchMessage(updateSet);
        }

        if (deleteSet.size() > 0) {
            mMessageDbAssist.delBatchMessage(deleteSet);
        }
    }


    /**
     *  获取用户的消息列表.
     *
     * @return 消息列表
     */
    List<VideoInfo> getMessageList() {

        return mMessageDbAssist.getMessageList();
    }
}
