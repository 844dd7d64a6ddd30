/*
 * Describes a WiFi curtain: its curtain state and timer info, what the device list shows for it,
 * and how its device object is made through a static generator that can be replaced. Unlike the
 * Macbee info it has no remote fields and no unbound check before filling list data.
 */
package com.galmevo.curtain.data;

import android.support.annotation.NonNull;

import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * WiFi 窗帘
 *
 */
public class WifiCurtainInfo extends WifiDevInfo {
    /**
     * Shared by all instances; by default each call builds a WifiCurtainDev, and setDevGenerator
     * swaps it for every later call.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new WifiCurtainDev((WifiCurtainInfo) info);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public static String[] memberSequence() {
        return new String[]{"mDigest", "mCommonInfo", "mCurtain", "mCurtainTimer"};
    }

    /** 详情设备实例 */
    public ClibCurtain mCurtain;
    /** 定时信息 */
    public ClibCurtainTimerInfo mCurtainTimer;

    @Override
    public WifiCurtainInfo clone() {
        WifiCurtainInfo info = null;
        try {
            info = (WifiCurtainInfo) super.clone();
            info.mCurtain = mCurtain == null ? null : mCurtain.clone();
            // Curtain and timer are cloned when present; if cloning fails the trace is printed and
            // null is returned.
            info.mCurtainTimer = mCurtainTimer != null ? mCurtainTimer.clone() : null;

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // 给数据列表信息区添加数据
        data.setData(isOnline());

        // 给数据列表快捷区添加数据, 窗帘开关
        boolean isOpen = isOnline() && mCurtain != null && mCurtain.getPercent() > 0;
        // True only when online with a curtain percent above zero; for example online at 0 shows
        // closed.
        data.setExtraData(isOpen);
    }
}
