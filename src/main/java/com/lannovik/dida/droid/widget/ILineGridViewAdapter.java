/*
 * Contract for a grid widget's data source: item count, item and id lookup, and a view for each
 * position.
 */
package com.lannovik.dida.droid.widget;

import android.view.View;
import android.view.ViewGroup;

public interface ILineGridViewAdapter {

    public int getCount();

    public Object getItem(int position);

    public long getItemId(int position);

    public View getView(int position, ViewGroup viewGroup);

}
