/*
 * Holds the digest and common Wi-Fi info of a home-server device and turns itself into a device
 * object through a replaceable static generator, which by default wraps this info in a
 * HomeServerDev. The device counts as an appliance, and its appliance-type data is just its online
 * flag.
 */
package com.galmevo.homeserver.data;

import android.support.annotation.NonNull;

import com.galmevo.homeserver.dev.HomeServerDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 家居服务器信息
 */
public class HomeServerInfo extends WifiDevInfo {
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new HomeServerDev(info);
        }
    };

    /***************************************************/
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // Names the two fields, mDigest then mCommonInfo, that HomeServerDev reads from this info.
        return new String[] {
                "mDigest",
                "mCommonInfo",
        };
    }

    /**
     * 设置设备产生器
     *
     * @param gen 设备产生器
     */
    public static void setDevGenerator(DevGenerator gen) {
        // The field is static, so this swaps the generator for every HomeServerInfo, and
        // createDevInterface uses whichever one was set last.
        sDevGenerator = gen;
    }

    @Override
    public HomeServerInfo clone() {
        return (HomeServerInfo) super.clone();
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData types) {
        types.setData(isOnline());
    }

    @Override
    @NonNull
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }
}
