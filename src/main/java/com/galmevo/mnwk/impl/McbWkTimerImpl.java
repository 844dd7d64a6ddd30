/*
 * Adds device-specific rows to the timer editor for a McbWukongSlave: an on/off type switch, plus
 * mode and temperature pickers for advanced timers. provideItemData caches the slave and the
 * ClibMcbWkTimer in fields, which the listeners and dialog builders then read. Picker rows carry a
 * type tag in extraObj and share this class as their click listener; onItemClick reads the tag and
 * opens a wheel dialog. The dialog's OK button writes the chosen value into the timer object and
 * refreshes the page.
 */
package com.galmevo.mnwk.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkTimer;
import com.galmevo.mnwk.dev.McbWukongSlave;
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

public class McbWkTimerImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {

    /**
     * Tags stored in extraObj to tell the two picker rows apart; TYPE_NONE means the row opens no
     * dialog.
     */
    private final static int TYPE_NONE = 0;
    private final static int TYPE_MODE = 1;
    private final static int TYPE_TEMP = 2;

    private ClibMcbWkTimer mWukongTimer = null;
    private McbWukongSlave mWkSlave = null;

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // 由于存在多个选择选项，通过extraObj指定的type是否为0来互斥处理
        int type = 0;
        if (data.extraObj instanceof Integer) {
            type = (Integer) data.extraObj;
        }
        // Rows without an Integer tag, or with tag 0, are ignored, as are rows that are not
        // SimpleNextData, since the dialog title comes from their title.
        if (type == TYPE_NONE || !(data instanceof SimpleNextData)) {
            return;
        }
        showSelectDialog(((SimpleNextData) data).title, type);
    }



    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        // The slave is looked up by handle on every call; a null slave or a timer of another class
        // yields null instead of an empty list.
        mWkSlave = McbWukongSlave.getMcbWukongSlave(mHandle);
        if (!(timer instanceof ClibMcbWkTimer) || mWkSlave == null) {
            return null;
        }

        mWukongTimer = (ClibMcbWkTimer) timer;
        List<BaseHolderData> items = new ArrayList<>();
        // 开关定时
        if (mWukongTimer.isOnoffTimer()) {
            SimpleCheckData onoffData = new SimpleCheckData();
            onoffData.title = ThemeManager.getString(R.string.cmac_timer_onoff);
            // The switch reads checked for an on timer, so unchecked means an off timer.
            onoffData.checked = !mWukongTimer.isTypeOffTimer();
            onoffData.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast assumes the listener is only attached to a CheckBox. setOnOff
                    // changes only the in-memory timer; the page refresh redraws the rows from it.
                    boolean isOpenType = ((CheckBox) view).isChecked();
                    // 设置开关定时类型
                    mWukongTimer.setOnOff(isOpenType);
                    if (mBaseFragment != null) {
                        mBaseFragment.refreshPageUi();
                    }
                }
            };
            items.add(onoffData);
        }

        // 高级定时模式、高级定时温度
        if (mWukongTimer.isAdvance()) {
            SimpleNextData modeData = new SimpleNextData();
            modeData.title = ThemeManager.getString(R.string.cmac_timer_mode);
            modeData.rightDesc = AcUiUtil.parseModeDesc(mWukongTimer.getMode());
            modeData.extraObj = TYPE_MODE;
            modeData.mItemClickListener = this;
            items.add(modeData);

            SimpleNextData tempData = new SimpleNextData();
            tempData.title = ThemeManager.getString(R.string.cmac_timer_temp);
            tempData.rightDesc = UiUtils.TempHum.getCentTempDesc(mWukongTimer.getTemp());

            tempData.extraObj = TYPE_TEMP;
            tempData.mItemClickListener = this;
            items.add(tempData);
        }
        return items;
    }

    /**
     * 显示设置选项的弹出框
     *
     * @param key 标题
     * @param type 类型，仅为标识并以此区分不同参数的设置
     */
    private void showSelectDialog(CharSequence key, final int type) {
        WheelDialogFragment.Item item = null;
        switch (type) {
            case TYPE_MODE:
                item = buildModeItem();
                break;
            case TYPE_TEMP:
                item = buildTempItem();
                break;
        }
        if (item == null || mBaseFragment == null) {
            return;
        }

        // 构造对话框
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                String.valueOf(key), null);
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Key 2 matches the key both item builders pass to buildItem. An index of -1,
                // meaning no selection, leaves the timer unchanged, but the page is still
                // refreshed.
                int index = dialogFragment.getSelectedIndex(2);
                if (index != -1 && mWukongTimer != null) {
                    switch (type) {
                        case TYPE_MODE:
                            mWukongTimer.setMode(idxToMode(index));
                            break;
                        case TYPE_TEMP:
                            // The wheel lists 16 to 30 degrees in order, so index 0 stores 16 and
                            // index 14 stores 30.
                            mWukongTimer.setTemp((byte) (index + 16));
                            break;
                    }
                }
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialogFragment.show(mBaseFragment);
    }

    private WheelDialogFragment.Item buildModeItem() {
        if (mWukongTimer == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // When auto is unsupported its entry is left out of the wheel, so every mode shifts down
        // one position: a stored mode of 1 (cold) is shown at position 0. idxToMode reverses this
        // shift.
        item.currentIndex(mWkSlave.isSupportAutoMode() ? mWukongTimer.getMode() : mWukongTimer.getMode() - 1);
        if (mWkSlave.isSupportAutoMode()) {
            item.addDataSource(ThemeManager.getString(R.string.cmac_mode_auto));
        }
        item.addDataSource(ThemeManager.getString(R.string.cmac_mode_cold),
                ThemeManager.getString(R.string.cmac_mode_hum),
                ThemeManager.getString(R.string.cmac_mode_wind),
                ThemeManager.getString(R.string.cmac_mode_hot));
        return item;
    }

    private WheelDialogFragment.Item buildTempItem() {
        if (mWukongTimer == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The wheel shows display values, which may be in a different unit from the stored value,
        // so the current entry is selected by its display string rather than by index.
        item.currentValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(mWukongTimer.getTemp())));
        item.label(UiUtils.TempHum.getTempUnit());

        List<String> dataSource = new ArrayList<>();
        for (int i = 16; i <= 30; i++) {//控件显示温度，和实际温度不等
            dataSource.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(i)));
        }
        item.setDataSource(dataSource);

        return item;
    }

    /**
     * Example: without auto support, index 0 (cold) becomes mode 1; with auto support, index 0
     * stays 0.
     */
    private byte idxToMode(int index) {
        if (mWkSlave.isSupportAutoMode()) {
            return (byte) index;
        }
        return (byte) (index + 1);
    }

}
