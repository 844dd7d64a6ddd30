/*
 * Row of the t_slave_transfer table, recording a slave's pending master and the community it was
 * saved under.
 */
package com.galmevo.common.transfer;

import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;
import com.ixnezo.xutils.annotation.Unique;

import java.io.Serializable;

/**
 *
 * <p>设备转移条目</p>
 */
@Table(name = "t_slave_transfer")
public class TransferItem implements Serializable
{
    @Id
    public int                id;
    public long               masterSn         = 0;
    /**
     * Unique, giving one row per slave; saveSlaveTrsItem updates that row rather than adding
     * another.
     */
    @Unique
    public long               slaveSn          = 0;
    public int                communityId      = 0;
}
