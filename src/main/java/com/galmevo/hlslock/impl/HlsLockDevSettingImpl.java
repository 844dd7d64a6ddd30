/*
 * Builds the settings list for a lock device and turns the user's choices into device commands.
 * initData binds the device and its status object, and every row builder and dialog then reads
 * that status object. provideItemData lays out the rows. Their listeners check admin permission
 * and pass a command key and value to the command handler; some also update the status object
 * locally and redraw. doCmdAction sends each key to the device and, on success, schedules a status
 * query. One Handler runs that query and then repeats it every 60 seconds until releaseAll clears
 * the Handler.
 */
package com.galmevo.hlslock.impl;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockStat;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 多智锁设备设置页的数据构建器。
 * <p>
 *
 * @see DefaultDevSettingImpl
 */
public class HlsLockDevSettingImpl extends DefaultDevSettingImpl {

    /** 延迟查询命令, 毫秒 */
    private static final int DELAY_QUERY_CMD = 3000;
    /** 轮询状态间隔, 毫秒 */
    private static final int DELAY_QUERY_STAT = 60 * 1000;

    /** 推送门铃消息 */
    private static final int CMD_BELL_PUSH = 1;
    /** 推送开锁消息 */
    private static final int CMD_UNLOCK_PUSH = 2;
    /** 自动上锁 */
    private static final int CMD_AUTO_LOCK = 3;
    /** 保持开锁时间 */
    private static final int CMD_KEEP_UNLOCK = 4;
    /** 设备语言 */
    private static final int CMD_DEVICE_LANGUAGE = 5;
    /** 设备音量 */
    private static final int CMD_DEVICE_VOICE = 6;

    /** 多智锁控制器 */
    private HlsLockSlave mHlsLockSlave;
    /** 扩展数据 */
    private ClibHlsLockStat mHlsLockStat;

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that creates this
     * object; the polling task and every delayed query run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Choices in seconds for the hold-open time wheel. They are sent as a byte, so 180 and 240
     * become negative bytes (240 becomes -16) and are read back with & 0xFF (-16 & 0xFF = 240).
     */
    private int[] mHoldSecItems = new int[] { 5, 10, 15, 30, 45, 60, 120, 180, 240 };
    // 定时查询扩展信息。
    private Runnable mQueryStatTask = new Runnable() {

        // Runs one status query and then always reposts itself 60 s later, even when no device is
        // bound, so the loop ends only when its callback is removed from mHandler.
        @Override
        public void run() {
            if (mHlsLockSlave != null) {
                // 查询扩展信息。
                int res = mHlsLockSlave.queryDevStat();
                // The query result is only logged; it does not affect the rescheduling below.
                Log.Activity.d("hls lock is query stat : %d.", res);
            }

            // 继续下一次查询。
            mHandler.postDelayed(mQueryStatTask, DELAY_QUERY_STAT);
        }
    };

    /**
     * Returns true only when the base setup succeeds, the bound device is a HlsLockSlave and it
     * yields a non-null status object. The row builders and dialogs dereference mHlsLockStat, and
     * doCmdAction dereferences mHlsLockSlave, without null checks, so they rely on this having
     * returned true.
     */
    @Override
    public boolean initData(@NonNull BaseFragment page) {
        boolean result = super.initData(page);
        if (result) {
            if (mBaseDev instanceof HlsLockSlave) {
                mHlsLockSlave = (HlsLockSlave) mBaseDev;
                mHlsLockStat = mHlsLockSlave.getLockStat();
            }

            // A device of another type leaves mHlsLockStat null, which turns the result false
            // here.
            result = mHlsLockStat != null;
        }

        return result;
    }

    /**
     * Gives the command handler a delay of 10000 ms (3000 + 7000) before passing it on to the base
     * class; a null handler is passed on unchanged.
     */
    @Override
    public boolean setCmdHandler(CommCmdHandler cmdHandler) {
        if (cmdHandler != null) {
            cmdHandler.setCmdDelayMs(DELAY_QUERY_CMD + 7000);
        }

        return super.setCmdHandler(cmdHandler);
    }

    /**
     * Event 1723 is consumed here: it triggers an immediate status query and returns true without
     * reaching the base class. Every other event goes to the base class.
     */
    @Override
    public boolean onKitEventReceived(int event, int handle, int errCode) {
        if (event == 1723) {
            // 收到该事件时, 立即查询扩展信息。
            startQueryStatInfo(0);
            return true;
        }

        return super.onKitEventReceived(event, handle, errCode);
    }

    /**
     * Sends the command for key to the device; a device return of 0 counts as success. The value
     * must be a Boolean for the two push keys and auto lock, and a Byte for hold time, language
     * and volume, or the cast throws. Unknown keys go to the base class.
     */
    @Override
    public boolean doCmdAction(int key, Object value) {
        boolean result = false;
        switch (key) {
            case CMD_BELL_PUSH: {
                result = mHlsLockSlave.setDoorbellPushEnable(
                        (boolean) value) == 0;
                break;
            }

            case CMD_UNLOCK_PUSH: {
                result = mHlsLockSlave.setUnlockPushEnable(
                        (boolean) value) == 0;
                break;
            }

            case CMD_AUTO_LOCK: {
                result = mHlsLockSlave.setAutoLock(
                        (boolean) value) == 0;
                // Redraws at once because the hold-open row exists only while auto lock is on,
                // then queries the device 3 s later.
                if (result) {
                    refreshThisDataUi();
                    startQueryStatInfo(DELAY_QUERY_CMD);
                }
                break;
            }

            case CMD_KEEP_UNLOCK: {
                result = mHlsLockSlave.setUnlockHoldTime(
                        (byte) value) == 0;
                // On success the next status query is pulled in to 3 s, replacing whichever query
                // was pending.
                if (result) {
                    startQueryStatInfo(DELAY_QUERY_CMD);
                }
                break;
            }

            case CMD_DEVICE_LANGUAGE: {
                result = mHlsLockSlave.setDevLanguage(
                        (byte) value) == 0;
                if (result) {
                    startQueryStatInfo(DELAY_QUERY_CMD);
                }
                break;
            }

            case CMD_DEVICE_VOICE: {
                result = mHlsLockSlave.setDevVolume(
                        (byte) value) == 0;
                if (result) {
                    // The volume text is redrawn at once, before the 3 s query.
                    refreshThisDataUi();
                    startQueryStatInfo(DELAY_QUERY_CMD);
                }
                break;
            }

            default: {
                result = super.doCmdAction(key, value);
                break;
            }
        }

        Log.Fragment.d("hls lock send cmd key : %d, result = %s.", key, result);
        return result;
    }

    /**
     * Starts status polling as soon as the page is attached; the immediate query then reposts
     * itself every 60 s.
     */
    @Override
    public void setPageFragment(@NonNull BaseFragment page) {
        super.setPageFragment(page);

        // 立即查询扩展信息。
        startQueryStatInfo(0);
    }

    /**
     * Builds the rows in a fixed order: smart-control title, doorbell push, unlock push,
     * device-control title, auto lock, hold-open time, language, volume, then the shared
     * device-info rows. A builder returning null drops its row; buildKeepUnlockItem does so while
     * auto lock is off.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void v) {
        List<BaseHolderData> itemsData = new ArrayList<>();
        SimpleCheckData checkData;
        SimpleNextData nextData;

        // 智能联动 ==================================================================================
        itemsData.add(buildTitleItem(
                ThemeManager.getString(R.string.bsvw_dev_setting_smart_control),
                null, null));

        // 门铃推送。
        if ((checkData = buildDoorbellPushItem()) != null) {
            itemsData.add(checkData);
        }

        // 开锁推送。
        if ((checkData = buildUnlockPushItem()) != null) {
            itemsData.add(checkData);
        }

        // 设备控制 ==================================================================================
        itemsData.add(buildTitleItem(
                ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));

        // 自动上锁。
        if ((checkData = buildAutoLockItem()) != null) {
            itemsData.add(checkData);
        }

        // 保持开锁时间。
        if ((nextData = buildKeepUnlockItem()) != null) {
            itemsData.add(nextData);
        }

        // 设备语言。
        if ((nextData = buildDevLanguageItem()) != null) {
            itemsData.add(nextData);
        }

        // 设备音量。
        if ((nextData = buildDevVolumeItem()) != null) {
            itemsData.add(nextData);
        }

        // 设备信息 ==================================================================================
        itemsData.addAll(buildCommDevInfoItems(mBaseDev));
        return itemsData;
    }

    /**
     * Removing every callback and message stops the self-reposting status task, which would
     * otherwise keep querying after the page is released.
     */
    @Override
    public boolean releaseAll() {
        mHandler.removeCallbacksAndMessages(null);
        return super.releaseAll();
    }

    private SimpleCheckData buildDoorbellPushItem() {
        String title = ThemeManager.getString(R.string.hlsl_doorbell_push);
        boolean isChecked = mHlsLockStat.isDoorBellPushEnable();
        return buildCheckItem(title, null, isChecked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin permission no command is sent and the handler is asked to refresh
                // at once instead.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }

                // The new state is read from the tapped view; a view that is not a CheckBox yields
                // false.
                boolean isChecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_BELL_PUSH, isChecked);
            }
        });
    }

    private SimpleCheckData buildUnlockPushItem() {
        String title = ThemeManager.getString(R.string.hlsl_unlock_push);
        boolean isChecked = mHlsLockStat.isUnlockPushEnable();
        // Same permission check and flow as the doorbell row, sending CMD_UNLOCK_PUSH instead.
        return buildCheckItem(title, null, isChecked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }

                boolean isChecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_UNLOCK_PUSH, isChecked);
            }
        });
    }

    private SimpleCheckData buildAutoLockItem() {
        String title = ThemeManager.getString(R.string.hlsl_auto_lock);
        boolean isChecked = mHlsLockStat.isAutoLock();
        return buildCheckItem(title, null, isChecked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }

                boolean isChecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                mCmdHandler.onHappened(CMD_AUTO_LOCK, isChecked);
                // The status object is changed before the device answers so that the redraw adds
                // or removes the hold-open row immediately.
                mHlsLockStat.setAutoLock(isChecked);
                refreshThisDataUi();
            }
        });
    }

    private SimpleNextData buildKeepUnlockItem() {
        // Returns null, hiding the row, while auto lock is off.
        if (!mHlsLockStat.isAutoLock()) {
            return null;
        }

        String title = ThemeManager.getString(R.string.hlsl_keep_unlock);
        // & 0xFF reads the signed byte as 0 to 255, so a stored -16 shows as 240, which
        // getUnlockTime renders as 4 plus the minutes text.
        int hlsKeepTime = mHlsLockStat.getUnlockHoldTime() & 0xFF;
        String keepTime = getUnlockTime(hlsKeepTime);
        return buildNextItem(title, keepTime, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // Without admin permission the tap does nothing and no dialog opens.
                    return;
                }
                showChoseUnlockTimeDialog();
            }
        });
    }

    /**
     * Values under 60 are shown in seconds and others as whole minutes by integer division: 45
     * gives 45 plus the seconds text, 120 gives 2 plus the minutes text.
     */
    private String getUnlockTime(int second) {
        if (second < 60) {
            return second + ThemeManager.getString(R.string.fmwk_timeformat_second);
        } else {
            return second / 60 + ThemeManager.getString(R.string.fmwk_timeformat_mins_full);
        }
    }

    private SimpleNextData buildDevLanguageItem() {
        String title = ThemeManager.getString(R.string.hlsl_dev_language);
        byte devLang = mHlsLockStat.getLanguage();
        String language = HlsLockHelper.parseLanguage(devLang);
        return buildNextItem(title, language, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No permission check is made on this tap; it happens when the dialog's OK button
                // is pressed.
                showChoseDevLanguageDialog();
            }
        });
    }

    private SimpleNextData buildDevVolumeItem() {
        String title = ThemeManager.getString(R.string.hlsl_dev_volume);
        byte devVol = mHlsLockStat.getVolume();
        String voice = HlsLockHelper.parseVolume(devVol);
        return buildNextItem(title, voice, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoseDevVolumeDialog();
            }
        });
    }

    private void showChoseDevLanguageDialog() {
        List<String> values = new ArrayList<>(2);
        values.add(ThemeManager.getString(R.string.hlsl_lang_chinese));
        values.add(ThemeManager.getString(R.string.hlsl_lang_english));

        // Id 2 ties this wheel column to the getSelectedValue(2) call in the OK handler; the
        // device's current language label is preselected.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(values)
                .currentValue(HlsLockHelper.parseLanguage(mHlsLockStat.getLanguage()));

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.hlsl_dev_language), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                String value = dialogFragment.getSelectedValue(2);

                byte language;
                // The choice is mapped back by comparing display text; any value other than the
                // Chinese label becomes English.
                if (ThemeManager.getString(R.string.hlsl_lang_chinese).equals(value)) {
                    language = ClibHlsLockStat.VALUE_LANG_CHINESE;
                } else {
                    language = ClibHlsLockStat.VALUE_LANG_ENGLISH;
                }

                // 发送命令, 并尝试修改功能值。
                mCmdHandler.onHappened(CMD_DEVICE_LANGUAGE, language);
                // The status object is updated and the row redrawn without waiting for the device.
                mHlsLockStat.setLanguage(language);
                refreshThisDataUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    private void showChoseDevVolumeDialog() {
        // The five labels are the same strings HlsLockHelper.parseVolume returns, so currentValue
        // can preselect the device's level; an unknown level parses to an empty string that
        // matches none of them.
        String[] values = {
                ThemeManager.getString(R.string.hlsl_vol_mute),
                ThemeManager.getString(R.string.hlsl_vol_low),
                ThemeManager.getString(R.string.hlsl_vol_mid),
                ThemeManager.getString(R.string.hlsl_vol_high),
                ThemeManager.getString(R.string.hlsl_vol_max),
        };

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.addDataSource(values)
                .currentValue(HlsLockHelper.parseVolume(mHlsLockStat.getVolume()));

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.hlsl_dev_volume), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                String value = dialogFragment.getSelectedValue(2);

                byte volume;
                if (ThemeManager.getString(R.string.hlsl_vol_mute).equals(value)) {
                    volume = ClibHlsLockStat.VALUE_VOLUME_MUTE;

                } else if (ThemeManager.getString(R.string.hlsl_vol_low).equals(value)) {
                    volume = ClibHlsLockStat.VALUE_VOLUME_LOW;

                } else if (ThemeManager.getString(R.string.hlsl_vol_mid).equals(value)) {
                    volume = ClibHlsLockStat.VALUE_VOLUME_MID;

                } else if (ThemeManager.getString(R.string.hlsl_vol_high).equals(value)) {
                    volume = ClibHlsLockStat.VALUE_VOLUME_HIGH;

                } else if (ThemeManager.getString(R.string.hlsl_vol_max).equals(value)) {
                    volume = ClibHlsLockStat.VALUE_VOLUME_MAX;

                } else {
                    // Text that matches no label falls back to mute.
                    volume = ClibHlsLockStat.VALUE_VOLUME_MUTE;
                }

                // 发送命令, 并尝试修改功能值。
                mCmdHandler.onHappened(CMD_DEVICE_VOICE, volume);
                mHlsLockStat.setVolume(volume);
                refreshThisDataUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    private void showChoseUnlockTimeDialog() {
        // Index stays 0, the 5 s entry, when the stored time matches none of the choices.
        int index = 0;
        List<String> values = new ArrayList<>(mHoldSecItems.length);
        for (int i = 0; i < mHoldSecItems.length; i++) {
            // 添加显示内容。
            values.add(getUnlockTime(mHoldSecItems[i]));

            // 如果数据对应了, 则更新下标。
            if (index <= 0 && (mHlsLockStat.getUnlockHoldTime() & 0xFF) == mHoldSecItems[i]) {
                // The choices are distinct, so at most one position matches; a stored 30 selects
                // index 3.
                index = i;
            }
        }

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(values)
                .currentIndex(index);

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.hlsl_keep_unlock), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                int index = dialogFragment.getSelectedIndex(2);
                // A selected index outside the array sends nothing.
                if (index < 0 || index >= mHoldSecItems.length) {
                    return;
                }

                // Narrowed to a byte; 180 and 240 wrap to negative values and are read back with &
                // 0xFF.
                byte time = (byte) mHoldSecItems[index];

                // 发送命令, 并尝试修改功能值。
                mCmdHandler.onHappened(CMD_KEEP_UNLOCK, time);
                mHlsLockStat.setUnlockHoldTime(time);
                refreshThisDataUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    // 开始查询扩展信息。
    private void startQueryStatInfo(int delay) {
        // Cancelling the pending task first keeps a single polling chain; otherwise each call
        // would add another chain that reposts itself every 60 s.
        mHandler.removeCallbacks(mQueryStatTask);
        // A delay of 0 or less queues the query to run as soon as the Looper reaches it.
        if (delay <= 0) {
            mHandler.post(mQueryStatTask);
        } else {
            mHandler.postDelayed(mQueryStatTask, delay);
        }
    }
}
