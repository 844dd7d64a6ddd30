/*
 * Builds the settings list for a device that must be a McbWukongSlave and turns taps on that list
 * into device commands. The list has three sections: control, adjustment and device info. initData
 * must succeed first, because provideItemData and every listener read mMcbWkSlave and mWkAdjust
 * without null checks. The LED-mode and sync toggles post a command id to mCmdHandler, and
 * doCmdAction handles those same ids: it calls the device and copies the new value into the cached
 * mWkAdjust. The adjustment entries open other fragments, most of them only for admins and only
 * after checkRFWukongStatus passes.
 */
package com.galmevo.mnwk.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.ui.adjust.McbWkAutoAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkOnoffAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkOrientationFragment;
import com.galmevo.mnwk.ui.adjust.McbWkParamAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkPositionAdjustFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbWkSmartSettingImpl extends DefaultDevSettingImpl {
    private ClibMcbWkAdjust mWkAdjust;
    private McbWukongSlave mMcbWkSlave;
    /**
     * Command ids shared by the click listeners, which post them to mCmdHandler, and doCmdAction,
     * which switches on them; values 1 to 3 sit below the ids the superclass handles in its
     * default branch.
     */
    private static final int CMD_SYNC_RMT = 1;
    private static final int CMD_SYNC_AC_STAT = 2;
    private static final int CMD_SYNC_LED_MODE = 3;
    /**
     * Keeps the LED group expanded or collapsed across list rebuilds, since buildLedItem reads it
     * each time provideItemData runs.
     */
    private boolean mLedModeExpand = false;

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        // Fails setup for any other device type, so the casts below and the later unchecked field
        // use only run for a McbWukongSlave.
        if (mBaseDev == null || !(mBaseDev instanceof McbWukongSlave)) {
            return false;
        }
        mMcbWkSlave = (McbWukongSlave) mBaseDev;
        mWkAdjust = mMcbWkSlave.getWkAdjust();
        // Setup only counts as successful when the device also supplies adjust data, because
        // almost every item builder reads mWkAdjust.
        return mWkAdjust != null;
    }

    @Override
    public boolean setCmdHandler(CommCmdHandler handler) {
        if (handler != null) {
            // Sets a 6000 ms refresh delay on the handler before the superclass stores it; a null
            // handler is passed through unchanged.
            handler.setRefreshDexDelayMs(6000);
        }
        return super.setCmdHandler(handler);
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> list = new ArrayList<>();

        // 控制
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 指示灯控制
        BaseHolderData ledData = buildLedItem();
        if (ledData != null) {
            list.add(ledData);
            // The expandable LED header is followed directly by its children in the flat list, so
            // the child rows appear under it.
            list.addAll(((SimpleExpandData)ledData).takeAllChildItems());
        }
        // 遥控器同步
        if (mWkAdjust.isSupportIrSyncCtrl()) {
            list.add(buildSyncRmt());
        }
        // 震动控制
        if (mWkAdjust.isSupportShockCtrl()) {
            list.add(buildSyncAcStat());
        }
        // 添加快捷方式
        list.add(buildCommDesktopShortcut());

        // 校正
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params), null, null));
        buildParamAdjustItem(list);
        buildMatchItem(list);
        if (mMcbWkSlave.isSupportOnoffCheck()) {
            buildOnOffAdjustItem(list);
        }
        // The orientation or IR-adjust entry needs two-way IR as well as orientation support.
        if (!mWkAdjust.isIrOneWay() && mMcbWkSlave.isSupportOrientation()) {
            buildIrtAjustItem(list);
        }
        if (mMcbWkSlave.isSupportAddrSet())
        {
            buildPositionAdjust(list);
        }

        // 信息
        List<BaseHolderData> commItems = buildCommDevInfoItems(mMcbWkSlave);
        list.addAll(commItems);
        return list;
    }


    @Override
    public boolean doCmdAction(int cmd, Object transfer) {
        int ret;
        switch (cmd) {
            case CMD_SYNC_RMT:
                // A non-admin gets true back without any device call, so the caller is not told
                // the command failed.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return true;
                }
                // transfer must be a Boolean, as posted by buildSyncRmt; any other type throws on
                // the cast, and null throws on unboxing.
                ret = mMcbWkSlave.setIrSyncOnoff((Boolean)transfer);
                Log.Tools.i("rmt ir sync: ret = " + ret);
                // The cached flag is updated whatever ret is, so the checkbox shows the requested
                // state on the next rebuild even if the device call failed.
                mWkAdjust.setIrSyncCtrl((Boolean)transfer);
                break;
            case CMD_SYNC_AC_STAT:
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return true;
                }
                ret = mMcbWkSlave.setSyncAirStat((Boolean)transfer);
                mWkAdjust.setShockCtrl((Boolean)transfer);
                Log.Tools.i("rmt  air stat sync: ret = " + ret);
                break;
            case CMD_SYNC_LED_MODE:
                // No permission check here: the LED child click listener already checked admin
                // rights before posting this id.
                byte mode = (Byte)transfer;
                ret = mMcbWkSlave.setLedMode(mode);
                mWkAdjust.setLedMode(mode);
                Log.Tools.i("control mcb wukong led state, result : " + ret);
                break;

            default:
                return super.doCmdAction(cmd, transfer);
        }
        // Success for the three local commands means the device call returned 0.
        return ret == 0;
    }

    /**
     * 构造校正项目
     * @param list 保存列表
     */
    private void buildParamAdjustItem(List<BaseHolderData> list) {
        list.add(buildNoneItem(ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        McbWkParamAdjustFragment.showThisPage(v.getContext(), mHandle);
                    }
                }));
    }

    /**
     * 构造匹配
     * @param list 保存列表
     */
    private void buildMatchItem(List<BaseHolderData> list) {
        list.add(buildNoneItem(ThemeManager.getString(R.string.mnwk_match_type),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        // Code matching only needs admin rights; unlike the on/off and orientation
                        // entries it does not check the device's online or IR state.
                        CmacCodeMatchFragment.showThisPage(v.getContext(), mHandle);
                    }
                }));
    }

    /**
     * 构造开关校正项
     * @param list 保存列表
     */
    private void buildOnOffAdjustItem(List<BaseHolderData> list) {
        // isSupportAutoCheck picks the title here, at build time, and is read again on click to
        // pick the target page: the auto-adjust page when true, the manual on/off page otherwise.
        String title = ThemeManager.getString(mWkAdjust.isSupportAutoCheck() ?
                R.string.cmac_code_adjust : R.string.mnwk_onoff_check);
        list.add(buildNoneItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                if (!checkRFWukongStatus()) {
                    return;
                }
                // Both guards must pass first: admin rights, then online with valid IR data and a
                // matched code.
                if (mWkAdjust.isSupportAutoCheck()) {
                    McbWkAutoAdjustFragment.showThisPage(mBaseFragment.getContext(), mHandle, 0);
                } else {
                    McbWkOnoffAdjustFragment.showThisPage(mBaseFragment.getContext(), mHandle);
                }
            }
        }));
    }

    private void buildIrtAjustItem(List<BaseHolderData> list) {
        // Same pattern as the on/off entry: auto-check support picks both the title and whether
        // the position-adjust or orientation page opens.
        String title = ThemeManager.getString(mWkAdjust.isSupportAutoCheck() ?
                R.string.mnwk_irt_adjust : R.string.mnwk_adjust_orientation);
        list.add(buildNoneItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                if (!checkRFWukongStatus()) {
                    return;
                }
                if (mWkAdjust.isSupportAutoCheck()) {
                    McbWkPositionAdjustFragment.showThisPage(mBaseFragment.getContext(), mHandle, 0);
                } else {
                    McbWkOrientationFragment.showThisPage(mBaseFragment.getContext(), mHandle);
                }
            }
        }));
    }

    /**
     * 构造设置位置项
     * @param list 保存列表
     */
    private void buildPositionAdjust(List<BaseHolderData> list) {

       // The right-hand text shows the cached address from mWkAdjust at build time.
       BaseHolderData holder = buildNextItem(ThemeManager.getString(R.string.mnwk_addr_set),
               String.valueOf(mWkAdjust.getAddr())
               , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPositionDialog();
            }
        });
       list.add(holder);
    }

    /**
     * 显示位置选择弹窗
     */
    private void showSelectPositionDialog() {
        // 构造对话框
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // Fills the wheel from UiUtils.TempHum.getCentTempList(1, 16), and the current address is
        // preselected by its string value.
        item.setDataSource(UiUtils.TempHum.getCentTempList(1, 16));

        item.currentValue(String.valueOf(mWkAdjust.getAddr()));
        // 生成对话框
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.mnwk_addr_set), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Key 2 must match the key passed to buildItem above, or no selection is found for
                // this wheel.
                int index = dialogFragment.getSelectedIndex(2);
                // Wheel positions are zero-based and addresses start at 1, so position 0 sends
                // address 1 and position 15 sends 16.
                byte addr = (byte) (index + 1);
                // The result is only logged; mWkAdjust is not changed here, so the shown address
                // comes from whatever the device later reports.
                int result = mMcbWkSlave.setAddr(addr);
                Log.Tools.i("control position set,result : " + result);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    private SimpleExpandData buildLedItem() {
        byte ledMode = mWkAdjust.getLedMode();

        List<SimpleExpChildData> childList = new ArrayList<>();
        // Children are added only for modes the device supports, and the off mode is always
        // present, so the group has one to three children. Each child is checked when the cached
        // mode matches its value: 3 is on, 1 is smart, 2 is off.
        if (mMcbWkSlave.isSupportLedOpenMode()) {
            childList.add(buildExpChildItem(
                    ThemeManager.getString(R.string.cmac_led_mode_on),
                    ThemeManager.getString(R.string.cmac_led_mode_on_desc), ledMode == 3));
        }

        if (mMcbWkSlave.isSupportLedSmartMode()) {
            childList.add(buildExpChildItem(
                    ThemeManager.getString(R.string.cmac_led_mode_smart),
                    ThemeManager.getString(R.string.cmac_led_mode_smart_desc), ledMode == 1));
        }

        childList.add(buildExpChildItem(
                ThemeManager.getString(R.string.cmac_led_mode_off),
                ThemeManager.getString(R.string.cmac_led_mode_off_desc), ledMode == 2));

        SimpleExpandData expData = buildExpandItem(ThemeManager.getString(R.string.cmac_led_mode_ctl),
                mLedModeExpand, new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                if (mBaseFragment == null || !(data instanceof SimpleExpandData)) {
                    return;
                }
                // Stores the new expanded state before refreshing, because the refresh rebuilds
                // the items and buildLedItem reads mLedModeExpand again.
                mLedModeExpand = ((SimpleExpandData)data).isExpand;
                refreshThisDataUi();
            }
        }, new IItemClickListener<SimpleExpChildData>() {
            @Override
            public void onItemClick(View view, SimpleExpChildData data) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // 1：智能，2：关闭，3：常亮
                byte mode = 1;
                // The tapped child is identified by comparing its title with the same string
                // resources used to build it. A title that matches none of them falls back to mode
                // 1.
                if (ThemeManager.getString(R.string.cmac_led_mode_off).equals(data.title)) {
                    mode = 2;
                } else if (ThemeManager.getString(R.string.cmac_led_mode_on).equals(data.title)) {
                    mode = 3;
                } else if (ThemeManager.getString(R.string.cmac_led_mode_smart).equals(data.title)) {
                    mode = 1;
                }
                // The Byte boxed here is what doCmdAction casts back with (Byte) for
                // CMD_SYNC_LED_MODE.
                mCmdHandler.onHappened(CMD_SYNC_LED_MODE, mode);
            }
        }, SysUtils.Arrays.toArray(childList));
        // 设置扩展项自动收起
        expData.clickAutoCollapse = true;
        return expData;
    }

    /**
     * 构造同步遥控状态选项
     * @return BaseHolderData
     */
    private SimpleCheckData buildSyncRmt() {
        SimpleCheckData checkData = buildCheckItem(ThemeManager.getString(
                R.string.mnwk_remote_sync), null, mWkAdjust.isIrSyncCtrl(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than a CheckBox counts as unchecked, so sync is turned off in
                // that case.
                boolean isCheck = (v instanceof CheckBox)
                        && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_SYNC_RMT, isCheck);
            }
        });
        checkData.desc = ThemeManager.getString(R.string.mnwk_remote_sync_desc);
        return checkData;
    }

    /**
     * 构建同步空调状态选项
     * @return BaseHolderData
     */
    private SimpleCheckData buildSyncAcStat() {
        SimpleCheckData checkData = buildCheckItem(ThemeManager.getString(
                R.string.mnwk_shock_ctrl), null, mWkAdjust.isShockCtrl(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same CheckBox rule as the remote sync item; the result goes through
                // CMD_SYNC_AC_STAT to setSyncAirStat.
                boolean isCheck = (v instanceof CheckBox)
                        && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_SYNC_AC_STAT, isCheck);
            }
        });
        checkData.desc = ThemeManager.getString(R.string.mnwk_shock_ctrl_desc);
        return  checkData;
    }

    /**
     * Shows the offline toast as a side effect whenever it returns false.
     */
    private boolean checkRFWukongOnlineStatus() {
        if (!mMcbWkSlave.isOnline()) {
            AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.bsvw_comm_offline));
            return false;
        } else {
            return true;
        }
    }

    /**
     * The checks run in a fixed order: online, then IR data loaded, then an IR code matched. The
     * first one that fails shows its own toast and stops the rest, so the user sees only one
     * message.
     */
    private boolean checkRFWukongStatus() {
        if (checkRFWukongOnlineStatus()) {
            if (mMcbWkSlave.isIrtInvalid()) {
                AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
                return false;
            }
            if (!mMcbWkSlave.hasIrtCode()) {
                AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.mnwk_no_match_remind));
                return false;
            }
            return true;
        }
        return false;

    }
}
