/*
 * A device history record whose index is stored in column c_index; compareTo sorts by index
 * descending, so indexes 3 and 7 put 7 first.
 */
package com.ixnezo.clib;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;

import java.io.Serializable;

public class CommDevHisItem implements Serializable, Comparable<CommDevHisItem>{
    
    @Id
    public int id;
    @Column(column = "c_index")
    public int index;
    public long sn;
    public int timestamp;
    public boolean valid;
    // 按index降序排列
    @Override
    public int compareTo(CommDevHisItem another) {
        
        return another.index - this.index;
    }
}
