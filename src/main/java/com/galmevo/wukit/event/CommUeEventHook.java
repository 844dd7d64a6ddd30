/*
 * Sorts UE event ids into three outcomes for procEvent. One set calls
 * ShareData.sDataManager.updateDevInfo(handle) and returns true, a second set returns true with no
 * call, and every other id returns false. param is not read.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.ShareData;

/**
 * <p>
 * UE事件的初始拦截处理
 *
 */
public class CommUeEventHook extends ClibEventHook {
    public CommUeEventHook(String name) {
        super(name);
    }

    @Override
    public boolean procEvent(int event, int handle, int param) {
        switch (event) {
            // 需要同步更新设备信息的事件
            case 2015:
            case 2016:
            case 2017:
            case 2019:
            case 2026:
            case 2027:
            case 2028:
            case 2034:
            case 2036:
            case 2037:
            case 2039:
            case 2044:
            case 2046:
            case 2049:
            case 2053:
            case 2056:
            case 2057:
            case 2075:
            case 2411:
            case 2413:
                ShareData.sDataManager.updateDevInfo(handle);
                return true;
            // These give the same true result as the group above but make no device-info call, for
            // example 2002 or 2412 and 2414.
            case 2002:
            case 2003:
            case 2004:
            case 2018:
            case 2020:
            case 2021:
            case 2022:
            case 2032:
            case 2033:
            case 2035:
            case 2038:
            case 2041:
            case 2042:
            case 2043:
            case 2050:
            case 2051:
            case 2052:
            case 2064:
            case 2065:
            case 2066:
            case 2067:
            case 2068:
            case 2070:
            case 2071:
            case 2072:
            case 2073:
            case 2074:
            case 2076:
            case 2077:
            case 2078:
            case 2412:
            case 2414:
                return true;
            default:
                break;
        }
        // Ids in neither list return false, including 2417 and 2418, which CommUeEventMapper still
        // translates.
        return false;
    }

}
