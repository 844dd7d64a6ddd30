/*
 * Serializable record for the DB_NAME database, pairing an _id with a device serial number stored
 * in the "sn" column.
 */
package com.galmevo.lhaircon.ui;

import com.ixnezo.xutils.annotation.Column;

import java.io.Serializable;

public class McbLHSnHelp implements Serializable {
    public static final String DB_NAME = "db_lh_dev_tip.db";

    public int _id;
    @Column(column = COL_LH_SN)
    public long sn;

    public static final String COL_LH_SN = "sn";

    public McbLHSnHelp(){}

    public McbLHSnHelp(long sn){
        this.sn = sn;
    }
}
