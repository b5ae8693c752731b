/*
 * Holds one day's booking data: the date, a weekend flag, an int code and the list of
 * GymReserveField entries. getBeginHour and getEndHour scan those entries to find the hour range
 * to show for that day.
 */
package com.lannovik.dida.droid.bean;

import com.lannovik.dida.droid.util.DidaTimeUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述 每日场馆预订数据
 */
public class GymReservePerDay implements Serializable {
    private static final long serialVersionUID = -2418686339292121927L;
    private boolean isWeekend;
    private String orderDate;

    private int orderInfo;

    /**
     * With a null or empty list the result is 0. Otherwise the scan starts at 23 and keeps the
     * smallest open hour above 0. For example, opening hours 8 and 6 give 6. If no field gives a
     * positive hour, the result stays 23.
     */
    public int getBeginHour() {
        int beginHour = 0;
        if (null != fields && fields.size() > 0) {
            beginHour = 23;
            for (GymReserveField field : fields) {
                String openTime = field.getOpenTime();
                int openHour = DidaTimeUtils.getHourIndex(openTime);
                if (openHour > 0 && openHour < beginHour) {
                    beginHour = openHour;
                }
            }
        }
        return beginHour;
    }

    /**
     * With a null or empty list the result is 23. Otherwise the scan starts at 0 and keeps the
     * largest close hour above 0. For example, closing hours 20 and 22 give 22. If none is
     * positive, the result is 0.
     */
    public int getEndHour() {
        int endHour = 23;
        if (null != fields && fields.size() > 0) {
            endHour = 0;
            for (GymReserveField field : fields) {
                String closeTime = field.getCloseTime();
                int closeHour = DidaTimeUtils.getHourIndex(closeTime);
                if (closeHour > 0 && closeHour > endHour) {
                    endHour = closeHour;
                }
            }
        }
        return endHour;
    }


    public int getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(int orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * The two hour methods above read this list.
     */
    private List<GymReserveField> fields;

    public List<GymReserveField> getFields() {
        return fields;
    }

    public void setFields(List<GymReserveField> fields) {
        this.fields = fields;
    }

    public boolean isWeekend() {
        return isWeekend;
    }

    public void setIsWeekend(boolean isWeekend) {
        this.isWeekend = isWeekend;
    }

}
