/*
 * Builds the settings list for a McbCh2oSlave device. The list has three exclusive threshold
 * standards (CN, EU, custom), and a hook icon marks the active one. It then has an alarm ring
 * period row, followed by the base class's common device info rows. A confirmed tap checks ADMIN
 * permission and sends one of the CMD_* codes through mCmdHandler. It then updates the local
 * ClibCh2oStat and calls refreshThisDataUi, so provideItemData rebuilds the rows from that status.
 * doCmdAction turns the same codes into setThreshold or setAlarmPeriod calls on the device.
 * initData must return true before the rows are built, because the builders read mCh2oStat.
 */
package com.galmevo.ch2o.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class Ch2oDevSettingImpl extends DefaultDevSettingImpl {

    /**
     * Command codes passed to mCmdHandler and switched on in doCmdAction; a code not listed here
     * falls through to super.doCmdAction, so a new code must not equal one the base class handles.
     */
    private final static byte CMD_CN_STD = 1;
    private final static byte CMD_EU_STD = 2;
    private final static byte CMD_CUSTOM_STD = 3;
    private final static byte CMD_ALARM_PERIOD = 4;

    /**
     * prepareCustomStds starts at MIN and adds STEP 20 times, which yields the wheel entries
     * "0.01" through "0.20".
     */
    private static final float CUSTOM_STD_MIN = 0.01f;  // mg/m³
    private static final float CUSTOM_STD_MAX = 0.20f;  // mg/m³
    private static final float CUSTOM_STD_STEP = 0.01f;  // mg/m³

    /**
     * Set in initData from mBaseDev; mCh2oStat is the device's status, changed locally right after
     * each command so the rebuilt rows show the new choice.
     */
    private McbCh2oSlave mCh2oDev;
    private ClibCh2oStat mCh2oStat;

    /**
     * Parallel lists: entry i of mAlarmShowItems is the label for mAlarmValues entry i, in
     * minutes, and mSelPeriod indexes both.
     */
    private ArrayList<String> mAlarmShowItems;
    private ArrayList<Integer> mAlarmValues;
    private int mSelPeriod;
    private SimpleNextData mAlarmPeiodItem;

    /**
     * Two-decimal strings; mSelStd indexes this list and is found by exact string match against
     * the status's custom value.
     */
    private ArrayList<String> mCustomStds;
    private int mSelStd;
    private SimpleNextData mCustomStdItem;

    /**
     * CN row: the hook shows only while the status reports the CN standard; a tap by an ADMIN
     * sends CMD_CN_STD, which doCmdAction maps to setThreshold(0, 80).
     */
    private BaseHolderData buildCnStdItem() {
        SimpleNextData item = buildNextItem(ThemeManager.getString(R.string.ch2o_standard_cn_tip),
                ThemeManager.getString(R.string.ch2o_standard_cn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without ADMIN permission the tap returns before any command or state
                        // change.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        mCmdHandler.onHappened(CMD_CN_STD, null);
                        // Local status is switched right away so refreshThisDataUi moves the hook
                        // to this row.
                        mCh2oStat.setToCnStd();
                        refreshThisDataUi();
                    }
                });
        item.showArrow = mCh2oStat != null && mCh2oStat.isCnStd();
        item.arrowIconRid = R.drawable.bsvw_comm_hook;
        item.arrowColorRid = R.color.comm_main;
        // View.INVISIBLE, unlike GONE, keeps a view's space in Android layouts.
        item.arrowNotShow = View.INVISIBLE;
        return item;
    }

    /**
     * EU row, same flow as the CN row; doCmdAction maps CMD_EU_STD to setThreshold(1, 50).
     */
    private BaseHolderData buildEuStdItem() {
        SimpleNextData item = buildNextItem(ThemeManager.getString(R.string.ch2o_standard_eu_tip),
                ThemeManager.getString(R.string.ch2o_standard_eu),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        mCmdHandler.onHappened(CMD_EU_STD, null);
                        mCh2oStat.setToEuStd();
                        refreshThisDataUi();
                    }
                });
        item.showArrow = mCh2oStat != null && mCh2oStat.isEuStd();
        item.arrowIconRid = R.drawable.bsvw_comm_hook;
        item.arrowColorRid = R.color.comm_main;
        item.arrowNotShow = View.INVISIBLE;
        return item;
    }

    /**
     * Custom row: the object is cached and reused across rebuilds, while its text and hook are
     * refreshed each time. Reading getCusStdMgPerStere here needs a non-null mCh2oStat.
     */
    private BaseHolderData buildCustomStdItem() {
        prepareCustomStds();

        String curStd = mCh2oStat.getCusStdMgPerStere();
        int findIndex = mCustomStds.indexOf(curStd);
        // Only an exact string match moves the selection; otherwise mSelStd keeps its last value,
        // 0 at first.
        if (findIndex != -1) {
            mSelStd = findIndex;
        }

        // The tap only opens the wheel; permission is checked when the choice is confirmed.
        if (mCustomStdItem == null) {
            mCustomStdItem = buildNextItem(ThemeManager.getString(R.string.ch2o_standard_custom),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showCustomStdDialog();
                        }
                    });
            mCustomStdItem.arrowIconRid = R.drawable.bsvw_comm_hook;
            mCustomStdItem.arrowColorRid = R.color.comm_main;
            mCustomStdItem.arrowNotShow = View.INVISIBLE;
        }
        // The current custom value is shown even while CN or EU is active, e.g. "0.08mg/m³"; only
        // the hook tells which standard is in force.
        mCustomStdItem.rightDesc = SysUtils.Text.format("%smg/m³", curStd);
        mCustomStdItem.showArrow = mCh2oStat != null && mCh2oStat.isCustomStd();
        return mCustomStdItem;
    }

    /**
     * Alarm period row: a positive mPeriod selects its index in mAlarmValues, and a value not in
     * the list falls back to index 0 (5 minutes). Zero or a null status keeps the previous
     * selection.
     */
    private BaseHolderData buildAlarmPeriodItem() {
        prepareAlarmPeriodItems();
        if (mCh2oStat != null && mCh2oStat.mPeriod > 0) {
            int index = mAlarmValues.indexOf(mCh2oStat.mPeriod);
            mSelPeriod = index == -1 ? 0 : index;
        }
        if (mAlarmPeiodItem == null) {
            mAlarmPeiodItem = buildNextItem(
                    ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space),
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showAlarmPeriodDialog();
                        }
                    });
        }
        mAlarmPeiodItem.rightDesc = mAlarmShowItems.get(mSelPeriod);
        return mAlarmPeiodItem;
    }

    private void prepareAlarmPeriodItems() {
        // Built once; only mAlarmShowItems is tested, so both lists must be filled together in the
        // same order.
        if (SysUtils.Arrays.isEmpty(mAlarmShowItems)) {
            mAlarmShowItems = new ArrayList<String>();
            mAlarmValues = new ArrayList<Integer>();

            String minute = ThemeManager.getString(R.string.ch2o_alarm_time_set_unit_min);
            mAlarmShowItems.add("5" + minute);
            mAlarmShowItems.add("10" + minute);
            mAlarmShowItems.add("30" + minute);

            // getQuantityString picks the singular or plural unit form for the given count.
            mAlarmShowItems.add("1" + ThemeManager.getQuantityString(R.plurals.ch2o_alarm_time_set_unit_hour, 1));
            mAlarmShowItems.add("2" + ThemeManager.getQuantityString(R.plurals.ch2o_alarm_time_set_unit_hour, 2));
            mAlarmShowItems.add("4" + ThemeManager.getQuantityString(R.plurals.ch2o_alarm_time_set_unit_hour, 4));

            // Minutes matching the labels above: index 3 pairs "1"+hour with 60, and index 5 pairs
            // "4"+hours with 240.
            mAlarmValues.add(5);
            mAlarmValues.add(10);
            mAlarmValues.add(30);
            mAlarmValues.add(60);
            mAlarmValues.add(120);
            mAlarmValues.add(240);
        }
    }

    private void prepareCustomStds() {
        // Built once. With i = 0 the entry is "0.01", i = 7 gives "0.08" and i = 19 gives "0.20";
        // rounding to two decimals hides the float drift of repeated addition.
        if (SysUtils.Arrays.isEmpty(mCustomStds)) {
            mCustomStds = new ArrayList<String>();
            float curValue = CUSTOM_STD_MIN;
            // 20 steps: 0.01 .. 0.20
            for (int i = 0; i < 20; i++) {
                String std = SysUtils.Text.format("%.2f", curValue);
                mCustomStds.add(std);
                curValue += CUSTOM_STD_STEP;
            }
        }
    }

    /**
     * Wheel of period labels opened at mSelPeriod. On OK an ADMIN's choice is mapped to minutes,
     * sent as CMD_ALARM_PERIOD and stored locally.
     */
    private void showAlarmPeriodDialog() {
        final WheelDialogFragment sirenDialog = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.bsvw_dev_setting_alarm_ring_space), null);
        // The wheel is created with key 2, and the same key is read back with getSelectedIndex(2).
        WheelDialogFragment.Item sirenTimes = WheelDialogFragment.buildItem(2);
        sirenTimes.setDataSource(mAlarmShowItems);
        sirenTimes.currentIndex(mSelPeriod);
        sirenDialog.addItems(sirenTimes);
        sirenDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        sirenDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // Read from the wheel, since a page rebuild resets mSelPeriod from the device.
                int alarmPeriod = mAlarmValues.get(sirenDialog.getSelectedIndex(2));
                // The short cast makes the boxed argument a Short, which doCmdAction casts obj to;
                // a boxed Integer would fail that cast.
                mCmdHandler.onHappened(CMD_ALARM_PERIOD, (short) alarmPeriod);
                mCh2oStat.setPeriod((short) alarmPeriod);
                refreshThisDataUi();
            }
        });
        // mBaseFragment is the fragment the dialog is shown on and the toast target in
        // doCmdAction.
        sirenDialog.show(mBaseFragment);
    }

    /**
     * Wheel of custom threshold strings opened at mSelStd. On OK an ADMIN's choice becomes a
     * threshold in thousandths of mg/m³, the same scale as CN's 80 and EU's 50 in doCmdAction.
     */
    private void showCustomStdDialog() {
        final WheelDialogFragment sirenDialog = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.ch2o_custom_standard_dialog_title), null);
        WheelDialogFragment.Item sirenTimes = WheelDialogFragment.buildItem(2);
        sirenTimes.setDataSource(mCustomStds);
        sirenTimes.currentIndex(mSelStd);
        sirenDialog.addItems(sirenTimes);
        sirenDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        sirenDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // Read from the wheel, since a page rebuild resets mSelStd from the device.
                String curItem = mCustomStds.get(sirenDialog.getSelectedIndex(2));
                // "0.08" parses to 0.08, times 1000 is 80; the cast truncates, and the result must
                // be a Short for doCmdAction's cast.
                short threshold = (short) (Float.parseFloat(curItem) * 1000);
                mCmdHandler.onHappened(CMD_CUSTOM_STD, threshold);
                mCh2oStat.setToCustomStd(threshold);
                refreshThisDataUi();
            }
        });
        sirenDialog.show(mBaseFragment);
    }

    /**
     * Rebuilt on each refresh in a fixed order: section title, CN, EU, custom, a blank " " title
     * as spacer, alarm period, then common device info.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> dataList = new ArrayList<BaseHolderData>();

        dataList.add(buildTitleItem(
                ThemeManager.getString(R.string.ch2o_standard_desc), null, null));
        dataList.add(buildCnStdItem());
        dataList.add(buildEuStdItem());
        dataList.add(buildCustomStdItem());
        dataList.add(buildTitleItem(" ", null, null));
        dataList.add(buildAlarmPeriodItem());

        dataList.addAll(buildCommDevInfoItems(mBaseDev));
        return dataList;
    }

    @Override
    public boolean doCmdAction(int type, Object obj) {
        boolean ret = false;
        switch (type) {
            case CMD_CN_STD:
                ret = mCh2oDev.setThreshold((byte) 0, (short) 80);
                break;
            case CMD_EU_STD:
                ret = mCh2oDev.setThreshold((byte) 1, (short) 50);
                break;
            case CMD_CUSTOM_STD:
                ret = mCh2oDev.setThreshold((byte) 2, (Short) obj);
                break;
            case CMD_ALARM_PERIOD:
                ret = mCh2oDev.setAlarmPeriod((Short) obj);
                break;
            default:
                ret = super.doCmdAction(type, obj);
        }

        if (!ret) {
            AlertToast.showAlertCenter(mBaseFragment,
                    ThemeManager.getString(R.string.bsvw_comm_fail));
        }
        return ret;
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);

        if(!(mBaseDev instanceof McbCh2oSlave)) {
            return false;
        }

        mCh2oDev = (McbCh2oSlave)mBaseDev;

        ClibCh2oStat tmpStat = mCh2oDev.getCh2oStat();
        mCh2oStat = tmpStat == null ? mCh2oStat : tmpStat;
        return mCh2oStat != null;
    }
}
