/*
 * Mutable state of one local video and its upload, holding both display values (progress, speed,
 * loading flag, last update time) and the fields written to the database. getContentValues turns
 * the upload task into a row for the task table, and getUploadedValues turns the file path into a
 * row for the uploaded table; each row is stamped with the current time. The row id, server video
 * id, cover picture, thumbnail, date, state, speed and update time are not written by either
 * method.
 */
package com.lannovik.dida.droid.bean;

import android.content.ContentValues;
import com.lannovik.dida.droid.db.DidaColumns.SupportColumns;
import com.lannovik.dida.droid.db.DidaColumns.UpLoadedColumns;

/**
 * 本地视频及其上传任务
 *
 * 上传任务保存在数据库表 t_n_sup (getContentValues), 已上传的文件路径保存在 t_n_name (getUploadedValues)
 */
public class VideoInfo {

    private long id; // 数据库行号
    private long videoId; // 上传后服务器上的视频 (头条) id
    private String taskID; // 上传任务 id
    private String title;
    private String description;
    private String path; // 视频文件路径
    private String thumbPath; // 缩略图
    private String picture; // 封面图片文件
    private long duration; // 毫秒
    private String date;
    private String uuid; // 配音 (语音) 的 uuid
    private int state;
    private double progress; // 上传进度 0 到 1
    private String speed; // 上传速度文字
    private boolean onLoading; // 正在上传
    private long currentTimeMillis; // 上次更新进度的时间

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public boolean isOnLoading() {
        return onLoading;
    }

    public void setOnLoading(boolean onLoading) {
        this.onLoading = onLoading;
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    /**
     * 上传任务表 t_n_sup 的一行。
     */
    public ContentValues getContentValues() {
        // A new ContentValues is built on every call, so the returned map can be changed without
        // affecting later rows.
        ContentValues values = new ContentValues();
        values.put(SupportColumns.COLUMN_NAME, title);
        values.put(SupportColumns.COLUMN_PATH, path);
        values.put(SupportColumns.COLUMN_UUID, uuid);
        // Duration goes in as milliseconds and progress as the raw fraction, for example 0.42 for
        // 42% uploaded.
        values.put(SupportColumns.COLUMN_DURATION, duration);
        values.put(SupportColumns.COLUMN_PROGRESS, progress);
        // The loading flag is stored in the COLUMN_CANCEL column as an integer: 1 while onLoading
        // is true, 0 otherwise.
        values.put(SupportColumns.COLUMN_CANCEL, onLoading ? 1 : 0);
        values.put(SupportColumns.COLUMN_TASKID, taskID);
        // The modified stamp is the time of this call, not the currentTimeMillis field, so two
        // calls give two different stamps.
        values.put(SupportColumns.COLUMN_MODIFIED, System.currentTimeMillis());
        return values;
    }

    /**
     * 已上传表 t_n_name 的一行: 只有文件路径。
     */
    public ContentValues getUploadedValues() {
        ContentValues values = new ContentValues();
        // Only the path identifies an uploaded file here; the title, task id and server video id
        // are not part of this row.
        values.put(UpLoadedColumns.COLUMN_NAME, path);
        values.put(UpLoadedColumns.COLUMN_MODIFIED, System.currentTimeMillis());
        return values;
    }
}
