/*
 * Locally saved linkage group list for one gateway, filled from an LnkgGwGroupExport.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 本地保存的联动分组.
 */

public class LnkgGwGroup {
    public Long gwsn;            //联动分组的网关sn号
    public ArrayList<Integer> gid;

    public LnkgGwGroup(){
        
    }

    public LnkgGwGroup(LnkgGwGroupExport groupExport) {
        this.setValue(groupExport);
    }

    void setValue(LnkgGwGroupExport groupExport){
        this.gwsn = groupExport.gwsn;

        // A null or empty id list from the export leaves gid untouched, so a new group keeps it
        // null.
        if(groupExport.gid != null && groupExport.gid.size() > 0) {
            this.gid = new ArrayList<>();
            this.gid.addAll(groupExport.gid);
        }
    }
}
