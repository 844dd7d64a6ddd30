/*
 * Keeps eight day rows, each a 1440-bit BitSet in which bit m marks minute m of that day as taken.
 * The public methods take a week bitmask and a start and end minute, and map the mask to rows.
 * They then check, mark or clear the inclusive minute range on each selected row. A range whose
 * start is after its end runs past midnight and is split between the row and the next one. Private
 * helpers validate each per-row range before any bit is touched.
 */
package com.galmevo.linkagecustom.datas;

import java.util.BitSet;

public final class LnkgPeriodSchedule implements ILnkgCustomSerializable, Cloneable {

    private static final int SIZE_MINUTE_OF_DAY = 24 * 60;
    /**
     * Rows 0 to 6 follow mask bits 0 to 6; row 7 is reached only through a week value of 0.
     */
    private static final int SIZE_DAY_OF_WEEK   = 8;
    private BitSet[] mSchedule = new BitSet[SIZE_DAY_OF_WEEK];

    public LnkgPeriodSchedule() {
        for (int i = 0; i < mSchedule.length; i++) {
            mSchedule[i] = new BitSet(SIZE_MINUTE_OF_DAY);
        }
    }

    private int transferWeek(int week) {
        // 0 转为第 7 位，其余只保留低 7 位
        return week == 0 ? 0x80 : week & 0x7f;
    }

    /**
     * A valid range is inclusive, with 0 <= start <= end <= 1439, on a row from 0 to 7.
     */
    private boolean checkParams(int day, int startMinute, int endMinute) {
        return day >= 0 && day < SIZE_DAY_OF_WEEK &&
                startMinute >= 0 &&
                endMinute < SIZE_MINUTE_OF_DAY &&
                startMinute <= endMinute;
    }

    /**
     * An invalid range reports not-empty, so callers treat it as a conflict or refuse it. The
     * upper bound of get is exclusive, hence end + 1.
     */
    private boolean checkEmpty(int day, int startMinute, int endMinute) {
        if (!checkParams(day, startMinute, endMinute)) {
            return false;
        }
        return mSchedule[day].get(startMinute, endMinute + 1).isEmpty();
    }

    private boolean addSomeDayPeriod(int day, int startMinute, int endMinute) {
        if (checkEmpty(day, startMinute, endMinute)) {
            mSchedule[day].set(startMinute, endMinute + 1);
            return true;
        }
        return false;
    }

    /**
     * Clears the bits whichever period set them; an invalid range changes nothing and returns
     * false.
     */
    private boolean delSomeDayPeriod(int day, int startMinute, int endMinute) {
        if (!checkParams(day, startMinute, endMinute)) {
            return false;
        }
        mSchedule[day].set(startMinute, endMinute + 1, false);
        return true;
    }

    /**
     * Example: week 0x02 with start 1380 and end 60 tests row 1 at minutes 1380-1439 and row 2 at
     * minutes 0-60; any set bit there returns true.
     */
    public boolean checkPeriodConflict(int week, int startMinute, int endMinute) {
        week = transferWeek(week);
        for (int i = 0; i < mSchedule.length; i++) {
            if (((week >> i) & 1) > 0) {
                // 需要判断
                if (startMinute > endMinute) {
                    // 跨天的话，则要拆分为两部分
                    if (!checkEmpty(i, startMinute, SIZE_MINUTE_OF_DAY - 1)) {
                        return true;
                    }
                    // Row 6 (Saturday) wraps to row 0 (Sunday), and so does row 7.
                    if (!checkEmpty(i == 6 ? 0 : (i + 1) % SIZE_DAY_OF_WEEK, 0, endMinute)) {
                        return true;
                    }
                } else {
                    if (!checkEmpty(i, startMinute, endMinute)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false at the first occupied or invalid row range, and rows already marked in this
     * call stay set. Checking for conflicts beforehand avoids these partial marks.
     */
    public boolean addWeekPeriod(int week, int startMinute, int endMinute) {
        week = transferWeek(week);
        for (int i = 0; i < mSchedule.length; i++) {
            if (((week >> i) & 1) > 0) {
                // 需要添加
                if (startMinute > endMinute) {
                    // 跨天的话，则要拆分为两部分
                    if (!addSomeDayPeriod(i, startMinute, SIZE_MINUTE_OF_DAY - 1)) {
                        return false;
                    }
                    if (!addSomeDayPeriod(i == 6 ? 0 : (i + 1) % SIZE_DAY_OF_WEEK, 0, endMinute)) {
                        return false;
                    }
                } else {
                    if (!addSomeDayPeriod(i, startMinute, endMinute)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Always returns true, even when some ranges were invalid and skipped.
     */
    public boolean delWeekPeriod(int week, int startMinute, int endMinute) {
        week = transferWeek(week);
        for (int i = 0; i < mSchedule.length; i++) {
            if (((week >> i) & 1) > 0) {
                // 需要删除
                if (startMinute > endMinute) {
                    // 跨天的话，则要拆分为两部分
                    delSomeDayPeriod(i, startMinute, SIZE_MINUTE_OF_DAY - 1);
                    delSomeDayPeriod(i == 6 ? 0 : (i + 1) % SIZE_DAY_OF_WEEK, 0, endMinute);
                } else {
                    delSomeDayPeriod(i, startMinute, endMinute);
                }
            }
        }
        return true;
    }

    public void clearAll() {
        for (BitSet bits : mSchedule) {
            bits.clear();
        }
    }

    @Override
    protected LnkgPeriodSchedule clone() throws CloneNotSupportedException {
        LnkgPeriodSchedule copy = (LnkgPeriodSchedule) super.clone();
        copy.mSchedule = new BitSet[mSchedule.length];
        for (int i = 0; i < mSchedule.length; i++) {
            copy.mSchedule[i] = (BitSet) mSchedule[i].clone();
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mSchedule.length; i++) {
            sb.append(mSchedule[i]).append("\n");
        }
        return sb.toString();
    }

}
