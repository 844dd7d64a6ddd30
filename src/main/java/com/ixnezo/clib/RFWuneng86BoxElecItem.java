/*
 * Holds one energy reading: a timestamp in Unix seconds and a watt-hour value. Items sort newest
 * first and can be checked for usable data before display.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.linkagecustom.datas.LnkgCustomDeepCloneBase;

/**
 * 五能 86盒耗电量保存项
 */

@SuppressWarnings("unused")
public class RFWuneng86BoxElecItem extends LnkgCustomDeepCloneBase<RFWuneng86BoxElecItem> implements Comparable<RFWuneng86BoxElecItem>{
    public int timestamp;       //  Unix 时间戳, 单位是秒
    public int ele;             //  耗电量，单位 wh

    private static final int ELE_INVALID = -1;

    @Override
    public int compareTo(RFWuneng86BoxElecItem another) {
        // Subtracts in reverse order, so sorting places larger timestamps first. For example, 200
        // compared with 100 gives -100, putting 200 ahead.
        return another.timestamp - timestamp;
    }

    /**
     * 该item 是否是有效的数据
     *
     * @return true-> 有效
     */
    public boolean isValid() {
        // Needs a non-negative reading and a nonzero timestamp.
        return ele != ELE_INVALID && ele >= 0 && timestamp != 0;
    }
    @Override
    public String toString() {
        return "RFWuneng86BoxElecItem{" +
                "timestamp=" + timestamp +
                ", ele=" + ele +
                ", time = "+ TimeUtils.getFormatTimeStr("yyyy-MM-dd HH:mm:ss", timestamp*1000l) +
                '}';
    }
}
