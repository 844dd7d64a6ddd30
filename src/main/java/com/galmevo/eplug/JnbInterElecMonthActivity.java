/*
 * Shows one month's daily electricity use as a scrolling histogram with a kWh total. onCreate
 * reads handle, year and month from the extras, resolves the device and its ElecApi, and sets a
 * title that uses the month name. initViews then builds the chart each time the activity starts.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.view.custom.ScrollHistogramView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class JnbInterElecMonthActivity extends BaseActivity {

    private ElecApi elecObj;
    private ScrollHistogramView histogramView;
    private TextView circleBgtv;
    private int handle;
    private int month;
    private int year;
    private DevInfo devInfo;

    /**
     * Phone users look up the device by handle; others use the master device of the user with that
     * handle. elecObj stays null if there is no device, type class or API, and initViews then
     * draws an empty chart.
     */
    private void getDevInfo() {
        if (isPhoneUser)
            devInfo = CLib.DevLookup(handle);
        else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                devInfo = userInfo.getMasterDeviceInfo();
            }
        }

        if (devInfo != null) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (wuDev != null) {
                elecObj = wuDev.getElecApi(devInfo);
            }
            if (elecObj == null) {
                Log.Activity.e("elecObj is null!");
            }
        }
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing extras default to 0.
            handle = bundle.getInt("handle", 0);
            month = bundle.getInt("month", 0);
            year = bundle.getInt("year", 0);
        }
    }

    /**
     * Styling is applied before the data checks, so the chart is set up even when there is no
     * data.
     */
    private void initViews() {
        histogramView.setScrollQuick();

        histogramView.setYUint(getString(R.string.plug_kwh));// 设置单位
        histogramView.setUnitTextSize(getResources().getDimensionPixelSize(
                R.dimen.text_size_bigger));
        histogramView.setTextColor(getResources().getColor(R.color.read_gray));
        histogramView.setHistoSpaceRate(0.2f);
        if (elecObj == null)
            return;
        ElecDaysStatInfo statInfo = elecObj.getElecDaysInfo();
        if (statInfo == null)
            return;
        int monthDay = ElecDaysStatInfo.getDayByMonth(year, month);
        // The number of bars is the length of the returned array; the labels run "1" to that
        // length.
        int monthPowers[] = statInfo.getMonthPower(year, month, monthDay - 1);
        String[] strs = new String[monthPowers.length];
        for (int i = 0; i < strs.length; i++) {
            strs[i] = String.format("%d", i + 1);
        }

        // 设置使用电量
        float[] data = new float[monthPowers.length];
        for (int i = 0; i < monthPowers.length; i++) {
            // Each raw daily value is converted to kWh separately for the bars.
            data[i] = ElecDaysStatInfo.powerToKvh(monthPowers[i]);
        }
        histogramView.setHistoShowNum(data.length);
        histogramView.setHistoData(data);
        histogramView.setHistoLabel(strs);

        // The total adds the raw values first and converts once, so it does not build on per-day
        // rounding.
        int total = 0;
        for (int i = 0; i < monthPowers.length; i++)
            total += monthPowers[i];
        circleBgtv.setText(MyUtils.getPower(ElecDaysStatInfo.powerToKvh(total)));

    }

    @Override
    protected void initSubView() {
        histogramView = (ScrollHistogramView) findViewById(R.id.histo_view);
        histogramView.setHistoColor(main_color);
        circleBgtv = (TextView) findViewById(R.id.txtv_jnbinterelec_power);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_elec_month);

        setTitleVisibility(true);
        getIntentData();
        getDevInfo();
        String[] months = getResources().getStringArray(R.array.month_list);
        String title;
        // Chinese puts the month name before the format text; other languages put it after,
        // separated by a space. month is used directly as the index into month_list.
        if ("zh".equals(language))
            title = months[month] + getString(R.string.page_elec_month_title_format);
        else {
            title = getString(R.string.page_elec_month_title_format) + " " + months[month];
        }
        setTitle(title);

    }

    @Override
    protected void onStart() {
        super.onStart();
        initViews();

    }
}
