/*
 * Supplies the data a CurveView draws: point coordinates, x and y axis labels, and the two axis
 * maxima used to scale points into pixels. CurveView.setCurveAdapter calls detach on the old
 * adapter and attach on the new one. As a result, notifyDataChanged reaches only the view
 * currently bound, and does nothing before attach or after detach.
 */
package com.galmevo.mul4.ui.view;

import java.util.List;

/**
 * Description: 曲线图适配器
 */
public abstract class CurveAdapter {
    private CurveView mCurveView;

    /***
     * @return 返回数据点的坐标值
     */
    public abstract List<CurvePoint> getCoordinate();

    /**
     * @return 返回x轴 文本
     */
    public abstract List<String> getXAxisText();

    /**
     * @return 返回y轴 文本
     */
    public abstract List<String> getYAxisText();

    /**
     * 坐标点x轴最大数
     */
    public abstract float getXAxisPosNum();

    /**
     * 坐标点y轴最大数
     */
    public abstract float getYAxisPosNum();

    /**
     * 绑定curveview
     *
     * @param curveView
     */
    void attach(CurveView curveView) {
        mCurveView = curveView;
    }

    /**
     * 解绑curveview
     */
    void detach() {
        mCurveView = null;
    }

    /**
     * 返回适配器是否无效
     */
    public boolean isInvalidAdapter(){
        // A zero maximum or an empty label list would make the view's scaling divide by zero, and
        // onDraw skips drawing whenever this returns true. An empty, non-null point list still
        // passes.
        return getCoordinate() == null || getXAxisText() == null || getYAxisText() == null
                || getXAxisText().size() == 0 || getYAxisText().size() == 0
                || getXAxisPosNum() == 0 || getYAxisPosNum() == 0;
    }

    /**
     * 标记适配器数据已经改变，通知更新
     */
    public final void notifyDataChanged() {
        if (mCurveView != null) {
            // Marks the layout stale so that the next onDraw rebuilds the gradient and refits the
            // y text size before drawing.
            mCurveView.setRefreshEnable(true);
            mCurveView.invalidate();
        }
    }
}
