/*
 * Supplies sample data: six hourly X labels, five temperature Y labels and six valid points at x 0
 * to 5 with random heights. The lists are built once in the constructor, so every draw reuses the
 * same values.
 */
package com.ixnezo.view.curve;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Curve Adapter 的简单实现
 */
public class SimpleCurveAdapter extends CurveAdapter {
    private static Random random = new Random();

    private int mPosNumX = 6;
    private int mPosNumY = 5;
    private List<String> mTextAxisX;
    private List<String> mTextAxisY;
    private List<CurvePoint> mDatas;

    public SimpleCurveAdapter() {
        mTextAxisX = new ArrayList<>();
        // Hours (i + 1) * 4 give 04:00, 08:00 up to 24:00.
        for (int i = 0; i < mPosNumX; ++i) mTextAxisX.add(formatIntPoint((i + 1) * 4));

        mTextAxisY = new ArrayList<>();
        // Gives 35℃, 37℃, 39℃, 41℃ and 43℃.
        for (int i = 0; i < mPosNumY; ++i) mTextAxisY.add((i * 2 + 35) + "℃");

        mDatas = new ArrayList<>();
        for (int i = 0; i < mPosNumX; ++i) mDatas.add(new CurvePoint(i, getRandomInt(mPosNumY), true));
    }

    /**
     * 格式化显示整点文字
     * @param time 时间,如4,12,20
     * @return 转化好的时间文字
     */
    private String formatIntPoint(int time) {
        return time < 10 ? "0"+time+":00" : String.valueOf(time)+":00";
    }

    private static float getRandomInt(int posNum) {
        // nextFloat lies in [0, 1), so the result lies in [0, posNum).
        return random.nextFloat() * posNum;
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
