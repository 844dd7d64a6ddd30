package com.ixnezo.view.curve;

import android.support.annotation.NonNull;

/**
 * Curve point coordinate, its compare base x, and not support diff type to compare.
 */
public final class CurvePoint implements Comparable<CurvePoint> {
    public float x, y;
    public boolean valid;

    public CurvePoint(float x, float y, boolean valid) {
        this.x = x;
        this.y = y;
        this.valid = valid;
    }

    /**
     * Orders by x only. y and valid are ignored, so points with equal x compare as 0.
     */
    @Override
    public int compareTo(@NonNull CurvePoint o) {
        return (o.x > this.x) ? -1 : (o.x == this.x) ? 0 : 1;
    }
}
