/*
 * Builds a smaller settings list for an McbLightSlave used as a switch: a title, the desktop
 * shortcut, an optional jy toggle, an optional match entry and the device info rows. initData must
 * return true before the list is built, because it caches the device in mLightSlave. The jy toggle
 * checks admin permission and sends its checked state to mCmdHandler under CMD_LIGHT_OFFJY, and
 * doCmdAction maps that id to setOffJiyi.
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
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

public class McbSmartSwitchSettingImpl extends DefaultDevSettingImpl {
    /**
     * 1 << 8 | 1 is 257. The id is compared only inside this class, so it can share its value with
     * command ids in other setting classes.
     */
    private static final int CMD_LIGHT_OFFJY = 1 << 8 | 1;

    private McbLightSlave mLightSlave;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        if (mBaseDev instanceof McbLightSlave) {
            mLightSlave = (McbLightSlave) mBaseDev;
        }
        // For any other device type mLightSlave stays null and false is returned; later methods
        // use it without a check.
        return mBaseDev instanceof McbLightSlave;
    }

    @Override
    public boolean setCmdHandler(CommCmdHandler cmdHandler) {
        boolean result = super.setCmdHandler(cmdHandler);
        if (cmdHandler != null) {
            // The refresh delay becomes 10 * 1000 = 10000 ms and is applied only to a non-null
            // handler.
            cmdHandler.setRefreshDelayMs(10 * 1000);
        }
        return result;
    }

    @Override
    public boolean doCmdAction(int cmd, Object cmdObj) {
        // Any cmd other than CMD_LIGHT_OFFJY keeps -1 and returns false; a setOffJiyi result of 0
        // means success.
        int ret = -1;
        switch (cmd) {
            case CMD_LIGHT_OFFJY:
                ret = mLightSlave.setOffJiyi((Boolean) cmdObj);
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
        items.add(buildTitleItem(title, null, null));

        // 桌面快捷方式
        items.add(buildCommDesktopShortcut());

        // 断电记忆功能配置按钮
        SimpleCheckData offJiyi = buildJyItem();
        if (offJiyi != null) {
            items.add(offJiyi);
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
     * 构建断电记忆按钮信息
     */
    private SimpleCheckData buildJyItem() {
        // Gated on isSupportFdJy; this toggle uses the switch-specific title and description
        // strings.
        if (!mLightSlave.isSupportFdJy()) {
            return null;
        }
        String title = ThemeManager.getString(R.string.mlgt_setting_sw_off_jiyi);
        boolean isCheck = mLightSlave.isOpenJiyi();
        SimpleCheckData offJiyi = buildCheckItem(title, null,
                isCheck, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without admin permission nothing is sent. Otherwise the CheckBox's state
                        // after the click is sent, and any non-CheckBox view sends false.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        boolean isCheck = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_LIGHT_OFFJY, isCheck);
                    }
                });
        offJiyi.desc = ThemeManager.getString(R.string.mlgt_setting_sw_off_jiyi_desc);
        return offJiyi;
    }

    /**
     * 构建配对信息
     */
    private SimpleNextData buildMatchItem() {
        // Gated on isSupportLightLock, even though this list has no lock toggle.
        if (!mLightSlave.isSupportLightLock()) {
            return null;
        }
        String title = ThemeManager.getString(R.string.mlgt_setting_light_match);
        SimpleNextData matchData = buildNextItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Native match call on the device handle. A KitRs.clibRsMap result of 0 shows the
                // success toast; any other result shows the failure toast.
                int ret = McbLightSlave.jniMcbLightMatch(mLightSlave.getHandle());
                int resId = (KitRs.clibRsMap(ret) == 0) ? R.string.bsvw_comm_apply_success_tips : R.string.bsvw_comm_fail;
                AlertToast.showAlert(ThemeManager.getString(resId));
            }
        });
        matchData.desc = ThemeManager.getString(R.string.mlgt_setting_light_match_desc);
        return matchData;
    }
}
