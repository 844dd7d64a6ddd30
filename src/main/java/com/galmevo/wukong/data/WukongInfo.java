/*
 * Holds the state of one temperature-control device (work state, IR, smart, adjust, LED, electric,
 * timer, power shortcut, message config and error data) and picks which device object to create
 * from it. Device creation goes through a static, replaceable generator that chooses a class from
 * the digest's ext type. clone copies every nested object so the copy does not share them with the
 * original. The application-type data reports "active" only when the device is online and its work
 * state is on.
 */
package com.galmevo.wukong.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.dev.WukongBSDev;
import com.galmevo.wukong.dev.WukongDev;

public class WukongInfo extends WifiDevInfo {

    /**
     * Shared by all instances and replaceable with setDevGenerator.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            WukongInfo ci = (WukongInfo) devInfo;
            ClibDevDigest digest = ci.getDigest();
            // A missing digest is treated as ext type 0, which leads to a WukongDev.
            int exttype = (digest != null) ? digest.getExttype() : 0;
            // 附加类型2和50使用BS设备，其余使用本地设备
	        switch (exttype) {
                // For example, ext type 50 yields a WukongBSDev, while ext type 3 yields a
                // WukongDev.
                case 2:
                case 50:
                    return new WukongBSDev(ci);
            }
            return new WukongDev(ci);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public ClibWukongWorkState mWorkState;
    public ClibWukongIr mIr;
    public ClibWukongSmart mSmart;
    public ClibWukongAdjust mAdjust;
    public ClibWukongLed mLed;
    public ElectricInfo mElectricInfo;

    public int mRoomTemp;

    /**
     * Read back through isWorkStateValid. getDevAppliTypeData does not check it; it only checks
     * that mWorkState is non-null.
     */
    public boolean mIsWorkStateValid;

    public ClibWukongTimerInfo mTimerInfo;

    // 是否支持快捷功率设置
    public boolean mIsSupportShortcutPower;
    // 快捷功率设置
    public ClibShortcutPower mShortcutPower;

    // 是否支持消息配置
    public boolean mIsSupportMsgConfig;
    // 消息配置
    public ClibMsgConfig mMsgConfig;

    public boolean mIsSupportHisRecd;
    public ClibDevErrInfo mErrInfo;

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        ClibWukongWorkState workState = getWorkState();
        // False when the device is offline, when the work state is null, or when the work state is
        // off.
        data.setData(isOnline() && workState != null && workState.isOnoff());
    }

    /**
     * Returns a new array of field names in a fixed order on each call.
     */
    public static String[] memberSequence() {
        return new String[]
                {
                        "mDigest",
                        "mCommonInfo",
                        "mRoomTemp",
                        "mIsWorkStateValid",
                        "mWorkState",
                        "mIr",
                        "mSmart",
                        "mAdjust",
                        "mLed",
                        "mElectricInfo",
                        "mTimerInfo",
                        "mIsSupportShortcutPower",
                        "mShortcutPower",
                        "mIsSupportMsgConfig",
                        "mMsgConfig",
                        "mIsSupportHisRecd",
                        "mErrInfo",
                };
    }

    @Override
    public WukongInfo clone() {
        // Stays null if super.clone throws, so the method can return null.
        WukongInfo cloned = null;
        try {
            cloned = (WukongInfo) super.clone();
            // Each non-null nested object is replaced by its own clone, and null fields stay null.
            cloned.mWorkState = mWorkState == null ? null : mWorkState.clone();
            cloned.mIr = mIr == null ? null : mIr.clone();
            cloned.mSmart = mSmart == null ? null : mSmart.clone();
            cloned.mAdjust = mAdjust == null ? null : mAdjust.clone();
            cloned.mLed = mLed == null ? null : mLed.clone();
            cloned.mElectricInfo = mElectricInfo == null ? null : mElectricInfo.clone();
            cloned.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
            cloned.mShortcutPower = mShortcutPower == null ? null : mShortcutPower.clone();
            cloned.mMsgConfig = mMsgConfig == null ? null : mMsgConfig.clone();
            cloned.mErrInfo = mErrInfo == null ? null : mErrInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // After a failure the method returns null or a partly copied object, depending on
            // which clone call threw.
            Log.Clib.e("clone WukongInfo fail, e = " + e.getMessage());
        }
        return cloned;
    }

    public ClibWukongIr getIr() {
        return mIr;
    }

    public int getRoomTemp() {
        return mRoomTemp;
    }

    public ClibWukongWorkState getWorkState() {
        return mWorkState;
    }

    public boolean isIsSupportHisRecd() {
        return mIsSupportHisRecd;
    }

    public boolean isWorkStateValid() {
        return mIsWorkStateValid;
    }
}
