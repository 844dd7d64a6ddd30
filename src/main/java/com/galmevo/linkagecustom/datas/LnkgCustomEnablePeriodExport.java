/*
 * Editable form of an enable window, built from the stored LnkgCustomEnablePeriod by passing its
 * mask and ends through TimeUtils' UTC-to-local helpers. Windows order by mask and then by start
 * value. checkRangeRepeatAcross tests two windows for overlap after shifting next-day ones by
 * DAY_SEC_MAX. Equality and hashing use only week and period, so periodUnionID and nextDay never
 * affect them.
 */
package com.galmevo.linkagecustom.datas;

import android.support.annotation.NonNull;

import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;

public class LnkgCustomEnablePeriodExport extends LnkgCustomDeepCloneBase<LnkgCustomEnablePeriodExport> implements Comparable<LnkgCustomEnablePeriodExport>{
    private static final int DAY_SEC_MAX = 1440;
    public int week;
    public LnkgCustomMutexItem period;
    /** 扩展字段, 只在checkRangeRepeatAcross中使用, ID相同的时段不检查重叠 */
    public long periodUnionID = 0;
    public boolean nextDay = false;
    public LnkgCustomEnablePeriodExport() {
        // 0x7f sets the seven low bits of the mask; the copying constructor below does not do
        // this.
        this.week = 0x7f;
    }

    /**
     * Unless inner has a list-valued period, this leaves week at 0 and period null rather than the
     * no-arg constructor's 0x7f.
     */
    public LnkgCustomEnablePeriodExport(LnkgCustomEnablePeriod inner) {
        if (null != inner.period && inner.period.getSet_value() instanceof ArrayList) {
            this.week =TimeUtils.weekUtc2Local(inner.period.getFirstValue(),inner.week);
            this.period =new LnkgCustomMutexItem(
                    Integer.valueOf(TimeUtils.daytimeUtc2Local(inner.period.getFirstValue().intValue())),
                    Integer.valueOf(TimeUtils.daytimeUtc2Local(inner.period.getSecondValue().intValue())));
        }
    }

    /**
     * 检测两段时间是否交叉重叠
     * @param custom	需要检测的时段
     * @return true:重叠； false：无重叠
     */
    @Deprecated
    public boolean checkRangeRepeatAcross(LnkgCustomEnablePeriodExport custom) {
        // Trace: this window is 1380..60 with nextDay false, which becomes 1380..1500 after the
        // wrap fix; custom is 30..120 with nextDay true, which gives 1470..1560; since 1470 < 1500
        // and 1470 >= 1380, they overlap. Windows with equal periodUnionID, including both left at
        // 0, are never reported.
        boolean isRepeat = false;
        if (this.periodUnionID != custom.periodUnionID) {
            int startSec1 = period.getFirstValue() + (this.nextDay ? DAY_SEC_MAX : 0);
            int endSec1 = period.getSecondValue() + (this.nextDay ? DAY_SEC_MAX : 0);
            if(endSec1 < startSec1){
                endSec1 += DAY_SEC_MAX;
            }
            int startSec2 = custom.period.getFirstValue() + (custom.nextDay ? DAY_SEC_MAX : 0);
            int endSec2 = custom.period.getSecondValue() + (custom.nextDay ? DAY_SEC_MAX : 0);
            if(endSec2 < startSec2){
                endSec2 += DAY_SEC_MAX;
            }
            // 重复情况
            // --start1<=start2<end1
            // --start2<start1<end2
            if (startSec2 < endSec1
                    && (startSec2 >= startSec1 || endSec2 > startSec1)) {
                isRepeat = true;
            }
        }
        return isRepeat;
    }

    @Override
    public int compareTo(@NonNull LnkgCustomEnablePeriodExport l2) {
        // Only masks one bit-shift apart are ordered: week 2 against week 1 gives 1 and the
        // reverse gives -1, and any other pair of different masks compares as 0. Equal masks order
        // by the difference of start values.
        int result = 0;
        if(this.week == l2.week){
            int dt = this.period.getFirstValue()-l2.period.getFirstValue();
            return dt;
        }else if(this.week == (l2.week<<1)){
            result = 1;
        }else if(l2.week == (this.week<<1)){
            result = -1;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgCustomEnablePeriodExport that = (LnkgCustomEnablePeriodExport) o;

        if (week != that.week) return false;
        return period != null ? period.equals(that.period) : that.period == null;
    }

    @Override
    public int hashCode() {
        int result = week;
        result = 31 * result + (period != null ? period.hashCode() : 0);
        return result;
    }

    public void initDefaultEnablePeriod() {
        this.period=new LnkgCustomMutexItem(Integer.valueOf(0), Integer.valueOf(1439));
    }
}
