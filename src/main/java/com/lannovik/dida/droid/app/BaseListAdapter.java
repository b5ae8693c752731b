/*
 * Keeps all rows in one ArrayList and exposes mutators that each change it and then call
 * notifyDataSetChanged, so the list redraws after every change. getView recycles row views through
 * the ViewHolder stored in their tag. It then hands the subclass that holder together with the
 * row's data.
 */
package com.lannovik.dida.droid.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannovik.dida.droid.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：持有数据列表，按构造时给出的布局 id 生成列表项，
 * 并通过 ViewHolder 把每一行交给子类的 getConverView 填充。
 * 子类也可以直接重写 getView，这时布局 id 不会被使用（可以传 -1）。
 *
 * @param <T> 列表项的数据类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected int mItemViewId;
    /**
     * Never null. setListData and addListData copy the given elements into it instead of keeping
     * the caller's list.
     */
    protected List<T> mList = new ArrayList<T>();

    /**
     * @param context    通常是 Activity；getActivity 只在它是 Activity 时返回非 null
     * @param itemViewId 列表项布局的资源 id
     */
    public BaseListAdapter(Context context, int itemViewId) {
        this.mContext = context;
        this.mItemViewId = itemViewId;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * 填充一行：holder 缓存了这一行的控件，item 是 position 处的数据。
     */
    protected abstract void getConverView(int position, ViewHolder holder, T item);

    public Activity getActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view only reuses its holder while its tag is still a ViewHolder; otherwise a
        // new holder is built on the same view.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder == null) {
            if (convertView == null) {
                // attachToRoot is false because the ListView adds the row itself; the parent is
                // passed only so its layout params apply.
                convertView = mInflater.inflate(mItemViewId, parent, false);
            }
            holder = new ViewHolder(convertView);
            // 子类可能在 getConverView 里给根视图设置自己的 tag，复用时会按上面的判断重新建 holder
            convertView.setTag(holder);
        }
        getConverView(position, holder, getItem(position));
        return convertView;
    }

    /**
     * 返回内部的数据列表（不是拷贝），修改后需调用 notifyDataSetChanged。
     */
    public List<T> getAll() {
        return mList;
    }

    /**
     * 用新数据替换全部数据。
     */
    public void setListData(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 把数据追加到末尾；null 只会刷新。
     */
    public void addListData(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 与 addListData 相同，追加到末尾。
     */
    public void appendListData(List<T> list) {
        addListData(list);
    }

    public void addItem(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        // Throws IndexOutOfBoundsException for a position below 0 or above the size. Position 0
        // puts the item first.
        mList.add(position, item);
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        // A position outside the list is ignored and no refresh happens.
        if (position >= 0 && position < mList.size()) {
            mList.remove(position);
            notifyDataSetChanged();
        }
    }

    public void deleteItem(T item) {
        // Removes only the first element equal to item; when none matches, no refresh happens.
        if (mList.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }
}
