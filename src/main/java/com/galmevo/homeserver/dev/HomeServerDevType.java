/*
 * Declares the one device subtype the home-server module supports and creates a fresh
 * HomeServerInfo for each device of that type, which in turn builds a HomeServerDev.
 */
package com.galmevo.homeserver.dev;

import com.galmevo.homeserver.data.HomeServerInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 家居服务器设备类型
 */
public class HomeServerDevType extends DevType {
    /**
     * 物种id
     */
    public static final int SUBTYPE_HOME_SERVER = 0x92;

    /**
     * 构造函数
     * @param subtypes 需要支持的子类设备类型
     * @param clientRanges 自定义设备类型区间, 不需要则传 null
     */
    public HomeServerDevType(int[] subtypes, int[][] clientRanges) {
        super(subtypes, clientRanges);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new HomeServerInfo();
    }
}
