/*
 * Pairs a sport, as a SportType, with a price kept as a display string, for example a range such
 * as "20-100". It also holds two sets of GymFieldTags: tags and newTags.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class GymFieldPrice implements Serializable {
    private static final long serialVersionUID = 7519513261515793340L;

    private SportType type;
    private String price;//如果 type 是"羽毛球"，则 price 是 "20-100"

    //场地类型与建筑材料标签
    private GymFieldTags tags;


    /**
     * This is a second GymFieldTags holder, independent of tags. Each one is read and written
     * through its own getter and setter.
     */
    private GymFieldTags newTags;


    public SportType getType() {
        return type;
    }

    public void setType(SportType type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public GymFieldTags getTags() {
        return tags;
    }

    public void setTags(GymFieldTags tags) {
        this.tags = tags;
    }

    public GymFieldTags getNewTags() {
        return newTags;
    }

    public void setNewTags(GymFieldTags newTags) {
        this.newTags = newTags;
    }
}
