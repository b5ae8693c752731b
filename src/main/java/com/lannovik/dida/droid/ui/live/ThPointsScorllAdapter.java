/*
 * RecyclerView adapter for the horizontal quarter-score strip; each cell shows a period label with
 * the home and away scores. The fragment fills it through addList and empties it through claer.
 * Cells whose id is 0 are labelled as the total instead of by quarter number.
 */
package com.lannovik.dida.droid.ui.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.ThPoints;

import java.util.List;

public class ThPointsScorllAdapter extends RecyclerView.Adapter<ThPointsScorllAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<ThPoints> mDatas;
    /**
     * The given list may be null and is kept by reference, not copied.
     */
    public ThPointsScorllAdapter(Context context, List<ThPoints> datats)
    {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.item_th_ponts, parent,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.th = (TextView) view.findViewById(R.id.th);
        viewHolder.homePoint = (TextView) view.findViewById(R.id.home_point);
        viewHolder.awayPoint = (TextView) view.findViewById(R.id.away_point);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        // The label is first set to Q plus the quarter number, then overwritten for id 0, so an id
        // of 0 always takes precedence over the quarter value.
        viewHolder.th.setText("Q"+mDatas.get(position).getQuarter());
        if (mDatas.get(position).getId() == 0) {
            viewHolder.th.setText("总分");
        }
        // Appending a space turns each score into text.
        viewHolder.homePoint.setText(mDatas.get(position).getHomeTeamScore()+" ");
        viewHolder.awayPoint.setText(mDatas.get(position).getAwayTeamScore()+" ");
    }
    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView can be attached before any data exists.
        return mDatas==null?0:mDatas.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView th;
        TextView homePoint;
        TextView awayPoint;
        public ViewHolder(View arg0)
        {
            super(arg0);
        }
    }
    /**
     * A null argument is ignored. The first non-null list becomes the backing list itself; later
     * lists are appended to it, which also changes that first caller's list.
     */
    public void addList(List<ThPoints> datas){
        if (datas != null) {
            if (mDatas == null) {
                mDatas = datas;
            } else {
                mDatas.addAll(datas);
            }
            this.notifyDataSetChanged();
        }
    }
    /**
     * Empties the backing list in place instead of dropping it, so the next addList appends into
     * the same object.
     */
    public void claer(){
        if (mDatas != null) {
            mDatas.clear();
            this.notifyDataSetChanged();
        }
    }
}
