/*
 * Mall entry exposed to Android data binding: name, icon, link and link type, each through a
 * getter marked @Bindable.
 */
package com.lannovik.dida.droid.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

/**
 * 商城入口
 *
 * link_type: 0 外部链接, 其它为内部网页
 */
public class MallItem extends BaseObservable {

    private String name;
    private String icon;
    private String link;
    private int link_type;

    /**
     * No setter here calls notifyPropertyChanged, so bound views read these values when binding
     * runs and get no later updates from this object.
     */
    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getIcon() {
        return icon;
    }

    @Bindable
    public String getLink() {
        return link;
    }

    @Bindable
    public int getLink_type() {
        return link_type;
    }
}
