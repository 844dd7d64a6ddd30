/*
 * Adds aircon fields to the timer edit page. provideItemData keeps the timer passed in and returns
 * an on/off switch for non-period timers, plus mode and temperature rows while the timer turns
 * power on. Those rows carry a TYPE_ code in extraObj, and onItemClick opens a one-column wheel
 * for that code. Confirming the wheel writes the pick into the same timer object and asks the
 * fragment to refresh its page; releaseAll drops the timer.
 */
package com.galmevo.kxmaircon.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.ClibKxmAirconTimer;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 温控设备定时的额外设置: 开关, 模式 (1~4), 温度 (5~35)
 */
public class KxmAirconTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {
    /**
     * Codes stored in a row's extraObj that tell onItemClick which wheel to open; TYPE_NONE stands
     * for rows that have none.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_MODE = 1;
    private static final int TYPE_TEMP = 2;

    /**
     * Set by provideItemData and changed through its setters by the listeners, so edits land in
     * the caller's timer object.
     */
    private ClibKxmAirconTimer mKxmTimer = null;

    /** 模式滑轮: index i 是模式 i + 1 */
    private WheelDialogFragment.Item buildModeItem() {
        // The 2 is the same value that showSelectDialog later reads back through getSelectedIndex.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // Example: mode 3 preselects index 2.
        item.currentIndex(mKxmTimer.getMode() - 1);
        List<String> list = new ArrayList<>();
        for (byte mode = 1; mode <= 4; mode++) {
            list.add(KxmAirconUtil.parseModeDesc(mode));
        }
        item.setDataSource(list);
        return item;
    }

    /** 温度滑轮: index i 是温度 i + 5 */
    private WheelDialogFragment.Item buildTempItem() {
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The current entry is chosen by its displayed text, so it must match one of the strings
        // built below in the same unit.
        item.currentValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(mKxmTimer.getTemp())));
        item.label(UiUtils.TempHum.getTempUnit());
        List<String> list = new ArrayList<>();
        // 31 entries for stored values 5 to 35, shown in the display unit: picking index 20 stores
        // 25.
        for (int i = 5; i <= 35; i++) {
            list.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(i)));
        }
        item.setDataSource(list);
        return item;
    }

    private void showSelectDialog(CharSequence title, final int type) {
        // Nothing opens before provideItemData has kept a timer, after releaseAll, or without a
        // fragment.
        if (mKxmTimer == null || mBaseFragment == null) {
            return;
        }
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(String.valueOf(title), null);
        // Any type other than TYPE_MODE opens the temperature wheel; onItemClick passes only
        // TYPE_MODE or TYPE_TEMP.
        dialogFragment.addItems(type == TYPE_MODE ? buildModeItem() : buildTempItem());
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no entry is selected, and the timer is then left unchanged.
                int index = dialogFragment.getSelectedIndex(2);
                // mKxmTimer is checked again because releaseAll can run while the dialog is open.
                if (index != -1 && mKxmTimer != null) {
                    if (type == TYPE_MODE) {
                        // Index 0 stores mode 1.
                        mKxmTimer.setMode((byte) (index + 1));
                    } else {
                        mKxmTimer.setTemp((short) (index + 5));
                    }
                }
                // The page refreshes even when nothing was selected.
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialogFragment.show(mBaseFragment);
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // Rows whose extraObj is not an Integer count as TYPE_NONE and open nothing.
        int type = data.extraObj instanceof Integer ? (Integer) data.extraObj : TYPE_NONE;
        if (type != TYPE_NONE && data instanceof SimpleNextData) {
            showSelectDialog(((SimpleNextData) data).title, type);
        }
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        List<BaseHolderData> list = new ArrayList<>();
        // Other timer kinds get no extra rows and leave the previously kept timer in place.
        if (!(timer instanceof ClibKxmAirconTimer)) {
            return list;
        }
        mKxmTimer = (ClibKxmAirconTimer) timer;

        // 非周期定时: 开关
        if (!mKxmTimer.isPeriod()) {
            // Period timers get no switch, so their on/off value cannot be changed here.
            SimpleCheckData onoff = new SimpleCheckData();
            onoff.title = ThemeManager.getString(R.string.cmac_timer_onoff);
            onoff.checked = mKxmTimer.isOnoff();
            onoff.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a click on a CheckBox changes the timer: its new checked state is
                    // written in, then the page is refreshed.
                    if (v instanceof CheckBox && mKxmTimer != null) {
                        mKxmTimer.setOnOff(((CheckBox) v).isChecked());
                        if (mBaseFragment != null) {
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }
            };
            list.add(onoff);
        }

        // 开机定时: 模式和温度
        if (mKxmTimer.isOnoff()) {
            // Mode and temperature rows appear only while the timer turns power on, period timers
            // included.
            SimpleNextData mode = new SimpleNextData();
            mode.title = ThemeManager.getString(R.string.cmac_mode);
            mode.rightDesc = KxmAirconUtil.parseModeDesc(mKxmTimer.getMode());
            // Boxed to Integer, which is what onItemClick checks for.
            mode.extraObj = TYPE_MODE;
            mode.mItemClickListener = this;
            list.add(mode);

            SimpleNextData temp = new SimpleNextData();
            temp.title = ThemeManager.getString(R.string.cmac_timer_temp);
            temp.rightDesc = UiUtils.TempHum.getCentTempDesc(mKxmTimer.getTemp());
            temp.extraObj = TYPE_TEMP;
            temp.mItemClickListener = this;
            list.add(temp);
        }
        return list;
    }

    @Override
    public boolean releaseAll() {
        // With the timer dropped, later dialog and switch clicks find null and change nothing.
        mKxmTimer = null;
        return super.releaseAll();
    }
}
