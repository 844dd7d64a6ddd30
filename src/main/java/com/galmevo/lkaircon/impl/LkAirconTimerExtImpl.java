/*
 * Supplies the extra rows of the aircon timer editor and the wheel dialogs that change them.
 * provideItemData caches the timer in mLkTimer and builds the rows. Each clickable row carries its
 * TYPE_* value in extraObj, which onItemClick reads to open showSelectDialog. Confirming a dialog
 * writes the chosen index back into the timer and asks the fragment to refresh. releaseAll clears
 * the cached timer, and the dialog and listeners check for null, so they do nothing after release.
 */
package com.galmevo.lkaircon.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.data.ClibLkAirconTimer;
import com.galmevo.lkaircon.ui.util.LkAirconUtil;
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
 * 空调定时编辑: 开关, 开机时的运行模式, 温度, 风速和场景
 */
public class LkAirconTimerExtImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {
    /**
     * Rows without an Integer extraObj fall back to this value, and onItemClick ignores them.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_RUN_MODE = 1;
    private static final int TYPE_TEMP = 2;
    private static final int TYPE_WIND = 3;
    /**
     * Handled by the default branches in describe, currentIndex and the confirm handler.
     */
    private static final int TYPE_SCENE = 4;

    /**
     * Set by provideItemData and cleared by releaseAll. Null means the dialogs and listeners do
     * nothing.
     */
    private ClibLkAirconTimer mLkTimer = null;

    /** 选择项: 运行模式, 风速, 场景各三项(0~2); 温度 5~35, 步长 0.5 */
    private List<String> buildDataSource(int type) {
        List<String> source = new ArrayList<>();
        if (type == TYPE_TEMP) {
            // Entry i stands for LK_TEMP_MIN + i * LK_TEMP_STEP. currentIndex and setTemp use the
            // same mapping. With the bounds in the comment above, this gives 61 entries, and entry
            // 42 is 26.0.
            for (float t = ClibLkAirconStat.LK_TEMP_MIN; t <= ClibLkAirconStat.LK_TEMP_MAX; t += ClibLkAirconStat.LK_TEMP_STEP) {
                source.add(UiUtils.TempHum.getCentTempDesc(t, ClibLkAirconStat.LK_TEMP_DIGIT));
            }
            return source;
        }
        // List position equals the stored byte value, which lets the confirm handler store the
        // selected index directly.
        for (byte i = 0; i <= 2; i++) {
            source.add(describe(type, i));
        }
        return source;
    }

    /**
     * Any type other than run mode and wind, including TYPE_SCENE, is described as a scene.
     */
    private static String describe(int type, byte value) {
        switch (type) {
            case TYPE_RUN_MODE:
                return LkAirconUtil.parseRunMode(value);
            case TYPE_WIND:
                return LkAirconUtil.parseWindSpeed(value);
            default:
                return LkAirconUtil.parseWorkMode(value);
        }
    }

    private int currentIndex(int type) {
        switch (type) {
            case TYPE_RUN_MODE:
                return mLkTimer.getRunMode();
            case TYPE_TEMP:
                // Inverse of the mapping in buildDataSource. For example, 26.0 gives (26 − 5) /
                // 0.5 = 42. Math.round keeps a float result such as 41.9999 from landing on the
                // row below.
                return Math.round((mLkTimer.getTemp() - ClibLkAirconStat.LK_TEMP_MIN) / ClibLkAirconStat.LK_TEMP_STEP);
            case TYPE_WIND:
                return mLkTimer.getWindSpeed();
            default:
                return mLkTimer.getSceneMode();
        }
    }

    private void showSelectDialog(CharSequence title, final int type) {
        // Does nothing before provideItemData has cached a timer or after releaseAll.
        if (mLkTimer == null || mBaseFragment == null) {
            return;
        }
        // The item is built with 2 and read back with getSelectedIndex(2). The two values must
        // match.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(buildDataSource(type));
        item.currentIndex(currentIndex(type));

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(String.valueOf(title), null);
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means nothing was selected. The timer is then left unchanged, but the page is
                // still refreshed.
                int index = dialogFragment.getSelectedIndex(2);
                if (index != -1 && mLkTimer != null) {
                    switch (type) {
                        case TYPE_RUN_MODE:
                            mLkTimer.setRunMode((byte) index);
                            break;
                        case TYPE_TEMP:
                            // Index 42 gives 5 + 42 × 0.5 = 26.0 with the bounds noted above.
                            mLkTimer.setTemp(ClibLkAirconStat.LK_TEMP_MIN + index * ClibLkAirconStat.LK_TEMP_STEP);
                            break;
                        case TYPE_WIND:
                            mLkTimer.setWindSpeed((byte) index);
                            break;
                        default:
                            mLkTimer.setSceneMode((byte) index);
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

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // Only SimpleNextData rows carrying a type open a dialog, and the row's title becomes the
        // dialog title.
        int type = data.extraObj instanceof Integer ? (Integer) data.extraObj : TYPE_NONE;
        if (type != TYPE_NONE && data instanceof SimpleNextData) {
            showSelectDialog(((SimpleNextData) data).title, type);
        }
    }

    private SimpleNextData buildNextItem(int titleRid, String desc, int type) {
        SimpleNextData item = new SimpleNextData();
        item.title = ThemeManager.getString(titleRid);
        item.rightDesc = desc;
        item.extraObj = type;
        item.mItemClickListener = this;
        return item;
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer curTimerObj) {
        // Other timer types get no extra rows, and mLkTimer keeps its previous value.
        if (!(curTimerObj instanceof ClibLkAirconTimer)) {
            return null;
        }
        mLkTimer = (ClibLkAirconTimer) curTimerObj;
        List<BaseHolderData> models = new ArrayList<>();

        // 非周期 增加开关选项
        if (!mLkTimer.isPeriod()) {
            SimpleCheckData onoff = new SimpleCheckData();
            onoff.title = ThemeManager.getString(R.string.cmac_timer_onoff);
            onoff.checked = mLkTimer.isOpen();
            onoff.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the checkbox's new state. The page refresh then matters because the
                    // on/off state decides whether the mode, temperature, wind and scene rows are
                    // built.
                    if (v instanceof CheckBox && mLkTimer != null) {
                        mLkTimer.setOpen(((CheckBox) v).isChecked());
                        if (mBaseFragment != null) {
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }
            };
            models.add(onoff);
        }

        // 周期定时一直显示, 非周期定时只有开机时显示
        if (mLkTimer.isPeriod() || mLkTimer.isOpen()) {
            // Read once here, because it also decides whether the temperature row is added.
            byte runMode = mLkTimer.getRunMode();
            models.add(buildNextItem(R.string.cmac_timer_mode, LkAirconUtil.parseRunMode(runMode), TYPE_RUN_MODE));
            // 送风模式不设置温度
            if (runMode != ClibLkAirconStat.LK_WM_AERATION) {
                // The temperature is formatted with LK_TEMP_DIGIT decimals, the same format the
                // wheel entries use.
                models.add(buildNextItem(R.string.cmac_timer_temp,
                        UiUtils.TempHum.getCentTempDesc(mLkTimer.getTemp(), ClibLkAirconStat.LK_TEMP_DIGIT), TYPE_TEMP));
            }
            models.add(buildNextItem(R.string.cmac_timer_wind, LkAirconUtil.parseWindSpeed(mLkTimer.getWindSpeed()), TYPE_WIND));
            models.add(buildNextItem(R.string.lkac_scene_mode, LkAirconUtil.parseWorkMode(mLkTimer.getSceneMode()), TYPE_SCENE));
        }
        return models;
    }

    @Override
    public boolean releaseAll() {
        // Cleared before the base release, so any listener that fires afterwards finds null and
        // stops.
        mLkTimer = null;
        return super.releaseAll();
    }
}
