/*
 * Builds the device settings list for a McbLHAirconSlave: a smart-control section with a
 * smart-temperature switch row, a device-control section with the common timer row, and a
 * device-info section. initData must run first, because it is the only place mLhSlave is set;
 * until then the smart-temperature row is left out. The row's checkbox sends an enable or disable
 * command to the device, and tapping the row opens McbLHSmartTempFragment.
 */
package com.galmevo.lhaircon.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.lhaircon.dev.McbLHAirconSlave;
import com.galmevo.lhaircon.ui.McbLHSmartTempFragment;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 冷暖省电机设置页回调实现
 */
public class McbLHAirconDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Set only by initData, and only when the base device is a McbLHAirconSlave; otherwise it
     * stays null.
     */
    private McbLHAirconSlave mLhSlave;

    /**
     * 构建智能控温cell数据
     * @return 智能控温cell数据
     */
    @Nullable
    private SimpleCheckData buildSmartTempItem() {
        // A null return makes provideItemData leave the smart-temperature row out.
        if (mLhSlave == null)
            return null;
        // 获取智能控温指令
        ClibCmacSCT ctrl = mLhSlave.getSmartTempCtrl();
        if (ctrl == null)
            return null;

        // 格式化显示信息
        StringBuilder builder = new StringBuilder();
        // No row is built unless the device reports support and the data is valid, so the builder
        // text is used only here.
        if (ctrl.isSupport() && ctrl.isDataValid()) {
            if (ctrl.isEnable()) {
                // The range text is filled only when smart temperature is enabled, both display
                // values are positive and the UI language is Chinese; otherwise rightDesc is an
                // empty string.
                int min = UiUtils.TempHum.getDisplayTemp(ctrl.getMin());
                int max = UiUtils.TempHum.getDisplayTemp(ctrl.getMax());
                // For example, min 20 and max 26 give "20~" followed by the description of the raw
                // max. Equal values give just the description of the raw min.
                if (min > 0 && max > 0
                        && ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    // 该数据只在中文环境下展示
                    if (max == min)
                        builder.append(UiUtils.TempHum.getCentTempDesc(ctrl.getMin()));
                    else
                        builder.append(min)
                                .append("~")
                                .append(UiUtils.TempHum.getCentTempDesc(ctrl.getMax()));
                }
            }

            SimpleCheckData item = new SimpleCheckData();
            item.title = ThemeManager.getString(R.string.cmac_smart_temp);
            item.rightDesc = builder.toString();
            item.checked = ctrl.isEnable();
            item.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The control is fetched again at click time, so the command is built from the
                    // slave's current state rather than the object captured when the row was
                    // built.
                    ClibCmacSCT ctrl = mLhSlave.getSmartTempCtrl();
                    if (ctrl == null) {
                        return;
                    }

                    // 处理 checkbox 为 0（默认值） 的情况
                    // 这种情况下点 checkbox 需要进入智能控温参数设置页
                    if (ctrl.getMin() == 0) {
                        // A minimum of 0 is treated as never configured, so the click opens the
                        // parameter page instead of toggling.
                        McbLHSmartTempFragment.showThisPage(mBaseFragment, mHandle);
                        return;
                    }

                    // 先判断权限
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        // Without admin permission no command is sent, and the page is refreshed
                        // instead.
                        mBaseFragment.refreshPageUi();
                        return;
                    }

                    // 控制智能控温
                    ctrl.setEnable(v instanceof CheckBox && ((CheckBox)v).isChecked());
                    // The result is only logged and is not shown to the user.
                    int ret = mLhSlave.ctrlSmartTemp(ctrl);
                    Log.Tools.i("control temp ctrl,result : " + ret);
                }
            };
            // Tapping the row body opens the parameter page whatever the switch state is.
            item.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData data) {
                    McbLHSmartTempFragment.showThisPage(mBaseFragment, mHandle);
                }
            };
            return item;
        }

        return null;
    }


    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // The parent runs first, and mBaseDev is read after it.
        super.initData(baseFragment);

        if (mBaseDev instanceof McbLHAirconSlave) {
            mLhSlave = (McbLHAirconSlave) mBaseDev;
            // After a successful cast this is always true.
            return mLhSlave != null;
        }

        // Any other device type leaves mLhSlave unset and reports failure.
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void param) {
        // Section titles are always added, even when the row after them is null and skipped.
        List<BaseHolderData> models = new ArrayList<>();

        // 智能控制
        models.add(buildTitleItem(ThemeManager.getString(com.galmevo.lhaircon.R.string.bsvw_dev_setting_smart_control),
                null, null));

        // 智能控温
        SimpleCheckData smartTemp = buildSmartTempItem();
        if (smartTemp != null)
            models.add(smartTemp);

        // 设备功能控制
        models.add(buildTitleItem(ThemeManager.getString(com.galmevo.lhaircon.R.string.bsvw_dev_setting_device_control),
                null, null));
        // 定时
        SimpleNextData commTimer = buildCommTimerItem(CommTimerListFragment.class.getName());
        if (commTimer != null)
            models.add(commTimer);

        // 设备信息
        models.add(buildTitleItem(ThemeManager.getString(com.galmevo.lhaircon.R.string.bsvw_dev_setting_dev_info),
                null, null));
        models.addAll(buildCommDevInfoItems(mBaseDev));

        return models;
    }
}
