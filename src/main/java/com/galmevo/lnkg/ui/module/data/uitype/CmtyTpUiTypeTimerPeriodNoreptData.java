/*
 * Holds a start and end time as minutes of the day at indexes 0 and 1, shows them as "HH:mm -
 * HH:mm" or as an all-day text, and opens a time selection page on click. Reading the config
 * converts those two entries from UTC to local time, and writing converts them back; any further
 * entries pass through unchanged. The holder calls only getTimeDesc and showSelectPage, which are
 * overridable, so subclasses can change the text and the page without a new holder.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.ui.module.data.uitype.fragment.CmtyTpTimeSelectFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * UI样式 - 不重复的时间段
 */
public class CmtyTpUiTypeTimerPeriodNoreptData extends CmtyTpBaseUiTypeData {
    // 下标为0的是开始时间, 下标为1的是结束时间
    private static final int IDX_START_TIME = 0;
    private static final int IDX_END_TIME = 1;

    public CmtyTpUiTypeTimerPeriodNoreptData(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_period;
    }

    protected String getTimeDesc() {
        int start = getValueById(IDX_START_TIME);
        int end = getValueById(IDX_END_TIME);

        // 开始时间等于结束时间+1分钟，或者从0:00到23:59，都视为全天
        if (start == end + 1 || (start == 0 && end == 23 * 60 + 59)) {
            return ThemeManager.getString(R.string.lnkg_time_all_day);
        }

        return formatTimeDesc(start) + " - " + formatTimeDesc(end);
    }

    protected void showSelectPage() {
        // Passes false as the last flag; the repeating subclass passes true.
        CmtyTpTimeSelectFragment.showThisPage(mBsFragment, getValue(), getRequestCode(), false);
    }

    @Override
    public int getRequestCodeIdx() {
        return 2;
    }


    public static class CmtyTpUiTypeTimerPeriodNoreptHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeTimerPeriodNoreptData> implements View.OnClickListener {
        private TextView mTvDesc;

        public CmtyTpUiTypeTimerPeriodNoreptHolder(View itemView) {
            super(itemView);

            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
        }

        @Override
        public void onBindView(CmtyTpUiTypeTimerPeriodNoreptData data, int position) {
            super.onBindView(data, position);

            itemView.setOnClickListener(this);
            mTvDesc.setText(data.getTimeDesc());
        }

        @Override
        public void onClick(View v) {
            CmtyTpUiTypeTimerPeriodNoreptData data = getBindData();
            if (data == null) {
                return;
            }

            // Calls the overridable method, so a bound subclass opens its own variant of the page.
            data.showSelectPage();
        }
    }

    public String formatTimeDesc(int hourAndMinute) {
        // Example: 545 minutes gives hour 9 and minute 5, formatted as "09:05".
        int hour = hourAndMinute / 60;
        int minute = hourAndMinute % 60;

        return getFormatTime(hour) + ":" + getFormatTime(minute);
    }

    private static String getFormatTime(int time) {
        return String.format(Locale.getDefault(), "%02d", time);
    }

    @Override
    protected int[] getValueFromCfg(@NonNull LnkgManifestCfgItemV1 cfgItemV1) {
        // The config stores the start and end entries as UTC daytimes, and they are converted to
        // local time here; other entries are kept as they are. It returns null when the list is
        // missing or empty.
        List<Integer> listValue = cfgItemV1.getArrValue();
        if (listValue != null && listValue.size() > 0) {
            int[] arrValue = new int[listValue.size()];
            for (int i = 0; i < listValue.size(); i++) {
                arrValue[i] = i <= IDX_END_TIME ? SysUtils.Time.daytimeUtc2Local(listValue.get(i)) : listValue.get(i);
            }

            return arrValue;
        }

        return null;
    }

    @Override
    protected void setValueToCfg(@NonNull LnkgManifestCfgItemV1 cfgItemV1, @NonNull int[] value) {
        // This is the reverse of getValueFromCfg. The local start and end times go back to UTC in
        // the same order; other entries are kept as they are.
        List<Integer> listValue = new ArrayList<>(value.length);

        for (int val : value) {
            // listValue.size() equals the index of the current element, since one entry is added
            // per pass, so only the first two values are converted.
            listValue.add(listValue.size() <= IDX_END_TIME ? SysUtils.Time.daytimeLocal2Utc(val) : val);
        }

        cfgItemV1.setArrValue(listValue);
    }
}
