package com.galmevo.lnkg.ui.helper;

import java.io.Serializable;
import java.util.BitSet;

/**
 * 时间段辅助类
 */
public class LnkgPeriodSchedule implements Serializable {

    /** 按周保存的天数槽位(bit0~bit7) */
    private static final int SIZE_DAY_OF_WEEK = 8;
    /** 一天的分钟数 */
    private static final int SIZE_MINUTE_OF_DAY = 1440;

    /** 保存全部时间段信息 */
    private BitSet[] mSchedule = new BitSet[SIZE_DAY_OF_WEEK];


    /**
     * 构造函数
     */
    public LnkgPeriodSchedule() {

        // One BitSet per slot, 1440 bits each, bit n being minute n of that day. Slots 0 to 6
        // follow week bits 0 to 6; slot 7 holds periods added with an empty week.
        for (int i = 0; i < mSchedule.length; i++) {
            mSchedule[i] = new BitSet(SIZE_MINUTE_OF_DAY);
        }
    }

    /**
     * 添加具体某天的时间段
     * @param day 天
     * @param startMin 开始时间点(分钟)
     * @param endMin 结束时间点(分钟)
     * @return true表示添加成功，false表示参数无效
     */
    private boolean addSomeDayPeriod(int day, int startMin, int endMin) {
        if(!checkParams(day, startMin, endMin)) {
            return false;
        }
        // The upper bound of BitSet.set is exclusive, so endMin + 1 makes endMin inclusive. For
        // example, 480..539 marks 60 minutes.
        mSchedule[day].set(startMin, endMin + 1);
        return true;
    }

    /**
     * 检查参数
     * @param day 天
     * @param startMin 开始时间点(分钟)
     * @param endMin 结束时间点(分钟)
     * @return true表示参数有效
     */
    private boolean checkParams(int day, int startMin, int endMin) {
        // The valid range is 0..1439 with startMin <= endMin. Periods crossing midnight must be
        // split by the caller before they reach here.
        if (day < 0 || day >= SIZE_DAY_OF_WEEK
                || startMin < 0 || endMin >= SIZE_MINUTE_OF_DAY
                || startMin > endMin) {
            return false;
        }
        return true;
    }

    /**
     * 检查具体某天的时间段是否可用
     * @param day 天
     * @param startMin 开始时间点(分钟)
     * @param endMin 结束时间点(分钟)
     * @return true表示可用，false表示不可用
     */
    private boolean checkPeriodEmpty(int day, int startMin, int endMin) {
        if(!checkParams(day, startMin, endMin)) {
            return false;
        }

        // BitSet.get(from, to) returns a new BitSet of just that range. Checking it leaves the
        // schedule untouched.
        BitSet some = mSchedule[day].get(startMin, endMin + 1);

        return some != null && some.isEmpty();
    }

    /**
     * 删除具体某天的时间段
     * @param day 天
     * @param startMin 开始时间点(分钟)
     * @param endMin 结束时间点(分钟)
     * @return true表示删除成功，false表示参数无效
     */
    private boolean delSomeDayPeriod(int day, int startMin, int endMin) {
        if(!checkParams(day, startMin, endMin)) {
            return false;
        }
        mSchedule[day].set(startMin, endMin + 1, false);
        return true;
    }

    /**
     * 转换周标签
     * @param week 周标签
     * @return 为0时返回0x80，否则返回低7位
     */
    private int transferWeek(int week) {
        // 未选择任何天时转换为bit7
        if (week == 0) {
            // An empty week maps to bit 7, so it lands in slot 7, apart from the seven selectable
            // days.
            return 0x80;
        }

        // Bit 7 from the caller is dropped. For example, 0x81 becomes 0x01.
        return week & 0x7F;
    }

    /**
     * 检查时间段设置情况
     * @param week 周标签
     * @param startMin 开始时间点(分钟)
     * @param endMin 结束时间点(分钟)
     * @return true表示冲突，false表示不冲突
     */
    public boolean checkPeriodConflict(int week, int startMin, int endMin) {

        // 转换bit位
        week = transferWeek(week);

        // An invalid range makes checkPeriodEmpty return false, so it is reported as a conflict,
        // not as free.
        for (int i = 0; i < mSchedule.length; i++) {
            // 逐天判断
            if (((week >> i) & 1) <= 0) {
                // 判断当天是否被选择
                continue;
            }

            // 判断开始时间与结束时间
            if(startMin > endMin) {
                // 开始时间大于结束时间，需要进行分天
                if(!checkPeriodEmpty(i, startMin, SIZE_MINUTE_OF_DAY - 1)) {
                    // 当天已被使用
                    return true;
                }
                // The after-midnight part goes to the next day: Saturday (slot 6) wraps to Sunday
                // (slot 0), and slot 7 wraps to slot 0 too.
                if(!checkPeriodEmpty(i == 6 ? 0 : (i + 1) % SIZE_DAY_OF_WEEK, 0, endMin)) {
                    // 接下来一天已被使用
                    return true;
                }

            } else {
                // 不跨天，只检查当天
                if(!checkPeriodEmpty(i, startMin, endMin)) {
                    // 该天被使用
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 添加周时间段
     * @param week 周标签
     * @param startMin 开始时间点(分钟)
     * @param endMin 结束时间点(分钟)
     * @return true表示添加成功，false表示添加失败
     */
    public boolean addWeekPeriod(int week, int startMin, int endMin) {

        // 转换bit位
        week = transferWeek(week);

        // On the first failure this returns at once. Days already added in this call stay set.
        for (int i = 0; i < mSchedule.length; i++) {
            // 逐天判断
            if (((week >> i) & 1) <= 0) {
                // 判断当天是否被选择
                continue;
            }

            // 判断开始时间与结束时间
            if(startMin > endMin) {
                // 开始时间大于结束时间，需要进行分天
                if(!addSomeDayPeriod(i, startMin, SIZE_MINUTE_OF_DAY - 1)) {
                    // 不成功，添加失败
                    return false;
                }
                if(!addSomeDayPeriod(i == 6 ? 0 : (i + 1) % SIZE_DAY_OF_WEEK, 0, endMin)) {
                    // 不成功，添加失败
                    return false;
                }

            } else {
                // 不跨天，只添加到当天
                if(!addSomeDayPeriod(i, startMin, endMin)) {
                    // 不成功，添加失败
                    return false;
                }
            }
        }

        return true;
    }
    /**
     * 删除周时间段
     * @param week 周标签
     * @param startMin 开始时间点(分钟)
     * @param endMin 结束时间点(分钟)
     * @return true表示至少有一天删除成功
     */
    public boolean delWeekPeriod(int week, int startMin, int endMin) {

        // 转换bit位
        week = transferWeek(week);

        // This becomes true once any range passed checkParams, even if none of its minutes were
        // set.
        boolean isDel = false;

        for (int i = 0; i < mSchedule.length; i++) {
            // 逐天判断
            if (((week >> i) & 1) <= 0) {
                // 判断当天是否被选择
                continue;
            }

            // 判断开始时间与结束时间
            if(startMin > endMin) {
                // 开始时间大于结束时间，需要进行分天
                if(delSomeDayPeriod(i, startMin, SIZE_MINUTE_OF_DAY - 1)) {
                    // 只要有一天删除成功，则认为整体成功
                    isDel = true;
                }
                if(delSomeDayPeriod(i == 6 ? 0 : (i + 1) % SIZE_DAY_OF_WEEK, 0, endMin)) {
                    // 只要有一天删除成功，则认为整体成功
                    isDel = true;
                }

            } else {
                // 不跨天，只删除当天
                if(delSomeDayPeriod(i, startMin, endMin)) {
                    // 只要有一天删除成功，则认定整体成功
                    isDel = true;
                }
            }
        }

        return isDel;
    }

    /**
     * 清空时间段设置
     */
    public void clearSchedule() {
        // This also clears slot 7.
        for(BitSet some : mSchedule) {
            some.clear();
        }
    }
}
