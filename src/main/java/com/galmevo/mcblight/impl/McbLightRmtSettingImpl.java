/*
 * Builds the settings list for a remote: a title row and a delayed-power slider whose choice is
 * stored through McbLightDelayPowerHelper under the REMOTER type and the remote id.
 */
package com.galmevo.mcblight.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleProgressData;

import java.util.ArrayList;
import java.util.List;

/**
 * 小循环遥控器的设置项
 */
public class McbLightRmtSettingImpl extends DefaultDevSettingImpl {

    private McbLightRmtDev mRmtDev;
    private McbLightDelayPowerHelper mDelayHelper;

    public McbLightRmtSettingImpl(@NonNull McbLightRmtDev rmtDev) {
        this.mRmtDev = rmtDev;
        this.mDelayHelper = McbLightDelayPowerHelper.getInstance();
    }

    @Override
    public List<BaseHolderData> provideItemData(Void userData) {
        List<BaseHolderData> items = new ArrayList<>();

        // 设备控制
        String title = ThemeManager.getString(R.string.bsvw_dev_setting_device_control);
        BaseHolderData dData = buildTitleItem(title, null, null);
        items.add(dData);

        // 延时开关灯
        SimpleProgressData delayData = buildDelayOnOffItem();
        items.add(delayData);

        return items;
    }

    private SimpleProgressData buildDelayOnOffItem() {
        // buildKey drops the serial for REMOTER, so the saved delay is keyed by remote id alone
        // and is shared by remotes with the same id.
        int delayValue = mDelayHelper.getDelayValue(mRmtDev.getSn(), McbLightDelayPowerHelper.TYPE.REMOTER, mRmtDev.getRemoteId());
        // The default value 8 maps to index 1; a value missing from the table maps to index 0.
        int index = mDelayHelper.valueToIndex(delayValue);
        SimpleProgressData delayData = new SimpleProgressData();
        delayData.title = ThemeManager.getString(R.string.cmlt_power_switch_delay);
        delayData.minValue = 0;
        // The slider works on indices 0..3, the table positions, not on delay values.
        delayData.maxValue = mDelayHelper.getMaxDelayLength() - 1;
        delayData.value = index;
        delayData.valueDesc = mDelayHelper.getDelayValueDesc(index);
        delayData.mProgressListener = new SimpleProgressData.OnProgressListener() {
            @Override
            public void onProgress(SimpleProgressData data, int index) {
                // Ignores indices outside the table, then saves the mapped delay value and
                // refreshes the row's index and text.
                if (index < 0 || index >= mDelayHelper.getMaxDelayLength()) {
                    return;
                }
                mDelayHelper.saveDelayValue(mRmtDev.getSn(), McbLightDelayPowerHelper.TYPE.REMOTER, mRmtDev.getRemoteId(), mDelayHelper.indexToValue(index));
                data.value = index;
                data.valueDesc = mDelayHelper.getDelayValueDesc(index);
                data.notifyDataChanged();
            }
        };
        return delayData;
    }
}
