/*
 * Owns one CurveView and its JdCurveAdapter for a single sensor type, and turns that type's hourly
 * history from an RFJd4in1Info into chart data. updateCurve pads a Y range around the min and max,
 * builds five unit-suffixed Y labels, maps 24 hourly slots onto a 0–10 Y scale, then pushes
 * everything to the adapter and asks it to redraw. Without valid history it sends no points and
 * labels 0 to 4.
 */
package com.galmevo.rf.jiade.jd4in1.adapter;

import android.content.Context;
import android.view.View;

import com.ixnezo.clib.RFJd4in1HourPoint;
import com.ixnezo.clib.RFJd4in1HourPointItem;
import com.ixnezo.clib.RFJd4in1Info;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.curve.CurvePoint;
import com.ixnezo.view.curve.CurveView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName JdCurveHelper
 * @Brief 加德四合一传感器的曲线 Helper
 */

public class JdCurveHelper {

    /** Y轴最大，默认为点数减一 */
    private float mAxisYLength = 10f;
    /** Y轴显示点的个数 */
    private int mAxisYTotalPoint = 5;

    // 即将被展示的数据类型
    private int mType;

    // 曲线控件
    private CurveView mCurve;
    /** 适配器 */
    private JdCurveAdapter mAdapter;

    public JdCurveHelper(Context context, int type) {
        this.mCurve = new CurveView(context);
        this.mAdapter = new JdCurveAdapter();

        // 线条颜色等配置
        mCurve.setLineTopColor(context.getResources().getColor(R.color.jiade_curve_top));
        mCurve.setLineBottomColor(context.getResources().getColor(R.color.jiade_curve_bottom));
        mCurve.setCirclePointColor(context.getResources().getColor(R.color.jiade_curve_circle));
        mCurve.setCurveAdapter(mAdapter);

        // y轴总刻度，默认设置为数据高度
        mAdapter.setYBaseNum(mAxisYLength);
        mType = type;
    }

    /**
     * 获取数据的单位
     * @param type 传感器数据类型
     * @return 单位
     */
    public static String getTypeUnit(int type) {
        // Type 0 takes its unit from MyUtils and types 1 to 3 are fixed strings; any other type
        // yields an empty unit.
        String unit = "";
        switch (type) {
            case 0: {
                unit = MyUtils.getTempUintString(CLibApplication.getAppContext());
            }break;
            case 1: {
                unit = "dB";
            }break;
            case 2: {
                unit = "%";
            }break;
            case 3: {
                unit = "ppm";
            }break;
        }
        return unit;
    }

    public View getView() {
        return mCurve;
    }

    /**
     * 刷新曲线图
     */
    public void updateCurve(RFJd4in1Info info) {
        // 获取传感器历史数据
        RFJd4in1HourPoint hourPoint = info.findPointsByType(mType);

        // X,Y 坐标数据点
        List<CurvePoint> Xs = new ArrayList<>();
        List<String> Ys = new ArrayList<>();
        int xMax = 0;
        String unit = getTypeUnit(mType);

        if(hourPoint != null && hourPoint.valid && hourPoint.n > 0){

            int min = hourPoint.getMinValue();
            int max = hourPoint.getMaxValue();

            // 浮动空间默认为差值的3倍
            float scale = 3;
            // The padded span is three times the data spread but at least mAxisYTotalPoint; for
            // example min 20 and max 22 give gap 2 and space 6.
            int gap = max - min;
            float space = gap * scale;
            float miniSpace = mAxisYTotalPoint;

            // 表示曲线为平行线 的特殊处理
            if (gap == 0) {
                space = miniSpace;
            } else if(space < miniSpace){
                // 将数据填充到最小极限刻度
                space = miniSpace;
                // Scale is recomputed so the offset below matches the widened span; for example
                // gap 1 gives space 5 and scale 5.
                scale = space / gap;
            }

            // 计算最小值应该展示的坐标，向下取整
            float offset = (scale - 1) * gap * 0.5f;
            // Puts half of the extra span below min; for min 20, gap 2 and scale 3 the offset is 2
            // and axisYMin is 18.
            int axisYMin = (int) Math.floor(min - offset);
            // 表示曲线为平行线 的特殊处理，将axisYMin置于原始最小值一半以下
            if (gap == 0) {
                // A flat line has no spread to centre, so a constant value of 25 starts the axis
                // at 25 - ceil(2.5) = 22.
                axisYMin = (int)(min - (Math.ceil(mAxisYTotalPoint * 1.0 / 2)));
            }

            float axisY = (space / mAxisYTotalPoint);
            // y轴每格刻度大小
            int axisYValue = (int)axisY;
            // y轴起始默认值为最小值减少一个刻度
            float axisYValueMin = axisYMin - axisYValue;

            // 将y轴的刻度按照最大值等比例显示
            for (int i = 0; i < mAxisYTotalPoint; i++) {
                Ys.add(String.valueOf(i * axisYValue + axisYMin) + unit);
            }

            // 加德曲线每小时一个点，故间隔为3600s
            final int diff = 3600;
            // 开始时间为最早数据点的时间
            xMax = hourPoint.getOldPointTime();

            RFJd4in1HourPointItem item = null;
            for (int i = 0; i < 24; i++) {
                item = hourPoint.findPointByTime(xMax + i * diff);

                // A missing hour still adds a point, at (0, 0) and flagged absent, so this branch
                // adds 24 entries.
                float x = (item != null) ? i : 0;
                // Scales the value into 0..mAxisYLength measured from one step below axisYMin;
                // with axisYValueMin 17 and space 6, a value of 20 gives y = 5.
                float y = (item != null) ? ((item.value - axisYValueMin) / space * mAxisYLength) : 0;
                Xs.add(new CurvePoint(x, y, (item != null)));
            }
        }

        // 如果设备没有上报数据，则添加默认数据
        if (Ys.size() == 0) {
            for (int i = 0; i < mAxisYTotalPoint; i++) {
                Ys.add(String.valueOf(i) + unit);
            }
        }

        // 更新适配器
        mAdapter.setPointsValue(Xs);
        // 24 hourly slots span 23 X units, indices 0 to 23.
        mAdapter.setXBaseNum((float) (24 - 1));
        mAdapter.setAxisYList(Ys);
        mAdapter.setAxisX(xMax);
        mAdapter.notifyDataChanged();
    }
}
