/*
 * Holds one row per device serial that records the newest gateway index and the last read index,
 * plus a version that starts at 1. CommDevDBHisHelper finds the row by c_sn, builds a new one when
 * none exists, and saves it whenever either index changes.
 */
package com.galmevo.history.storage;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;

import java.io.Serializable;

/**
 * 历史记录的额外信息，记录属于这个设备当前最新的索引<br/>
 */
@Table(name = "t_comm_hisrecd_extra")
public class CommHisRecdExtra implements Serializable {
    public static final String COL_NAME_LAST_READ = "c_last_read_index";
    public static final String COL_NAME_VERSION = "c_last_version";

    /** 主键 */
    @Id(column = "c_id")
    public int _id = 0;
    /** 设备的sn */
    @Column(column = "c_sn")
    public long mSn = 0;
    /** 最新一次的已读索引 */
    @Column(column = COL_NAME_LAST_READ)
    public int mLastReadIndex = 0;
    /** 最新的索引，记录网关索引 */
    @Column(column = "c_index")
    public int mLastIndex = 0;
    /** 版本号 */
    @Column(column = COL_NAME_VERSION)
    public int mVersion = 1;
}
