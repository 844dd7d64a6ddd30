/*
 * Builds the body sensor's settings page. initData must run first: it binds the BodySensorSlave
 * and caches its interval in seconds. provideItemData then lists a control title, the interval
 * row, an optional ring row and the common device info rows. Tapping the interval row opens a
 * wheel dialog, where scrolling records a pending value. Confirming, only with admin permission,
 * stores that value and sends it through setIntervalTime. The volume keys step the notification
 * and music volumes, and releaseAll drops the device and releases the ring player.
 */
package com.galmevo.mcbbodysensor.impl;

import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.dev.BodySensorSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 低功耗人体传感器的设置接口
 */
public class BodySensorSettingImpl extends DefaultDevSettingImpl {

    /**
     * The interval is in seconds. It holds the last wheel choice confirmed and sent from the
     * dialog.
     */
    private BodySensorSlave mSensorSlave;
    private int mAlarmInterval;// 间隔时间

    /**
     * Returns false and leaves the fields unset when the bound device is not a body sensor.
     */
    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        if(mBaseDev != null && mBaseDev instanceof BodySensorSlave){
            mSensorSlave = (BodySensorSlave) mBaseDev;
            mAlarmInterval = mSensorSlave.getAlarmIntervalTime();
        }else {
            return false;
        }
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> list = new ArrayList<>();
        // 控制区
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));

        // The row text comes from the cached interval; a tap formats that same value for the
        // wheel's starting position.
        list.add(buildNextItem(ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space),
                getHMBodyDetectTimeDesp(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String wheelDesp = getWheelDesc();
                        showHMBodyDetectTimeDialog(wheelDesp);
                    }
                }));

        // The ring row is added only when one is built.
        SeekBarChoseData ringData = buildCommRingItem();
        if(ringData != null){
            list.add(ringData);
        }

        list.addAll(buildCommDevInfoItems(mSensorSlave));

        return list;
    }

    /**
     * Clears the device reference and releases the ring media player before the parent releases
     * its own state.
     */
    @Override
    public boolean releaseAll() {
        mSensorSlave = null;
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Each volume key changes both the notification and music streams by one step,
            // refreshes the page when a fragment is attached, and consumes the key.
            case KeyEvent.KEYCODE_VOLUME_UP:
                CommRingHelper.getInstance().addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                CommRingHelper.getInstance().addVolume(AudioManager.STREAM_MUSIC, 1);
                if (null != mBaseFragment) {
                    mBaseFragment.refreshPageUi();
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CommRingHelper.getInstance().subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                CommRingHelper.getInstance().subVolume(AudioManager.STREAM_MUSIC, 1);
                if (null != mBaseFragment) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    private String getHMBodyDetectTimeDesp(){
        String time = "10" + ThemeManager.getString(R.string.fmwk_timeformat_seconds);
        // An interval of 0, which is also what the device returns when no alarm time is known, is
        // shown as 10 seconds.
        if(mAlarmInterval == 0){
            return time;
        }

        return getHmBodyShowTime(mAlarmInterval);
    }

    /**
     * Splits seconds into minutes and seconds without zero padding: 90 gives 1 plus the full
     * minute unit plus 30 plus the seconds unit, 45 gives 45 plus the seconds unit, and 0 gives an
     * empty string.
     */
    private String getHmBodyShowTime(int originTime){
        int min = originTime / 60;
        int sec = originTime % 60;

        String minUnit = ThemeManager.getString(R.string.fmwk_timeformat_mins_full);
        String secUnit = ThemeManager.getString(R.string.fmwk_timeformat_seconds);

        if(min == 0 && sec == 0){
            return "";
        }

        if(min == 0){
            return  String.valueOf(sec) + secUnit;
        }

        if(sec == 0){
            return  String.valueOf(min) + minUnit;
        }

        return String.valueOf(min) + minUnit + String.valueOf(sec) + secUnit;
    }

    /**
     * Same split as getHmBodyShowTime, but padded to two digits and using the units from the wheel
     * entries, so that 120 gives "02" plus the minute unit, the same text as the sixth entry.
     */
    private String getWheelDesc(){
        if(mAlarmInterval == 0){
            return "10" + ThemeManager.getString(R.string.fmwk_timeformat_second);
        }

        int min = mAlarmInterval / 60;
        int sec = mAlarmInterval % 60;

        String minUnit = ThemeManager.getString(R.string.fmwk_timeformat_mins);
        String secUnit = ThemeManager.getString(R.string.fmwk_timeformat_second);

        if(min == 0 && sec == 0){
            return "";
        }

        if(min == 0){
            return  String.format(Locale.CHINA, "%02d", sec) + secUnit;
        }

        if(sec == 0){
            return  String.format(Locale.CHINA, "%02d", min) + minUnit;
        }

        return String.format(Locale.CHINA, "%02d", min) + minUnit +
                String.format(Locale.CHINA, "%02d", sec) + secUnit;
    }

    private void showHMBodyDetectTimeDialog(String text) {
        ArrayList<String> dataSource = new ArrayList<>();
        // The ten entries run in the order that onScrollFinish maps to seconds: index 0 is 5 s and
        // index 9 is 900 s.
        dataSource.add("05" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        dataSource.add("10" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        dataSource.add("30" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        dataSource.add("45" + ThemeManager.getString(R.string.fmwk_timeformat_second));
        dataSource.add("01" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        dataSource.add("02" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        dataSource.add("03" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        dataSource.add("05" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        dataSource.add("10" + ThemeManager.getString(R.string.fmwk_timeformat_mins));
        dataSource.add("15" + ThemeManager.getString(R.string.fmwk_timeformat_mins));

        WheelDialogFragment dlg = DialogFactory.buildWheelDialog
                (ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space), null);
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(dataSource);
        // The starting text comes from getWheelDesc, which builds it to match an entry's text.
        item.currentValue(text);
        dlg.addItems(item);

        // A one-element array lets the wheel listener write a value that the confirm listener
        // later reads; it starts at the cached interval.
        final int[] pendingInterval = {mAlarmInterval};

        dlg.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin permission the confirm does nothing and the interval is kept.
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // The cached interval changes only here, so cancelling or failing the permission
                // check keeps the earlier value.
                mAlarmInterval = pendingInterval[0];
                // Without a scroll this sends the current interval.
                int ret = mSensorSlave.setIntervalTime(mAlarmInterval);
                Log.Fragment.i("----set (byte) (time / 5): " + mAlarmInterval + ", ret: " +ret);
            }
        });

        dlg.setNegativeMsg(R.string.bsvw_comm_cancel);
        dlg.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrolling(int wheelIndex, String oldItem, String newItem) {
            }

            @Override
            public void onScrollFinish(int wheelIndex, String currItem, int realIndex) {
                // Indexes outside 0 to 9 fall back to 10 seconds; for example index 4 ("01"
                // minutes) gives 60.
                int alarmInterval = 10;
                switch(realIndex){
                    case 0:
                        alarmInterval = 5;
                        break;
                    case 1:
                        alarmInterval = 10;
                        break;
                    case 2:
                        alarmInterval = 30;
                        break;
                    case 3:
                        alarmInterval = 45;
                        break;
                    case 4:
                        alarmInterval = 60;
                        break;
                    case 5:
                        alarmInterval = 120;
                        break;
                    case 6:
                        alarmInterval = 180;
                        break;
                    case 7:
                        alarmInterval = 300;
                        break;
                    case 8:
                        alarmInterval = 600;
                        break;
                    case 9:
                        alarmInterval = 900;
                        break;
                    default:break;
                }

                // Only stores the choice; nothing is sent until the positive button is pressed.
                pendingInterval[0] = alarmInterval;
            }});

        // Shown on the page's fragment, which must be set by then.
        dlg.show(mBaseFragment);
    }
}
