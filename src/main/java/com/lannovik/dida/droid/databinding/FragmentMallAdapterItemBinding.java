/*
 * Binds a Clothes object to a mall item row. The constructor locates the row's views, and
 * executeBindings copies the object's styleName, description, promotionPrice, tagPrice and
 * dealAmount strings into five TextViews. The shared state is the mDirtyFlags bit set, guarded by
 * synchronized(this). setClothes, onFieldChange and invalidateAll only set bits and request a
 * rebind; executeBindings later reads and clears the bits and rewrites only the views whose bits
 * are set. Bit 0x1 stands for the whole object, 0x2 to 0x20 for single properties, and 0x40 for a
 * full refresh.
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
import com.lannovik.dida.droid.bean.Clothes;

public class FragmentMallAdapterItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Puts the image's view id into slot 6 of the array filled by mapBindings, so that view is
     * found by its id rather than by a tag.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.resource_path, 6);
    }
    // views
    public final TextView dealAmount;
    public final TextView information;
    private final LinearLayout rootLayout;
    public final TextView promotionPrice;
    public final SimpleDraweeView resourcePath;
    public final TextView styleName;
    public final TextView tagPrice;
    // variables
    private Clothes mClothes;

    public FragmentMallAdapterItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed-object slot; slot 0 is the one setClothes registers and
        // onFieldChange dispatches on.
        super(bindingComponent, root, 1);
        // Seven slots: index 0 is the root LinearLayout, 1 to 5 are the text views located by
        // their tags, and 6 is the image from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.dealAmount = (TextView) bindings[5];
        // Each view located by its tag has the tag cleared once found; resourcePath, found by id,
        // keeps its tag.
        this.dealAmount.setTag(null);
        this.information = (TextView) bindings[2];
        this.information.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.promotionPrice = (TextView) bindings[3];
        this.promotionPrice.setTag(null);
        this.resourcePath = (SimpleDraweeView) bindings[6];
        this.styleName = (TextView) bindings[1];
        this.styleName.setTag(null);
        this.tagPrice = (TextView) bindings[4];
        this.tagPrice.setTag(null);
        setRootTag(root);
        // The field initializer has already set mDirtyFlags to all ones; this call replaces that
        // with the single full-refresh bit 0x40, so the first pass fills every text view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is part of each of the five masks in executeBindings, so this one bit
                // forces all five text views to be rewritten.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, that is, while a rebind has been requested but
            // executeBindings has not yet consumed it.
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
            // Id 5 is the only variable this layout accepts; any other id returns false so the
            // caller can tell the value was ignored. A value that is not a Clothes fails the cast.
            case 5 :
                setClothes((Clothes) variable);
                return true;
        }
        return variableSet;
    }

    public void setClothes(Clothes Clothes) {
        // Registers the new object in slot 0 so its property-change notifications reach
        // onFieldChange. Null is accepted, and executeBindings then gives all five views null
        // text.
        updateRegistration(0, Clothes);
        this.mClothes = Clothes;
        synchronized(this) {
            // Bit 0x1 is in every mask, so replacing the object refreshes all five views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public Clothes getClothes() {
        return mClothes;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeClothes((Clothes) object, fieldId);
        }
        return false;
    }
    private boolean onChangeClothes(Clothes Clothes, int fieldId) {
        // Maps the property id reported by the Clothes object to one dirty bit, so only the
        // matching view is rewritten. Field id 0 sets 0x1 and refreshes everything. An unknown id
        // returns false and leaves the flags unchanged.
        switch (fieldId) {
            case 0 :
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 6 : // dealAmount
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            case 7 : // description
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            case 15 : // promotionPrice
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            case 17 : // styleName
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            case 18 : // tagPrice
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change notified while the views are being
            // written sets fresh bits for the next pass instead of being wiped unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String clothesPromotionPrice = null;
        java.lang.String clothesDealAmount = null;
        com.lannovik.dida.droid.bean.Clothes clothes = mClothes;
        java.lang.String clothesTagPrice = null;
        java.lang.String clothesStyleName = null;
        java.lang.String clothesDescription = null;

        // Mask 0x61 is the full refresh 0x40, dealAmount 0x20 and the whole object 0x1. Example: a
        // notification with field id 15 sets only 0x8. Because 0x8 & 0x61 is 0, dealAmount is
        // neither read nor written, while 0x8 & 0x49 is nonzero, so promotionPrice is.
        if ((dirtyFlags & 0x61L) != 0) {

                // With a null object every value stays null, and the matching views are given null
                // text.
                if (clothes != null) {
                    // read Clothes.dealAmount
                    clothesDealAmount = clothes.getDealAmount();
                }
        }
        if ((dirtyFlags & 0x45L) != 0) {

                if (clothes != null) {
                    // read Clothes.description
                    clothesDescription = clothes.getDescription();
                }
        }
        if ((dirtyFlags & 0x51L) != 0) {

                if (clothes != null) {
                    // read Clothes.tagPrice
                    clothesTagPrice = clothes.getTagPrice();
                }
        }
        if ((dirtyFlags & 0x43L) != 0) {

                if (clothes != null) {
                    // read Clothes.styleName
                    clothesStyleName = clothes.getStyleName();
                }
        }
        if ((dirtyFlags & 0x49L) != 0) {

                if (clothes != null) {
                    // read Clothes.promotionPrice
                    clothesPromotionPrice = clothes.getPromotionPrice();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x61L) != 0) {

            // All reads happen before any write, and each write uses the same mask as its read, so
            // a view is touched only when its value was just read.
            TextViewBindingAdapter.setText(this.dealAmount, clothesDealAmount);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            TextViewBindingAdapter.setText(this.information, clothesDescription);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            TextViewBindingAdapter.setText(this.promotionPrice, clothesPromotionPrice);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            TextViewBindingAdapter.setText(this.styleName, clothesStyleName);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            TextViewBindingAdapter.setText(this.tagPrice, clothesTagPrice);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Uses the default component; attachToRoot decides whether the inflated row is added to root.
     */
    public static FragmentMallAdapterItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentMallAdapterItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentMallAdapterItemBinding)DataBindingUtil.<FragmentMallAdapterItemBinding>inflate(inflater, R.layout.fragment_mall_adapter_item, root, attachToRoot, bindingComponent);
    }
    public static FragmentMallAdapterItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentMallAdapterItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params are applied; bind then checks the
        // tag and builds the binding.
        return bind(inflater.inflate(R.layout.fragment_mall_adapter_item, null, false), bindingComponent);
    }
    public static FragmentMallAdapterItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentMallAdapterItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root view must carry this layout's tag. Any other view makes bind throw rather than
        // cast views from a different layout.
        if (!"layout/fragment_mall_adapter_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMallAdapterItemBinding(bindingComponent, view);
    }
}
