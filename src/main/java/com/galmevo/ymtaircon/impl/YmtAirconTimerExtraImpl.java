/*
 * Supplies the extra timer-editing rows for these air conditioners and handles editing them
 * through wheel dialogs. provideItemData caches the timer being edited in mYmtAirconTimer and
 * lists an on/off row for non-period timers. When the timer switches on, it adds PM2.5 and wind
 * rows for the fresh-air device, or mode and temperature rows for other devices, each tagged with
 * a TYPE_ code in extraObj. onItemClick reads that code, and showSelectDialog builds the matching
 * wheel item, writes the confirmed choice back into the cached timer and refreshes the page.
 * releaseAll clears the cached timer.
 */
package com.galmevo.ymtaircon.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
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
import com.galmevo.wukit.tools.Log;
import com.galmevo.ymtaircon.R;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.data.ClibYmtAirconTimer;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirDev;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调定时额外处理类
 *
 */
public class YmtAirconTimerExtraImpl extends BaseTimerExtraImpl
        implements IItemClickListener<BaseHolderData> {
    /**
     * Row type codes carried in extraObj; TYPE_NONE means the row opens no dialog.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_MODE = 1;
    private static final int TYPE_TEMP = 2;

    // 智新风 PM2.5定时
    private static final int TYPE_PM25 = 3;
    private static final int TYPE_WIND = 4;

    // 智新风 PM2.5间隔
    private static final int PM25_SPACE = 5;

    /**
     * The timer currently being edited, set by provideItemData and cleared by releaseAll. Every
     * wheel builder returns null while it is unset, so no dialog appears.
     */
    private ClibYmtAirconTimer mYmtAirconTimer = null;

    /**
     * 智新风 PM2.5设置
     * 
     * @return 字典集
     */
    private WheelDialogFragment.Item buildPm25Item() {
        if (mYmtAirconTimer == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        short pm25 = mYmtAirconTimer.getPM25();
        Log.Activity.e("--abc-mYmtAirconTimer.getPM25():" + pm25);
        item.currentValue(String.valueOf(pm25));

        item.label(ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit));

        // Values 0 to 255 in steps of PM25_SPACE give 52 entries (0, 5, ..., 255). Index i
        // therefore stands for i * 5, which the confirm handler relies on to turn the index back
        // into a value.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i <= 255; i++) {
            if (i % PM25_SPACE == 0) {
                list.add(String.valueOf(i));
            }
        }
        item.setDataSource(list);
        return item;
    }

    /**
     * 智新风 风速设置
     * 
     * @return 字典集
     */
    private WheelDialogFragment.Item buildWindItem() {
        if (mYmtAirconTimer == null) {
            return null;
        }

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The stored wind is 1-based, so wind 1 is shown at index 0; the confirm handler adds 1
        // back.
        item.currentIndex(mYmtAirconTimer.getWind() - 1);
        // 根据智新风 Pm2.5支持多少决定是否可以添加 自动风
        String[] winds;
        // The fourth, auto entry is offered only when sppoortAutoWind allows it, so a stored value
        // of 4 can only be picked then.
        if (sppoortAutoWind()) {
            winds = new String[] {
                    ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_wind_low),
                    ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_wind_middle),
                    ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_wind_high),
                    ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_wind_auto)
            };
        } else {
            winds = new String[] {
                    ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_wind_low),
                    ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_wind_middle),
                    ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_wind_high)
            };
        }
        item.addDataSource(winds);
        return item;
    }

    /**
     * 构造模式设置的字典集
     * 
     * @return 字典集
     */
    private WheelDialogFragment.Item buildModeItem() {
        if (mYmtAirconTimer == null) {
            return null;
        }

        // Mode descriptions come from the device looked up by mHandle; without a YmtAirconDev,
        // null is returned and no dialog is shown.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof YmtAirconDev)) {
            return null;
        }

        YmtAirconDev devObj = (YmtAirconDev) dev;

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The stored mode is also 1-based here, but on confirm it is recovered from the selected
        // description rather than from the index.
        item.currentIndex(mYmtAirconTimer.getMode() - 1);
        item.setDataSource(devObj.getModeDescs());
        return item;
    }

    /**
     * 构造温度设置的字典集
     * 
     * @return 字典集
     */
    private WheelDialogFragment.Item buildTempItem() {
        if (mYmtAirconTimer == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The timer holds a raw temperature; both the preset value and every entry are converted
        // to the current display unit.
        item.currentValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(mYmtAirconTimer.getTemp())));
        item.label(UiUtils.TempHum.getTempUnit());

        List<String> list = new ArrayList<String>();
        // Raw values 5 to 35 give 31 entries, so index i stands for raw i + 5; for example, index
        // 20 is 25.
        for (int i = 5; i <= 35; i++) {
            list.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(i)));
        }
        item.setDataSource(list);
        return item;
    }

    /**
     * 弹出定时设置的选择框
     * 
     * @param title 对话框标题
     * @param type 对话框类型，模式/温度/PM2.5/风速
     */
    private void showSelectDialog(final CharSequence title, final int type) {
        WheelDialogFragment.Item item = null;
        switch (type) {
            case TYPE_MODE:
                item = buildModeItem();
                break;
            case TYPE_TEMP:
                item = buildTempItem();
                break;
            // 智新风
            case TYPE_PM25:
                item = buildPm25Item();
                break;
            case TYPE_WIND:
                item = buildWindItem();
                break;

            default:
                break;
        }
        // Nothing is shown if the type is unknown, its builder returned null, or there is no
        // fragment to host the dialog.
        if (item != null && mBaseFragment != null) {
            final WheelDialogFragment dialogFragment =
                    DialogFactory.buildWheelDialog(String.valueOf(title), null);
            dialogFragment.addItems(item);
            dialogFragment.setNegativeMsg(com.galmevo.kxmaircon.R.string.bsvw_comm_cancel, null);
            dialogFragment.setPositiveMsg(com.galmevo.kxmaircon.R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The argument 2 matches the one given to buildItem in the builders. An index
                    // of -1 or a released timer skips the write, but the page is still refreshed.
                    int index = dialogFragment.getSelectedIndex(2);
                    if (index != -1 && mYmtAirconTimer != null) {
                        switch (type) {
                            case TYPE_MODE:
                                mYmtAirconTimer.setMode(YmtAirconUtil.getModeByDesc(dialogFragment.getSelectedValue(2)));
                                break;
                            case TYPE_TEMP:
                                // Converts the index back to a raw temperature: index 0 gives 5
                                // and index 30 gives 35.
                                index += 5;
                                mYmtAirconTimer.setTemp((byte) index);
                                break;
                            // 智新风
                            case TYPE_PM25:
                                // Converts the index back to a PM2.5 value: index 7 gives 35.
                                index = index * PM25_SPACE;
                                mYmtAirconTimer.setTemp((short) index);
                                break;
                            case TYPE_WIND:
                                // Converts back to the 1-based wind: index 0 gives 1, and index 3
                                // (auto) gives 4.
                                index++;
                                mYmtAirconTimer.setWind((byte) index);
                                break;
                            default:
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
    }

    /**
     * 是否支持自动风：智新风根据室内PM2.5支持情况决定，其它设备支持
     */
    private boolean sppoortAutoWind() {
        // Devices other than fresh-air, and a fresh-air device without status, allow auto wind.
        // Otherwise getXfSupportPm25 decides from the room PM2.5 reading.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof YmtAirconFreshAirDev) {
            YmtAirconFreshAirDev freshAirDev = (YmtAirconFreshAirDev) dev;
            ClibYmtAirconStat stat = freshAirDev.getAirconStat();
            if (stat != null) {
                short pm25 = stat.getRoomPm25();
                return YmtAirconUtil.getXfSupportPm25(pm25);
            }
        }
        return true;
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        return super.initData(fragment);
    }

    @Override
    public void onItemClick(View clickView, BaseHolderData clickData) {
        int type = TYPE_NONE;
        // The row type travels as an Integer in extraObj; any other value leaves it at TYPE_NONE,
        // and only SimpleNextData rows open a dialog.
        if (clickData.extraObj instanceof Integer) {
            type = (Integer) clickData.extraObj;
        }

        if (type != TYPE_NONE && clickData instanceof SimpleNextData) {
            showSelectDialog(((SimpleNextData) clickData).title, type);
        }
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        List<BaseHolderData> list = new ArrayList<BaseHolderData>();
        // Timers of other classes yield an empty list and leave the cached timer untouched.
        if (!(timer instanceof ClibKxmAirconTimer)) {
            return list;
        }

        mYmtAirconTimer = (ClibYmtAirconTimer) timer;

        // The on/off row is left out for period timers. For other timers, the checkbox state is
        // written straight into the cached timer and the page is rebuilt, which shows or hides the
        // setting rows below.
        if (!mYmtAirconTimer.isPeriod()) {
            SimpleCheckData onoffData = new SimpleCheckData();
            onoffData.title = ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmtm_edit_switch);
            onoffData.checked = mYmtAirconTimer.isOnoff();
            onoffData.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isOnoff = false;
                    if (view instanceof CheckBox) {
                        isOnoff = ((CheckBox) view).isChecked();
                    }
                    mYmtAirconTimer.setOnOff(isOnoff);
                    if (mBaseFragment != null) {
                        mBaseFragment.refreshPageUi();
                    }
                }
            };
            list.add(onoffData);
        }

        // Setting rows appear only while the timer is set to switch on.
        if (mYmtAirconTimer.isOnoff()) {
            BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
            SimpleNextData modeData = new SimpleNextData();
            SimpleNextData tempData = null;
            if (dev instanceof YmtAirconFreshAirDev) {
                // 仅智新风 支持 定时模式新风红外遥控
                SimpleNextData pm25Data = new SimpleNextData();
                YmtAirconFreshAirDev freshAirDev = (YmtAirconFreshAirDev) dev;
                ClibYmtAirconStat stat = freshAirDev.getAirconStat();
                // The PM2.5 row needs both a status and room PM2.5 support; a negative timer value
                // is displayed as 0.
                if (stat != null && YmtAirconUtil.getXfSupportPm25(stat.getRoomPm25())) {
                    pm25Data.title = ThemeManager.getString(R.string.ymac_pm25);
                    int timerPm25 = mYmtAirconTimer.getPM25() < 0 ? 0 : mYmtAirconTimer.getPM25();
                    pm25Data.rightDesc = timerPm25 + ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit);
                    pm25Data.extraObj = TYPE_PM25;
                    pm25Data.mItemClickListener = this;
                    list.add(pm25Data);
                }

                // For the fresh-air device, modeData is reused as the wind row and tempData stays
                // null; the branch below relies on that to add it.
                modeData.title = ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_timer_wind);
                modeData.rightDesc = YmtAirconUtil.getWindStr(mYmtAirconTimer.getWind());
                modeData.extraObj = TYPE_WIND;
            } else {
                modeData.title = ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_mode);
                modeData.rightDesc = KxmAirconUtil.parseModeDesc(mYmtAirconTimer.getMode());
                modeData.extraObj = TYPE_MODE;
                modeData.mItemClickListener = this;
                list.add(modeData);

                tempData = new SimpleNextData();
                tempData.title = ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_temp);
                tempData.rightDesc = UiUtils.TempHum.getCentTempDesc(mYmtAirconTimer.getTemp());
                tempData.extraObj = TYPE_TEMP;
            }

            // Non-null tempData marks the mode/temperature layout, where modeData was already
            // added. Otherwise the wind row is added last, after any PM2.5 row.
            if (tempData != null) {
                tempData.mItemClickListener = this;
                list.add(tempData);
            } else {
                modeData.mItemClickListener = this;
                list.add(modeData);
            }
        }
        return list;
    }

    @Override
    public boolean releaseAll() {
        // Dropping the cached timer makes later builders and any open confirm handler skip their
        // writes.
        mYmtAirconTimer = null;
        return super.releaseAll();
    }

}
