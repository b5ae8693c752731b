/*
 * Supplies the fallback location with fixed latitude, longitude and city name, as a new object on
 * each call.
 */
package com.lannovik.dida.droid.util;

import com.lannovik.dida.droid.bean.LocationInfo;

public class DataUtil {

    /**
     * 默认位置 - 北京
     */
    public static LocationInfo getDefaultLocation(){
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setLatitude(39.963175);
        locationInfo.setLongitude(116.400244);
        locationInfo.setCity("北京");
        return locationInfo;
    }
}
