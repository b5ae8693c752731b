/*
 * Holds one recommended app for data binding. Every getter is @Bindable so layouts can observe it
 * through BaseObservable. Nothing in the class changes its values or calls notifyPropertyChanged.
 */
package com.lannovik.dida.droid.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * 推荐应用 (合作伙伴 App)
 *
 * action 为 "2" 时点击直接下载 downloadLink, 其它值用网页打开 downloadLink
 */
public class AppRecommend extends BaseObservable {

    private int id;
    private String name;
    private String description;
    private String pictureUrl;
    private String downloadLink;
    /**
     * A String, so it must be compared with "2" as text, not as a number.
     */
    private String action;

    @Bindable
    public int getId() {
        return id;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getDescription() {
        return description;
    }

    @Bindable
    public String getPictureUrl() {
        return pictureUrl;
    }

    @Bindable
    public String getDownloadLink() {
        return downloadLink;
    }

    @Bindable
    public String getAction() {
        return action;
    }
}
