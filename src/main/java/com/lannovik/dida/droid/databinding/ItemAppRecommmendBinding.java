/*
 * Binds an AppRecommend object to a recommendation row, showing its name in the title view and its
 * description in the content view. The constructor locates five views and requests a first full
 * pass. setApprecommend and the object's property notifications then set bits in mDirtyFlags under
 * synchronized(this), and executeBindings consumes those bits and rewrites only the affected text.
 * Bits are 0x1 for the whole object, 0x2 for name, 0x4 for description and 0x8 for a full refresh.
 * The image and button views are exposed as fields but receive no data here.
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
import com.lannovik.dida.droid.bean.AppRecommend;

public class ItemAppRecommmendBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Image and button are found by id into slots 3 and 4; neither is bound to any property.
        sViewsWithIds.put(R.id.image, 3);
        sViewsWithIds.put(R.id.button, 4);
    }
    // views
    public final TextView button;
    public final TextView content;
    public final SimpleDraweeView image;
    public final LinearLayout item;
    public final TextView title;
    // variables
    private AppRecommend mApprecommend;

    public ItemAppRecommmendBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Five slots: 0 is the root item layout, 1 title, 2 content, 3 image and 4 button.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.button = (TextView) bindings[4];
        this.content = (TextView) bindings[2];
        // Only the views found by tag have their tag cleared; image and button keep theirs.
        this.content.setTag(null);
        this.image = (SimpleDraweeView) bindings[3];
        this.item = (LinearLayout) bindings[0];
        this.item.setTag(null);
        this.title = (TextView) bindings[1];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies in both masks, 0xd and 0xb, so a full invalidate rewrites both title
                // and content.
                mDirtyFlags = 0x8L;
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
            // Variable id 1 is the only one handled; other ids return false.
            case 1 :
                setApprecommend((AppRecommend) variable);
                return true;
        }
        return variableSet;
    }

    public void setApprecommend(AppRecommend apprecommend) {
        // Observing slot 0 routes the object's change notifications to onFieldChange. With a null
        // object, title and content get null text on the next pass.
        updateRegistration(0, apprecommend);
        this.mApprecommend = apprecommend;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public AppRecommend getApprecommend() {
        return mApprecommend;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeApprecommend((AppRecommend) object, fieldId);
        }
        return false;
    }
    private boolean onChangeApprecommend(AppRecommend Apprecommend, int fieldId) {
        // Property id 13 marks only the title (0x2) and id 7 only the content (0x4); id 0 marks
        // the whole object. Unknown ids return false without changing the flags.
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 7 : // description
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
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
            // Snapshot and clear under the lock so bits set while the views below are written
            // survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String apprecommendDescription = null;
        com.lannovik.dida.droid.bean.AppRecommend apprecommend = mApprecommend;
        java.lang.String apprecommendName = null;

        // 0xd is 0x8 | 0x4 | 0x1. Example: a name change sets 0x2. Because 0x2 & 0xd is 0, the
        // description is skipped, and because 0x2 & 0xb is 2, only the title is refreshed.
        if ((dirtyFlags & 0xdL) != 0) {

                if (apprecommend != null) {
                    // read Apprecommend.description
                    apprecommendDescription = apprecommend.getDescription();
                }
        }
        if ((dirtyFlags & 0xbL) != 0) {

                if (apprecommend != null) {
                    // read Apprecommend.name
                    apprecommendName = apprecommend.getName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.content, apprecommendDescription);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.title, apprecommendName);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ItemAppRecommmendBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ItemAppRecommmendBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ItemAppRecommmendBinding)DataBindingUtil.<ItemAppRecommmendBinding>inflate(inflater, R.layout.item_app_recommmend, root, attachToRoot, bindingComponent);
    }
    public static ItemAppRecommmendBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ItemAppRecommmendBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated without a parent, so no parent layout params are applied; bind then validates
        // the tag.
        return bind(inflater.inflate(R.layout.item_app_recommmend, null, false), bindingComponent);
    }
    public static ItemAppRecommmendBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ItemAppRecommmendBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws for a root view that lacks this layout's tag, so views from another layout are
        // never cast into these fields.
        if (!"layout/item_app_recommmend_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemAppRecommmendBinding(bindingComponent, view);
    }
}
