/*
 * Builds the device settings list for a heat valve and carries out the commands its switches
 * raise. initData must succeed first, because it binds the slave and resolves the constant
 * temperature timer. That timer is shared by the smart temperature row, its description and the
 * CMD_CONST_TEMP command. The check row listeners test for admin permission, then pass a command
 * code and a Boolean to mCmdHandler. doCmdAction handles those same codes by sending a control
 * byte to the slave or saving the shared timer, and returns true only on a zero result.
 */
package com.galmevo.heatvalve.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.heatvalve.ui.McbHeatValueSmartTempFragment;
import com.galmevo.heatvalve.ui.McbHeatValveDevTimeFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.List;

public class McbHeatValveDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * These command codes are local to this screen; doCmdAction hands any other code to the parent
     * class.
     */
    private final static int CMD_WINDOW_FUN = 1;
    private final static int CMD_CHILD_LOCK = 2;
    private final static int CMD_CONST_TEMP = 3;

    private McbHeatValveSlave mAirConSlave = null;
    /**
     * Shared timer that the smart temperature row edits and CMD_CONST_TEMP saves; once initData
     * has run it is never null.
     */
    private ClibHeatValveTimer mTempTimer = null;

    @Override
    public boolean doCmdAction(int cmd, Object cmdValue) {
        // Starts at a nonzero value, so a case whose checks fail, such as a non-Boolean value or a
        // missing timer interface, makes the method return false.
        int ret = -4;
        switch (cmd) {
            case CMD_WINDOW_FUN:
                // The Boolean becomes a control byte of 1 or 0, sent with code 134 in this case
                // and code 133 in the child lock case below.
                if (cmdValue instanceof Boolean) {
                    // 开窗功能控制
                    ret = mAirConSlave.ctrlHeatValve(134, (byte) ((boolean) cmdValue ? 1 : 0));
                }
                break;

            case CMD_CHILD_LOCK:
                if (cmdValue instanceof Boolean) {
                    // 童锁控制
                    ret = mAirConSlave.ctrlHeatValve(133, (byte) ((boolean) cmdValue ? 1 : 0));
                }
                break;

            case CMD_CONST_TEMP:
                // The shared timer's enable flag is rewritten before timerSet sends the whole
                // timer. Without a TimerDev or a timer interface, the flag stays as it was and the
                // result is false.
                if (mBaseDev instanceof TimerDev && cmdValue instanceof Boolean) {
                    TimerInterface timerInterface = ((TimerDev) mBaseDev).getTimerInterface();
                    if (timerInterface != null) {
                        mTempTimer.setEnable((Boolean) cmdValue);
                        ret = timerInterface.timerSet(mTempTimer);
                    }
                }
                break;

            default:
                return super.doCmdAction(cmd, cmdValue);
        }
        // A zero result from the slave or from the timer interface counts as success.
        return ret == 0;
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // Fails when the parent setup fails or the bound device is not a heat valve slave.
        // provideItemData and the click handlers use mAirConSlave and mTempTimer, so they need
        // this method to have returned true.
        if (!super.initData(fragment)) {
            return false;
        }

        if (!(mBaseDev instanceof McbHeatValveSlave)) {
            return false;
        }
        mAirConSlave = (McbHeatValveSlave) mBaseDev;
        findConstTempTimer();
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void oneArg) {
        // Rows come in this order: device control title, window function, device time, desktop
        // shortcut, then the manual section when the mode is 0, and last the common device info
        // rows.
        List<BaseHolderData> dataList = new ArrayList<>();
        dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));

        SimpleCheckData windowFunData = buildWindowFunItem();
        if (windowFunData != null) {
            dataList.add(windowFunData);
        }

        SimpleNextData setDevTimeData = buildSetDevTimeItem();
        if (setDevTimeData != null) {
            dataList.add(setDevTimeData);
        }

        SimpleNextData deskShortcutData = buildCommDesktopShortcut();
        if (deskShortcutData != null) {
            dataList.add(deskShortcutData);
        }

        // 只有模式为0时才展示温度和定时设置
        if (mAirConSlave.getMode() == 0) {
            dataList.add(buildTitleItem(ThemeManager.getString(R.string.htvl_manual_setting), null, null));
            SimpleCheckData childLockData = buildChildLockItem();
            if (childLockData != null) {
                dataList.add(childLockData);
            }

            SimpleCheckData tempTimerData = buildSmartTempItem();
            if (tempTimerData != null) {
                dataList.add(tempTimerData);
            }

            SimpleNextData commTimerData = buildCommTimerItem(CommTimerListFragment.class.getName());
            if (commTimerData != null) {
                dataList.add(commTimerData);
            }
        }

        List<BaseHolderData> infoData = buildCommDevInfoItems(mBaseDev);
        dataList.addAll(infoData);

        return dataList;
    }

    /**
     * The checkbox starts from the slave's current window function state. A click by a non-admin
     * does nothing; otherwise the new checked state is raised as CMD_WINDOW_FUN.
     */
    private SimpleCheckData buildWindowFunItem() {
        SimpleCheckData middleData = buildCheckItem(ThemeManager.getString(R.string.htvl_open_window), null,
                mAirConSlave.isWindowFun(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        boolean isOpen = (v instanceof CheckBox && ((CheckBox) v).isChecked());
                        mCmdHandler.onHappened(CMD_WINDOW_FUN, isOpen);
                    }
                });
        middleData.desc = ThemeManager.getString(R.string.htvl_open_window_desc);
        return middleData;
    }

    /**
     * Follows the same pattern as the window function row, but raises CMD_CHILD_LOCK with the
     * child lock state.
     */
    private SimpleCheckData buildChildLockItem() {
        SimpleCheckData middleData = buildCheckItem(ThemeManager.getString(R.string.htvl_child_lock), null, mAirConSlave.isChildLock(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                boolean isOpen = (v instanceof CheckBox && ((CheckBox) v).isChecked());
                mCmdHandler.onHappened(CMD_CHILD_LOCK, isOpen);
            }
        });
        return middleData;
    }

    /**
     * 查找温度定时器
     */
    private void findConstTempTimer() {
        // Tries three sources in order: the timer the slave already holds, then a new type 6 timer
        // generated through the device's timer interface, then a local disabled type 6 timer. This
        // way mTempTimer ends up non-null whatever the device offers.
        if (mBaseDev instanceof TimerDev) {
            TimerInterface timerInterface = ((TimerDev) mBaseDev).getTimerInterface();
            if (timerInterface != null) {
                mTempTimer = mAirConSlave.getConstTempTimer();
                if (mTempTimer == null) {
                    //尝试生成新的定时器
                    mTempTimer = (ClibHeatValveTimer) timerInterface.generateTimer((short) 6);
                }
            }
        }
        // 实在不行，使用本地定时器
        if (mTempTimer == null) {
            mTempTimer = new ClibHeatValveTimer();
            mTempTimer.setEnable(false);
            mTempTimer.setType((short) 6);
        }
    }

    /**
     * Returns an empty string unless the timer has a nonzero id and is enabled. Both ends are
     * limited to the 5.0 to 30.5 range before formatting. Equal ends show one value: min 22.0 and
     * max 22.0 give a single temperature, while 18.0 and 22.0 give two joined by a dash.
     */
    private String getTempDesc() {
        StringBuilder builder = new StringBuilder();
        if (mTempTimer != null && mTempTimer.getId() != 0 && mTempTimer.isEnable()) {
            float minTemp = BsLogicUtils.Business.limitValue(5.0F, 30.5F, mTempTimer.getMinTemp()).floatValue();
            float maxTemp = BsLogicUtils.Business.limitValue(5.0F, 30.5F, mTempTimer.getMaxTemp()).floatValue();
            builder.append(UiUtils.TempHum.getCentTempDesc(minTemp, 1));
            if (minTemp != maxTemp) {
                builder.append("-");
                builder.append(UiUtils.TempHum.getCentTempDesc(maxTemp, 1));
            }
        }
        return builder.toString();
    }

    /**
     * The checkbox acts according to the timer id. With id 0 a click opens the setup page instead
     * of toggling. With any other id, an admin click raises CMD_CONST_TEMP and sets the local flag
     * at once, so the redrawn row shows the new state. Tapping the row itself always opens the
     * setup page.
     */
    private SimpleCheckData buildSmartTempItem() {
        SimpleCheckData middleData = buildCheckItem(ThemeManager.getString(R.string.cmac_smart_temp),
                getTempDesc(), mTempTimer.isEnable(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTempTimer.getId() == 0) {
                            // 设置新定时器
                            McbHeatValueSmartTempFragment.showThisPage(mBaseFragment, mHandle, mTempTimer.getId());
                            return;
                        }

                        // 查看并设置现有定时器
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        boolean enable = (v instanceof CheckBox && ((CheckBox) v).isChecked());
                        mCmdHandler.onHappened(CMD_CONST_TEMP, enable);
                        mTempTimer.setEnable(enable);
                        refreshThisDataUi();
                    }
                });
        middleData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                // 查看、设置温度
                McbHeatValueSmartTempFragment.showThisPage(mBaseFragment, mHandle, mTempTimer.getId());
            }
        };
        return middleData;
    }

    /**
     * 构建设备时间设置项
     */
    private SimpleNextData buildSetDevTimeItem() {
        return buildNextItem(ThemeManager.getString(R.string.htvl_device_time),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        McbHeatValveDevTimeFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
    }

}
