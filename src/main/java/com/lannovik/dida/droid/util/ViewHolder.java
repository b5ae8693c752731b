/*
 * Wraps one item view and memoizes id lookups in a SparseArray, which maps int ids without boxing
 * them.
 */
package com.lannovik.dida.droid.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的控件缓存：每个转换视图一个，按 id 记住 findViewById 的结果，
 * 复用视图时不必再次查找。由 BaseListAdapter 创建并交给 getConverView。
 */
public class ViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<View>();

    public ViewHolder(View convertView) {
        this.mConvertView = convertView;
    }

    /**
     * 取转换视图中 id 对应的控件；第一次查找后缓存，找不到时返回 null。
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // Misses are not cached, so an id absent from the item view is searched again on every
            // call and keeps returning null.
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
