package com.ixnezo.view.curve;

import java.util.List;

/**
 * 曲线图 Adapter, 实际使用中需要继承实现其接口.
 */
public abstract class CurveAdapter {
    /**
     * The attached view. It is null before attach and after detach, and then notifyDataChanged
     * does nothing.
     */
    private CurveView mCurveView;

    /**
     * A curve graph View will be attached to the Adapter
     * when its #{@link CurveView#setCurveAdapter(CurveAdapter)} is called.
     *
     * @param curveView The CurveView this Adapter is being attached to.
     */
    void attach(CurveView curveView) {
        mCurveView = curveView;
    }

    /**
     * A curve graph View will be detached from the Adapter
     * when it is replaced at {@link CurveView#setCurveAdapter(CurveAdapter)} method.
     */
    void detach() {
        mCurveView = null;
    }

    /**
     * @return The curve's datas in List.
     */
    public abstract List<CurvePoint> getCoordinate();

    /**
     * @return The text present X axis coordinate. for min size list is better.
     */
    public abstract List<String> getXAxisText();

    /**
     * @return The text present Y axis coordinate. for min size list is better.
     */
    public abstract List<String> getYAxisText();

    /**
     * @return The Float Number present X axis max number. (Axis min is 0)
     */
    public abstract float getXAxisPosNum();

    /**
     * @return The Float Number present Y axis max number. (Axis min is 0)
     */
    public abstract float getYAxisPosNum();

    /**
     * @return check adapter datas is invalid. if true, CurveView will not draw.
     */
    public boolean isInvalidAdapter() {
        // Checked on every draw before any layout math. The empty-list and zero-max checks keep
        // CurveView from dividing by zero when it spaces axis points and scales y values.
        // Implementations should return the same values on each call.
        return getCoordinate() == null || getXAxisText() == null || getYAxisText() == null
                || getXAxisText().size() == 0 || getYAxisText().size() == 0
                || getXAxisPosNum() == 0 || getYAxisPosNum() == 0;
    }

    /**
     * Notifies that the curve adapter datas set changed, attached CurveView will refresh
     * View.
     */
    public final void notifyDataChanged() {
        // Flags a layout refresh so the gradient and y text size are recomputed for the new data
        // before the redraw.
        if (mCurveView != null) {
            mCurveView.setRefreshEnable(true);
            mCurveView.invalidate();
        }
    }
}
