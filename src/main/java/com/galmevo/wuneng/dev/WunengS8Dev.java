/*
 * S8 device that exposes its WunengS8Info snapshot through the common air-conditioner interface
 * and adds power, alarm-limit and LCD-mask controls. Reads come from the info object and fall back
 * to 0, false or null when it is missing. Writes go through native calls keyed by getHandle(),
 * with each result mapped through KitRs.clibRsMap. Several air-conditioner members return fixed
 * values rather than reading the device. branchId ties each S8 to WunengS8BranchDev so they can be
 * grouped.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.data.WunengS8Info;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟能 S8 设备对象类.
 */
public class WunengS8Dev extends WunengDev implements ICommonAirconCtrl {

    /**
     * Typed copy of the info given to the parent; it may be null, and every reader checks for
     * that.
     */
    private WunengS8Info mS8Info;

    public WunengS8Dev(WunengS8Info info) {
        super(info);
        this.mS8Info = info;
    }

    @Override
    public int getIconRid() {
        // A nonzero equipment icon wins; otherwise the S8 default drawable is shown.
        int iconRid = getEquipIconRid();
        if (iconRid != 0) {
            return iconRid;
        }
        return R.drawable.wung_dev_icon_wifi_s8;
    }

    @Override
    public String branchId() {
        return WunengS8BranchDev.sBranchId;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        LauncherHelper launcherHelper = new LauncherHelper(
                name,
                R.drawable.wung_ic_launcher_drawable_wifi_s8,
                new LauncherHelper.Builder() // 加入更多可以自定义的参数...
                        .setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(launcherHelper.create());
    }

    /*------------------------------------- 空调控制接口 -------------------------------------*/
    @Override
    public ClibCmacInfo getCmacInfo() {
        // Returns the info's own air-conditioner object, or null when no info is held.
        return null != mS8Info ? mS8Info.mCmacInfo : null;
    }

    @Override
    public boolean isTgbShowMode() {
        return false;
    }

    @NonNull
    @Override
    public List<ACSmartMode> getModeDesc(boolean tgbShow) {
        // Returns a new empty list on each call, which satisfies the @NonNull contract.
        return new ArrayList<>();
    }

    @Override
    public byte getStandbyMode() {
        return 0;
    }

    @Override
    public float getRoomTemp() {
        // Whole degrees plus a tenths digit, so mRoomTemp 25 with mRoomTempDot 3 gives 25.3f; with
        // no info the result is 0.
        return null != mS8Info ? mS8Info.mRoomTemp
                + mS8Info.mRoomTempDot / 10.0f : 0;
    }

    @Override
    public int getRoomHum() {
        // Humidity is cast to int before it is returned.
        return null != mS8Info ? (int) mS8Info.mHumidity : 0;
    }

    @Override
    public float getMinTemp() {
        return 0.0f;
    }

    @Override
    public float getMaxTemp() {
        return 0.0f;
    }

    @Override
    public int ctrlChildLock(byte on) {
        // Returns -2 without any native call; ctrlSmartCurve and ctrlSmartTemp return the same
        // value.
        return -2;
    }

    @Override
    public int ctrlSmartCurve(ClibCmacSTC stc) {
        return -2;
    }

    @Override
    public int ctrlSmartTemp(ClibCmacSCT sct) {
        return -2;
    }

    /*------------------------------------- 悟能 S8 控制接口 -----------------------------------*/

    /**
     * 获取当前的功率.
     */
    public int getCurrentPower() {
        return null != mS8Info ? mS8Info.mCurrentMilPower : 0;
    }

    /**
     * 支持阈值参数配置.
     */
    public boolean supportAlarmLimit() {
        // False both when the info is missing and when the device does not report alarm-config
        // support.
        return null != mS8Info && mS8Info.mSupportAlarmConfig;
    }

    /**
     * 获取阈值参数配置.
     */
    public ClibWunengAlarmLimit getAlarmLimit() {
        return null != mS8Info ? mS8Info.mAlarmLimit : null;
    }

    /**
     * 配置阈值参数.
     *
     * @param limit 阈值参数
     * @return 0表示成功，失败则返回错误码
     */
    public int ctrlAlarmLimit(ClibWunengAlarmLimit limit) {
        // Sends the limit object together with its class name in JNI form, taken from
        // JniUtil.toJniClassName, and maps the native result through KitRs.clibRsMap.
        return KitRs.clibRsMap(jniConfigAlarmLimit(getHandle(),
                JniUtil.toJniClassName(ClibWunengAlarmLimit.class), limit));
    }

    public boolean supportShowLCD() {
        return null != mS8Info && mS8Info.mSupportShowLcd;
    }

    public byte getLcdMask() {
        // With no info the mask is 0.
        return null != mS8Info ? mS8Info.mLcdShowMask : 0;
    }

    public int ctrlLcdMask(byte mask) {
        // Passes the mask byte as given to the native call and maps its result through
        // KitRs.clibRsMap.
        return KitRs.clibRsMap(jniConfigLcdMask(getHandle(), mask));
    }
}
