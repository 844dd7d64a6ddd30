/*
 * Holds one master sn and a slave sn list that is created lazily and never holds duplicates. The
 * lookup helpers treat a null list as empty.
 */
package com.galmevo.linkage.datas;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联动规则中的RF设备sn: 主设备(网关)sn以及其下被选中的子设备sn列表.
 * json形式为 {"master_sn": m, "slave_sn": [s1, s2], "slf_line_count": n}.
 */
public class RfSn implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 主设备sn */
    public long master_sn;
    /** 子设备sn列表 */
    public ArrayList<Long> slave_sn;
    /** 单火线开关的路数, 只有单火线设备才有 */
    public Integer slf_line_count;

    public RfSn() {
    }

    public RfSn(long master_sn) {
        this.master_sn = master_sn;
    }

    /**
     * 复制一个RfSn, 子设备列表为新的列表
     */
    public RfSn(RfSn src) {
        this.master_sn = src.master_sn;
        this.slf_line_count = src.slf_line_count;
        if (src.slave_sn != null) {
            // Copies into a new list, so a later addSlave on either object does not affect the
            // other. A null source list stays null.
            this.slave_sn = new ArrayList<Long>(src.slave_sn);
        }
    }

    public RfSn(long master_sn, long slave_sn) {
        this.master_sn = master_sn;
        // addSlave creates the list, so this constructor never leaves slave_sn null.
        addSlave(slave_sn);
    }

    public RfSn(long master_sn, long slave_sn, int slf_line_count) {
        this(master_sn, slave_sn);
        // The int is autoboxed into the nullable Integer field.
        this.slf_line_count = slf_line_count;
    }

    /**
     * 加入一个子设备sn, 已存在时不重复加入
     */
    public void addSlave(long sn) {
        if (slave_sn == null) {
            slave_sn = new ArrayList<Long>();
        }
        // The sn is autoboxed and contains compares by Long.equals, so matching is by value. Each
        // check scans the whole list.
        if (!slave_sn.contains(sn)) {
            slave_sn.add(sn);
        }
    }

    public boolean containSlaveSn(long sn) {
        return slave_sn != null && slave_sn.contains(sn);
    }

    /**
     * sn是主设备sn或者其中一个子设备sn
     */
    public boolean containSn(long sn) {
        // The master sn matches even when slave_sn is null.
        return master_sn == sn || containSlaveSn(sn);
    }

    /**
     * 是否是该主设备下的该子设备
     */
    public boolean findRfSn(long masterSn, long slaveSn) {
        return master_sn == masterSn && containSlaveSn(slaveSn);
    }
}
