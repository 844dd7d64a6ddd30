/*
 * Half-open integer interval [mMin, mMax) for a span of event ids. equals and isSameRange both
 * compare the two bounds exactly.
 */
package com.galmevo.wukit.event;

public class IntRange {
    private int mMin;
    private int mMax;

    public IntRange(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        } else if (o == this) {
            return true;
        } else if (!(o instanceof IntRange)) {
            return false;
        } else {
            IntRange range = (IntRange)o;
            return range.mMin == mMin && range.mMax == mMax;
        }
    }

    /**
     * The upper bound is excluded, so a range built as (1265, 1269) holds 1265 to 1268 but not
     * 1269, and a min equal to max holds nothing.
     */
    public boolean isInRange(int value) {
        return value >= mMin && value < mMax;
    }

    /**
     * True when the argument's min lies in [mMin, mMax), its max lies in (mMin, mMax],
     * or the argument strictly encloses this range.
     */
    public boolean isIntersect(IntRange range) {
        if (range.mMin >= mMin && range.mMin < mMax) {
            return true;
        }

        if (range.mMax > mMin && range.mMax <= mMax) {
            return true;
        }

        if (range.mMin < mMin && range.mMax > mMax) {
            return true;
        }

        // Touching ranges do not count: this [10, 20) and an argument [20, 30) fail all three
        // tests and give false.
        return false;
    }

    public boolean isSameRange(int min, int max) {
        return mMin == min && mMax == max;
    }
}
