/*
 * Handles native events routed to the dictionary module, logging each one and, for event 2163,
 * asking CmntyDictDataManager to reload the dictionary named by the handle.
 */
package com.galmevo.community.dict.event;

import com.galmevo.community.CmntyDictDataManager;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

public class DictDataHook extends ClibEventHook {

    public DictDataHook(String name) {
        super(name);
    }

    @Override
    public boolean procEvent(int event, int handle, int errorType) {
        boolean procResult = false;
        Log.Dict.d("DictDataHook event=%d, handle=%d, errno=%d", event, handle, errorType);
        switch (event) {

            case 2163: // 社区字典变化
                int ret = CmntyDictDataManager.getInstance().updateDict(handle);
                // Only a zero result from updateDict marks the event as processed; every other
                // event, including the empty 2164 to 2166 cases, returns false.
                if (ret == 0) {
                    procResult = true;
                }
                break;

            case 2164:
                break;

            case 2165:
                break;

            case 2166:
                break;

            default:
                break;
        }
        return procResult;
    }

}
