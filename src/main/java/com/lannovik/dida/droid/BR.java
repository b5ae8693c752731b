/*
 * Maps each listed property name to a fixed int id, so a property can be referred to by number
 * rather than by string.
 */
package com.lannovik.dida.droid;

public class BR {
    /**
     * _all takes 0; the named properties follow from 1 upward in alphabetical order.
     */
    public static final int _all = 0;
    public static final int apprecommend = 1;
    public static final int brandId = 2;
    public static final int brandName = 3;
    public static final int callItem = 4;
    public static final int clothes = 5;
    public static final int dealAmount = 6;
    public static final int description = 7;
    public static final int downloadLink = 8;
    public static final int icon = 9;
    public static final int id = 10;
    public static final int link = 11;
    public static final int link_type = 12;
    public static final int name = 13;
    public static final int pictureUrl = 14;
    public static final int promotionPrice = 15;
    public static final int resourcePath = 16;
    public static final int styleName = 17;
    /**
     * Ids run from 0 to 18 with no gaps or repeats.
     */
    public static final int tagPrice = 18;
}
