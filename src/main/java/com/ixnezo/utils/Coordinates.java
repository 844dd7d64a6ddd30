/*
 * Holder for curve point data; PointData is a mutable x, y pair.
 */
package com.ixnezo.utils;

/**
 * 曲线坐标。
 */
public class Coordinates {

    /** 曲线上的一个点 */
    public static class PointData {
        public float x;
        public float y;

        public PointData(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
