/*
 * Decides, per event id, whether procEvent answers true, and for some ids first refreshes device
 * data through ShareData.sDataManager using the event's handle. Listed ids fall into three kinds:
 * plain true, updateDevInfo(handle) then true, and 86, which calls updateDevAuthorize(handle) then
 * true. Any id not listed returns false with no side effect, and the errorcode argument is never
 * read.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.ShareData;

/**
 * <p>
 * 当有新增事件需要拦截时, 可参考此类编写hook
 * </p>
 * @see ClibEventHook
 */
public class ClibUserEventHook extends ClibEventHook {

    public ClibUserEventHook(String name) {
        super(name);
    }

    @Override
    public boolean procEvent(int event, int handle, int errorcode) {
        switch (event) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
                return true;
            case 2:
            case 3:
            case 4:
                ShareData.sDataManager.updateDevInfo(handle);
                return true;
            case 26:
            case 27:
            case 28:
            case 29:
            case 1260:
            case 1261:
            case 1292:
            case 1293:
            case 1297:
            case 1298:
                return true;
            case 1801:
            case 1802:
            case 1803:
            case 1804:
            case 11:
            case 1275:
            case 1284:
            case 1289:
            case 2001:
                ShareData.sDataManager.updateDevInfo(handle);
                return true;
            case 86:
                // 同步更新设备认证信息
                ShareData.sDataManager.updateDevAuthorize(handle);
                return true;
            case 88:
            case 1214:
            case 2189:
            case 10002:
            	return true;
            default:
                break;
        }
        // Unlisted ids, for example 9 or 2002, reach here and give false.
        return false;
    }

}
