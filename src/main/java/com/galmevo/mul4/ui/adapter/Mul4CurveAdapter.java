/*
 * Serves a CurveView its data: the point list, the tick counts of both axes and the label lists of
 * both axes, each held in a field set by the owner. setAxisX derives five hour labels, six hours
 * apart, from a start time, and skips rebuilding them when the time equals the one from the last
 * call.
 */
package com.galmevo.mul4.ui.adapter;

import com.galmevo.mul4.ui.view.CurveAdapter;
import com.galmevo.mul4.ui.view.CurvePoint;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Mul4CurveAdapter extends CurveAdapter{
    // 坐标系X轴坐标数量
    private float mPosNumX = 5;
    // 坐标系Y轴坐标数量
    private float mPosNumY = 5;
    // 坐标系数据点
    private List<CurvePoint> mDatas;
    // 坐标系X轴文字
    private List<String> mTextAxisX;
    // 坐标系Y轴文字
    private List<String> mTextAxisY;

    // 根据上一个时间戳 判断是否需要重新生成横坐标
    private int mOldTime = -1;
    // 日期
    private Calendar mCalendar;

    public Mul4CurveAdapter() {
        mCalendar = Calendar.getInstance();
    }

    @Override
    public List<CurvePoint> getCoordinate() {
        return this.mDatas;
    }

    @Override
    public float getXAxisPosNum() {
        return this.mPosNumX;
    }

    @Override
    public List<String> getXAxisText() {
        return mTextAxisX ;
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
     * 设置点值
     */
    public void setPointsValue(List<CurvePoint> points) {
        this.mDatas = points;
    }

    /**
     * 设置X轴基数
     */
    public void setXBaseNum(float num) {
        this.mPosNumX = num;
    }

    /**
     * 设置Y轴基数
     */
    public void setYBaseNum(float num) {
        this.mPosNumY = num;
    }

    /**
     * 设置Y轴文字
     */
    public void setAxisYList(List<String> yAxis) {
        this.mTextAxisY = yAxis;
    }

    /**
     * 设置X轴文字
     */
    public void setAxisX(int time) {
        // 相同数据不刷新
        if (mOldTime == time) {
            return;
        }
        mOldTime = time;
        // 最小时间
        if (time != 0) {
            // time is in seconds and goes through localTime2Utc, and × 1000 turns it into
            // milliseconds for Date.
            mCalendar.setTime(new Date(SysUtils.Time.localTime2Utc(time) * 1000L));
        }

        int sHour = 0;
        // Time 0 means there is no data, so the labels start at 00:00.
        if (time != 0) {
            sHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        }

        List<String> nodeList = new ArrayList<>();

        // Five labels with four 6-hour gaps span a day; e.g. start hour 20 gives 20:00, 02:00 (26
        // − 24), 08:00, 14:00, 20:00.
        for (int i = 0; i <  5; i++) {
            nodeList.add(formatIntPoint(sHour));
            sHour = sHour + (24 / 4);
            sHour = sHour >= 24 ? sHour - 24 : sHour;
        }
        this.mTextAxisX = nodeList;
    }

    /**
     * 格式化整点
     */
    private String formatIntPoint(int hour) {
        // Pads one-digit hours: 7 becomes "07:00".
        return hour < 10 ? "0" + hour + ":00" : String.valueOf(hour) + ":00";
    }
}
