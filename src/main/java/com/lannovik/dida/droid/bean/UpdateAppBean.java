/*
 * Holds the total size of a new app version's download, as a long.
 */
package com.lannovik.dida.droid.bean;

/**
 * 新版本下载信息
 */
public class UpdateAppBean {

    private long totalSize;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
