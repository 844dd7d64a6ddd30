package com.galmevo.htllock;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.ClibEventHook;

/**
 * Htl lock event hook.
 */
public class HtlLockEventHook extends ClibEventHook {
    private static final String NAME = "htl_data_hook";

    public HtlLockEventHook() {
        super(NAME);
        registerCareEvent(0, 1218, 1241);
    }

    /**
     * Returns true for every lock event id listed and false for anything else, including 1232 to
     * 1236. Only the success events that change lock data refresh the device info for subEid.
     */
    @Override
    public boolean procEvent(int eid, int subEid, int userParam) {
        switch (eid) {
            // login ok / fail
            case 1218:
            case 1219:
            // set name, icon, bind, unbind, notice, remind fail
            case 1221:
            case 1223:
            case 1225:
            case 1227:
            case 1229:
            case 1231:
                return true;
            // set name, icon, bind, unbind, notice, remind ok
            case 1220:
            case 1222:
            case 1224:
            case 1226:
            case 1228:
            case 1230:
            // set pin ok, query pin ok
            case 1237:
            case 1240:
                ShareData.sDataManager.updateDevInfo(subEid);
                return true;
            // set pin fail, open lock ok
            case 1238:
            case 1239:
                // These are claimed without a device refresh.
                return true;
            default:
                return false;
        }
    }
}
