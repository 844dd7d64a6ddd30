/*
 * Supplies a CurveView with its points, axis label lists and axis spans, all set from outside and
 * returned unchanged by the getters. X labels are built from a start timestamp as five hour labels
 * six hours apart, and they are rebuilt only when that timestamp changes. Y labels and points are
 * stored as given.
 */
package com.galmevo.rf.jiade.jd4in1.adapter;

import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.curve.CurveAdapter;
import com.ixnezo.view.curve.CurvePoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @ClassName JdCurveAdapter
 * @Brief 加德四合一传感器的曲线适配器
 */

public class JdCurveAdapter extends CurveAdapter {

    // 数据点列表
    private List<CurvePoint> mDatas;
    // X坐标文字
    private List<String> mTextAxisX;
    // Y坐标文字
    private List<String> mTextAxisY;
    // X轴坐标单位
    private float mPosNumX = 5;
    // Y轴坐标单位
    private float mPosNumY = 5;

    // 坐标轴旧的 time 值
    private int mOldTime = -1;

    // 日历对象
    private Calendar mCalendar = Calendar.getInstance();

    @Override
    public List<CurvePoint> getCoordinate() {
        return mDatas;
    }

    @Override
    public float getXAxisPosNum() {
        return this.mPosNumX;
    }

    @Override
    public List<String> getXAxisText() {
        return this.mTextAxisX;
    }

    @Override
    public float getYAxisPosNum() {
        return this.mPosNumY;
    }

    @Override
    public List<String> getYAxisText() {
        return this.mTextAxisY;
    }

    /**
     * 格式化坐标的时间数据
     * @param hourValue 待格式化的小时值
     * @return ‘xx:xx’字符串
     */
    private String formatIntPoint(int hourValue) {
        // Zero-pads single-digit hours, so 7 gives "07:00" and 14 gives "14:00".
        return hourValue < 10 ? "0" + hourValue + ":00" : String.valueOf(hourValue) + ":00";
    }

    /**
     * 设置x轴坐标点文字
     * @param time        x轴坐标最小时间戳，单位：秒
     */
    public void setAxisX(int time) {
        // Skips rebuilding when the same time is passed again; mOldTime starts at -1, so a first
        // call with any other value builds the labels.
        if (mOldTime != time) {
            mOldTime = time;
            // Time 0 leaves the calendar untouched, and the labels start at 00:00.
            if(0 != time) {
                // Seconds pass through TimeUtils.localTime2Utc and are scaled to milliseconds; the
                // hour is then read in the calendar's default time zone.
                mCalendar.setTime(new Date(TimeUtils.localTime2Utc(time) * 1000L));
            }

            // 实际X轴只有5个点
            final int axisXReal = 5;
            int start = (0 == time) ? 0 : mCalendar.get(Calendar.HOUR_OF_DAY);
            int step  = 6; // 默认步进单位为6小时

            List<String> axisXs = new ArrayList<>();
            for(int i = 0; i < axisXReal; i++){
                axisXs.add(formatIntPoint(start));
                start += step;
                // Wraps past midnight, so a start hour of 14 gives 14:00, 20:00, 02:00, 08:00,
                // 14:00.
                if(start >= 24) {
                    start -= 24;
                }
            }
            mTextAxisX = axisXs;
        }
    }

    /**
     * @param axisYs Y轴文字数据列表
     */
    public void setAxisYList(List<String> axisYs) {
        mTextAxisY = axisYs;
    }

    /**
     * @param datas 点坐标数据
     */
    public void setPointsValue(List<CurvePoint> datas) {
        mDatas = datas;
    }

    /**
     * @param xBaseNum x轴坐标间隔
     */
    public void setXBaseNum(float xBaseNum) {
        mPosNumX = xBaseNum;
    }

    /**
     * @param yBaseNum Y轴坐标间隔
     */
    public void setYBaseNum(float yBaseNum) {
        mPosNumY = yBaseNum;
    }

}
