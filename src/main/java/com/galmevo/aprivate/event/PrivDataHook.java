/*
 * Reacts to native events by refreshing or clearing the user email state held by the shared data
 * manager, re-raising event 10002 after clears and misc updates, and logging any non-zero result.
 */
package com.galmevo.aprivate.event;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

public class PrivDataHook extends ClibEventHook {

    public PrivDataHook(String tag) {
        super(tag);
    }

    @Override
    public boolean procEvent(int event, int handle, int error) {
        Log.Tools.d("recv event = %d, handle = %d, errno = %d.",
                event, handle, error);
        int ret = 0;
        // 2123 and 2179 trigger an email query, 2186 and 2183 clear the stored email, and 2182
        // reloads the misc info; other events pass through with ret left at 0.
        switch (event) {
            case 2123:
            case 2179:
                ret = PrivShareData.sDataManager.queryUserEmail();
                break;
            case 2186:
            case 2183:
                ret = PrivShareData.sDataManager.cleanUserEmail();
                ShareData.sClibEventDispatcher.forceEvent(10002, handle, error);
                break;
            case 2182:
                ret = PrivShareData.sDataManager.updateMisc();
                ShareData.sClibEventDispatcher.forceEvent(10002, handle, error);
                break;
            default:
                break;
        }
        if (ret != 0) {
            Log.Clib.e("proc event fail, ret = %d event = %d handle = %d error = %d.",
                    ret, event, handle, error);
        }
        // Returns true for every event, handled or not.
        return true;
    }
}
