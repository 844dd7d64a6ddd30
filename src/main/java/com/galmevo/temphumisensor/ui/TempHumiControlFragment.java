/*
 * Shows one temperature/humidity slave device: its current temperature, humidity and battery, plus
 * a two-curve history chart. initDatas looks up the device from the handle and takes its history
 * array. refreshPageUi then fills the text views, the battery view and the chart from that device.
 * While resumed, the fragment listens for kit events on both the device handle and its master
 * handle, and it asks the device for chart data; events 1 to 4 rerun initDatas and the refresh.
 * The toolbar gets a back button and a menu that leads to an FAQ web page or to the device info
 * page.
 */
package com.galmevo.temphumisensor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.temphumisensor.R;
import com.galmevo.temphumisensor.data.ClibChartData;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.view.custom.ChartTemperHum;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Calendar;

public class TempHumiControlFragment extends BaseFragment implements KitEventHandler {

    // 温度修正系数
    private static final byte CHART_TEMPER_DELTA            = 1;
    // 历史数据最大条数
    private static final int HISTORY_MAX_MUN                = 12;
    // 历史数据Y轴显示刻度的数量
    private static final int CHART_Y_DESPS_HUM              = 5;
    // 历史数据温度线序号
    private static final int CHART_LINE_INDEX_TEMPER        = 0;
    // 历史数据湿度现序号
    private static final int CHART_LINE_INDEX_HUM           = 1;

    /**
     * Set by initDatas from mHandle; the refresh and resume paths read it directly, so initDatas
     * must have succeeded first.
     */
    private TempHumiSlave mTempHumiSlave                    = null;
    /**
     * History snapshot from the device, fetched again on every initDatas; the chart is drawn only
     * when it holds exactly HISTORY_MAX_MUN entries.
     */
    public ClibChartData[] mChartDatas                      = null;

    private TextView mTxtTempUnit                           = null;
    private TextView mTxtTemp                               = null;
    private TextView mTxtHumi                               = null;
    private SlashBatteryView mSbvBattery                    = null;

    private ChartTemperHum mCthChart                        = null;

    /**
     * 历史数据温度最小值
     */
    private byte mTempMin = 0x7F;
    /**
     * 历史数据温度最大值
     */
    private byte mTempMax = -128;


    /**
     * The number changes only for a valid reading, so an invalid one leaves the previous value on
     * screen; the unit label is rebuilt on every call, so a changed unit setting shows on the next
     * refresh.
     */
    private void setTempData() {
        if (mTempHumiSlave.isTempValid()) {
            float temp = mTempHumiSlave.getCurrentTemp();
            mTxtTemp.setText(SysUtils.Format.formatFloat("#.#", UiUtils.TempHum.getDisplayTemp(temp)));
        }
        mTxtTempUnit.setText(SysUtils.Text.format(
                ThemeManager.getString(R.string.tmhm_temp_desc), UiUtils.TempHum.getTempUnit()));
    }

    /**
     * 设置历史数据图表
     */
    private void setTempHumiChart() {
        // Any other length, including null or empty, leaves the chart as it was.
        if (SysUtils.Arrays.isEmpty(mChartDatas) || mChartDatas.length != HISTORY_MAX_MUN) {
            return;
        }

        // 获取温度最大、最小值
        float delta = 0f;
        // Reset to sentinels so the first valid reading replaces both; with no valid reading they
        // stay inverted.
        mTempMin = 0x7F;
        mTempMax = -128;
        for (ClibChartData data : mChartDatas) {
            if (data != null && data.isTempValid()) {
                if (data.getTemp() > mTempMax) {
                    mTempMax = data.getTemp();
                }
                if (data.getTemp() < mTempMin) {
                    mTempMin = data.getTemp();
                }
            }
        }

        // 温度差太小，让曲线不居中
        if (mTempMax - mTempMin < 5) {
            // Widens a narrow range by one degree each way before rounding; readings of 21 to 23
            // give min 20 and max 24, which round to 20 and 30.
            delta = 1f;
        }
        // 修正一下最大、最小值，让曲顶、底部到达绘曲线
        if (mTempMin > -127) {
            mTempMin -= delta;
            // Rounds down to a multiple of ten, so 20 stays 20 and 19 becomes 10.
            mTempMin = (byte) (Math.floor(mTempMin / 10f) * 10);
        }
        if (mTempMax < 126) {
            mTempMax += delta;
            // Rounds up to a multiple of ten, so 24 becomes 30.
            mTempMax = (byte) (Math.ceil(mTempMax / 10f) * 10);
        }
        // An inverted pair is replaced with a fixed -50..50 range.
        if (mTempMin > mTempMax) {
            // With no valid reading, min 127 becomes 120 and max -128 becomes -120, which lands
            // here.
            mTempMax = 50;
            mTempMin = -50;
        }

        // One tenth of the range in whole degrees; a 20..30 axis gives 1.
        int space = (mTempMax - mTempMin) / 10;

        // 设置左侧 y 轴轴线描述
        String[] yDesps = new String[CHART_Y_DESPS_HUM];
        for (int i = 0; i < yDesps.length; i++) {
            // Labels sit at 20%, 40%, 60%, 80% and 100% of the range above the minimum; 20..30
            // gives 22, 24, 26, 28 and 30.
            yDesps[i] = UiUtils.TempHum.getCentTempDesc(mTempMin + space * 2 * (i + 1));
        }
        mCthChart.setYLeftDesps(yDesps);
        // 设置主坐标刻度（X 轴）描述
        String[] xDesps = new String[HISTORY_MAX_MUN / 2];
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < xDesps.length; i++) {
            // Filled from the end backward: the last label is the current hour and each earlier
            // one is two hours before it, so at 14:xx the labels read 04:00 through 14:00.
            xDesps[xDesps.length - i - 1] = "" +
                    SysUtils.Format.formatFloat("00", c.get(Calendar.HOUR_OF_DAY)) + ":00";
            c.add(Calendar.HOUR_OF_DAY, -2);
        }
        mCthChart.setXMainDesps(xDesps);

        // 设置曲线数据
        float[] temps = new float[14];
        float[] humis = new float[14];
        float tempY = 0f;

        for (int i = 0; i < temps.length; i++) {
            if (i == 0 || i == 12 || i == 13) {
                temps[i] = 127;
                humis[i] = 127;
                continue;
            }
            if (mChartDatas[i] == null) {
                // A null entry leaves its slots at the array default of 0.
                continue;
            }

            // 计算各个温度数据的 y 轴坐标
            if (mChartDatas[i].isTempValid()) {
                // Percent of the axis range; a reading of 25 on a 20..30 axis gives 50.
                tempY = (float) (mChartDatas[i].getTemp() - mTempMin) * 100 / (mTempMax - mTempMin);
                temps[12 - i] = tempY;
            } else {
                temps[12 - i] = 0x7F;
            }

            // 计算各个湿度数据的 y 轴坐标
            if (mChartDatas[i].isHumiValid()) {
                // Humidity is plotted as its raw value, capped at 100.
                if (mChartDatas[i].getHumi() > 100) {
                    humis[12 - i] = 100;
                } else {
                    humis[12 - i] = mChartDatas[i].getHumi();
                }
            } else {
                humis[12 - i] = 0x7F;
            }
        }
        mCthChart.setData(CHART_LINE_INDEX_TEMPER, temps);
        mCthChart.setData(CHART_LINE_INDEX_HUM, humis);

        mCthChart.setLanguage(ShareData.sLanguageManager.getCurLanguage().name());
        mCthChart.invalidate();
    }
    
    /**
     * Starts this fragment in a SimpleActivity with the device handle and the bf.k.st flag set to
     * true.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, TempHumiControlFragment.class, args);
    }
    
    @Override
    protected boolean initDatas() {
        // Runs on first load and again on each refreshPageUi(boolean), so the device and its
        // history are fetched each time; it returns false when the handle maps to anything other
        // than a TempHumiSlave, including null.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof TempHumiSlave)) {
            // 传递的设备句柄不匹配
            return false;
        }
        mTempHumiSlave = (TempHumiSlave) dev;

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }

        mChartDatas = mTempHumiSlave.getHisDatas();
        return true;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.addBackButton();
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu is rebuilt on each tap, so the FAQ item appears only while the device
                // reports a non-null FAQ URL.
                PopMenu popMenu = new PopMenu(getActivity());
                if (mTempHumiSlave != null && mTempHumiSlave.getFaqUrl() != null) {
                    popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_help,
                            getString(R.string.bsvw_dev_setting_faq)));
                }
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info,
                        getStringSafely(R.string.bsvw_dev_setting_dev_info)));
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    
                    @Override
                    public void onItemClick(String itemText) {
                        // Items are told apart by their display text, compared against the same
                        // string resources used to build them.
                        if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(itemText)) {
                            CmpgWebViewFragment.showThisPage(getContext(), itemText,
                                                             mTempHumiSlave.getFaqUrl());
                        } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(itemText)) {
                            Bundle args = new Bundle();
                            args.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), args);
                        }
                    }
                });
                popMenu.show(v);
            }
        });
    }

    @Override
    protected void initView() {
        mTxtTempUnit = (TextView) findViewById(R.id.txt_hmtm_temp_unit);
        mTxtTemp = (TextView) findViewById(R.id.txt_hmtm_temp);
        mTxtHumi = (TextView) findViewById(R.id.txt_hmtm_humi);

        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_tmhm_battery);

        mCthChart = (ChartTemperHum) findViewById(R.id.cth_hmtm_chart);
        if (mCthChart != null) {
            // One curve for temperature and one for humidity, indexed by the CHART_LINE_INDEX
            // constants.
            mCthChart.setCurveCount(2);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.tmhm_fragment_control);
    }
    
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Undoes the registrations made in onCompatResume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }
    
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);

        // Asks the device for fresh history; the result code is only logged.
        int ret = mTempHumiSlave.queryChartData();
        Log.Tools.d("control to query chart data : " + ret);
        // Also listens on the master handle, so its events 1 to 4 refresh this page too.
        ShareData.sKitEventDispatcher.registerEvent(this, mTempHumiSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onKitEventReceived(int event, int error, int handle) {
        UiUtils.Dev.logKitEvent(this, event, error, handle);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Events 1 to 4 trigger a background refresh; all other events are only logged.
                refreshPageUi(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        checkDevOffline(mTempHumiSlave);
        setTempData();

        float humi = mTempHumiSlave.getCurrentHumi();
        // A humidity value of 0x7F, the marker used for invalid readings, is shown as 0.
        if (humi == 0x7F) {
            humi = 0;
        }
        mTxtHumi.setText(String.valueOf(SysUtils.Format.formatFloat("#", humi)));

        // The battery view is visible only when setMacbeeV2Power returns true for the reported
        // level.
        mSbvBattery.setVisibility(mSbvBattery.setMacbeeV2Power(
                mTempHumiSlave.getBattery()) ? View.VISIBLE : View.INVISIBLE);

        setTempHumiChart();
    }

    @Override
    protected void refreshPageUi(boolean background) {
        // Looks up the device and history again first; if the handle no longer maps to a
        // TempHumiSlave, the refresh is skipped.
        if (initDatas()) {
            super.refreshPageUi(background);
        }
    }
}
