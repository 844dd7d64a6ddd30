/*
 * Builds the settings list for a light group under a gateway and carries out the toggles chosen
 * there. provideItemData assembles a title, the delayed-power slider, and optional segment,
 * memory, lock and match rows, depending on what the group control helper reports as supported.
 * Delay choices are persisted through McbLightDelayPowerHelper under the gateway serial and group
 * id. Checkbox rows pass a command code and the new checked state to mCmdHandler, and doCmdAction
 * turns those codes into McbLightGroupCtrlHelper calls; the match row calls the native group match
 * directly and reports the outcome as a toast.
 */
package com.galmevo.mcblight.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightGroup;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.helper.McbLightGroupCtrlHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleProgressData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class McbLightGroupSettingImpl extends DefaultDevSettingImpl {

    /**
     * Local command codes passed to mCmdHandler and decoded in doCmdAction.
     */
    private static final int CMD_LIGHT_FENDUAN  = 0x101;
    private static final int CMD_LIGHT_OFFJY    = 0x102;
    private static final int CMD_LIGHT_LOCK     = 0x103;

    private McbLightDelayPowerHelper mDelayHelper;
    private McbLightGroupCtrlHelper mCtrlHelper;
    private McbLightGroup mGroup;
    private McbGwDev mGwDev;

    public McbLightGroupSettingImpl(@NonNull McbLightGroupCtrlHelper ctrlHelper, @NonNull McbLightGroup group) {
        this.mCtrlHelper = ctrlHelper;
        this.mGroup = group;
        // The gateway is captured once here; provideItemData returns an empty list if it was null
        // at construction.
        this.mGwDev = group.getMaster();
        this.mDelayHelper = McbLightDelayPowerHelper.getInstance();
    }

    @Override
    public List<BaseHolderData> provideItemData(Void userData) {
        // The delay and match rows need the gateway serial or handle and the group id, so with
        // either missing an empty list is returned.
        if (mGwDev == null || mGroup == null) {
            return new ArrayList<>(0);
        }

        List<BaseHolderData> items = new ArrayList<>();

        // 设备控制
        String title = ThemeManager.getString(R.string.bsvw_dev_setting_device_control);
        // The title row comes first, then the delay slider, which is added whenever the list is
        // built.
        BaseHolderData titleData = buildTitleItem(title, null, null);
        items.add(titleData);
        // 延时开关灯
        SimpleProgressData delayItem = buildDelayOnOffItem();
        items.add(delayItem);

        // 分段
        SimpleCheckData fdData = buildFdItem();
        if (null != fdData) {
            items.add(fdData);
        }
        // 记忆开关
        SimpleCheckData jyData = buildJyItem();
        if (null != jyData) {
            items.add(jyData);
        }
        // 灯光锁定
        SimpleCheckData lockData = buildLockItem();
        if (null != lockData) {
            items.add(lockData);
        }

        // 匹配灯模块
        SimpleNextData matchData = buildMatchItem();
        if (null != matchData) {
            items.add(matchData);
        }
        return items;
    }

    private SimpleProgressData buildDelayOnOffItem() {
        // The stored value is mapped to a slider index; the default 8 gives index 1, and an
        // unknown value falls back to index 0.
        int delayValue = mDelayHelper.getDelayValue(mGwDev.getSn(), McbLightDelayPowerHelper.TYPE.GROUP, mGroup.getGroupId());
        int index = mDelayHelper.valueToIndex(delayValue);
        SimpleProgressData delayData = new SimpleProgressData();
        delayData.title = ThemeManager.getString(R.string.cmlt_power_switch_delay);
        delayData.minValue = 0;
        // The slider range is the table indices 0..3, not raw delay values.
        delayData.maxValue = mDelayHelper.getMaxDelayLength() - 1;
        delayData.value = index;
        delayData.valueDesc = mDelayHelper.getDelayValueDesc(index);
        delayData.mProgressListener = new SimpleProgressData.OnProgressListener() {
            @Override
            public void onProgress(SimpleProgressData data, int index) {
                // Out-of-range indices are ignored, so no value outside the table is saved;
                // otherwise the mapped delay value, not the index, is persisted and the row
                // redrawn.
                if (index < 0 || index >= mDelayHelper.getMaxDelayLength()) {
                    return;
                }
                mDelayHelper.saveDelayValue(mGwDev.getSn(), McbLightDelayPowerHelper.TYPE.GROUP, mGroup.getGroupId(), mDelayHelper.indexToValue(index));
                data.value = index;
                data.valueDesc = mDelayHelper.getDelayValueDesc(index);
                data.notifyDataChanged();
            }
        };
        return delayData;
    }

    private SimpleCheckData buildFdItem() {
        // The segment and memory rows share the isSupportFdJy condition, so they appear or are
        // hidden together.
        if (!mCtrlHelper.isSupportFdJy()) {
            return null;
        }
        // 分段
        final String titleFd = ThemeManager.getString(R.string.mlgt_setting_fenduan);
        SimpleCheckData fdData = buildCheckItem(titleFd, null, mCtrlHelper.isOpenFenduan(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-admin users get no command issued.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // The checked state is read from the clicked view; a view that is not a CheckBox
                // counts as unchecked.
                boolean check = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_LIGHT_FENDUAN, check);
            }
        });
        String str = ThemeManager.getString(R.string.mlgt_setting_fenduan_desc);
        fdData.desc = str;
        return fdData;
    }

    private SimpleCheckData buildJyItem() {
        if (!mCtrlHelper.isSupportFdJy()) {
            return null;
        }
        // 记忆开关
        final String titleJy = ThemeManager.getString(R.string.mlgt_setting_off_jiyi);
        SimpleCheckData jyData = buildCheckItem(titleJy, null, mCtrlHelper.isOpenJiyi(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                boolean check = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_LIGHT_OFFJY, check);
            }
        });
        String srcJy = ThemeManager.getString(R.string.mlgt_setting_off_jiyi_desc);
        jyData.desc = srcJy;
        return jyData;
    }

    private SimpleCheckData buildLockItem() {
        if (!mCtrlHelper.isSupportLightLock()) {
            return null;
        }
        // 灯光锁定
        final String titleLock = ThemeManager.getString(R.string.mlgt_setting_light_lock);
        SimpleCheckData lockData = buildCheckItem(titleLock, null, mCtrlHelper.isOpenLightLock(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                boolean check = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_LIGHT_LOCK, check);

            }
        });
        String srcLock = ThemeManager.getString(R.string.mlgt_setting_light_lock_desc);
        lockData.desc = srcLock;
        return lockData;
    }

    private SimpleNextData buildMatchItem() {
        // Matching is gated on light-lock support, the same condition as the lock row.
        if (!mCtrlHelper.isSupportLightLock()) {
            return null;
        }
        // 匹配灯模块
        final String titleMatch = ThemeManager.getString(R.string.mlgt_setting_light_match);
        SimpleNextData matchData = buildNextItem(titleMatch, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs synchronously on click with the gateway handle and group id, and without
                // the admin check the checkbox rows use.
                int errCode = McbLightSlave.jniMcbGroupMatch(mGwDev.getHandle(), mGroup.getGroupId());
                int errResId = KitRs.clibRsMap(errCode);
                String toast;
                // A resource id of 0 from KitRs.clibRsMap is treated as success; any other id
                // shows the generic failure toast.
                if (0 == errResId) {
                    toast = ThemeManager.getString(R.string.bsvw_comm_apply_success_tips);
                } else {
                    toast = ThemeManager.getString(R.string.bsvw_comm_fail);
                }
                AlertToast.showAlert(toast);
            }
        });
        String srcMatch = ThemeManager.getString(R.string.mlgt_setting_light_match_desc);
        matchData.desc = srcMatch;
        return matchData;
    }

    @Override
    public boolean doCmdAction(int cmd, Object extra) {
        // Starts at -1 so an unknown command reports false.
        int errCode = -1;
        switch (cmd) {
            case CMD_LIGHT_FENDUAN:
                // extra must be a Boolean; it is cast and unboxed directly.
                errCode = mCtrlHelper.setFenduan((Boolean) extra);
                break;
            case CMD_LIGHT_OFFJY:
                errCode = mCtrlHelper.setOffJiyi((Boolean) extra);
                break;
            case CMD_LIGHT_LOCK:
                errCode = mCtrlHelper.setLightLock((Boolean) extra);
                break;
            default:
                break;
        }
        return 0 == errCode;
    }
}
