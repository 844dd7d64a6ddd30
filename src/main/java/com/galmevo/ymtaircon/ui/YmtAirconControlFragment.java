/*
 * Drives the control page of one air conditioner and adapts the inherited page to device subtypes
 * read from the device's ext type. After initDatas casts the inherited stat and device objects,
 * the page builds a control list and an extra-status list from the stat. Control types are routed
 * through ctrlCmd to send, changeLocalDataAndRefreshUi to update local state, and handleSoundPlay
 * for sound. On the fresh-air (XF) subtype the temperature wheel becomes a PM2.5 setpoint wheel
 * with control type 9, and the circle panel shows PM2.5 and VOC readings. Most methods read
 * mYmtAirconStat without a null check, so they need initDatas to have found a non-null stat first.
 */
package com.galmevo.ymtaircon.ui;

import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.ui.KxmAirconControlFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconDevType;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;
import com.galmevo.ymtaircon.ui.data.YmtCtrlHolderData;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调控制页面。
 */
public class YmtAirconControlFragment extends KxmAirconControlFragment {
    /**
     * Row index into mColors for the sixth row built in initField; getModeColorsIdx returns it for
     * mode 5.
     */
    private static final int COLOR_IDX_XF       = 5;

    /** 扩展的控件类型：pm2.5。 */
    private static final int SF_CTRL_TYPE_PM25  = 9;

    /**
     * The same objects as the inherited mKxmAirconDev and mKxmAirconStat, cast in initDatas; both
     * stay unset if the inherited stat is null.
     */
    protected YmtAirconDev mYmtDev;
    protected ClibYmtAirconStat mYmtAirconStat  = null;

    @Override
    protected void initField() {
        super.initField();

        // Row position is the color index: 0 off, 1 cold, 2 fan heat, 3 water heat, 4 fan, 5 fresh
        // air. It replaces whatever array super.initField set.
        mColors = new int[][]{
                // 关机
                { ThemeManager.getColor(R.color.kmac_standy_1)
                        , ThemeManager.getColor(R.color.kmac_standy_2)},
                // 制冷-风冷
                { ThemeManager.getColor(R.color.kmac_mode_cold_1)
                        , ThemeManager.getColor(R.color.kmac_mode_cold_2)},
                // 制热-风冷
                { ThemeManager.getColor(R.color.kmac_mode_fan_1)
                        , ThemeManager.getColor(R.color.kmac_mode_fan_2)},
                // 制热-水暖
                { ThemeManager.getColor(R.color.kmac_mode_water_1)
                        , ThemeManager.getColor(R.color.kmac_mode_water_2)},
                // 风机
                { ThemeManager.getColor(R.color.kmac_mode_fan_water_1)
                        , ThemeManager.getColor(R.color.kmac_mode_fan_water_2)},
                // 新风
                { ThemeManager.getColor(R.color.kmac_mode_fresh_1)
                        , ThemeManager.getColor(R.color.kmac_mode_fresh_2)},
        };
    }

    @Override
    protected boolean initDatas() {
        boolean isSuccess = super.initDatas();
        // The casts throw ClassCastException if the inherited stat or device is of another class.
        if(mKxmAirconStat != null) {
            mYmtAirconStat = (ClibYmtAirconStat) mKxmAirconStat;
            mYmtDev = (YmtAirconDev) mKxmAirconDev;
        }
        return isSuccess;
    }

    @Override
    protected void initOrRefreshCtrlList() {
        // Rebuilt in a fixed order on each call: the optional wheel, then types 1 to 6.
        // getCtrlDataFromList reuses existing holders, so items keep their identity across
        // refreshes.
        List<BaseHolderData> ctrlData = new ArrayList<BaseHolderData>();
        // 温度
        CmacCtrlTempHolderData wheelTemp = initOrRefreshWheelTempData();
        if (wheelTemp != null) {
            ctrlData.add(wheelTemp);
        }
        // 开关
        YmtCtrlHolderData onOffData = getCtrlDataFromList(1);
        // The icon is set again here because getCtrlDataFromList sets mImgRes only when it first
        // creates an item.
        onOffData.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
        onOffData.mImgRes = getKmacCtrlPanelIc(1);
        ctrlData.add(onOffData);
        YmtCtrlHolderData mouldData = getCtrlDataFromList(2);
        mouldData.mEnable = true;
        ctrlData.add(mouldData);
        YmtCtrlHolderData timerData = getCtrlDataFromList(3);
        // Timer is clickable only while the unit is on.
        timerData.mEnable = mKxmAirconStat.isOnoff();
        ctrlData.add(timerData);
        YmtCtrlHolderData sleepData = getCtrlDataFromList(4);
        sleepData.mEnable = true;
        ctrlData.add(sleepData);
        // 模式
        YmtCtrlHolderData modeData = getCtrlDataFromList(5);
        modeData.mEnable = setModeEnable();
        ctrlData.add(modeData);
        // 风速
        YmtCtrlHolderData windData = getCtrlDataFromList(6);
        windData.mEnable = setWindEnable();
        ctrlData.add(windData);
        // 更新数据
        mCtrlDataList.clear();
        mCtrlDataList.addAll(ctrlData);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    @Override
    protected List<BaseHolderData> getExtraStatList() {
        List<BaseHolderData> dataLists = new ArrayList<>();
        // 儿童锁
        CmacExtraStatHolderData childStat = new CmacExtraStatHolderData();
        childStat.mIcRes = R.drawable.cmac_level_list_mode_childclock;
        childStat.mLevel = getChildLockLevel();
        childStat.mSelected = mYmtAirconStat.mChildLock;
        dataLists.add(childStat);
        // 节能
        CmacExtraStatHolderData energyStat = new CmacExtraStatHolderData();
        energyStat.mIcRes = R.drawable.kmac_ic_power_saving;
        // The icon is lit only when energy saving is set and the unit is on.
        energyStat.mSelected = mYmtAirconStat.isEnergyCons() && mYmtAirconStat.isOnoff();
        dataLists.add(energyStat);
        // 风速
        if (getYmtType() != YmtAirconDevType.EXTTYPE_YMT_AIRCON_DN) {
            CmacExtraStatHolderData windStat = new CmacExtraStatHolderData();
            windStat.mIcRes = R.drawable.cmac_level_list_mode_speed;
            windStat.mLevel = mYmtAirconStat.getShowFanSpeed();
            windStat.mSelected = mYmtAirconStat.isOnoff();
            dataLists.add(windStat);
        }
        return dataLists;
    }

    @Override
    protected void ctrlCmd(int type, Object data) {
        // The value comes from the stat, not from data, and is narrowed to a byte, which keeps the
        // low 8 bits: 255 from the wheel's top value becomes signed -1, bits 0xFF.
        if (type == SF_CTRL_TYPE_PM25) {
            byte value = (byte) mYmtAirconStat.getSettingPm25();
            mAirconCtrl.ctrlKxmAircon((byte) 7, value);
            return;
        }
        super.ctrlCmd(type, data);
    }

    @Override
    protected void changeLocalDataAndRefreshUi(int type, Object data) {
        if (type == SF_CTRL_TYPE_PM25) {
            // data is the wheel's Float, truncated by shortValue, so 42.9 is stored as 42.
            mYmtAirconStat.setEnergyCons(false); // 关闭本地节能模式
            mYmtAirconStat.setSettingPm25(((Float) data).shortValue());
            refreshCirclePanel(false);
            return;
        }

        // Mode clicks advance to the device's next mode and redraw only the circle panel.
        if (type == 5) {
            mKxmAirconStat.setWorkMode(mYmtDev.getModeNext((mKxmAirconStat.getWorkMode())));
            refreshCirclePanel(false);
            return;
        }

        // Without room PM2.5 support, speed cycles 1, 2, 3, 1; any result outside 1..3 restarts at
        // 1, so 3 gives 4, which becomes 1, and 0 gives 1. With support, the inherited handling
        // runs.
        if (type == 6 && !YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getRoomPm25())) {
            // 风速在1~3之间循环
            byte speed = (byte)(mYmtAirconStat.getFanSpeed() + 1);
            speed = (speed > 3 || speed < 1) ? 1 : speed;
            mKxmAirconStat.setFanSpeed(speed);
            refreshExtraList();
            return;
        }
        super.changeLocalDataAndRefreshUi(type, data);
    }

    @Override
    protected void handleSoundPlay(int type) {
        // PM2.5 wheel changes play no sound.
        if(type == SF_CTRL_TYPE_PM25)
            return;

        super.handleSoundPlay(type);
    }

    @Override
    protected YmtCtrlHolderData getCtrlDataFromList(int listType) {
        // Matches on the Integer in mOriData, so an item whose mOriData is not an Integer throws.
        // A found item is marked changed and reused; mUseTemperWheel is computed only when an item
        // is created.
        for (BaseHolderData tempData : mCtrlDataList) {
            if(((Integer) tempData.mOriData).intValue() == listType) {
                tempData.notifyDataChanged();
                return (YmtCtrlHolderData)tempData;
            }
        }
        YmtCtrlHolderData data = new YmtCtrlHolderData();
        data.mOriData = listType;
        data.mImgRes = getKmacCtrlPanelIc(listType);
        data.mUseTemperWheel = YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getRoomPm25());
        data.mItemClickListener = this;
        return data;
    }

    /**
     * Mode 5 uses the fresh-air color row; all other modes keep the inherited mapping.
     */
    @Override
    protected int getModeColorsIdx(byte mode) {
        // 新风模式
        if(mode == 5)
            return COLOR_IDX_XF;
        return super.getModeColorsIdx(mode);
    }

    @Override
    protected void refreshPanelPowerTxt(boolean isOn, boolean isAnimation) {
        if (!isXfDev()) {
            super.refreshPanelPowerTxt(isOn, isAnimation);
        } else {
            // When off, row 0 is used, whatever the mode.
            int colorIdx = isOn ? getModeColorsIdx(mYmtAirconStat.getWorkMode()) : 0;
            String modeTxt = YmtAirconUtil.parseCtrlModeDesc(mYmtAirconStat.getWorkMode());
            mKmacPanel.setPanelMode(isAnimation, colorIdx, modeTxt);
        }
    }

    @Override
    protected void refreshCirclePanel(boolean isAnimation) {
        if (!isXfDev()) {
            super.refreshCirclePanel(isAnimation);
        } else {
            // With room PM2.5 support, the humidity slot shows VOC and the temperature slot shows
            // room PM2.5 and the setpoint. Otherwise both slots are hidden, and the center unit
            // set in onStart is cleared.
            if (YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getRoomPm25())) {
                mKmacPanel.setRoomHumContentVisible(true);
                mKmacPanel.setRoomHum(com.galmevo.ymtaircon.R.drawable.ymac_voc, ((int) mYmtAirconStat.getVocValue())
                        + ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short));
                mKmacPanel.setRoomTempContentVisible(true);
                mKmacPanel.setRoomPM5(mYmtAirconStat.getRoomPm25(), ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short));
                mKmacPanel.setPM25Value(mYmtAirconStat.getSettingPm25(), ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short));
            } else {
                mKmacPanel.setRoomHumContentVisible(false);
                mKmacPanel.setRoomTempContentVisible(false);
                mKmacPanel.setDefStatText(getStringSafely(com.galmevo.ymtaircon.R.string.bsvw_comm_online));
                mKmacPanel.setCenterUnit("");
            }

            // The steps below run for every fresh-air state.
            boolean isOnoff = mYmtAirconStat.isOnoff();
            // 维护
            mKmacPanel.setMoreImgVisible(mYmtAirconStat.isFilterClean() ?
                    View.VISIBLE : View.GONE);
            // 颜色
            refreshPanelColor(isOnoff);
            // 工作模式
            refreshPanelPowerTxt(isOnoff, isAnimation);
            // 开关机按钮
            refreshPanelShortcut(isOnoff);

            // The online text is applied again after the three refresh calls, so it is the last
            // text set while the unit is on.
            if (!YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getRoomPm25()) && isOnoff) {
                mKmacPanel.setDefStatText(getStringSafely(com.galmevo.ymtaircon.R.string.bsvw_comm_online));
            }
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        int ctrlType = (Integer) data.mOriData;
        // DN units reject wind clicks, and DN and XF units reject mode clicks, with a toast before
        // super handles the click.
        if (ctrlType == 6 && getYmtType() == YmtAirconDevType.EXTTYPE_YMT_AIRCON_DN) {
            AlertToast.showAlert(getString(com.galmevo.ymtaircon.R.string.ymac_alert_no_wind));
            return;
        } else if (ctrlType == 5 &&
                (getYmtType() == YmtAirconDevType.EXTTYPE_YMT_AIRCON_DN
                        || getYmtType() == YmtAirconDevType.EXTTYPE_YMT_AIRCON_XF)){
            AlertToast.showAlert(getString(com.galmevo.ymtaircon.R.string.ymac_alert_no_mode));
            return;
        }
        super.onItemClick(view, data);
    }

    @Override
    protected boolean setModeEnable() {
        // Kept in step with the mode rejection in onItemClick, so the item looks disabled on the
        // same subtypes.
        if (getYmtType() == YmtAirconDevType.EXTTYPE_YMT_AIRCON_DN
                || getYmtType() == YmtAirconDevType.EXTTYPE_YMT_AIRCON_XF)
            return false;

        return super.setModeEnable();
    }

    @Override
    protected boolean setWindEnable() {
        if (getYmtType() == YmtAirconDevType.EXTTYPE_YMT_AIRCON_DN)
            return false;

        return super.setWindEnable();
    }

    @Override
    protected CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        // 兼容其他空调类型
        if (!isXfDev()) {
            return super.initOrRefreshWheelTempData();
        }

        // This check runs after the type check, so only a fresh-air device can lose the wheel. When
        // this returns null, initOrRefreshCtrlList leaves the wheel out.
        if (!YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getRoomPm25())) {
            return null;
        }

        // 新风设备的轮盘用于设置PM2.5
        if (mTempWheelData == null) {
            // Created once and reused: range 0 to 255 in steps of 5, spanning 3 grid columns.
            mTempWheelData = new CmacCtrlTempHolderData();
            mTempWheelData.mItemSpanSize = 3;
            mTempWheelData.mMinTemp = 0.0F;
            mTempWheelData.mMaxTemp = 255.0F;
            mTempWheelData.mStepTemp = 5.0F;

            // Type 9 routes this wheel's changes into the PM2.5 branches, not the temperature
            // handling.
            mTempWheelData.mOriData = SF_CTRL_TYPE_PM25;
            mTempWheelData.mTempUnit = ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short);
            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {

                @Override
                public void onTempValueChaged(float newTempVal, boolean isUser) {
                    // 1. 发送控制信息
                    if (isUser) {
                        // A command is sent only for user changes; the local update and sound run
                        // for programmatic changes too.
                        mCmdHandler.onHappened(SF_CTRL_TYPE_PM25, newTempVal);
                    }
                    // 2. 更新本地数据
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_PM25, newTempVal);
                    // 3. 播放控制音效
                    handleSoundPlay(SF_CTRL_TYPE_PM25);
                }
            };
        }
        // Refreshed on each call: value from the stat, enabled only while the unit is on.
        mTempWheelData.mTemp = mYmtAirconStat.getSettingPm25();
        mTempWheelData.mEnable = mYmtAirconStat.isOnoff();
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isXfDev()) {
            // refreshCirclePanel may later clear this unit when room PM2.5 is not supported.
            mKmacPanel.setCenterUnit(ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short));
            mKmacPanel.setMoreImgRes(com.galmevo.ymtaircon.R.drawable.ymac_clean_alarm);
        }
    }

    /**
     * Returns 0 when no device is attached.
     */
    private int getYmtType() {
        if (mKxmAirconDev != null) {
            return mKxmAirconDev.getExtType();
        }
        return 0;
    }

    private boolean isXfDev() {
        return getYmtType() == YmtAirconDevType.EXTTYPE_YMT_AIRCON_XF;
    }
}
