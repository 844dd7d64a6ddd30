/*
 * Builds the settings list for an SOS sensor and handles what the user does on it. initData must
 * succeed first: it binds mSlave only when the base device is a SosSlave, and each builder returns
 * null or skips its item while mSlave is null. provideItemData reads the current alarm mode and
 * period from the slave. The expand and wheel-dialog callbacks write changes back through
 * setAlarmMode and setAlarmPeroid after an admin permission check, then refresh the page so the
 * list is rebuilt. Volume keys drive the shared ring helper, and releaseAll drops the slave and
 * frees the ring player.
 */
package com.galmevo.sos.impl;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.sos.R;
import com.galmevo.sos.data.CLibSosState;
import com.galmevo.sos.dev.SosSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class SosSettingImpl extends DefaultDevSettingImpl {
    private SosSlave mSlave;
    /**
     * Remembers whether the alarm push group is open, so rebuilding the list after refreshPageUi
     * keeps its expanded state.
     */
    private boolean mChildAlarmSetExpand = false;
    // Selectable alarm push periods, in seconds
    private byte[] mAlarmPeriodTimes = {10, 20, 30, 40, 50, 60};
    /**
     * The wheel dialog and its single wheel are built on the first showAlarmPeriodDialog call and
     * reused after that.
     */
    private WheelDialogFragment mDialogFragment;
    private WheelDialogFragment.Item mDialogWheelItem;
    /**
     * Fallback wheel position; index 2 in mAlarmPeriodTimes is 30 seconds.
     */
    private static final int DF_SELECT_INDEX = 2;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // A failed bind leaves mSlave null, which makes the mode and period items drop out of
        // provideItemData.
        if (mBaseDev == null || !(mBaseDev instanceof SosSlave)) {
            return false;
        }
        mSlave = (SosSlave)mBaseDev;
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void param) {
        List<BaseHolderData> datas = new ArrayList<>();
        datas.add(buildTitleItem(ThemeManager.getString(R.string.sosr_set_alarm_push), null, null));
        SimpleExpandData alarmMode = buildAlarmModeItem();
        if (alarmMode != null) {
            datas.add(alarmMode);
            // Child rows are placed right after their parent, because the list is one flat
            // sequence.
            datas.addAll(alarmMode.takeAllChildItems());
        }
        // A null result simply leaves the period row out of the list.
        SimpleNextData alarmPeriod = buildAlarmPeriodItem();
        if (alarmPeriod != null) {
            datas.add(alarmPeriod);
        }
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        SeekBarChoseData seekBarChoseData = buildCommRingItem();
        if (seekBarChoseData != null) {
            datas.add(seekBarChoseData);
        }
        // The common device info rows always close the list.
        datas.addAll(buildCommDevInfoItems(mSlave));
        return datas;
    }

    @Override
    public boolean releaseAll() {
        mSlave = null;
        // Also frees the shared ring media player held by CommRingHelper.
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust both ring volume types together
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Each press steps by 1 and is consumed, and the page is redrawn so the ring seek
                // bar shows the new level.
                CommRingHelper.getInstance().addVolume(5, 1);
                CommRingHelper.getInstance().addVolume(3, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CommRingHelper.getInstance().subVolume(5, 1);
                CommRingHelper.getInstance().subVolume(3, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
        }
        // Any other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private SimpleExpandData buildAlarmModeItem() {
        if (mSlave == null) {
            return null;
        }
        int alramMode = mSlave.getAlarmMode();
        // One child is checked when the mode equals ONCE or ALWAYS; any other cached value checks
        // neither.
        SimpleExpChildData[] childDatas = new SimpleExpChildData[] {
                buildExpChildItem(
                        ThemeManager.getString(R.string.sosr_set_alarm_push_once),
                        ThemeManager.getString(R.string.sosr_set_alarm_push_once_desc),
                        alramMode == CLibSosState.ALARM_MODE_ONCE),
                buildExpChildItem(
                        ThemeManager.getString(R.string.sosr_set_alarm_push_always),
                        ThemeManager.getString(R.string.sosr_set_alarm_push_always_desc),
                        alramMode == CLibSosState.ALARM_MODE_ALWAYS)
        };
        SimpleExpandData expData = buildExpandItem(
                ThemeManager.getString(R.string.sosr_set_alarm_push),
                mChildAlarmSetExpand,
                new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData data) {
                        if (mBaseFragment == null || !(data instanceof SimpleExpandData)) {
                            return;
                        }
                        // Stores the toggled state so the next rebuild opens or closes the group
                        // the same way.
                        mChildAlarmSetExpand = ((SimpleExpandData) data).isExpand;
                        mBaseFragment.refreshPageUi();
                    }
                },
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        if (mSlave == null) {
                            return;
                        }

                        byte alarmMode = 0;
                        // The tapped row is identified by its localized title, so any row other
                        // than the once row selects ALWAYS.
                        if (ThemeManager.getString(R.string.sosr_set_alarm_push_once).equals(data.title)) {
                            alarmMode = CLibSosState.ALARM_MODE_ONCE;
                        } else {
                            alarmMode = CLibSosState.ALARM_MODE_ALWAYS;
                        }
                        // The cached mode changes only if the device accepts it, and the refresh
                        // rebuilds the list, which adds or removes the period row to match.
                        mSlave.setAlarmMode(alarmMode);
                        mBaseFragment.refreshPageUi();
                    }
                },
                childDatas);
        expData.desc = ThemeManager.getString(R.string.sosr_set_alarm_push_desc);
        expData.clickAutoCollapse = true;
        return expData;
    }

    /***
     * The period item is only shown when alarm mode is 0 (push always).
     */
    private SimpleNextData buildAlarmPeriodItem() {
        if (mSlave == null) {
            return null;
        }

        if (mSlave.getAlarmMode() == CLibSosState.ALARM_MODE_ALWAYS) {
            // The value text is the cached seconds followed by the localized second unit, so a
            // cached 30 shows as 30 and that unit.
            return buildNextItem(
                    ThemeManager.getString(R.string.sosr_set_alarm_push_period),
                    mSlave.getAlarmPeroid() + ThemeManager.getString(R.string.fmwk_timeformat_second),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAlarmPeriodDialog();
                        }
                    });
        }
        return null;
    }

    private int getPeriodSelectIndex() {
        if (mSlave == null) {
            return DF_SELECT_INDEX;
        }

        // Maps the cached period to its wheel position: 30 gives index 2 and 50 gives 4, while a
        // value not in the list, such as 0 before any data arrives, falls back to DF_SELECT_INDEX.
        int period = mSlave.getAlarmPeroid();
        for (int i = 0; i < mAlarmPeriodTimes.length; i++) {
            if (period == mAlarmPeriodTimes[i]) {
                return i;
            }
        }

        return DF_SELECT_INDEX;
    }

    private void showAlarmPeriodDialog() {
        // Builds the dialog once and fills the wheel with the entries of mAlarmPeriodTimes in
        // order, so a wheel index equals an array index.
        if (mDialogFragment == null || mDialogWheelItem == null) {
            mDialogWheelItem = WheelDialogFragment.buildItem(DF_SELECT_INDEX);
            mDialogWheelItem.label(ThemeManager.getString(R.string.fmwk_timeformat_second));
            for (int i = 0; i < mAlarmPeriodTimes.length; i++) {
                mDialogWheelItem.addDataSource(String.valueOf(mAlarmPeriodTimes[i]));
            }
            mDialogFragment = DialogFactory.buildWheelDialog(
                    ThemeManager.getString(R.string.sosr_set_alarm_push_period), null);
            mDialogFragment.addItems(mDialogWheelItem);
            mDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
            mDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    if (mSlave == null) {
                        return;
                    }
                    // Reads the chosen wheel position, defaulting to DF_SELECT_INDEX; the bounds
                    // check keeps an out-of-range index away from the array.
                    int selectIndex = mDialogFragment.getSelectedIndex(DF_SELECT_INDEX);
                    if (selectIndex >= 0 && selectIndex < mAlarmPeriodTimes.length) {
                        // Example: index 4 picks 50 seconds, which setAlarmPeroid sends to the
                        // device as 10.
                        int err = mSlave.setAlarmPeroid(mAlarmPeriodTimes[selectIndex]);
                        if (err == 0) {
                            // The page is refreshed only when the device accepted the new period.
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }
            });
        }
        // Set again on every show, so the wheel starts at the period now cached and not at the
        // last one scrolled to.
        mDialogWheelItem.currentIndex(getPeriodSelectIndex());
        mDialogFragment.show(mBaseFragment);
    }
}
