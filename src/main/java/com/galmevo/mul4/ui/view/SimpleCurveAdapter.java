/*
 * Sample adapter with six x labels for 04:00 to 24:00, five y labels from 35℃ to 43℃, and six
 * valid points at x 0 to 5 with random y in [0, 5). All data is built once in the constructor, and
 * the getters return the same lists on every call.
 */
package com.galmevo.mul4.ui.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Description: 适配器的简单实现
 */
public class SimpleCurveAdapter extends CurveAdapter {
    private List<String> mTextAxisX, mTextAxisY;
    private List<CurvePoint> mDatas;
    /**
     * Each count is used both as the number of labels and as the axis maximum returned to
     * CurveView.
     */
    private int mPosNumX = 6, mPosNumY = 5;//x轴和y轴坐标点的数量

    private static Random random = new Random();

    public SimpleCurveAdapter() {
        mTextAxisX = new ArrayList<>();
        for (int i = 0; i < mPosNumX ; ++i) {
            // i runs 0 to 5, giving hours 4, 8, 12, 16, 20 and 24.
            mTextAxisX.add(formatIntPoint((i + 1) * 4));
        }

        mTextAxisY = new ArrayList<>();
        for (int i = 0; i < mPosNumY; ++i)
            mTextAxisY.add(i * 2 + 35 + "℃");

        mDatas = new ArrayList<>();
        for (int i = 0; i < mPosNumX; ++i) {
            // x equals the index, so the points cover 0 to 5 on an axis whose maximum is 6.
            mDatas.add(new CurvePoint(i, getRandomInt(mPosNumY), true));
        }
    }

    /**
     * 格式化文字
     * @param intPoint
     * @return
     */
    private String formatIntPoint(int intPoint) {
        // Pads single digits: 4 becomes "04:00" and 12 becomes "12:00".
        if (intPoint < 10) {
            return "0" + String.valueOf(intPoint) + ":00";
        } else {
            return String.valueOf(intPoint) + ":00";
        }
    }

    /***
     * 随机产生0到scope之间的数
     * @param scope
     * @return
     */
    private static float getRandomInt(int scope) {
        // Returns a float in [0, scope) from the shared static Random.
        return random.nextFloat() * scope;
    }

    @Override
    public List<CurvePoint> getCoordinate() {
        return mDatas;
    }

    @Override
    public List<String> getXAxisText() {
        return mTextAxisX;
    }

    @Override
    public List<String> getYAxisText() {
        return mTextAxisY;
    }

    @Override
    public float getXAxisPosNum() {
        return mPosNumX;
    }

    @Override
    public float getYAxisPosNum() {
        return mPosNumY;
    }
}
