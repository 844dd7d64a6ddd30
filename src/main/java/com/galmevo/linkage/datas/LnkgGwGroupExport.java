/*
 * Gateway serial number paired with a list of group ids, compared by value.
 */
package com.galmevo.linkage.datas;

import com.galmevo.linkagecustom.datas.ILnkgCustomSerializable;

import java.util.ArrayList;
import java.util.Arrays;

public class LnkgGwGroupExport implements ILnkgCustomSerializable{

    public long gwsn;
    public ArrayList<Integer> gid;

    /**
     * For example new LnkgGwGroupExport(7, 1, 2) gives gwsn 7 and gid [1, 2].
     */
    public LnkgGwGroupExport(long gwsn, Integer... gids) {
        this.gwsn = gwsn;
        this.gid = new ArrayList<>();
        this.gid.addAll(Arrays.asList(gids));
    }

    public LnkgGwGroupExport(LnkgGwGroup group) {
        this.gwsn = group.gwsn;
        // A null gid stays null here, while the copy constructor below always creates a list.
        if(group.gid != null) {
            this.gid = new ArrayList<>();
            this.gid.addAll(group.gid);
        }
    }

    public LnkgGwGroupExport(LnkgGwGroupExport groupExport) {
        this.gwsn = groupExport.gwsn;
        this.gid = new ArrayList<>();
        if(groupExport.gid != null) {
            this.gid.addAll(groupExport.gid);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LnkgGwGroupExport that = (LnkgGwGroupExport) o;

        if (gwsn != that.gwsn) return false;
        // List equality depends on order, so [1, 2] and [2, 1] differ.
        return gid != null ? gid.equals(that.gid) : that.gid == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit serial into 32 bits by XORing its high and low halves, matching the
        // fields equals compares.
        int result = (int) (gwsn ^ (gwsn >>> 32));
        result = 31 * result + (gid != null ? gid.hashCode() : 0);
        return result;
    }
}
