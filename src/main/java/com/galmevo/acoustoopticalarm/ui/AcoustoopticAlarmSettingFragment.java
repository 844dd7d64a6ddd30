/*
 * Edits the alarm settings of one acousto-optic alarm device and sends them to it. initDatas finds
 * the device by mHandle and copies its current config into a local config helper, replacing
 * non-positive times with the first preset. refreshPageUi rebuilds five list rows from that
 * helper. Row clicks either change the mode or open a wheel dialog that maps the chosen index back
 * to a preset in seconds. The save button hands off to mCommCmdHandler, whose doAction runs
 * sendCmd; sendCmd saves, sends, and closes the page on success.
 */
package com.galmevo.acoustoopticalarm.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticAlarmConfigLocHelper;
import com.galmevo.acoustoopticalarm.ui.holder.AlarmSettingHolderData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 声光报警器 - 报警设置页面
 */
public class AcoustoopticAlarmSettingFragment extends BaseListFragment {
    /**
     * Set by initDatas from the handle lookup; while it is null, sendCmd returns false and sends
     * nothing.
     */
    private AcoustoopticAlarmSlave mSlave;
    /**
     * Holds the settings being edited; each initDatas call builds a new helper from the device
     * serial and fills it from the device config when one exists.
     */
    private AcoustoopticAlarmConfigLocHelper mAcoustoopticAlarmConfigLocHelper;
    /**
     * The unit suffixes are loaded in initField; showTimeConfigDialog matches formatted strings,
     * so row values and wheel entries must be built with these same suffixes.
     */
    private String mUnitSec;
    private String mUnitMin;
    private String mUnitHour;

    /**
     * The wheel lists each preset array in order, and the chosen index is mapped back into the
     * same array; element 0 is the fallback when the device reports a non-positive time.
     */
    private int[] mAlarmOnceTimes = {5, 10, 20, 30, 45, 60, 2 * 60, 3 * 60, 4 * 60}; // 单位秒
    /**
     * Entry 0 is formatted as the "always" string by sec2StringWithUnit.
     */
    private int[] mAlarmTotalTimes = {0, 60, 2 * 60, 5 * 60, 10 * 60, 20 * 60, 30 * 60, 60 * 60, 2 * 60 * 60, 4 * 60 * 60, 6 * 60 * 60, 8 * 60 * 60}; // 0代表永久 单位秒
    private int[] mAlarmOnTimes = {5, 10, 20, 30, 45, 60, 2 * 60, 3 * 60, 4 * 60}; // 单位秒
    private int[] mAlarmOffTimes = {5, 10, 20, 30, 45, 60, 2 * 60, 5 * 60, 10 * 60}; // 单位秒

    /**
     * doAction is the save path. doRefresh reloads the device data and redraws only when loading
     * found a device and the page is active.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int errCode, boolean result, Object obj) {
            sendCmd();
        }

        @Override
        public void doRefresh() {
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    private IItemClickListener<AlarmSettingHolderData> mSelectClickListener = null;
    private IItemClickListener<BaseHolderData> mItemClickListener = null;

    /**
     * Built once and shared by every timed row; the row's label selects the preset array, and its
     * displayed value sets the initial wheel position.
     */
    private IItemClickListener<BaseHolderData> buildItemClickListener() {
        if (mItemClickListener == null) {
            mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData data) {
                    // The cast holds because refreshPageUi only attaches this listener to
                    // AlarmSettingHolderData rows.
                    AlarmSettingHolderData atpData = (AlarmSettingHolderData)data;
                    showTimeConfigDialog(atpData.mDesc, atpData.mValue);
                }
            };
        }
        return mItemClickListener;
    }

    /**
     * Built once and shared by the three mode rows; the mode is chosen by matching the row's
     * localized label: always → 0, once → 1, loop → 2.
     */
    private IItemClickListener<AlarmSettingHolderData> buildSelectClickListener() {
        if (mSelectClickListener == null) {
            mSelectClickListener = new IItemClickListener<AlarmSettingHolderData>() {
                @Override
                public void onItemClick(View view, AlarmSettingHolderData data) {
                    if (data.mDesc.equals(getStringSafely(R.string.atal_alarm_setting_always))) {
                        // 持续报警
                        mAcoustoopticAlarmConfigLocHelper.setAlarmMode(0);
                    }else if (data.mDesc.equals(getStringSafely(R.string.atal_alarm_setting_once))) {
                        // 单次报警
                        mAcoustoopticAlarmConfigLocHelper.setAlarmMode(1);
                    }else if (data.mDesc.equals(getStringSafely(R.string.atal_alarm_setting_loop))) {
                        // 循环报警
                        mAcoustoopticAlarmConfigLocHelper.setAlarmMode(2);
                    }
                    // The redraw makes selection and clickability follow the new mode, because
                    // rows 2 to 5 are enabled from it.
                    refreshPageUi();
                }
            };
        }
        return mSelectClickListener;
    }

    /**
     * 准备下发给设备的数据
     */
    private ClibAtpAlarmCfg prepareConfigData() {
        // Only the fields that the mode uses are set, so mode 0 sends the default times of
        // ClibAtpAlarmCfg. For example, loop mode with 3600/30/60 sends mode 2, total 3600, on 30
        // and off 60. The on time is narrowed to short, which holds every preset (at most 240).
        ClibAtpAlarmCfg atpCfg = new ClibAtpAlarmCfg();
        atpCfg.mAlarmMode = (byte)mAcoustoopticAlarmConfigLocHelper.getAlarmMode();
        if (1 == atpCfg.mAlarmMode) {
            atpCfg.mOnTime = (short)mAcoustoopticAlarmConfigLocHelper.getAlarmOnceTime();
        }else if (2 == atpCfg.mAlarmMode) {
            atpCfg.mTotalTime = mAcoustoopticAlarmConfigLocHelper.getAlarmTotalTime();
            atpCfg.mOnTime = (short)mAcoustoopticAlarmConfigLocHelper.getAlarmOnTime();
            atpCfg.mOffTime = mAcoustoopticAlarmConfigLocHelper.getAlarmOffTime();
        }
        Log.Activity.d("DEBUG " + atpCfg.toString());
        return atpCfg;
    }

    /**
     * 时间加上单位
     */
    private String sec2StringWithUnit(int sec) {
        // Integer division means 0 becomes the "always" text, 45 becomes "45"+sec, 120 becomes
        // "2"+min, and 7200 becomes "2"+hour. 90 would show as "1"+min. Every preset is a whole
        // minute or hour, so each formats to a distinct label.
        String ret;
        if (sec == 0) {
            ret = getStringSafely(R.string.atal_always);
        }else if (sec < 60) {
            // 秒
            ret = sec + mUnitSec;
        }else if (sec < 60 * 60) {
            // 分
            ret = (sec / 60) + mUnitMin;
        }else {
            // 不小于1小时
            ret = (sec / 3600) + mUnitHour;
        }
        return ret;
    }

    /**
     * Saves the local config before sending, so the save happens even when sending fails. A
     * non-zero result from ctrlAtpAlarm shows a failure toast and keeps the page open, and success
     * closes the page.
     */
    private boolean sendCmd() {
        // 未找到设备
        if (mSlave == null) {
            return false;
        }
        // 先保存
        mAcoustoopticAlarmConfigLocHelper.saveConfigData();
        if (0 != mSlave.ctrlAtpAlarm(prepareConfigData())) {
            AlertToast.showAlert(AcoustoopticAlarmSettingFragment.this, getStringSafely(R.string.bsvw_comm_fail));
            return false;
        }
        AcoustoopticAlarmSettingFragment.this.finish();
        return true;
    }

    /**
     * Starts this page inside SimpleActivity and passes the device handle in the bundle under
     * "bf.k.handle".
     */
    public static void showThisPage(Context context , int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, AcoustoopticAlarmSettingFragment.class, bundle);
    }

    private void showTimeConfigDialog(String title, String initValue) {
        // Column id 2 must match the getSelectedIndex(2) call in the OK handler.
        WheelDialogFragment.Item wheelItem = WheelDialogFragment.buildItem(2);
        int[] configData;
        // 单次报警
        if (title.equals(getStringSafely(R.string.atal_alarm_setting_once))) {
            configData = mAlarmOnceTimes;
        }else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop))) {
            // 循环总时长
            configData = mAlarmTotalTimes;
        }else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop_alarm))) {
            // 循环报警
            configData = mAlarmOnTimes;
        }else {
            // 循环停止
            configData = mAlarmOffTimes;
        }
        // 初始索引
        int configDefaultIndex = 0;
        // The start index is the preset whose formatted text equals the row's displayed value, and
        // it stays 0 when nothing matches.
        for (int i = 0; i < configData.length; ++i) {
            String value = sec2StringWithUnit(configData[i]);
            if (value.equals(initValue)) {
                configDefaultIndex = i;
            }
            wheelItem.addDataSource(value);
        }
        wheelItem.currentIndex(configDefaultIndex);

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        dialogFragment.addItems(wheelItem);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is range-checked before use. Unlike the array choice above, the stop
                // branch tests its label explicitly, so a label that matches nothing changes no
                // setting.
                int selectIndex = dialogFragment.getSelectedIndex(2);
                // 单次报警
                if (title.equals(getStringSafely(R.string.atal_alarm_setting_once))) {
                    if (selectIndex >= 0 && selectIndex < mAlarmOnceTimes.length) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmOnceTime(mAlarmOnceTimes[selectIndex]);
                    }
                }else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop))) {
                    // 循环总时长
                    if (selectIndex >= 0 && selectIndex < mAlarmTotalTimes.length) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmTotalTime(mAlarmTotalTimes[selectIndex]);
                    }
                }else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop_alarm))) {
                    // 循环报警
                    if (selectIndex >= 0 && selectIndex < mAlarmOnTimes.length) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmOnTime(mAlarmOnTimes[selectIndex]);
                    }
                }else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop_stop))) {
                    // 循环停止
                    if (selectIndex >= 0 && selectIndex < mAlarmOffTimes.length) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmOffTime(mAlarmOffTimes[selectIndex]);
                    }
                }
                refreshPageUi();
            }
        });
        dialogFragment.show(this);
    }

    @Override
    protected boolean initDatas() {
        // A null lookup leaves any earlier mSlave in place.
        AcoustoopticAlarmSlave cachedSlave = AcoustoopticAlarmSlave.getSlaveByHandle(mHandle);
        if (cachedSlave != null) {
            mSlave = cachedSlave;
        }

        if (mSlave != null) {
            mAcoustoopticAlarmConfigLocHelper = new AcoustoopticAlarmConfigLocHelper(getContext(), mSlave.getSn());
            ClibAtpAlarmCfg atpcfg = mSlave.getAlarmConfig();
            if (atpcfg != null) {
                mAcoustoopticAlarmConfigLocHelper.setAlarmMode(atpcfg.mAlarmMode);
                // Once mode uses only mOnTime; a value of 0 or less is written back into the
                // device config object as 5 s before it is stored.
                if (1 == atpcfg.mAlarmMode) {
                    if (atpcfg.mOnTime <= 0) {
                        // 如果为0值
                        atpcfg.mOnTime = (short)mAlarmOnceTimes[0];
                    }
                    mAcoustoopticAlarmConfigLocHelper.setAlarmOnceTime(atpcfg.mOnTime);
                }else if (2 == atpcfg.mAlarmMode) {
                    if (atpcfg.mTotalTime <= 0) {
                        // 如果为0值
                        atpcfg.mTotalTime = mAlarmTotalTimes[0];
                    }
                    mAcoustoopticAlarmConfigLocHelper.setAlarmTotalTime(atpcfg.mTotalTime);

                    if (atpcfg.mOnTime <= 0) {
                        // 如果为0值
                        atpcfg.mOnTime = (short)mAlarmOnTimes[0];
                    }
                    mAcoustoopticAlarmConfigLocHelper.setAlarmOnTime(atpcfg.mOnTime);

                    if (atpcfg.mOffTime <= 0) {
                        // 如果为0值
                        atpcfg.mOffTime = mAlarmOffTimes[0];
                    }
                    mAcoustoopticAlarmConfigLocHelper.setAlarmOffTime(atpcfg.mOffTime);
                }
            }
        }

        // The result gates the redraw in doRefresh.
        return mSlave != null;
    }

    @Override
    protected void initField() {
        // Must run before any formatting, because sec2StringWithUnit appends these unit strings.
        setTitle(getStringSafely(R.string.atal_alarm_setting));
        mUnitSec = getStringSafely(R.string.atal_unit_sec);
        mUnitMin = getStringSafely(R.string.atal_unit_min);
        mUnitHour = getStringSafely(R.string.atal_unit_hour);
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
        // The save action needs ADMIN permission and returns silently without it.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // 提交数据
                mCommCmdHandler.onHappened(0, null);
            }
        });
    }

    @Override
    public void refreshPageUi() {
        // The five rows are rebuilt from the helper on each call. The always row has no time or
        // arrow. The once and loop rows open the dialog only while their mode is selected. The two
        // loop detail rows hide the select control, use a semi-transparent black label colour, and
        // are clickable only in mode 2.
        super.refreshPageUi();
        // 报警模式
        int alarmMode = mAcoustoopticAlarmConfigLocHelper.getAlarmMode();
        List<BaseHolderData> itemDatas = new ArrayList<>();

        // 一直报警
        AlarmSettingHolderData data1 = new AlarmSettingHolderData();
        data1.mIsSelect = alarmMode == 0;
        data1.mItemClickAble = false;
        data1.mDesc = getStringSafely(R.string.atal_alarm_setting_always);
        data1.mArrowVisible = false;
        data1.mSelectClickListener = buildSelectClickListener();
        itemDatas.add(data1);

        // 单次报警
        AlarmSettingHolderData data2 = new AlarmSettingHolderData();
        data2.mIsSelect = 1 == alarmMode;
        data2.mItemClickAble = data2.mIsSelect;
        data2.mDesc = getStringSafely(R.string.atal_alarm_setting_once);
        data2.mTime = mAcoustoopticAlarmConfigLocHelper.getAlarmOnceTime();
        data2.mValue = sec2StringWithUnit(data2.mTime);
        data2.mArrowVisible = true;
        data2.mSelectClickListener = buildSelectClickListener();
        data2.mItemClickListener = buildItemClickListener();
        itemDatas.add(data2);

        // 循环报警
        AlarmSettingHolderData data3 = new AlarmSettingHolderData();
        data3.mIsSelect = 2 == alarmMode;
        data3.mItemClickAble = data3.mIsSelect;
        data3.mDesc = getStringSafely(R.string.atal_alarm_setting_loop);
        data3.mTime = mAcoustoopticAlarmConfigLocHelper.getAlarmTotalTime();
        data3.mValue = sec2StringWithUnit(data3.mTime);
        data3.mArrowVisible = true;
        data3.mSelectClickListener = buildSelectClickListener();
        data3.mItemClickListener = buildItemClickListener();
        itemDatas.add(data3);

        // 循环报警细项 1
        AlarmSettingHolderData data4 = new AlarmSettingHolderData();
        data4.mSelectVisible = false;
        data4.mItemClickAble = 2 == alarmMode;
        data4.mDesc = getStringSafely(R.string.atal_alarm_setting_loop_alarm);
        data4.mDescColor = 0x99000000;
        data4.mTime = mAcoustoopticAlarmConfigLocHelper.getAlarmOnTime();
        data4.mValue = sec2StringWithUnit(data4.mTime);
        data4.mItemClickListener = buildItemClickListener();
        itemDatas.add(data4);

        // 循环报警细项 2
        AlarmSettingHolderData data5 = new AlarmSettingHolderData();
        data5.mSelectVisible = false;
        data5.mItemClickAble = 2 == alarmMode;
        data5.mDesc = getStringSafely(R.string.atal_alarm_setting_loop_stop);
        data5.mDescColor = 0x99000000;
        data5.mTime = mAcoustoopticAlarmConfigLocHelper.getAlarmOffTime();
        data5.mValue = sec2StringWithUnit(data5.mTime);
        data5.mItemClickListener = buildItemClickListener();
        itemDatas.add(data5);
        // Replaces the whole list with the rows built above.
        updateListDatas(itemDatas);
    }

}
