/*
 * Builds the settings list for a LedeLightDev. initData must return true first, since it binds
 * mLedeLightDev and mLedeLight, which provideItemData and its builders read without further
 * checks. provideItemData assembles a device-control section (an optional delay slider, an
 * optional remote reboot item, restore factory and a desktop shortcut), then an adjust-params
 * section (the Wi-Fi reset page and an optional power-recovery switch), then the common device
 * info items. Writes go through native calls on the inherited mHandle. The restore-factory and
 * power-recovery actions first require ADMIN permission.
 */
package com.galmevo.ledelight.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.LedeLightOnStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.ui.LedeLightResetWiFiFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleProgressData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐蝶灯的设置界面实现类
 *
 */
public class LedeLightDevSettingImpl extends DefaultDevSettingImpl {
    private LedeLightDev mLedeLightDev = null;
    private ClibLedeLight mLedeLight = null;

    // 开关延迟参数列表（UI 显示顺序与此值顺序一一对应）
    private int[] delaySectionValue = { 0, 8, 12, 20 };
    /**
     * Labels for the delay slider, where index i describes delaySectionValue[i]; the slider
     * position indexes both arrays, so they must keep the same length and order.
     */
    private String[] delaySectionDesc = {
            ThemeManager.getString(R.string.wlgt_power_switch_delay_close),
            ThemeManager.getString(R.string.wlgt_power_switch_delay_low),
            ThemeManager.getString(R.string.wlgt_power_switch_delay_mid),
            ThemeManager.getString(R.string.wlgt_power_switch_delay_high)
    };

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        boolean isOk = false;
        // Any other device type, or a LedeLightDev whose getLedeLight returns null, makes initData
        // report false.
        if (mBaseDev != null && mBaseDev instanceof LedeLightDev) {
            mLedeLightDev = (LedeLightDev) mBaseDev;
            mLedeLight = mLedeLightDev.getLedeLight();
            if (mLedeLight != null) {
                isOk = true;
            }
        }
        return isOk;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> dataList = new ArrayList<>();
        dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // Optional builders return null when the device lacks the feature, so their items are
        // added only when built.
        BaseHolderData data = buildDelayOnOffItem();
        if (data != null)
            dataList.add(data);
        data = buildWiFiRemoteReboot();
        if (data != null)
            dataList.add(data);
        dataList.add(buildNoneItem(ThemeManager.getString(R.string.wlgt_restore_factory), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestoreFactoryDialog();
            }
        }));
        dataList.add(buildCommDesktopShortcut());

        dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params), null, null));
        dataList.add(buildNextItem(ThemeManager.getString(R.string.wlgt_reset_wifi), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Wi-Fi reset page for the same device handle.
                LedeLightResetWiFiFragment.showThisPage(mBaseFragment.getContext(), mHandle);
            }
        }));
        data = buildRecoverPowerItem();
        if (data != null)
            dataList.add(data);

        // 添加“关于设备”段落
        dataList.addAll(buildCommDevInfoItems(mLedeLightDev));
        return dataList;
    }

    /**
     * 创建“开关延迟”配置项
     */
    private SimpleProgressData buildDelayOnOffItem() {
        SimpleProgressData progressData = null;
        // Without device support no slider is built and null is returned.
        if (mLedeLight.isSupportDelayOnOff()) {
            int delaySensor = mLedeLight.getOnOffDelay();
            // Finds the slider index of the reported delay by linear search: a reported 12 stops
            // at index 2, while an unlisted value such as 10 runs the index up to 4, which the
            // check below resets to 0.
            int selectIndex = 0;
            for (int delayValue : delaySectionValue) {
                if (delayValue == delaySensor) {
                    break;
                }
                selectIndex += 1;
            }
            // 设备上报的值不在列表中时显示第一项
            if (selectIndex >= delaySectionValue.length) {
                selectIndex = 0;
            }

            progressData = new SimpleProgressData();
            progressData.title = ThemeManager.getString(R.string.wlgt_power_switch_delay);
            progressData.minValue = 0;
            // The slider moves over indices 0 to 3, not over raw delay values.
            progressData.maxValue = delaySectionValue.length - 1;
            progressData.value = selectIndex;
            progressData.valueDesc = delaySectionDesc[selectIndex];
            progressData.mProgressListener = new SimpleProgressData.OnProgressListener() {
                @Override
                public void onProgress(SimpleProgressData data, int progress) {
                    // Out-of-range positions are ignored so that they can't index past the arrays.
                    if (progress < 0 || progress >= delaySectionDesc.length) {
                        return;
                    }

                    // Sends the raw delay for the chosen index as a byte, so progress 3 sends 20;
                    // the mapped result 0 counts as success.
                    int rs = KitRs.clibRsMap(LedeLightDev.jniConfigDelayOnOff(mHandle, (byte) delaySectionValue[progress]));
                    Log.Tools.i("control delay onoff result : " + rs);
                    if (rs == 0) {
                        data.value = progress;
                        data.valueDesc = delaySectionDesc[progress];
                    }
                    // Notifies even when the call failed, so the item is redrawn from its
                    // unchanged value and label.
                    data.notifyDataChanged();
                }
            };
        }
        return progressData;
    }

    private SimpleCheckData buildRecoverPowerItem() {
        SimpleCheckData result = null;
        LedeLightOnStat stat = mLedeLight.getOnStat();
        // The switch appears only when the device reports an on-state and that state is valid.
        if (stat != null && stat.isValid()) {
            result = buildCheckItem(ThemeManager.getString(R.string.wlgt_recover_power), null, stat.isEnable(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }

                    // A click from anything other than a CheckBox counts as unchecked.
                    boolean isSelect = v instanceof CheckBox && ((CheckBox) v).isChecked();
                    // Re-reads the current state at click time, and starts from a new one if the
                    // device has none.
                    LedeLightOnStat stat = mLedeLight.getOnStat();
                    if (stat == null) {
                        stat = new LedeLightOnStat();
                    }
                    stat.setEnable(isSelect);
                    // The type byte is set together with the enable flag: 3 when enabled, 1 when
                    // disabled.
                    if (isSelect) {
                        stat.setType((byte) 3);
                    } else {
                        stat.setType((byte) 1);
                    }
                    // Passes the stat along with its class name as converted by
                    // JniUtil.toJniClassName; the mapped result is only logged.
                    int result = KitRs.clibRsMap(
                            LedeLightDev.jniConfigOnState(mHandle, JniUtil.toJniClassName(LedeLightOnStat.class.getName()), stat));
                    Log.Tools.i("send config on state result : " + result);
                }
            });
            result.desc = ThemeManager.getString(R.string.wlgt_recover_power_desc);
        }
        return result;
    }

    /**
     * 弹出恢复出厂的提示框
     */
    private void showRestoreFactoryDialog() {
        // Confirmation dialog; restore factory runs only from its positive button.
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.wlgt_restore_factory_desc), 0);
        dialog.setTitle(R.string.bsvw_comm_warn);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission check sits in the confirm handler, so without ADMIN nothing is
                // sent even after confirming.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                int rs = Clib.jniDevRestoreFactory(mHandle);
                // The tip toast is shown only on return value 0; other results give no feedback.
                if (rs == 0) {
                    AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.wlgt_restore_factory_tips));
                }
            }
        });
        // Cancel has no listener and only closes the dialog.
        dialog.setNegativeMsg(R.string.common_cancel, null);
        dialog.show(mBaseFragment);
    }
}
