/*
 * Carries the device record for a light: the light state (ClibLedeLight) and its timer list, on
 * top of the WiFi device base. It also supplies the app-level classification: lighting, whether
 * the device is online, and whether the light is on. The device interface object is built through
 * a replaceable static DevGenerator, so other modules can substitute their own LedeLightDev
 * subclass. clone() deep-copies both light-specific parts.
 */
package com.galmevo.ledelight.data;

import android.support.annotation.NonNull;

import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

/**
 * 灯设备信息, 以有完备的灯的功能实体类，其它有对应灯功能的设备信息应该继承它
 */
public class LedeLightInfo extends WifiDevInfo {
    // 灯的基础信息
    public ClibLedeLight mLedeLight;
    // 定时器信息
    public LedeLightTimerInfo mTimerInfo;

    /**
     * Shared by all instances. setDevGenerator replaces it for every record created afterwards,
     * and also for later createDevInterface calls on existing records.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new LedeLightDev((LedeLightInfo) devInfo);
        }
    };

    /**
     * 设置具体设备信息接口的生成器，外部模块可替换之，使内部创建出外部子类接口，
     * 以扩展设备功能，内部代码可能用到
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public LedeLightInfo clone() {
        LedeLightInfo info = (LedeLightInfo)super.clone();
        try {
            // If either nested clone throws, the error is only logged and the copy is still
            // returned. The field that failed keeps whatever super.clone() left in it.
            info.mLedeLight = mLedeLight == null ? null : mLedeLight.clone();
            info.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone LedeLightInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // The primary data is online status alone; the light's on/off state goes into the extra
        // data.
        data.setData(isOnline());

        // ***** 额外数据（必须与业务逻辑有关） *****
        // 设备在线
        boolean isOn = false;
        // 且开灯了
        if (isOnline() && mLedeLight != null && mLedeLight.getStat() != null && mLedeLight.getStat().isOnoff()) {
            isOn = true;
        }
        data.setExtraData(isOn);
    }

    /**
     * @return {@link DevAppliType}
     */
    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.LIGHTING;
    }

    public static String[] memberSequence() {
        // Begins with two inherited base-class fields, followed by this class's two.
        return new String[] { "mDigest", "mCommonInfo", "mLedeLight", "mTimerInfo", };
    }
}
