/*
 * Serializable cell of a booking grid: one hour slot of one field on one day, with grid
 * coordinates i and j, full and half prices, whether half booking is supported and two state
 * codes. Both state fields start at their cancel value, 2, rather than 0, so an untouched cell
 * differs from one set to full.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class FieldHourToBook implements Serializable{
    private static final long serialVersionUID = 4047232972926167491L;

    /**
     * The FIELD_* and FIELD_STATUS_* sets share the values 0, 1 and 2; judging by the initializers
     * below, halfField uses the first set and fieldStatus the second.
     */
    public static final int FIELD_FULL = 0;
    /** 半场 */
    public static final int FIELD_HALF = 1;
    /** 占场 */
    public static final int FIELD_CANCEL = 2;
    public static final int FIELD_STATUS_FULL = 0;
    /** 半场 */
    public static final int FIELD_STATUS_HALF = 1;
    /** 占场 */
    public static final int FIELD_STATUS_CANCEL = 2;

    /** 横坐标 */
    private int i;
    /** 纵坐标 */
    private int j;
    private String day;
    private int hour;
    private float fullPrice;
    private float halfPrice;
    /**
     * Starts at FIELD_CANCEL (2); setHalfField accepts any int without checking it.
     */
    private int halfField = FIELD_CANCEL;
    private long fieldId;
    /**
     * Starts at FIELD_STATUS_CANCEL (2); setFieldStatus accepts any int without checking it.
     */
    private int fieldStatus = FIELD_STATUS_CANCEL;
    /**
     * Defaults to false, so a cell allows no half booking until setSupportHalf(true) is called.
     */
    private boolean isSupportHalf;

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public int getJ() {
        return j;
    }

    public void setJ(int j) {
        this.j = j;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public float getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(float fullPrice) {
        this.fullPrice = fullPrice;
    }

    public float getHalfPrice() {
        return halfPrice;
    }

    public void setHalfPrice(float halfPrice) {
        this.halfPrice = halfPrice;
    }

    public int getHalfField() {
        return halfField;
    }

    public void setHalfField(int halfField) {
        this.halfField = halfField;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getFieldStatus() {
        return fieldStatus;
    }

    public void setFieldStatus(int fieldStatus) {
        this.fieldStatus = fieldStatus;
    }

    public boolean isSupportHalf() {
        return isSupportHalf;
    }

    public void setSupportHalf(boolean isSupportHalf) {
        this.isSupportHalf = isSupportHalf;
    }
}
