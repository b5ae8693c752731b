/*
 * Holds the newest version string and its notes as plain strings. Nothing here compares versions.
 */
package com.lannovik.dida.droid.bean;

/**
 * 应用发布记录 (检查新版本)
 */
public class CheckReleaseHistory {

    private String internalVersion; // 最新版本号
    private String newFeatures; // 新版本说明

    public String getInternalVersion() {
        return internalVersion;
    }

    public String getNewFeatures() {
        return newFeatures;
    }
}
