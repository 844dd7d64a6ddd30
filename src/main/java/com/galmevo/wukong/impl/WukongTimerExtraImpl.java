/*
 * Supplies the extra timer settings for a device timer and edits them through wheel dialogs.
 * provideItemData keeps the timer in mWukongTimer and returns rows for on/off, mode and
 * temperature. The on/off checkbox writes straight to the timer. A click on another row goes
 * through onItemClick to showSelectDialog, whose OK button writes the chosen index into the
 * timer's work state. Each change ends with refreshPageUi on the hosting fragment, and releaseAll
 * drops the timer so later callbacks do nothing.
 */
package com.galmevo.wukong.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.data.ClibWukongWorkState;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟空设备定时自实现类
 */
public class WukongTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData>{

    /**
     * Row tags, stored in extraObj, choose both the wheel to build and the field to write back;
     * TYPE_NONE means the row opens no dialog.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_MODE = 1;
    private static final int TYPE_TEMP = 2;
    private static final int TYPE_WIND = 3;
    private static final int TYPE_WIND_DIR = 4;

    /**
     * Shared by provideItemData, the listeners and the dialog builders; it is null before the
     * first matching timer and again after releaseAll.
     */
    private ClibWukongTimer mWukongTimer = null;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        // Any other timer class, or a timer without a work state, yields null instead of a list.
        if (timer instanceof ClibWukongTimer) {
            mWukongTimer = (ClibWukongTimer) timer;
            ClibWukongWorkState workState = mWukongTimer.getWorkState();
            if (workState == null) {
                return null;
            }
            List<BaseHolderData> els = new ArrayList<>();
            // Only a non-period timer gets the on/off switch row.
            if (!mWukongTimer.isPeriod()) {
                SimpleCheckData checkData = new SimpleCheckData();
                checkData.title = ThemeManager.getString(R.string.cmac_timer_onoff);
                checkData.checked = workState.isOnoff();
                checkData.checkListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof CheckBox) {
                            if (mWukongTimer != null) {
                                // The timer changes at once, with no confirm step, and
                                // refreshPageUi then redraws the page.
                                mWukongTimer.setOnOff(((CheckBox) v).isChecked());
                                if (mBaseFragment != null) {
                                    // 更新界面
                                    mBaseFragment.refreshPageUi();
                                }
                            }
                        }
                    }
                };
                els.add(checkData);
            }
            // 如果是周期定时，或者无周期定时且设置的是打开就显示这些内容
            if (mWukongTimer.isPeriod() || workState.isOnoff()) {
                SimpleNextData nextModeData = new SimpleNextData();
                nextModeData.title = ThemeManager.getString(R.string.cmac_timer_mode);
                nextModeData.rightDesc = AcUiUtil.parseModeDesc(workState.getMode());
                // This tag makes onItemClick open the mode wheel, just as TYPE_TEMP below opens
                // the temperature wheel.
                nextModeData.extraObj = TYPE_MODE;
                nextModeData.mItemClickListener = this;
                els.add(nextModeData);

                SimpleNextData nextTempData = new SimpleNextData();
                nextTempData.title = ThemeManager.getString(R.string.cmac_timer_temp);
                nextTempData.rightDesc = UiUtils.TempHum.getCentTempDesc(workState.getTemp());
                nextTempData.extraObj = TYPE_TEMP;
                nextTempData.mItemClickListener = this;
                els.add(nextTempData);
            }
            return els;
        }
        return null;
    }

    @Override
    public void onItemClick(View v, BaseHolderData itemData) {
        // No dialog opens for a row without an Integer tag, with TYPE_NONE as its tag, or that is
        // not SimpleNextData.
        int num = TYPE_NONE;
        if (itemData.extraObj instanceof Integer) {
            num = (Integer) itemData.extraObj;
        }
        if (num != TYPE_NONE && itemData instanceof SimpleNextData) {
            showSelectDialog(((SimpleNextData) itemData).title, num);
        }
    }

    /**
     * 显示选择对话框
     */
    private void showSelectDialog(final CharSequence title, final int type) {
        // An unknown type leaves item null, and so does a builder that finds no timer or work
        // state; in both cases no dialog is shown.
        WheelDialogFragment.Item item = null;
        switch (type) {
            case TYPE_MODE:
                item = buildModeItem();
                break;

            case TYPE_TEMP:
                item = buildTempItem();
                break;

            case TYPE_WIND:
                item = buildWindItem();
                break;

            case TYPE_WIND_DIR:
                item = buildWindDirItem();
                break;

            default:
                break;
        }
        if (item != null && mBaseFragment != null) {
            final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                    String.valueOf(title), null);
            dialogFragment.addItems(item);
            dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
            dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every builder creates its wheel with id 2, which is read here. A result of
                    // -1 skips the write, but the page is still refreshed.
                    int selectIndex = dialogFragment.getSelectedIndex(2);
                    if (selectIndex != -1 && mWukongTimer != null) {
                        ClibWukongWorkState workState = mWukongTimer.getWorkState();
                        if (workState != null) {
                            switch (type) {
                                case TYPE_MODE:
                                    // The index is the mode code itself, because buildModeItem
                                    // lists the labels in code order: 0 auto, 1 cold, 2 hum, 3
                                    // wind, 4 hot.
                                    workState.setMode((byte)selectIndex);
                                    break;

                                case TYPE_TEMP:
                                    // Wheel positions 0 to 14 stand for 16 to 30 degrees Celsius
                                    // whatever unit the labels show, so index 0 gives 16 and index
                                    // 9 gives 25.
                                    selectIndex += 16;
                                    // 这里的温度要转换，系统要传默认的摄氏度值
                                    workState.setTemp((byte) selectIndex);
                                    break;

                                case TYPE_WIND:
                                    workState.setWind((byte) selectIndex);
                                    break;

                                case TYPE_WIND_DIR:
                                    workState.setWindDirection((byte) selectIndex);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (mBaseFragment != null) {
                        mBaseFragment.refreshPageUi();
                    }
                }
            });
            // The work state changes only when OK is pressed; cancel has no listener.
            dialogFragment.show(mBaseFragment);
        }
    }

    /**
     * 构造模式选择器
     */
    private WheelDialogFragment.Item buildModeItem() {
        if (mWukongTimer == null) {
            return null;
        }
        ClibWukongWorkState workState = mWukongTimer.getWorkState();
        if (workState == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The stored mode code becomes the wheel position directly, so only codes 0 to 4 match a
        // label.
        item.currentIndex(workState.getMode());
        item.addDataSource(ThemeManager.getString(R.string.cmac_mode_auto),
                ThemeManager.getString(R.string.cmac_mode_cold),
                ThemeManager.getString(R.string.cmac_mode_hum),
                ThemeManager.getString(R.string.cmac_mode_wind),
                ThemeManager.getString(R.string.cmac_mode_hot));
        return item;
    }

    /**
     * 构造温度选择器
     */
    private WheelDialogFragment.Item buildTempItem() {
        if (mWukongTimer == null) {
            return null;
        }
        ClibWukongWorkState workState = mWukongTimer.getWorkState();
        if (workState == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The initial selection is matched by display text rather than index, because the list
        // holds converted values with getTempUnit as the label.
        item.currentValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(workState.getTemp())));
        item.label(UiUtils.TempHum.getTempUnit());
        List<String> dataSource = new ArrayList<String>();
        // Builds 15 entries, one per Celsius degree from 16 to 30, each passed through
        // getDisplayTemp; the position chosen, not its text, is written back.
        for (int temp = 16; temp <= 30; temp++) {
            dataSource.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(temp)));
        }
        item.setDataSource(dataSource);
        return item;
    }

    /**
     * 构造风量选择器
     */
    private WheelDialogFragment.Item buildWindItem() {
        if (mWukongTimer == null) {
            return null;
        }
        ClibWukongWorkState workState = mWukongTimer.getWorkState();
        if (workState == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The wind level becomes the wheel position over four labels (auto, high, middle, low, in
        // that order), and the chosen index is written back unchanged.
        item.currentIndex(workState.getWind());
        item.addDataSource(ThemeManager.getString(R.string.cmac_wind_auto),
                ThemeManager.getString(R.string.cmac_wind_high),
                ThemeManager.getString(R.string.cmac_wind_middle),
                ThemeManager.getString(R.string.cmac_wind_low));
        return item;
    }
    
    /**
     * 构造摆风选择器
     */
    private WheelDialogFragment.Item buildWindDirItem() {
        if (mWukongTimer == null) {
            return null;
        }
        ClibWukongWorkState workState = mWukongTimer.getWorkState();
        if (workState == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // Uses two positions: 0 for the auto label and 1 for the other one.
        item.currentIndex(workState.getWindDirection());
        item.addDataSource(ThemeManager.getString(R.string.cmac_wind_dir_auto),
                ThemeManager.getString(R.string.cmac_wind_dir));
        return item;
    }

    @Override
    public boolean releaseAll() {
        // Cleared before the base release so that the null checks in the checkbox and dialog
        // callbacks stop them from writing to a released timer.
        mWukongTimer = null;
        return super.releaseAll();
    }
}
