/*
 * Holds one master serial number and the serial numbers of its slaves, bound to JSON as master_sn
 * and slave_sn through the annotated accessors. The slave list stays null until a constructor,
 * setSlaveSn or addSlaveSn creates it, and the readers treat null as having no slaves. containSn
 * matches a master and optional slave pair against this record, while the other methods add,
 * remove or prune slaves in place.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个主机 SN 及其子机 SN 的集合
 */
public class LnkgMcbSn implements Serializable{
    /** 子机 sn 集合 字段名  */
    public static final String KEY_SLAVE_SN  = "slave_sn";

    /** 主机 sn 字段名  */
    public static final String KEY_MASTER_SN   = "master_sn";

    /** 主机 sn  */
    private long mMasterSn;

    /** 子机 sn 集合  */
    private ArrayList<Long> mSlaves;

    public LnkgMcbSn() {

    }

    /**
     * The slave list is created only when at least one slave is passed; otherwise it stays null.
     */
    public LnkgMcbSn(long masterSn, long... slaveSn) {
        mMasterSn = masterSn;
        if (slaveSn != null && slaveSn.length > 0) {
            mSlaves = new ArrayList<>();
            mSlaves.addAll(SysUtils.Arrays.asList(slaveSn));
        }
    }

    @JSONField(serialize = false)
    public boolean containSn(long masterSn, long slaveSn) {
        // 主机都不同, 肯定不相同
        if (masterSn != mMasterSn) {
            return false;
        }

        // 传入的子机 sn 为 0, 说明无关子机
        if (slaveSn == 0) {
            return true;
        }

        // 无子机或子机不包括
        if (mSlaves == null || !mSlaves.contains(slaveSn)) {
            return false;
        }
        return true;
    }

    @JSONField(name = KEY_MASTER_SN)
    public long getMasterSn() {
        return mMasterSn;
    }

    @JSONField(name = KEY_SLAVE_SN)
    public ArrayList<Long> getSlaves() {
        return mSlaves;
    }

    @JSONField(serialize = false)
    public long getFirstSlaveSn() {
        // Returns 0 when there are no slaves, the same value containSn takes to mean "any slave".
        if (!SysUtils.Arrays.isEmpty(mSlaves)) {
            return mSlaves.get(0);
        }
        return 0;
    }

    @JSONField(serialize = false)
    public int getSlaveNum() {
        return mSlaves == null ? 0 : mSlaves.size();
    }

    @JSONField(name = KEY_SLAVE_SN)
    public void setSlaveSn(List<Long> sns) {
        mSlaves = new ArrayList<>();
        mSlaves.addAll(sns);
    }

    @JSONField(name = KEY_MASTER_SN)
    public void setMasterSn(long masterSn) {
        mMasterSn = masterSn;
    }

    /**
     * 移除无效的 SN 号
     * @param invalidSns 需要清除的 SN
     * @return 是否仍有子机
     */
    @JSONField(serialize = false)
    boolean removeInvalidSlave(List<Long> invalidSns) {
        if (mSlaves != null) {
            // Stepping i back re-checks the slot that the next slave shifted into. The result is
            // false when the list is null or has been emptied.
            for (int i = 0; i < mSlaves.size(); ++i) {
                if (invalidSns.contains(mSlaves.get(i))) {
                    mSlaves.remove(i--);
                }
            }
        }

        if (SysUtils.Arrays.isEmpty(mSlaves)) {
            return false;
        }

        return true;
    }

    @JSONField(serialize = false)
    public void removeSlaveSn(long slaveSn) {
        if (mSlaves != null) {
            // The long is boxed to Long, so remove(Object) removes by value, not by index.
            mSlaves.remove(slaveSn);
        }
    }

    @JSONField(serialize = false)
    public boolean addSlaveSn(long sn) {
        if (mSlaves == null) {
            mSlaves = new ArrayList<>();
        }

        // A duplicate is not added, and false reports that nothing changed.
        if (!mSlaves.contains(sn)) {
            mSlaves.add(sn);

            return true;
        }
        return false;
    }
}
