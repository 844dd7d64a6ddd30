/*
 * Claims lock events 1276 to 1281 for the processor it is attached to, and for 1277 and 1279 also
 * asks the data manager to refresh the info of the device with that handle.
 */
package com.galmevo.ytlock;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.ClibEventHook;

public class YtEventHook extends ClibEventHook {
    private static final String NAME = "yt_data_hook";

    public YtEventHook() {
        super(NAME);
        registerCareEvent(0, 1276, 1282);
    }

    @Override
    public boolean procEvent(int evtType, int hd, int evtRet) {
        // 判断事件类型
        switch (evtType) {

            // 仅拦截，不做处理
            case 1276:
            case 1278:
            case 1280:
            case 1281:
                break;

            // 需要刷新设备信息的事件
            case 1277:
            case 1279:
                ShareData.sDataManager.updateDevInfo(hd);
                break;

            // Any other code, 1282 included even though it lies in the registered range, returns
            // false.
            default:
                return false;
        }

        return true;
    }
}
