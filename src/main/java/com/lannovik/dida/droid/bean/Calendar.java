/*
 * Serializable holder of one month's sign-in data: a per-day list of point values, the month's
 * sign-in count, today's minimum withdrawable points and whether today is signed in.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Calendar implements Serializable {
    /** 一个月中所有天 创建数目和相对应的得贝 */
    private ArrayList<Integer> pointList;

    /** 用户一个月已经创建的签到日历 */
    private int signInCnt;

    /** 今天最低可提现得贝 */
    private int minimumWithdrawPoint;

    /** 今天是否签到 */
    private boolean isSignIn;

    /**
     * The list is returned and stored by reference, so changes made through either side show up in
     * this object.
     */
    public ArrayList<Integer> getPointList() {
        return pointList;
    }

    public void setPointList(ArrayList<Integer> pointList) {
        this.pointList = pointList;
    }

    public int getSignInCnt() {
        return signInCnt;
    }

    public void setSignInCnt(int signInCnt) {
        this.signInCnt = signInCnt;
    }

    public int getMinimumWithdrawPoint() {
        return minimumWithdrawPoint;
    }

    public void setMinimumWithdrawPoint(int minimumWithdrawPoint) {
        this.minimumWithdrawPoint = minimumWithdrawPoint;
    }

    public boolean isSignIn() {
        return isSignIn;
    }

    public void setSignIn(boolean isSignIn) {
        this.isSignIn = isSignIn;
    }

}
