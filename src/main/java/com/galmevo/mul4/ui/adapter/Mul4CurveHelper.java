/*
 * Owns one CurveView and its Mul4CurveAdapter for a single sensor type, and turns that type's
 * hourly history in McbMul4Info into plotted points and axis labels. updateCurve scales the values
 * into a Y axis 10 units long with five labels, fills 24 hourly slots starting at the oldest point
 * time, and marks hours without a point invalid. Without valid data it shows labels 0 to 4 with
 * the unit and no points.
 */
package com.galmevo.mul4.ui.adapter;

import android.content.Context;
import android.view.View;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mul4.R;
import com.galmevo.mul4.data.ClibMcbMul4HourPoint;
import com.galmevo.mul4.data.ClibMcbMul4HourPointItem;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.ui.view.CurvePoint;
import com.galmevo.mul4.ui.view.CurveView;

import java.util.ArrayList;
import java.util.List;

/**
 * The TYPE values are the keys passed to findPointsByType and getTypeUnit.
 */
public class Mul4CurveHelper {
    // 温度
    public static final int TYPE_TEMP = 0;
    // 湿度
    public static final int TYPE_HUM = 2;
    // 噪音
    public static final int TYPE_NOISE = 1;
    // 二氧化碳
    public static final int TYPE_CO2 = 3;


    private int mType;
    private CurveView mCurve;
    private Mul4CurveAdapter mAdapter;

    // Y轴长度与刻度数量
    private float mAxisYLength = 10;
    /**
     * Number of Y labels; the Y scale is spread across mAxisYLength (10) units.
     */
    private int mAxisYTotalPoint = 5;

    public Mul4CurveHelper(Context context, int type) {
        mCurve = new CurveView(context);
        mAdapter = new Mul4CurveAdapter();

        mCurve.setLineTopColor(context.getResources().getColor(R.color.mul4_curve_top));
        mCurve.setLineBottomColor(context.getResources().getColor(R.color.mul4_curve_bottom));
        mCurve.setCirclePointColor(context.getResources().getColor(R.color.mul4_curve_circle));
        mCurve.setCurveAdapter(mAdapter);
        // The adapter's Y base matches the 10-unit length the point values are scaled into.
        mAdapter.setYBaseNum(mAxisYLength);

        mType = type;
    }

    /**
     * An unknown type returns an empty unit.
     */
    public static String getTypeUnit(int type) {
        String unit = "";
        switch (type) {
            case TYPE_TEMP:
                unit = UiUtils.TempHum.getTempUnit();
                break;
            case TYPE_HUM:
                unit = "%";
                break;
            case TYPE_NOISE:
                unit = "dB";
                break;
            case TYPE_CO2:
                unit = "ppm";
                break;
        }
        return unit;
    }

    public View getView() {
        return mCurve;
    }

    public void updateCurve(McbMul4Info mMul4Info) {
        ClibMcbMul4HourPoint pointInfo = mMul4Info.findPointsByType(mType);
        List<CurvePoint> points = new ArrayList<>();
        List<String> yAxis = new ArrayList<>();
        String unit = getTypeUnit(mType);
        int oldPointTime = 0;
        // Needs a non-null, valid record with at least one point; otherwise the fallback labels
        // below are used and the point list stays empty.
        if (pointInfo != null && pointInfo.isValid() && pointInfo.getNum() > 0) {
            // 计算坐标轴范围
            int minValue = pointInfo.getMinValue();
            int valueRegion = pointInfo.getMaxValue() - minValue;
            // By default the axis spans three times the data range, with the data centred in it.
            float axisRegion = 3 * valueRegion;
            float amount = 3;
            // A flat series (max == min) uses a span of 5, one unit per label.
            if (valueRegion == 0) {
                axisRegion = mAxisYTotalPoint;
            } else if (axisRegion < mAxisYTotalPoint) {
                // A range under 5/3 is stretched so the span is exactly 5; e.g. range 1 gives
                // amount 5.
                amount = (float) mAxisYTotalPoint / valueRegion;
                axisRegion = mAxisYTotalPoint;
            }
            // Example: min 20, max 24 gives range 4, span 12, axisMin floor(20 − 4) = 16, step 2,
            // labels 16 to 24 with unit.
            int axisMin = (int)Math.floor(minValue - valueRegion * (amount - 1) * 0.5f);

            if (valueRegion == 0) {
                // For a flat series the axis starts ceil(2.5) = 3 below the value, so with step 1
                // the labels run from min − 3 to min + 1.
                axisMin = (int) (minValue -
                        Math.ceil(1.0 * mAxisYTotalPoint / 2.0));
            }
            int axisStep = (int) (axisRegion / mAxisYTotalPoint);
            // Values are measured from one step below the first label; in the 20–24 example
            // zeroPos is 14.
            float zeroPos = axisMin - axisStep;

            // 生成Y轴坐标
            for (int index = 0; index < mAxisYTotalPoint; index++) {
                yAxis.add(String.valueOf(axisMin + index * axisStep) + unit);
            }

            // 获取起始时间
            oldPointTime = pointInfo.getOldPointTime();
            // 由左至右按小时取24个点
            for (int index = 0; index < 24; index++) {
                // Slots are 3600 seconds apart, one per hour.
                ClibMcbMul4HourPointItem pointItem = pointInfo.findPointByTime(oldPointTime + index * 3600);
                CurvePoint point = null;
                if (pointItem != null) {
                    // x is the slot index; in the 20–24 example a value of 20 plots at (20 − 14) /
                    // 12 × 10 = 5 of 10.
                    point =  new CurvePoint(index,
                            (pointItem.mValue - zeroPos) / axisRegion * mAxisYLength, true);
                } else {
                    // A missing hour gets an invalid point at (0, 0).
                    point =  new CurvePoint(0, 0, false);
                }

                points.add(point);
            }
        }

        // Fallback when there is no valid data: labels 0 to 4 with the unit.
        if (yAxis.size() == 0) {
            for(int index = 0; index < mAxisYTotalPoint; index++) {
                yAxis.add(String.valueOf(index) + unit);
            }
        }

        mAdapter.setPointsValue(points);
        // 23 X intervals fit the 24 slots at indices 0 to 23.
        mAdapter.setXBaseNum(23);
        mAdapter.setAxisYList(yAxis);
        // oldPointTime stays 0 without data, so the X labels start at 00:00.
        mAdapter.setAxisX(oldPointTime);
        // Called last, after every setter has run.
        mAdapter.notifyDataChanged();
    }
}
