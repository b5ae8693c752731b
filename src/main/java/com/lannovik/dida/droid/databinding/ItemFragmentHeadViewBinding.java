/*
 * Binds a MallItem to a header entry, writing its name into a single TextView. The constructor
 * locates three views and requests a full pass. setCallItem and the item's property notifications
 * set bits in mDirtyFlags under synchronized(this), and executeBindings clears them and rewrites
 * the name when any bit is set. Bits are 0x1 for the whole item, 0x2 for name and 0x4 for a full
 * refresh, and the one mask 0x7 covers all three.
 */
package com.lannovik.dida.droid.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.MallItem;

public class ItemFragmentHeadViewBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The icon is found by id into slot 2 and gets no data from this class.
        sViewsWithIds.put(R.id.icon, 2);
    }
    // views
    public final SimpleDraweeView icon;
    public final LinearLayout item;
    public final TextView name;
    // variables
    private MallItem mCallItem;

    public ItemFragmentHeadViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Three slots: 0 is the root item layout, 1 the name text and 2 the icon.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.icon = (SimpleDraweeView) bindings[2];
        this.item = (LinearLayout) bindings[0];
        this.item.setTag(null);
        this.name = (TextView) bindings[1];
        this.name.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-refresh bit; 0x4 lies inside mask 0x7, so the name is rewritten on the next
                // pass.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = false;
        switch(variableId) {
            // Variable id 4 is the only one this layout takes; anything else returns false.
            case 4 :
                setCallItem((MallItem) variable);
                return true;
        }
        return variableSet;
    }

    public void setCallItem(MallItem CallItem) {
        // Registers the item in observer slot 0 so its notifications reach onFieldChange. With
        // null, the next pass writes null text to the name view.
        updateRegistration(0, CallItem);
        this.mCallItem = CallItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public MallItem getCallItem() {
        return mCallItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCallItem((MallItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCallItem(MallItem CallItem, int fieldId) {
        // Only field ids 0 and 13 are recognized, and both end up refreshing the same view, since
        // mask 0x7 includes 0x1 and 0x2. Other ids return false.
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 13 : // name
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock so a notification arriving during the write below
            // sets a new bit for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String callItemName = null;
        com.lannovik.dida.droid.bean.MallItem callItem = mCallItem;

        // 0x7 covers every bit this class sets, so any pending change re-reads and rewrites the
        // name. For example, 0x2 from a name notification does.
        if ((dirtyFlags & 0x7L) != 0) {

                if (callItem != null) {
                    // read callItem.name
                    callItemName = callItem.getName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.name, callItemName);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ItemFragmentHeadViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ItemFragmentHeadViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Inflates this layout with the given component; attachToRoot controls whether the
        // inflated view is added to root.
        return (ItemFragmentHeadViewBinding)DataBindingUtil.<ItemFragmentHeadViewBinding>inflate(inflater, R.layout.item_fragment_head_view, root, attachToRoot, bindingComponent);
    }
    public static ItemFragmentHeadViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ItemFragmentHeadViewBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_fragment_head_view, null, false), bindingComponent);
    }
    public static ItemFragmentHeadViewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ItemFragmentHeadViewBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws if the root view does not carry this layout's tag, rather than casting views of
        // some other layout.
        if (!"layout/item_fragment_head_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemFragmentHeadViewBinding(bindingComponent, view);
    }
}
