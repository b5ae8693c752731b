/*
 * Names the two tables and their columns; each table interface takes _ID from BaseColumns and the
 * modified column from ChangeLogColumns.
 */
package com.lannovik.dida.droid.db;

import android.provider.BaseColumns;

/**
 *  数据表列字段常量定义
 */
public interface DidaColumns {
    /**
     * 上传 信息表字段
     */
    public interface UpLoadedColumns extends BaseColumns, ChangeLogColumns {

        String TABLE_NAME = "t_n_name";

        String COLUMN_NAME = "n_name";

    }

    /**
     * 支持信息表字段
     */
    public interface SupportColumns extends BaseColumns, ChangeLogColumns {

        String TABLE_NAME = "t_n_sup";

        String COLUMN_NAME = "n_name";

        String COLUMN_PATH = "n_path";

        String COLUMN_UUID = "n_uuid";

        String COLUMN_DURATION = "n_duration";

        String COLUMN_PROGRESS = "n_progress";

        String COLUMN_CANCEL = "n_cancel";

        String COLUMN_TASKID = "n_t_i";
    }

    public interface ChangeLogColumns {
        /**
         * AbsBasicDbHelper fills this on insert, replace and update unless the values already
         * contain it.
         */
        String COLUMN_MODIFIED = "modified";
    }
}
