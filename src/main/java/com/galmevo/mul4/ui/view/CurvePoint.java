/*
 * Holds one chart point in axis units; a false valid flag breaks the curve into separate runs, and
 * ordering compares x only.
 */
package com.galmevo.mul4.ui.view;

import android.support.annotation.NonNull;

/**
 * Description: 折线图点
 */

public final class CurvePoint implements Comparable<CurvePoint> {
    public float x, y;           //点x、y轴的坐标值
    public boolean valid;        //点是否有效

    public CurvePoint(float x, float y, boolean valid) {
        this.x = x;
        this.y = y;
        this.valid = valid;
    }

    /**
     * Only x is compared, so two points with equal x return 0 whatever their y or valid flag.
     */
    @Override
    public int compareTo(@NonNull CurvePoint another) {
        if (another.x > this.x) {
            return -1;
        } else if (another.x == this.x) {
            return 0;
        } else {
            return 1;
        }
    }
}
