package com.lannovik.dida.droid.db;

import android.content.Context;

import com.lannovik.dida.droid.bean.VideoInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dida数据库管理类。 SQLiteDatabase操作入口类，单例模式。
 *
 */
public class DidaDbManager {

    public static final boolean DEBUG = false;

    /**
     * Both wrappers share one helper, so its open count covers access from either of them.
     */
    private final DidaDbAssist mDidaDbAssist;
    private DidaUploadDbWrapper mDidaUploadDbWrapper;

    /**
     * Instantiates a new didb db manager.
     *
     * @param context
     *            the context
     */
    private DidaDbManager(Context context) {
        DidaDbHelper mDidaDbHelper = new DidaDbHelper(context);
        mDidaDbAssist = new DidaDbAssist(mDidaDbHelper);
        mDidaUploadDbWrapper = new DidaUploadDbWrapper(mDidaDbHelper);
    }

    private static DidaDbManager mDbAssistManager = null;

    /**
     * Gets the single instance of DidaDbManager.
     *
     * @param context
     *            the context
     * @return single instance of DidaDbManager
     */
    public static synchronized DidaDbManager getInstance(Context context) {
        if (mDbAssistManager == null) {
            synchronized (DidaDbManager.class) {
                if (mDbAssistManager == null) {
                    mDbAssistManager = new DidaDbManager(context.getApplicationContext());
                }
            }
        }
        return mDbAssistManager;
    }

    /**
     * 更新用户Message
     *
     * @param User
     */
    public void update(VideoInfo User) {
        // Only queues the item. The database write happens later, through
        // DidaDbAssist.onDoUpdateDeleteItems.
        mDidaDbAssist.putUpdateItem(User);
    }

    /**
     * 删除用户Message
     *
     * @param User
     */

    public void delete(VideoInfo User) {
        mDidaDbAssist.putDeleteItem(User);

    }

    /**
     * 获取用户的消息列表
     *
     * @return 消息列表
     */
    public List<VideoInfo> getMessageList(){
        return mDidaDbAssist.getMessageList();
    }


    /**
     * 更新已上传列表
     *
     * @param User
     */
    public void updeteUploaded(VideoInfo User) {
        // Unlike update, this writes at once on the calling thread, as a one-item batch.
        Set<VideoInfo> set = new HashSet<VideoInfo>();
        set.add(User);
        mDidaUploadDbWrapper.updateBatchMessage(set);
    }


    /**
     * 获取已上传列表消息列表
     *
     * @return 消息列表
     */
    public List<VideoInfo> getUploadedList() {

        return mDidaUploadDbWrapper.getMessageList();
    }
}
