/*
 * Builds the extra rows of the timer edit page for an air-conditioner controller timer and edits
 * that timer in place as the user works with them. initData must run first: it resolves mAcCtrlDev
 * from mHandle, and the device's brand code later decides the mode list and the temperature range.
 * provideItemData records the timer and returns an on/off checkbox row for non-period timers, plus
 * mode and temperature rows when the timer is periodic or open. Clicks on those rows come back
 * through onItemClick, which opens a wheel dialog. The dialog's OK handler writes the chosen value
 * into the recorded timer and refreshes the fragment.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.ClibAcCtrlTimer;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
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
 * 定时器额外数据实现类。
 */
public class SubCtrlDevTimerExtraImpl extends BaseTimerExtraImpl
        implements IItemClickListener<BaseHolderData> {
    // 定时编辑页-无效用户数据 0
    private static final int TYPE_NONE = 0;
    // 定时编辑页-设置模式 1
    private static final int TYPE_MODE = 1;
    // 定时编辑页-设置温度 2
    private static final int TYPE_TEMP = 2;

    /**
     * Timer being edited, set by provideItemData and cleared by releaseAll; every callback checks
     * it for null because a dialog or checkbox can fire after release.
     */
    private ClibAcCtrlTimer mTimer = null;
    /**
     * Device resolved in initData; it is only read for its brand code, which adds a mode and
     * lowers the top temperature.
     */
    private AbsAcCtrlDev mAcCtrlDev = null;

    /**
     * 构建模式选择对象
     */
    private WheelDialogFragment.Item buildModeItem() {
        if(mTimer == null) {
            return null;
        }

        // Keyed by TYPE_TEMP rather than TYPE_MODE because the OK handler reads the selection with
        // getSelectedIndex(TYPE_TEMP) for both dialogs; changing one key without the other breaks
        // the lookup.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(TYPE_TEMP);
        // 设置模式的索引值
        item.currentIndex(mTimer.getMode() - 1);

        // 设置模式的数据源
        List<String> dsItem = new ArrayList<String>();
        // Order must match the mode codes: list index i holds mode i+1, so mode 1 (cold) is index
        // 0 and mode 4 (hot) is index 3; the OK handler adds 1 back.
        dsItem.add(ThemeManager.getString(R.string.cmac_mode_cold));
        dsItem.add(ThemeManager.getString(R.string.cmac_mode_hum));
        dsItem.add(ThemeManager.getString(R.string.cmac_mode_wind));
        dsItem.add(ThemeManager.getString(R.string.cmac_mode_hot));

        if(mAcCtrlDev != null && mAcCtrlDev.getAcCtrlStat()
                .mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            // Auto is appended only for TYPE_BRAND_GELI and lands at index 4, which is mode 5, the
            // same code the parser maps to auto.
            dsItem.add(ThemeManager.getString(R.string.cmac_mode_auto));
        }
        item.setDataSource(dsItem);
        return item;
    }

    /**
     * 构建温度选择对象
     */
    private WheelDialogFragment.Item buildTempItem() {
        if(mTimer == null) {
            return null;
        }
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(TYPE_TEMP);
        // 设置值
        item.currentValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(mTimer.getTemp())));
        item.label(UiUtils.TempHum.getTempUnit());
        // 设置数据源
        List<String> dsItem = new ArrayList<String>();
        // Range is 16 to 32 inclusive (17 entries), or 16 to 30 (15 entries) for TYPE_BRAND_GELI;
        // provideItemData clamps the row description to the same bounds.
        int maxTempValue = 32;
        if(mAcCtrlDev != null && mAcCtrlDev.getAcCtrlStat()
                .mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            maxTempValue = 30;
        }
        // Entry i-16 holds temperature i, so index 0 is 16 and index 6 is 22; the OK handler
        // converts back with index + 16.
        for (int i=16; i<=maxTempValue; i++) {
            dsItem.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(i)));
        }
        item.setDataSource(dsItem);
        return item;
    }

    /**
     * 弹出选择对话框
     * @param title 对话框标题
     * @param type 选择类型
     */
    private void showSelectDialog(CharSequence title, final int type) {
        // 生成可供显示的Item数据, 如果不是正确的type类型, 无可用的Item数据
        final WheelDialogFragment.Item item;
        switch(type) {
            case TYPE_TEMP:
                item = buildTempItem();
                break;
            case TYPE_MODE:
                item = buildModeItem();
                break;
            default:
                item = null;
                break;
        }

        // Returns without showing anything when no timer is recorded, the type is unknown, or
        // there is no fragment to host the dialog.
        if(item == null || mBaseFragment == null) {
            return;
        }

        // 创建滚轮选择对话框
        final WheelDialogFragment dialogFragment =
                DialogFactory.buildWheelDialog(String.valueOf(title), null);
        // 添加显示Item
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取当前滚轮选择的Item索引, 如果不合法直接刷新界面, 不做数据更改.
                int selItemIndex = dialogFragment.getSelectedIndex(TYPE_TEMP);
                // -1 means no valid selection; the timer is left unchanged, but the page is still
                // refreshed.
                if(selItemIndex != -1) {
                    // 校验通过, 更新数据
                    if(mTimer != null) {
                        switch(type) {
                            case TYPE_TEMP:
                                // 由于数据源, 第一个选项(值属于数据源)代表16度, 加上偏移才是设置值
                                mTimer.setTemp((byte)(selItemIndex + 16));
                                break;
                            case TYPE_MODE:
                                // 由于数据源, 第一个选项(索引属于数据源)代表制冷, 加上偏移才是索引
                                mTimer.setMode((byte)(selItemIndex + 1));
                                break;
                        }
                    }
                }
                // 刷新UI
                if(mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
            }
        });
        dialogFragment.show(mBaseFragment);
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // mHandle is filled by super.initData; 0 means there is no device handle, so mAcCtrlDev is
        // not resolved here.
        if(mHandle != 0) {
            BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
            if(baseDev instanceof AbsAcCtrlDev) {
                mAcCtrlDev = (AbsAcCtrlDev)baseDev;
            }
        }

        // Fails when the handle does not resolve to an AbsAcCtrlDev, since the brand-dependent
        // options need the device.
        if(mAcCtrlDev == null) {
            return false;
        }

        return true;
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        // 根据扩展数据(TYPE_MODE/TYPE_TEMP)显示可选项
        int type;
        // Rows without an Integer extraObj, such as the on/off checkbox, map to TYPE_NONE and open
        // no dialog.
        if(holderData.extraObj instanceof Integer) {
            type = (int)holderData.extraObj;
        } else {
            type = TYPE_NONE;
        }
        // 点击的是[温度]或[模式]项时弹出选择对话框
        if(type != TYPE_NONE && holderData instanceof SimpleNextData) {
            showSelectDialog(((SimpleNextData) holderData).title, type);
        }
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
        // Any other timer class gets no extra rows and returns null.
        if(!(clibTimer instanceof ClibAcCtrlTimer)) {
            return null;
        }
        // 需要记录一下
        mTimer = (ClibAcCtrlTimer) clibTimer;
        if(mTimer == null) {
            return null;
        }

        List<BaseHolderData> itemList = new ArrayList<BaseHolderData>();

        // 说明: 如果定时是周期则不显示开关选项, 如果是周期性定时器或者单次, 且有效时才显示
        // 构建一个定时器的开关设置Item
        if(!mTimer.isPeriod()) {
            SimpleCheckData cboxItem = new SimpleCheckData();
            cboxItem.title = ThemeManager.getString(R.string.cmac_timer_onoff);
            cboxItem.checked = mTimer.isOpen();
            // 设置单击监听
            cboxItem.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 获取选择后的状态
                    if (view instanceof CheckBox && mTimer != null) {
                        // Checked writes type 5 and unchecked writes type 2; SubCtrlDevTimerParser
                        // describes type 2 as power off and any other type as a power-on action
                        // with mode and temperature.
                        if (((CheckBox) view).isChecked()) {
                            // 设置为打开
                            mTimer.mType = (short) 5;
                        } else {
                            // 设置为关闭
                            mTimer.mType = (short) 2;
                        }
                        // 刷新页面UI
                        if(mBaseFragment != null) {
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }
            };
            itemList.add(cboxItem);
        }

        // 周期定时器或已打开的单次定时器显示模式/温度项
        if(mTimer.isPeriod()  || mTimer.isOpen()) {
            // 设置[模式]设置项
            SimpleNextData modeItem = new SimpleNextData();
            modeItem.title = ThemeManager.getString(R.string.cmac_timer_mode);
            modeItem.rightDesc = ClibAcCtrlDev.parseModeDesc(mTimer.mMode);
            // extraObj carries the row type back to onItemClick, which uses it to pick the dialog.
            modeItem.extraObj = TYPE_MODE;
            modeItem.mItemClickListener = this;
            itemList.add(modeItem);

            // 设置[温度]设置项
            SimpleNextData tempItem = new SimpleNextData();
            tempItem.title = ThemeManager.getString(R.string.cmac_timer_temp);
            // 需要判断一下温度值范围
            int maxTempValue = 32;
            if(mAcCtrlDev != null && mAcCtrlDev.getAcCtrlStat()
                    .mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
                maxTempValue = 30;
            }
            float initTemp = 16f;
            // Clamps only the shown description: a stored 10 shows as 16, and 31 shows as 30 for
            // TYPE_BRAND_GELI; mTimer.mTemp itself is not changed.
            if(mTimer.mTemp < initTemp) {
                initTemp = 16;
            } else if(mTimer.mTemp > maxTempValue) {
                initTemp = maxTempValue;
            } else {
                initTemp = mTimer.mTemp;
            }
            tempItem.rightDesc = UiUtils.TempHum.getCentTempDesc(initTemp);
            tempItem.extraObj = TYPE_TEMP;
            tempItem.mItemClickListener = this;
            itemList.add(tempItem);
        }
        return itemList;
    }

    @Override
    public boolean releaseAll() {
        // Drops the timer so late dialog or checkbox callbacks find null and skip their edits;
        // mAcCtrlDev is kept.
        mTimer = null;
        return super.releaseAll();
    }
}
