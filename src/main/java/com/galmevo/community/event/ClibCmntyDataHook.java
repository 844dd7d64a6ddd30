/*
 * Reacts to native community events by refreshing the matching parts of the shared
 * CmntyDataManager, and filters which events get through. In blockEvent, true means blocked.
 * Device events pass only for the current community device or the shortcut device. Community
 * events pass only for handle 0, the current community, or a listed event code. procEvent
 * dispatches on the event code, logs any non-zero result and returns true.
 */
package com.galmevo.community.event;

import com.galmevo.base.helper.GlobalEventHelper;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.bs_logic.BusinessUtil;

public class ClibCmntyDataHook extends ClibEventHook {

    public ClibCmntyDataHook(String tag) {
        super(tag);
    }

    @Override
    public boolean procEvent(int event, int handle, int errorType) {
        int ret = 0;
        // This cast succeeds only when the shared manager is a CmntyDataManager, the same
        // condition blockEvent enforces by throwing.
        CmntyDataManager manager = (CmntyDataManager) ShareData.sDataManager;
        switch (event) {
            case 2198:
            case 2199:
            case 2200:
            case 2201:
                ret = manager.updateUserInfo();
                break;
            case 2101:
            case 2121:
            case 2139:
            case 2142:
                ret = manager.update();
                break;
            case 2105:
                ret = manager.updateCmntyDevList(handle);
                break;
            case 2118:
                GlobalEventHelper.getInstance().onHookEventReceived("cmty.tag.family.recycle", handle, errorType);
                break;
            case 2189: {
                // Sends the current app language, converted by LanguageMap, to the native layer.
                // The native result is passed through KitRs.clibRsMap before the shared non-zero
                // check below.
                ret = KitRs.clibRsMap(CmntyUserInfo.jniSetLanguage(CmntyUserInfo.LanguageMap(ShareData.sLanguageManager.getCurLanguage())));
                break;
            }

            case 2113:
                ret = manager.updateShareCode(handle);
                break;
            case 2102:
            case 2117:
            case 2204:
            case 2206:
                ret = manager.updateCmnty(handle);
                break;
            default:
                break;
        }
        if (ret != 0) {
            Log.Clib.e("proc event fail, ret = " + ret + " event = " + event + " handle = " + handle + " error = " + errorType);
        }
        // Returns true even when an update failed; failures are only logged.
        return true;
    }

    @Override
    public boolean blockEvent(int event, int handle, int errorType) {
        if (!(ShareData.sDataManager instanceof CmntyDataManager)) {
            throw new RuntimeException("receive linkage event, but app is not support linakge");
        }
        int[] checkList = new int[] {
                2117,
                2111,
                2107,
                2139,
                2193,
        };
        CmntyDataManager manager = (CmntyDataManager) ShareData.sDataManager;
        // The handle's type picks the rule; any type other than the three cases below leaves
        // result true, so the event is blocked.
        BusinessUtil.HANDLE_TYPE type = BsLogicUtils.Business.getHandleType(handle);
        boolean result = true;
        switch (type) {
            case TYPE_MACBEE_SLAVE:
            case TYPE_WIFI_DEV:
                // 当前社区设备和快捷设备不屏蔽
                if (manager.isCurCmntyDev(handle)
                        || handle == manager.getShortcutDevHandle()) {
                    result = false;
                }
                break;
            case TYPE_COMMUNITY:
                // 0表示全社区数据刷新
                if (handle == 0
                        || manager.getCurCmntyHandle() == handle) {
                    result = false;
                }
                // 列表中的事件不屏蔽
                for (int addCtrl : checkList) {
                    if (event == addCtrl) {
                        result = false;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }
}
