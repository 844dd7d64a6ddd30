/*
 * Provides extra rows for this device's timer editor. A non-periodic timer gets an on/off switch,
 * and a temperature row is added when the timer is periodic or switched on. The temperature row
 * opens a wheel dialog, and the chosen value is written straight into the timer object.
 * provideItemData must run before any click, since it sets mLhTimer; releaseAll clears it.
 */
package com.galmevo.lhaircon.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lhaircon.R;
import com.galmevo.lhaircon.data.ClibLHAirconStat;
import com.galmevo.lhaircon.data.ClibLHAirconTimer;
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
 * 冷暖省电机定时
 */
public class McbLHAirconTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {
    /**
     * Stored in a row's extraObj. TYPE_NONE means the row opens no dialog.
     */
    private static final int TYPE_NONE
            = 0;
    /** 温度 */
    private static final int TYPE_TEMP
            = 1;

    private ClibLHAirconTimer mLhTimer = null;

    // -------------------- 对话框相关 --------------------

    /**
     * 构建温度滑轮 Item
     * @return WheelDialogFragment.Item
     */
    private WheelDialogFragment.Item buildTempItem() {
        if (mLhTimer == null)
            return null;

        // The key 2 here must match getSelectedIndex(2) in the OK handler, or no selection is
        // read.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.currentValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(mLhTimer.getTemp())));
        item.label(UiUtils.TempHum.getTempUnit());
        List<String> source = new ArrayList<String>();
        // The list covers TEMP_MIN through TEMP_MAX inclusive, so list index i stands for raw
        // value TEMP_MIN + i.
        for (int i = ClibLHAirconStat.TEMP_MIN; i <= ClibLHAirconStat.TEMP_MAX; i++) {
            source.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(i)));
        }
        item.setDataSource(source);
        return item;
    }

    /**
     * 显示选择对话框。
     * @param title 显示的标题。
     * @param type 选择对话框的类型，参考{@link #TYPE_TEMP}等静态变量。
     */
    private void showSelectDialog(CharSequence title, final int type) {
        WheelDialogFragment.Item item = null;

        switch (type) {
            case TYPE_TEMP:
                item = buildTempItem();
                break;
            default:
                break;
        }

        // An unknown type, a missing timer or a missing fragment shows nothing.
        if (item == null || mBaseFragment == null)
            return;

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(String.valueOf(title), null);
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means nothing was selected. The timer is left unchanged, but the page is
                // still refreshed.
                int result = dialogFragment.getSelectedIndex(2);
                if (result != -1 && mLhTimer != null) {
                    switch (type) {
                        case TYPE_TEMP:
                            // The wheel index is offset by 5 and narrowed to a byte, so for
                            // example index 3 stores 8.
                            mLhTimer.setTemp((byte) (result + 5));
                            break;
                        default:
                            break;
                    }
                }

                if (mBaseFragment != null)
                    mBaseFragment.refreshPageUi();
            }
        });
        dialogFragment.show(mBaseFragment);
    }

    // -------------------- IItemClickListener --------------------

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        int type = TYPE_NONE;
        // Only an Integer extraObj selects a dialog type; anything else falls back to TYPE_NONE.
        if (data.extraObj instanceof Integer)
            type = (Integer) (data.extraObj);

        if (type != TYPE_NONE) {
            // The row title is reused as the dialog title.
            if (data instanceof SimpleNextData) {
                SimpleNextData nextData = (SimpleNextData) data;
                showSelectDialog(nextData.title, type);
            }
        }
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer curTimerObj) {
        // A timer of another type gives null, not an empty list.
        if (!(curTimerObj instanceof ClibLHAirconTimer))
            return null;

        mLhTimer = (ClibLHAirconTimer) curTimerObj;
        if (mLhTimer == null)
            return null;

        List<BaseHolderData> models = new ArrayList<>();

        // 非周期 增加开关选项
        if (!curTimerObj.isPeriod()) {
            SimpleCheckData onoff = new SimpleCheckData();
            onoff.title = ThemeManager.getString(R.string.cmac_timer_onoff);
            onoff.checked = mLhTimer.isOpen();
            onoff.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof CheckBox && mLhTimer != null) {
                        // Checked stores type 5 and unchecked stores type 2;
                        // McbLHAirconTimerParser shows type 2 as power off.
                        mLhTimer.setType((short) (((CheckBox) v).isChecked() ? 5 : 2));

                        // The page is refreshed so the list can show the new switch state.
                        if (mBaseFragment != null)
                            mBaseFragment.refreshPageUi();
                    }
                }
            };
            models.add(onoff);
        }

        // 温度 周期则一直显示， 非周期定时 只有在开启时显示
        if (mLhTimer.isPeriod() || mLhTimer.isOpen()) {
            SimpleNextData temp = new SimpleNextData();
            temp.title = ThemeManager.getString(R.string.cmac_timer_temp);
            temp.rightDesc = UiUtils.TempHum.getCentTempDesc(mLhTimer.getTemp());
            // This type value is what routes a click through onItemClick to the temperature
            // dialog.
            temp.extraObj = TYPE_TEMP;
            temp.mItemClickListener = this;
            models.add(temp);
        }

        return models;
    }

    @Override
    public boolean releaseAll() {
        // The timer reference is dropped before the parent releases its state.
        mLhTimer = null;
        return super.releaseAll();
    }
}
