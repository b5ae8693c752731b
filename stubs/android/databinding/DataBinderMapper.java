package android.databinding;

import android.view.View;

import com.lannovik.dida.droid.BR;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.databinding.FragmentMallAdapterItemBinding;
import com.lannovik.dida.droid.databinding.ItemAppRecommmendBinding;
import com.lannovik.dida.droid.databinding.ItemFragmentHeadViewBinding;

/**
 * Stand-in for the data binding class the binding compiler normally generates for the app (library
 * 1.3.1 does not ship it; DataBindingUtil and ViewDataBinding call it). It maps the app's three
 * binding layouts to the checked-in binding classes, and BR ids to their names.
 */
public class DataBinderMapper {

    /** The app's minSdkVersion. */
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.item_app_recommmend) {
            return ItemAppRecommmendBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.fragment_mall_adapter_item) {
            return FragmentMallAdapterItemBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.item_fragment_head_view) {
            return ItemFragmentHeadViewBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /** None of the app's binding layouts has a merge root, so there is nothing to bind here. */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/item_app_recommmend_0":
                return R.layout.item_app_recommmend;
            case "layout/fragment_mall_adapter_item_0":
                return R.layout.fragment_mall_adapter_item;
            case "layout/item_fragment_head_view_0":
                return R.layout.item_fragment_head_view;
            default:
                return 0;
        }
    }

    public String convertBrIdToString(int id) {
        switch (id) {
            case BR._all:
                return "_all";
            case BR.apprecommend:
                return "apprecommend";
            case BR.brandId:
                return "brandId";
            case BR.brandName:
                return "brandName";
            case BR.callItem:
                return "callItem";
            case BR.clothes:
                return "clothes";
            case BR.dealAmount:
                return "dealAmount";
            case BR.description:
                return "description";
            case BR.downloadLink:
                return "downloadLink";
            case BR.icon:
                return "icon";
            case BR.id:
                return "id";
            case BR.link:
                return "link";
            case BR.link_type:
                return "link_type";
            case BR.name:
                return "name";
            case BR.pictureUrl:
                return "pictureUrl";
            case BR.promotionPrice:
                return "promotionPrice";
            case BR.resourcePath:
                return "resourcePath";
            case BR.styleName:
                return "styleName";
            case BR.tagPrice:
                return "tagPrice";
            default:
                return null;
        }
    }
}
