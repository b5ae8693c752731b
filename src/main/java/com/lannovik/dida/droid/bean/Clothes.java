/*
 * Observable data-binding model for a clothing item. Each @Bindable setter stores its value and
 * calls notifyPropertyChanged with the generated BR id, so bound views refresh. Price and
 * sales-count setters take ints and store them as strings; their getters return display strings.
 */
package com.lannovik.dida.droid.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import com.lannovik.dida.droid.BR;

import java.io.Serializable;

/**
 * 本类存放服装自己拥有的属性
 */
public class Clothes extends BaseObservable implements Serializable {
    private long id;
    private int colorId;
    private String styleName;
    private String description;
    private int brandId;
    private String brandName;
    private int clothesId;
    private String resourcePath;
    private String promotionPrice;
    private String tagPrice;
    private String dealAmount;
    private String link;
    private int link_type;

    @Bindable
    public int getLink_type() {
        return link_type;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
        notifyPropertyChanged(BR.link_type);
    }

    @Bindable
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
        notifyPropertyChanged(BR.link);
    }

    @Bindable
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        notifyPropertyChanged(BR.id);
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    @Bindable
    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
        notifyPropertyChanged(BR.brandId);
    }

    /**
     * Returns the stored count followed by a fixed text suffix; for example, setDealAmount(25)
     * makes this return "25" plus that suffix.
     */
    @Bindable
    public String getDealAmount() {
        return dealAmount + "人付款";
    }

    /**
     * The int is turned into its decimal string with + "", so the stored value is always a whole
     * number.
     */
    public void setDealAmount(int dealAmount) {
        this.dealAmount = dealAmount + "";
        notifyPropertyChanged(BR.dealAmount);
    }

    /**
     * Prefixes the yuan sign to the stored digits: setTagPrice(199) makes this return "¥199".
     */
    @Bindable
    public String getTagPrice() {
        return "¥" + tagPrice;
    }

    public void setTagPrice(int tagPrice) {
        this.tagPrice = tagPrice + "";
        notifyPropertyChanged(BR.tagPrice);
    }

    /**
     * Same formatting as getTagPrice; setPromotionPrice(89) gives "¥89".
     */
    @Bindable
    public String getPromotionPrice() {
        return "¥" + promotionPrice;
    }

    public void setPromotionPrice(int promotionPrice) {
        this.promotionPrice = promotionPrice + "";
        notifyPropertyChanged(BR.promotionPrice);
    }

    @Bindable
    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
        notifyPropertyChanged(BR.styleName);
    }

    @Bindable
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        notifyPropertyChanged(BR.description);
    }

    @Bindable
    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
        notifyPropertyChanged(BR.resourcePath);
    }

    @Bindable
    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
        notifyPropertyChanged(BR.brandName);
    }
}
