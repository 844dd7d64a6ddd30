package com.galmevo.htllock.helper.data;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper data class for device's local history record summary.
 */
public final class LocHisRecdSummary {
    /** The device's serial number. */
    public long mDevSn = 0;

    /** The last record's timestamp. */
    public int lastTimestamp = 0;

    /** The last record's index. */
    public int lastIndex = 0;

    /** The address of local connected device. */
    public String mDevConnectIp;

    /** A list of the loss {@link Point}. */
    public List<Point> mEmptyPoints;

    /**
     * Add a loss point in the loss record list.
     * @param emptyPt       {@link Point}
     */
    public void addPoint(Point emptyPt) {
        // The list is created lazily, so it stays null until the first add of either kind.
        if (mEmptyPoints == null) {
            mEmptyPoints = new ArrayList<Point>();
        }
        // Only points with x <= y are kept. A point with x greater than y is dropped without
        // notice.
        if (emptyPt.x <= emptyPt.y) {
            mEmptyPoints.add(emptyPt);
        }
    }

    /**
     * Add a set of the loss point in the loss record list.
     * @param emptyPoints   the set of {@link Point}
     */
    public void addPoints(List<Point> emptyPoints) {
        if (mEmptyPoints == null) {
            mEmptyPoints = new ArrayList<Point>();
        }
        // Points are appended as given, with no x <= y check. A null list throws.
        mEmptyPoints.addAll(emptyPoints);
    }

    @Override
    public String toString() {
        return "LocHisRecdSummary{" +
                "lastTimestamp=" + this.lastTimestamp +
                ", lastIndex=" + this.lastIndex +
                ", mEmptyPoints=" + this.mEmptyPoints +
                '}';
    }
}
