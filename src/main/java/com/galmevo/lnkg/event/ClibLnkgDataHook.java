/*
 * Routes native events to linkage data refreshes. A fixed set of events first refreshes widget
 * info and checks scene notify data. The switch then picks a LnkgDataManager sync or a widget
 * update for the event, and any nonzero result is logged.
 */
package com.galmevo.lnkg.event;

import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

public class ClibLnkgDataHook extends ClibEventHook {
    public ClibLnkgDataHook(String key) {
        super(key);
    }

    @Override
    public boolean procEvent(int event, int handle, int err) {
        // ret stays 0 for events that run no sync, including 2174, so only a failed
        // LnkgDataManager call gets logged.
        int ret = 0;
        boolean proced = true;
        // 部分事件需要刷新小部件信息并检查场景通知数据
        if (event == 2101
                || event == 2102
                || event == 2105
                || event == 2159
                || event == 2161
                || event == 2167) {
            WidgetHelper.getInstance().hookUpdateWidgetInfo();
            LnkgShareData.sSceneManager.checkSceneNotifyData();
        }
        switch (event) {
            case 2101:
            case 2121:
            case 2139:
                ret = LnkgDataManager.getInstance().update();
                break;
            case 2102:
                ret = LnkgDataManager.getInstance().updateCmnty(handle);
                break;
            case 2152:
                ret = LnkgDataManager.getInstance().updateManifest();
                break;
            case 2174:
                WidgetHelper.getInstance().updateWidgetInfo();
                break;
            default:
                // Events 2105, 2159, 2161 and 2167 still get the widget refresh above, but this
                // method reports false for them.
                proced = false;
                break;
        }
        if (0 != ret) {
            Log.Clib.e("proc event fail, ret = " + ret + " event = " + event + " handle = " + handle + " error = " + err);
        }
        return proced;
    }
}
