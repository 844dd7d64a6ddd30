/*
 * Shows the room's temperature and humidity history as a chart, together with the current
 * readings, for one air-conditioner device. initDatas fetches both records from the device and
 * returns false when neither is valid. refreshPageUi then builds x labels ending at the current
 * hour, derives the y scale from the temperature samples, averages each record in groups of twelve
 * and passes two 14-slot arrays to the chart. getYLeftDesc must run before the averaging loop
 * because it sets mTempMin and mTempRange, which the temperature scaling reads.
 */
package com.galmevo.commonaircon.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.data.ClibCmac24HourRecord;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.view.custom.ChartTemperHum;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 24小时曲线详情
 *
 */
public class CmacCurve24Fragment extends BaseFragment {

    private static final int CHART_LINE_INDEX_TEMP = 0;
    private static final int CHART_LINE_INDEX_HUM = 1;
    /**
     * 144 samples split into groups of 12 give 12 averaged points; the chart arrays add two
     * padding slots, making 14.
     */
    private static final int CURVE_MAX_POINT = 144;
    private static final int CHART_Y_DESC_HUM = 5;
    private static final byte CHART_TEMPER_DELTA = 1;
    private static final int MONTH_MAX_MUN = 12;

    /**
     * Value 120 marks a missing point in record bytes, group averages, current readings and
     * padding slots; 127 (Byte.MAX_VALUE) is also skipped as missing.
     */
    private static final int CURVE_POINT_DEF_ERR = 120;

    private ICommonAirconCtrl mCommonAirconCtrl;
    private ClibCmac24HourRecord mTempRecord;
    private ClibCmac24HourRecord mHumRecord;

    private TextView mTxtTempTitle;
    private TextView mTxtHumTitle;
    private TextView mTxtTempValue;
    private TextView mTxtHumValue;
    private ChartTemperHum mCthCurve;
    private View mLine;
    private LinearLayout mLlTemp;
    private LinearLayout mLlHum;

    /**
     * Set by getYLeftDesc: the bottom of the temperature axis and one tenth of its span, which
     * together scale temperature points to 0–100.
     */
    private byte mTempMin;
    private byte mTempRange;

    private float mCurrentTemp;
    private int mCurrentHum;

    /**
     * Averages group month of 12 samples, so month 2 reads indices 24–35. It skips 120 and 127 entries and
     * rounds to a whole value. Returns 120 when the array is too short or the whole group is
     * missing.
     */
    private byte getAverageData(byte[] datas, int month) {
        if (datas.length < (month + 1) * MONTH_MAX_MUN) {
            return CURVE_POINT_DEF_ERR;
        }

        // The sum is an int, so adding up to twelve byte samples cannot overflow.
        int average = 0;
        int num = 0;
        for (int i = 0; i < MONTH_MAX_MUN; i++) {
            int number = month * MONTH_MAX_MUN + i;
            if (datas[number] != CURVE_POINT_DEF_ERR && datas[number] != Byte.MAX_VALUE) {
                average += datas[number];
                num++;
            }
        }
        if (num == 0) {
            return CURVE_POINT_DEF_ERR;
        }
        // Float division keeps the fraction (samples 20 and 21 give 20.5) before formatFloat
        // rounds to zero decimals.
        float avg = average / (num * 1f);
        return (byte) SysUtils.Format.formatFloat(avg, 0);
    }

    private String[] getXTimeDesc() {
        final int mainLength = 6;
        String[] xMainDesps = new String[mainLength];

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        DecimalFormat decimalFormat = new DecimalFormat("00");

        for (int i = 0; i < mainLength; i++) {
            // Labels step back four hours from now and are written right to left; at hour 9 they
            // read 13:00, 17:00, 21:00, 01:00, 05:00, 09:00. Adding 24 keeps the operand positive,
            // since i*4 is at most 20.
            xMainDesps[(mainLength - i - 1)] = decimalFormat.format((hour - i * 4 + 24) % 24) + ":00";
        }
        return xMainDesps;
    }

    private void initViewData(){
        if (mHumRecord != null && mHumRecord.isValid()) {
            mCthCurve.setIsShowYRight(true);
            mLlHum.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mTxtHumTitle.setText(ThemeManager.getString(R.string.cmac_hum_unit_format));
        } else {
            mCthCurve.setIsShowYRight(false);
            mLlHum.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }

        // Because this runs after the humidity block, the divider's final visibility follows the
        // temperature record alone.
        if (mTempRecord != null && mTempRecord.isValid()) {
            mLlTemp.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mTxtTempTitle.setText(SysUtils.Format.formatText(ThemeManager.getString(R.string.cmac_temp_unit_format),
                    UiUtils.TempHum.getTempUnit()));
        } else {
            mLlTemp.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }
        mCthCurve.setCurveCount(2);
    }

    public static void showThisPage(@NonNull BaseFragment baseFragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(baseFragment.getContext(), CmacCurve24Fragment.class.getName(), bundle);
    }

    private void updateTempHum() {
        mCurrentTemp = mCommonAirconCtrl.getRoomTemp();
        mCurrentHum = mCommonAirconCtrl.getRoomHum();

        // A zero reading counts as missing and becomes 120, which refreshPageUi shows as an empty
        // value text.
        if (mCurrentHum == 0) {
            mCurrentHum = CURVE_POINT_DEF_ERR;
        }
        if (mCurrentTemp == 0) {
            mCurrentTemp = CURVE_POINT_DEF_ERR;
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // The page needs a device implementing ICommonAirconCtrl; if getCmacInfo returns null,
        // both records stay null and the method returns false.
        if (baseDev == null || !(baseDev instanceof ICommonAirconCtrl)) {
            return false;
        }
        mCommonAirconCtrl = (ICommonAirconCtrl) baseDev;

        ClibCmacInfo clibCmacInfo = mCommonAirconCtrl.getCmacInfo();
        if (clibCmacInfo != null) {
            mTempRecord = clibCmacInfo.getTempRecord();
            mHumRecord = clibCmacInfo.getHumRecord();
        }

        final boolean isValid = (mTempRecord != null && mTempRecord.isValid()) || (mHumRecord != null && mHumRecord.isValid());
        return isValid;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_curve_title));
    }

    @Override
    protected void initView() {
        mTxtTempTitle = (TextView) findViewById(R.id.txt_hour_24_temp_title);
        mTxtTempValue = (TextView) findViewById(R.id.txt_hour_24_temp_value);
        mTxtHumTitle = (TextView) findViewById(R.id.txt_hour_24_hum_title);
        mTxtHumValue = (TextView) findViewById(R.id.txt_hour_24_hum_value);
        mCthCurve = (ChartTemperHum) findViewById(R.id.cth_hour_24_curve);
        mLine = findViewById(R.id.view_hour_24_line);
        mLlTemp = (LinearLayout) findViewById(R.id.ll_hour_24_temp);
        mLlHum = (LinearLayout) findViewById(R.id.ll_hour_24_hum);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        updateTempHum();
        mTxtTempValue.setText((mCurrentTemp == CURVE_POINT_DEF_ERR) ? "" : "" + UiUtils.TempHum.getDisplayTemp(mCurrentTemp));
        mTxtHumValue.setText(mCurrentHum == CURVE_POINT_DEF_ERR ? "" : String.valueOf(mCurrentHum));

        mCthCurve.setXMainDesps(getXTimeDesc());
        mCthCurve.setYLeftDesps(getYLeftDesc());

        initViewData();
        float[] temp = new float[CURVE_MAX_POINT/MONTH_MAX_MUN + 2];
        float[] hum = new float[CURVE_MAX_POINT/MONTH_MAX_MUN + 2];

        for (int i = 0; i < CURVE_MAX_POINT/MONTH_MAX_MUN + 2; i++) {

            // Slots 0, 12 and 13 are padding set to 120. For i from 1 to 11, group i-1 goes to
            // slot 12-i, so group 0 lands in slot 11 and group 10 in slot 1. If a record is not
            // valid, its slots 1–11 keep the default 0.
            if (i == CURVE_MAX_POINT/MONTH_MAX_MUN + 1 || i == CURVE_MAX_POINT/MONTH_MAX_MUN || i == 0) {
                hum[i] = CURVE_POINT_DEF_ERR;
                temp[i] = CURVE_POINT_DEF_ERR;
                continue;
            }

            if (mTempRecord != null && mTempRecord.isValid()) {
                byte currentTemp = getAverageData(mTempRecord.getData(), i - 1);
                if (currentTemp != CURVE_POINT_DEF_ERR && currentTemp != Byte.MAX_VALUE) {
                    // Scales each point to a percentage of the axis span. With mTempMin 20 and
                    // mTempRange 1 the factor is 100/10 = 10, so an average of 25 plots at 50.
                    // Groups with no data plot as 127, and humidity below is plotted unscaled.
                    temp[(CURVE_MAX_POINT/MONTH_MAX_MUN) - i] = (currentTemp - mTempMin) * (100 / (mTempRange * 10f));
                } else {
                    temp[(CURVE_MAX_POINT/MONTH_MAX_MUN) - i] = Byte.MAX_VALUE;
                }
            }

            if (mHumRecord != null && mHumRecord.isValid()) {
                byte value = getAverageData(mHumRecord.getData(), i - 1);
                if (value != CURVE_POINT_DEF_ERR && value != Byte.MAX_VALUE) {
                    hum[(CURVE_MAX_POINT/MONTH_MAX_MUN) - i] = value;
                } else {
                    hum[(CURVE_MAX_POINT/MONTH_MAX_MUN) - i] = Byte.MAX_VALUE;
                }
            }
        }

        mCthCurve.setData(CHART_LINE_INDEX_TEMP, temp);
        mCthCurve.setData(CHART_LINE_INDEX_HUM, hum);
        mCthCurve.setLanguage(ShareData.sLanguageManager.getCurLocale().getLanguage());
        mCthCurve.invalidate();
    }

    public String[] getYLeftDesc() {
        final int desLength = 5;

        // The defaults -50 and 50 stay in use when there is no temperature data, giving a step of
        // 10 and labels -30, -10, 10, 30, 50.
        byte mMin = CHART_TEMPER_DELTA * (-50);
        byte mMax = CHART_TEMPER_DELTA * (50);
        if (mTempRecord != null && mTempRecord.hasValidData()) {
            byte[] datas = mTempRecord.getData();
            byte max = Byte.MIN_VALUE;
            byte min = Byte.MAX_VALUE;
            for (byte item : datas) {
                if (item == Byte.MAX_VALUE || item == CURVE_POINT_DEF_ERR) {
                    continue;
                }
                if (item < min) {
                    min = item;
                }
                if (item > max) {
                    max = item;
                }
            }
            // When max minus min is under 5, both ends are widened by 1 before rounding outward to
            // multiples of 10. For example, samples 23 to 27 become 22 and 28, then 20 and 30.
            byte delta = 0;
            // 温差处理
            if (max / 10f - min / 10f < 1 && max - min < 5) {
                delta = CHART_TEMPER_DELTA;
            }
            // The bound checks keep the one-step widening from wrapping around the byte range.
            if (min > Byte.MIN_VALUE + CHART_TEMPER_DELTA) {
                min -= delta;
                min = (byte) (CHART_TEMPER_DELTA * Math.floor(min / 10f) * 10);
            }
            if (max < Byte.MAX_VALUE - CHART_TEMPER_DELTA) {
                max += delta;
                max = (byte) (CHART_TEMPER_DELTA * Math.ceil(max / 10f) * 10);
            }
            // The computed bounds replace the defaults unless rounding produced exactly min 90 and
            // max -90.
            if (!(min == (CHART_TEMPER_DELTA * 9 * 10) && max == (CHART_TEMPER_DELTA * -9 * 10))) {
                mMin = min;
                mMax = max;
            }
        }

        // The step is a tenth of the span, truncated; for 20 to 30 it is 1, so the labels read 22,
        // 24, 26, 28, 30, every second step above mMin.
        byte yMainInterval = (byte) ((mMax - mMin) / 10f);
        String[] yLeftDesp = new String[desLength];
        for (int i = 0; i < desLength; i++) {
            yLeftDesp[i] = UiUtils.TempHum.getCentTempDesc(mMin + (i + 1) * (yMainInterval * 2));
        }
        mTempMin = mMin;
        mTempRange = yMainInterval;
        // A zero step is raised to 1 so that the scale factor 100/(mTempRange*10f) in
        // refreshPageUi stays finite.
        if (mTempRange == 0) {
            mTempRange = CHART_TEMPER_DELTA;
        }
        return yLeftDesp;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_hour_24_record);
    }
}
