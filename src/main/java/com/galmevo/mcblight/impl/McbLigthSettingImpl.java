/*
 * Builds the settings list for an McbLightSlave device and turns its switch toggles into device
 * commands. initData must return true first, because it caches the device in mLightSlave, and
 * every builder and doCmdAction dereference that field. provideItemData asks the device which
 * features it supports and adds only those items. Each checkbox listener checks admin permission,
 * then passes a command id and the new checked state to mCmdHandler, and doCmdAction maps that id
 * to the matching setter. The delay slider only stores a value per serial number through
 * McbLightDelayPowerHelper, and the control helpers read that value when they build a delay
 * command.
 */
package com.galmevo.mcblight.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleProgressData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

public class McbLigthSettingImpl extends DefaultDevSettingImpl {
    /**
     * The three command ids share the high byte 1 and differ only in the low byte: 1 << 8 | 1 is
     * 256 + 1 = 257, so the ids are 257, 258 and 259.
     */
    private static final int CMD_LIGHT_FENDUAN = 1 << 8 | 1;
    private static final int CMD_LIGHT_OFFJY = 1 << 8 | 2;
    private static final int CMD_LIGHT_LOCK = 1 << 8 | 3;

    private McbLightSlave mLightSlave;
    /**
     * Singleton that holds delay values keyed by device serial number; the slider here writes to
     * it and the control helpers read from it.
     */
    private McbLightDelayPowerHelper mDelayHelper = McbLightDelayPowerHelper.getInstance();

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // mLightSlave is assigned only when mBaseDev is an McbLightSlave. For any other type it
        // stays null and false is returned, and the later methods use it without a check.
        if (mBaseDev instanceof McbLightSlave) {
            mLightSlave = (McbLightSlave) mBaseDev;
        }
        return mBaseDev instanceof McbLightSlave;
    }

    @Override
    public boolean setCmdHandler(CommCmdHandler cmdHandler) {
        boolean result = super.setCmdHandler(cmdHandler);
        if (cmdHandler != null) {
            // After the base call, the handler's refresh delay is set to 10 * 1000 = 10000 ms; a
            // null handler still goes to the base but is skipped here.
            cmdHandler.setRefreshDelayMs(10 * 1000);
        }
        return result;
    }

    @Override
    public boolean onKitEventReceived(int event, int handle, int msgContent) {
        return super.onKitEventReceived(event, handle, msgContent);
    }

    @Override
    public boolean doCmdAction(int cmd, Object cmdObj) {
        // Starts at -1, so an unknown cmd leaves it nonzero and returns false; a setter result of
        // 0 counts as success. cmdObj is cast to Boolean, so callers must pass the checked state
        // as one.
        int ret = -1;
        switch (cmd) {
            case CMD_LIGHT_FENDUAN:
                ret = mLightSlave.setFenduan((Boolean) cmdObj);
                break;
            case CMD_LIGHT_OFFJY:
                ret = mLightSlave.setOffJiyi((Boolean) cmdObj);
                break;
            case CMD_LIGHT_LOCK:
                ret = mLightSlave.setLightLock((Boolean) cmdObj);
                break;
            default:
                break;
        }
        return ret == 0;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> items = new ArrayList<>();
        final String title = ThemeManager.getString(R.string.bsvw_dev_setting_device_control);
        // Items are added in display order: title, delay slider, desktop shortcut, the fd, jy and
        // lock toggles, the match entry, then the device info rows. A builder that returns null
        // means the device lacks that feature, and its item is left out.
        items.add(buildTitleItem(title, null, null));

        // 延时开控制
        if (mLightSlave.isSupportDelay()) {
            items.add(buildDelayOnOffItem());
        }

        // 桌面快捷方式
        items.add(buildCommDesktopShortcut());

        // 支持分段时，才需要加入此按钮
        SimpleCheckData fdItem = buildFdItem();
        if (fdItem != null) {
            items.add(fdItem);
        }

        // 断电记忆功能配置按钮
        SimpleCheckData offJiyi = buildJyItem();
        if (offJiyi != null) {
            items.add(offJiyi);
        }

        // 照明锁设置
        SimpleCheckData lightLock = buildLockItem();
        if (lightLock != null) {
            items.add(lightLock);
        }

        // 配对
        SimpleNextData match = buildMatchItem();
        if (match != null) {
            items.add(match);
        }

        // 设备信息
        items.addAll(buildCommDevInfoItems(mBaseDev));
        return items;
    }

    /**
     * 构建照明锁配置按钮信息
     */
    private SimpleCheckData buildLockItem() {
        // This item and buildMatchItem use the same isSupportLightLock gate, so they appear
        // together or not at all.
        if (!mLightSlave.isSupportLightLock()) {
            return null;
        }
        String title = ThemeManager.getString(R.string.mlgt_setting_light_lock);
        boolean isCheck = mLightSlave.isOpenLightLock();
        SimpleCheckData lightLockData = buildCheckItem(title, null,
                isCheck, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin permission the click returns before any command is sent.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // Reads the state the CheckBox has after the click; a click from any other view
                // type sends false. The id matches the CMD_LIGHT_LOCK case in doCmdAction.
                boolean isCheck = v instanceof CheckBox && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_LIGHT_LOCK, isCheck);
            }
        });
        lightLockData.desc = ThemeManager.getString(R.string.mlgt_setting_light_lock_desc);
        return lightLockData;
    }

    /**
     * 构建分段按钮信息
     */
    private SimpleCheckData buildFdItem() {
        // Uses the same isSupportFdJy gate as buildJyItem, so the fd and jy toggles are shown
        // together or not at all.
        if (!mLightSlave.isSupportFdJy()) {
            return null;
        }
        String title = ThemeManager.getString(R.string.mlgt_setting_fenduan);
        boolean isCheck = mLightSlave.isOpenFenduan();
        SimpleCheckData fdData = buildCheckItem(title, null, isCheck, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // Same pattern as the lock toggle: permission check first, then the new checked
                // state is sent under CMD_LIGHT_FENDUAN.
                boolean isCheck = v instanceof CheckBox && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_LIGHT_FENDUAN, isCheck);
            }
        });
        fdData.desc = ThemeManager.getString(R.string.mlgt_setting_fenduan_desc);
        return fdData;
    }

    /**
     * 构建断电记忆按钮信息
     */
    private SimpleCheckData buildJyItem() {
        if (!mLightSlave.isSupportFdJy()) {
            return null;
        }
        String title = ThemeManager.getString(R.string.mlgt_setting_off_jiyi);
        boolean isCheck = mLightSlave.isOpenJiyi();
        SimpleCheckData offJiyi = buildCheckItem(title, null,
                isCheck, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                boolean isCheck = v instanceof CheckBox && ((CheckBox) v).isChecked();
                // CMD_LIGHT_OFFJY is routed by doCmdAction to setOffJiyi.
                mCmdHandler.onHappened(CMD_LIGHT_OFFJY, isCheck);
            }
        });
        offJiyi.desc = ThemeManager.getString(R.string.mlgt_setting_off_jiyi_desc);
        return offJiyi;
    }

    /**
     * 构建配对信息
     */
    private SimpleNextData buildMatchItem() {
        if (!mLightSlave.isSupportLightLock()) {
            return null;
        }
        String title = ThemeManager.getString(R.string.mlgt_setting_light_match);
        SimpleNextData matchData = buildNextItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the native match directly with the device handle rather than going through
                // mCmdHandler, and maps the result through KitRs.clibRsMap; only a mapped 0 shows
                // the success toast.
                int ret = McbLightSlave.jniMcbLightMatch(mLightSlave.getHandle());
                int resId = (KitRs.clibRsMap(ret) == 0) ? R.string.bsvw_comm_apply_success_tips : R.string.bsvw_comm_fail;
                AlertToast.showAlert(ThemeManager.getString(resId));
            }
        });
        matchData.desc = ThemeManager.getString(R.string.mlgt_setting_light_match_desc);
        return matchData;
    }


    private SimpleProgressData buildDelayOnOffItem() {
        // The slider works on indexes, not raw values. The value saved for this serial is
        // converted to an index, and maxValue is the length minus one, so a length of 5 gives
        // indexes 0 to 4.
        int savedDelayValue = mDelayHelper.getDelayValue(mLightSlave.getSn());
        int progrgress = mDelayHelper.valueToIndex(savedDelayValue);

        SimpleProgressData data = new SimpleProgressData();
        data.title = ThemeManager.getString(R.string.cmlt_power_switch_delay);
        data.minValue = 0;
        data.maxValue = mDelayHelper.getMaxDelayLength() - 1;
        data.value = progrgress;
        data.valueDesc = mDelayHelper.getDelayValueDesc(progrgress);

        data.mProgressListener = new SimpleProgressData.OnProgressListener() {
            @Override
            public void onProgress(SimpleProgressData data, int seekbarProgrgress) {
                // Progress outside the index range is ignored. A valid index is converted back to
                // a delay value and saved under the device serial. Nothing is sent to the device
                // here; the value is read later when a delay command (cmd 13) is built.
                if (seekbarProgrgress >= 0 && seekbarProgrgress < mDelayHelper.getMaxDelayLength()) {
                    int newDelayValue = mDelayHelper.indexToValue(seekbarProgrgress);
                    mDelayHelper.saveDelayValue(mLightSlave.getSn(), newDelayValue);

                    // Updates the item model and notifies it, so the label shows the description
                    // for the new index.
                    data.value = seekbarProgrgress;
                    data.valueDesc = mDelayHelper.getDelayValueDesc(seekbarProgrgress);
                    data.notifyDataChanged();
                }
            }
        };
        return data;
    }
}
