/*
 * Holds one device group: its id, its gateway sn and its own copy of the given device list.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;
import java.util.List;

public class LnkgShortcutGroup {
    // 当前分组拥有的设备
    public List<DevInfo> devs = null;
    public int id;
    public long gwSn;

    public LnkgShortcutGroup(int gid, long gwsn, List< DevInfo > devList) {
        id = gid;
        gwSn = gwsn;
        devs = new ArrayList<>();
        devs.addAll(devList);
    }
}
