/*
 * Feeds the mall RecyclerView with up to two fixed header views, a list of clothes bound through
 * data binding, and an optional footer view. getItemCount adds one row for each header and footer
 * present, and getItemViewType maps positions to those kinds. onBindViewHolder subtracts the
 * header rows to find the clothes item for a position. Header and footer views are supplied by the
 * owner and used as given, while normal rows are inflated from the layout id passed in. The
 * haveHeader flags are also read by the scroll listener in this package to adjust positions.
 */
package com.lannovik.dida.droid.ui.mall;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.dida.droid.bean.Clothes;
import com.lannovik.dida.droid.databinding.FragmentMallAdapterItemBinding;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.Logger;

import java.util.List;

public class FragmentMallAdapter extends RecyclerView.Adapter<FragmentMallAdapter.DataBindingViewHolder> {
    private static final String TAG = "FragmentMallAdapter";
    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_HEADER_1 = 3;

    Context mContext;
    //Layout布局id
    int mLayoutId;
    boolean haveHeader = false;
    boolean haveFooter = false;
    boolean haveHeader1 = false;
    /**
     * headerView is shown at position 0, and headerView1 comes after it, or at position 0 when it
     * is the only header.
     */
    View headerView;//两个头部view
    View headerView1;
    View footerView;

    private ItemClickListener itemClickListener;
    /**
     * May start as null; addData then adopts the first list it is given.
     */
    private List<Clothes> mData;

    public FragmentMallAdapter(Context context, int layoutId, List<Clothes> data) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        mData = data;
    }

    public void setOnItemCkickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }

    @Override
    public DataBindingViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        DataBindingViewHolder holder = null;
        // Header and footer holders wrap the owner's views with no binding; every other type
        // inflates a fresh binding of mLayoutId.
        switch (viewType) {
            case TYPE_HEADER:
                holder = new DataBindingViewHolder(headerView, null, viewType);
                break;
            case TYPE_HEADER_1:
                holder = new DataBindingViewHolder(headerView1, null, viewType);
                break;
            case TYPE_FOOTER:
                holder = new DataBindingViewHolder(footerView, null, viewType);
                break;
            default:
                FragmentMallAdapterItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), mLayoutId, parent, false);
                holder = new DataBindingViewHolder(null, binding, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final DataBindingViewHolder holder, final int position) {
        int viewType = holder.viewType;
        switch (viewType) {
            case TYPE_FOOTER:
                break;
            case TYPE_HEADER:
                Logger.d(TAG, "onBindViewHolder: TYPE_HEADER");
                break;
            case TYPE_HEADER_1:
                Logger.d(TAG, "onBindViewHolder: TYPE_HEADER_1");
                break;
            default:
                final Clothes data;
                // Header rows come before the data, so with two headers position 2 holds the first
                // item.
                if (haveHeader && haveHeader1) {
                    data = mData.get(position - 2);
                } else if ((!haveHeader1 && haveHeader) || (!haveHeader && haveHeader1)) {
                    data = mData.get(position - 1);
                } else {
                    data = mData.get(position);
                }
                FragmentMallAdapterItemBinding binding = holder.getBinding();
                binding.setClothes(data);
                if (itemClickListener != null) {
                    // The listener is set on every bind so that it carries this position and item;
                    // no listener is set while none is registered.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.itemClick(holder.itemView, position, data);
                        }
                    });

                }
                ImageLoader.getInstance().display(binding.resourcePath, data.getResourcePath());


                // Draws the tag price struck through.
                binding.tagPrice.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG
                );


                //刷新视图
                binding.executePendingBindings();
                break;

        }

    }


    public void addFooterView(View view){
        haveFooter=true;
        footerView=view;
        notifyDataSetChanged();
    }
    public void addHeaderView(View view) {
        haveHeader = true;
        this.headerView = view;
        // Only this header is announced as an insert at 0; the other header and footer changes
        // rebuild the whole list.
        notifyItemInserted(0);
    }
    public void addHeaderView1(View view) {
        haveHeader1 = true;
        this.headerView1 = view;
        notifyDataSetChanged();
    }
    public void removeFooterView(){
        footerView = null;
        haveFooter=false;
        notifyDataSetChanged();
    }
    public View getHeaderView1() {
        return headerView1;
    }

    public View getFooterView() {
        return footerView;
    }

    /**
     * With no list held yet, this only notifies.
     */
    public void cleanData() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    public List getAllData() {
        return mData;
    }

    /**
     * When nothing is held yet, the given list itself becomes the backing list, so later clears
     * and appends act on it.
     */
    public void addData(List data) {
        if (mData == null) {
            mData = data;
        } else {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int extra = 0;
        if (haveHeader) {
            extra++;
           }
        if (haveFooter) {
            extra++;
        }
        if (haveHeader1) {
            extra++;
        }
        // Example: both headers, no footer and 10 clothes give 12 rows.
        int itemCount = mData == null ? 0 : mData.size();
        return extra + itemCount;
    }

    @Override
    public int getItemViewType(int position) {

        // Header checks come first, so a position claimed by a header is never treated as the
        // footer or an item.
        if (position == 0 && haveHeader) {
            return TYPE_HEADER;
        } else if (haveHeader && haveHeader1 && (position == 1)) {
            return TYPE_HEADER_1;
        } else if (!haveHeader&&haveHeader1&&position==0){
            return TYPE_HEADER_1;
        }

        // The footer, when present, is always the last row.
        if (position == getItemCount() - 1 && haveFooter) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    public interface ItemClickListener {
        void itemClick(View view, int position, Clothes data);
    }

    /**
     * Holds either a plain header or footer view or a bound clothes row; viewType is stored so
     * binding can branch without asking the adapter again.
     */
    public class DataBindingViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        public DataBindingViewHolder(View itemView, FragmentMallAdapterItemBinding binding, int viewType) {
            // Uses the given view when there is one, otherwise the binding's root; getBinding
            // returns null for header and footer holders.
            super(itemView == null ? binding.getRoot() : itemView);
            this.binding = binding;
            this.viewType = viewType;
        }

        private FragmentMallAdapterItemBinding binding;

        public FragmentMallAdapterItemBinding getBinding() {
            return binding;
        }
    }
}
