/*
 * Shows one month's energy use as a scrolling bar chart with one bar per day, and the month's
 * total as text. requestPageBundle packs the year, month and month description into the page
 * extras, initField reads them back and sets the title, initDatas finds the device's electricity
 * info, and initView finds the two views. refreshPageUi draws the chart through initSHView, which
 * relies on the fields and views set by those steps.
 */
package com.galmevo.electric.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.R;
import com.galmevo.electric.data.ClibElecRecord;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.view.custom.ScrollHistogramView;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>
 * 某月用电详细信息.
 * </p>
 */
public class CommElecDetailFragment extends BaseFragment {
    // Bundle键
    private final static String KEY_YEAR = "edf.k.year";
    /**
     * Month is 0-based, as documented on requestPageBundle.
     */
    private final static String KEY_MONTH = "edf.k.month";
    /**
     * Only used to fill the page title.
     */
    private final static String KEY_MONTH_DESC = "edf.k.month_desc";

    // 界面元素
    private TextView mTxtPower = null;
    /**
     * Styled on every refresh, then filled only when a valid record exists.
     */
    private ScrollHistogramView mShvElecDetail = null;

    private ElectricDev mElectricDev = null;
    private ElectricInfo mElectricInfo = null;
    /**
     * Both fall back to 0 when the extras lack their keys, since Bundle.getInt defaults to 0.
     */
    private int mYear = 0;
    private int mMonth = 0;

    /**
     * 初始化可滑动柱状图
     */
    private void initSHView() {
        // 设置滚动方式为快速滚动
        mShvElecDetail.setScrollQuick();
        // 设置y单位
        mShvElecDetail.setYUint(ThemeManager.getString(R.string.elec_unit_kwh));
        // 设置单位字体大小
        mShvElecDetail.setUnitTextSize(ThemeManager.getDimens(R.dimen.bsvw_font_bigger));
        // 设置字体颜色
        mShvElecDetail.setTextColor(ThemeManager.getColor(R.color.comm_read_gray));
        // 设置柱状间距
        mShvElecDetail.setHistoSpaceRate(0.2f);
        // 设置柱状颜色
        mShvElecDetail.setHistoColor(mMainColor);

        // With no record or an invalid one, the chart keeps its styling but gets no labels or
        // data, and the total text is left as it was.
        ClibElecRecord record = mElectricInfo.getRecord();
        if (record == null || !record.isValid()) {
            return;
        }

        // The array length sets the bar count, and index i is labelled as day i + 1.
        int[] monthPower = record.getMonthPower(mYear, mMonth);
        // 设置柱状条数目
        mShvElecDetail.setHistoShowNum(monthPower.length);
        // 柱状图标签
        String[] histoLabel = new String[monthPower.length];
        // 每一条信息数值
        float[] histoData = new float[monthPower.length];

        int sumPower = 0;
        for (int i = 0; i < monthPower.length; i++) {
            // 设置标签为天数
            histoLabel[i] = SysUtils.Text.format("%d", (i + 1));
            // Each daily value is divided by 1000 to match the kWh axis and kept to one decimal,
            // so 1234 becomes 1.2.
            histoData[i] = SysUtils.Format.formatFloat(monthPower[i] / 1000.00f, 1);
            // The sum stays in the raw unit and is formatted once by formatKwh, so rounding per
            // bar does not add up in the total.
            sumPower += monthPower[i];
        }
        // 设置标签
        mShvElecDetail.setHistoLabel(histoLabel);
        // 设置数据
        mShvElecDetail.setHistoData(histoData);
        // 设置文本
        mTxtPower.setText(BsLogicUtils.Business.formatKwh(sumPower));
    }

    /**
     * 跳转到本页面的Bundle.
     *
     * @param basicBundle 基本需要传输的Bundle
     * @param year        年份
     * @param month       月份,0-11,一月为0,十二月为11
     * @param monthDesc   月份描述
     * @return 跳转本页面的Bundle
     */
    public static Bundle requestPageBundle(Bundle basicBundle, int year, int month, @NonNull String monthDesc) {
        // A new Bundle is filled, so the caller's basicBundle is left unchanged.
        Bundle bundle = new Bundle();
        if (basicBundle != null && !basicBundle.isEmpty()) {
            bundle.putAll(basicBundle);
        }
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt(KEY_YEAR, year);
        bundle.putInt(KEY_MONTH, month);
        bundle.putString(KEY_MONTH_DESC, monthDesc);
        return bundle;
    }

    @Override
    protected boolean initDatas() {
        // Fails when the handle maps to no device, to a device that is not an ElectricDev, or to
        // one without electricity info.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (null == baseDev || !(baseDev instanceof ElectricDev)) {
            return false;
        }
        mElectricDev = ((ElectricDev) baseDev);
        mElectricInfo = mElectricDev.getElectricInterface();
        if (null == mElectricInfo) {
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
        mYear = mExtra.getInt(KEY_YEAR);
        mMonth = mExtra.getInt(KEY_MONTH);
        // An empty description still yields a title, built from the format string alone.
        String monthDesc = mExtra.getString(KEY_MONTH_DESC, "");
        mCtrlBarHelper.setTitle(SysUtils.Format.formatText(ThemeManager.getString(R.string.elec_month_detail_title), monthDesc));
    }

    @Override
    protected void initView() {
        mTxtPower = (TextView) findViewById(R.id.txt_elec_detail_power);
        mShvElecDetail = (ScrollHistogramView) findViewById(R.id.shv_elec_detail);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        initSHView();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.elec_fragment_month_detail);
    }
}
