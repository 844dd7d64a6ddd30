/*
 * One row of the t_slave_transfer table, mapped by the xutils annotations, pairing a slave SN with
 * the master it moved to and the community it belongs to.
 */
package com.galmevo.lnkg.transfer;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;
import com.ixnezo.xutils.annotation.Unique;

import java.io.Serializable;

/**
 * 专用于存储从设备转移场景下的数据项。
 */
@Table(name = "t_slave_transfer")
public final class TransferItem implements Serializable {
    /** 数据库表中的主设备SN的字段信息 */
    public static final String KEY_MASTER_SN = "c_master_sn";
    /** 数据库表中的从设备SN的字段信息 */
    public static final String KEY_SLAVE_SN = "c_slave_sn";
    /** 数据库表中的社区ID的字段信息 */
    public static final String KEY_COMMUNITY_ID = "c_community_id";

    @Id
    public int id;

    @Column(column = KEY_MASTER_SN)
    public long masterSn = 0;
    /**
     * Unique slave column: saveSlaveDevTrsItem looks up by this column and updates the found row
     * instead of inserting a second one.
     */
    @Unique
    @Column(column = KEY_SLAVE_SN)
    public long slaveSn = 0;
    @Column(column = KEY_COMMUNITY_ID)
    public int communityId = 0;

    public TransferItem() {

    }

    TransferItem(int cmntyId, long masSn, long slavSn) {
        this.communityId = cmntyId;
        this.masterSn = masSn;
        this.slaveSn = slavSn;
    }

    /**
     * Zero is the unset default of every field, so a row is valid only when all three fields hold
     * nonzero values.
     */
    boolean checkValid() {
        return masterSn != 0 && slaveSn != 0 && communityId != 0;
    }

    @Override
    public String toString() {
        // Used in the helper's log lines when rows are saved and when a task starts.
        return "TransferItem{" +
                "id=" + id +
                ", masterSn=" + masterSn +
                ", slaveSn=" + slaveSn +
                ", communityId=" + communityId +
                '}';
    }
}
