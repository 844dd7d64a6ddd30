/*
 * Builds the settings page for an infrared/magnet two-in-one slave device and lets an admin change
 * its alarm interval. initData must succeed first: it binds mSlave and caches the interval in
 * seconds in mAlarmInterval, which the item list and the dialog both read. The interval row shows
 * a plain text form of mAlarmInterval and opens a wheel dialog preselected with a zero-padded
 * form. Scrolling records a pending choice, and the OK button writes it to the field and to the
 * device. The volume keys change two ring volumes and refresh the page, and releaseAll drops the
 * slave and the ring player.
 */
package com.galmevo.ifmt.impl;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifmt.R;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 红外/磁门磁 二合一 设备配置界面
 */

public class InfrMagnetSettingImpl extends DefaultDevSettingImpl {
    /**
     * Set only by initData when mBaseDev is an InfrMagnetSlave and cleared in releaseAll;
     * provideItemData and the OK handler rely on initData having returned true.
     */
    private InfrMagnetSlave mSlave;
    /**
     * Alarm interval in seconds; both description methods show 0 as the 10-second default.
     */
    private int mAlarmInterval;

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        // For a missing device or a different device type, this returns false and leaves mSlave
        // and mAlarmInterval untouched.
        if (mBaseDev == null || !(mBaseDev instanceof InfrMagnetSlave)) {
            return false;
        }

        mSlave = (InfrMagnetSlave) mBaseDev;
        mAlarmInterval = mSlave.getAlarmIntervalTime();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Adjusts the two ring volumes addressed as 5 and 3 together, then redraws the
                // page; returning true consumes the key, so the superclass never sees it.
                CommRingHelper.getInstance().addVolume(5, 1);
                CommRingHelper.getInstance().addVolume(3, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Mirrors the volume-up case with subVolume on the same two volumes.
                CommRingHelper.getInstance().subVolume(5, 1);
                CommRingHelper.getInstance().subVolume(3, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;

            default:
                break;
        }
        // Every other key is left to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public List<BaseHolderData> provideItemData(Void Void) {
        List<BaseHolderData> dataset = new ArrayList<>();

        // 功能组
        dataset.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // The row text comes from getHMBodyDetectTimeDesp, while the dialog gets getWheelDesc,
        // whose zero-padded format matches the wheel entries so the current value can be
        // preselected.
        dataset.add(buildNextItem(ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space), getHMBodyDetectTimeDesp(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHMBodyDetectTimeDialog(getWheelDesc());
            }
        }));

        // 设备信息
        dataset.addAll(buildCommDevInfoItems(mSlave));
        return dataset;
    }

    @Override
    public boolean releaseAll() {
        mSlave = null;
        // Releases the ring player used by the volume keys before the superclass cleanup runs.
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }

    private String getHMBodyDetectTimeDesp() {
        // With no stored interval, the row shows 10 seconds, the same value the wheel falls back
        // to.
        String defDescptime = "10"
                + ThemeManager.getString(R.string.fmwk_timeformat_seconds);

        if (mAlarmInterval == 0) {
            return defDescptime;
        }

        return getHmBodyShowTime(mAlarmInterval);
    }

    /**
     * 通过传入的时间(s)来生成时间字符串
     *
     * @param time 传入的时间(单位为s)
     */
    private String getHmBodyShowTime(int time) {
        // Splits seconds into whole minutes and a remainder, without padding; for example, 90
        // gives "1" + the full minutes text + "30" + the seconds text, and 300 gives only "5" +
        // the minutes text.
        int minutes = time / 60;
        int second = time % 60;
        String mins = ThemeManager.getString(R.string.fmwk_timeformat_mins_full);
        String seconds = ThemeManager.getString(R.string.fmwk_timeformat_seconds);

        if (minutes == 0 && second == 0) {
            return "";
        }
        if (minutes == 0) {
            return String.valueOf(second) + seconds;
        }
        if (second == 0) {
            return String.valueOf(minutes) + mins;
        }
        return String.valueOf(minutes) + mins + String.valueOf(second) + seconds;
    }

    private String getWheelDesc() {
        // Uses the singular-second and short-minute strings, the same ones that build the wheel
        // list, so the result can equal a wheel entry.
        String defDescptime = "10"
                + ThemeManager.getString(R.string.fmwk_timeformat_second);

        if (mAlarmInterval == 0) {
            return defDescptime;
        }

        int minutes = mAlarmInterval / 60;
        int seconds = mAlarmInterval % 60;
        String mins = ThemeManager.getString(R.string.fmwk_timeformat_mins);
        String second = ThemeManager.getString(R.string.fmwk_timeformat_second);

        if (minutes == 0 && seconds == 0) {
            return "";
        }
        if (minutes == 0) {
            // Two-digit padding matches entries such as "05" and "01"; for example, 45 gives "45"
            // + second and 120 gives "02" + mins, and both are list entries. A value outside the
            // list, such as 90, gives "01" + mins + "30" + second, which matches no entry.
            return String.format(Locale.CHINA, "%02d", seconds) + second;
        }
        if (seconds == 0) {
            return String.format(Locale.CHINA, "%02d", minutes) + mins;
        }
        return String.format(Locale.CHINA, "%02d", minutes) + mins +
                String.format(Locale.CHINA, "%02d", seconds) + second;
    }

    /**
     * 显示红外/磁门磁的-检测提醒间隔 滚轮对话框
     */
    @SuppressWarnings("rawtypes")
    private void showHMBodyDetectTimeDialog(final String selectMode) {
        // Entry order must stay in step with the index switch in onScrollFinish, which turns the
        // selected index back into seconds.
        List timeList = new ArrayList();
        String seconds = ThemeManager.getString(R.string.fmwk_timeformat_second);
        timeList.add("05" + seconds);
        timeList.add("10" + seconds);
        timeList.add("30" + seconds);
        timeList.add("45" + seconds);

        String mins = ThemeManager.getString(R.string.fmwk_timeformat_mins);
        timeList.add("01" + mins);
        timeList.add("02" + mins);
        timeList.add("03" + mins);
        timeList.add("05" + mins);
        timeList.add("10" + mins);
        timeList.add("15" + mins);

        // 创建滚轮对话框
        WheelDialogFragment dialog =
                DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space), null);
        WheelDialogFragment.Item wheelItem = WheelDialogFragment.buildItem(2);
        wheelItem.setDataSource(timeList);
        wheelItem.currentValue(selectMode);
        dialog.addItems(wheelItem);
        // Starts at the stored interval, so pressing OK without scrolling resends the current
        // value; the one-element array lets the anonymous listeners share and update it.
        final int[] pendingInterval = {mAlarmInterval};
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without admin permission, the choice is discarded and neither the field nor the
                // device changes.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                mAlarmInterval = pendingInterval[0];
                // The device's result is only logged; mAlarmInterval has already been updated
                // whatever ret is.
                int ret = mSlave.setIntervalTime(mAlarmInterval);
                Log.Fragment.i("----set (byte) (time / 5): " +
                        mAlarmInterval + ", ret: " + ret);
            }
        });
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.setWheelListener(new WheelDialogFragment.OnWheelListener() {

            @Override
            public void onScrolling(int index, String unique, String value) {
            }

            @Override
            public void onScrollFinish(int index, String unique, int currentEntry) {
                int time;
                // Maps a wheel index to seconds; for example, index 6 ("03" minutes) gives 180,
                // and index 1 or any unexpected index gives 10.
                switch (currentEntry) {
                    case 0:
                        time = 5;
                        break;
                    case 2:
                        time = 30;
                        break;
                    case 3:
                        time = 45;
                        break;
                    case 4:
                        time = 1 * 60;
                        break;
                    case 5:
                        time = 2 * 60;
                        break;
                    case 6:
                        time = 3 * 60;
                        break;
                    case 7:
                        time = 5 * 60;
                        break;
                    case 8:
                        time = 10 * 60;
                        break;
                    case 9:
                        time = 15 * 60;
                        break;
                    default: // 1
                        time = 10;
                        break;
                }
                // The chosen value is held here until the OK handler stores it in the field.
                pendingInterval[0] = time;
            }
        });
        // The dialog is shown on the bound fragment, and nothing is written until OK is pressed.
        dialog.show(mBaseFragment);
    }

}
