/*
 * Presents the MacBee slaves of one gateway group as a single device. The constructor resolves the
 * master from its handle, looks up each SN in the group record, keeps the non-null slaves and
 * elects a prime member. Name resource, colours, swipe-action set and control page come from the
 * prime member, while online state, linkage support and swipe handling scan every member.
 * Per-device accessors such as getHandle, getSn and getStateInfo throw, as do upgrade, settings
 * and detail methods, so callers must not invoke them on a group. After clear() or addDev(), call
 * electPrimeDev() again to refresh the prime member.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.BranchDevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.exception.GroupDevNotSupportException;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MacBee分组设备
 */

public abstract class McbGroupDev<T extends MacbeeSlave> extends MacbeeSlave implements Group<T> {
    /**
     * Supplies the id, name and member SNs. When null, the id is 0, the name is empty and no
     * members are loaded.
     */
    private ClibMcbGwGroup mGroupData;
    private int mMasterHandle;
    /**
     * Never holds null because addDev drops nulls, and its order decides which member becomes
     * prime.
     */
    private List<T> mDevList = new ArrayList<>();
    /**
     * Null until elected, and again after clear().
     */
    private T mPrimeDev;

    public McbGroupDev(int masterHandle, ClibMcbGwGroup mcbGwGroup) {
        // Passes null info to the base. Inherited MacbeeSlave code that calls getHandle or getSn
        // throws here, since both are overridden to throw.
        super(null);
        mGroupData = mcbGwGroup;
        mMasterHandle = masterHandle;
        BaseDev baseDev = UiShareData.sApiFactory.getDev(masterHandle);
        McbGwDev mcbMaster = null;
        if (baseDev instanceof McbGwDev) {
            mcbMaster = (McbGwDev) baseDev;
        }
        // Members load only when the master resolves to a McbGwDev and the group lists SNs. SNs
        // the master cannot resolve are dropped by addDev, and election happens only on this path.
        if (mcbMaster != null && mcbGwGroup != null && mcbGwGroup.getSlaveSn() != null) {
            for (long sn : mcbGwGroup.getSlaveSn()) {
                T slave = (T) mcbMaster.getSlave(sn);
                addDev(slave);
            }
            electPrimeDev();
        }
    }

    /**
     * 添加接口设备到分组中
     * @param dev
     */
    public void addDev(T dev) {
        if (dev != null) {
            mDevList.add(dev);
        }
    }

    /**
     * 清空分组中的设备
     */
    public void clear() {
        mDevList.clear();
        mPrimeDev = null;
    }

    @Override
    public boolean checkDataValid() {
        // Always true regardless of members' online state, unlike the per-slave check.
        return true;
    }

    @Override
    public String getGroupDesc(Context context) {
        String format = ThemeManager.getString(R.string.bsvw_group_online_desc);
        // For example, three members with two online pass 2 and 3 to the format string.
        return SysUtils.Text.format(format, getOnlineDevNum(), mDevList.size());
    }

    private int getOnlineDevNum() {
        int onlineNum = 0;
        for (BaseDev dev : mDevList) {
            if (dev.isOnline()) {
                onlineNum++;
            }
        }
        return onlineNum;
    }

    /**
     * 判断设备分组中是否存在支持指定功能的设备
     * @param type  功能信息类型
     * @return      true, 支持; false,不支持
     */
    public boolean isSupportInterface(Class<?> type) {
        // True as soon as any member is an instance of the given class; false for an empty group.
        for(T dev : mDevList){
            if(type.isInstance(dev)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected ClibDevDigest getDigest() {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: getDigest!");
    }

    @Override
    public byte getGroupId() {
        if (mGroupData != null) {
            return mGroupData.getId();
        }
        return 0;
    }

    @Override
    public String getGroupName() {
        return getNickName();
    }

    @Override
    public int getHandle() {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: getHandle!");
    }

    @Override
    public long getSn() {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: getSn!");
    }

    @Override
    public int getMasterHandle() {
        return mMasterHandle;
    }

    @Override
    public String getNickName() {
        if (mGroupData != null) {
            return SysUtils.Text.stringNotNull(mGroupData.getName());
        } else {
            return "";
        }
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: getLabelDesc!");
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        return null;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        return new SpannableStringBuilder(SysUtils.Text.format(
                ThemeManager.getString(R.string.bsvw_group_online_desc), getOnlineDevNum(), mDevList.size()));
    }

    @Override
    public int getNameRid() {
        return mPrimeDev == null ? 0 : mPrimeDev.getNameRid();
    }

    @Override
    public DevStateInfo getStateInfo() {
        throw new GroupDevNotSupportException("GroupDev not support the metheod: getStateInfo!");
    }

    @Override
    public int getIconColorRid() {
        return mPrimeDev == null ? 0 : mPrimeDev.getIconColorRid();
    }

    @Override
    public int getMajorColorRid() {
        return mPrimeDev == null ? 0 : mPrimeDev.getMajorColorRid();
    }

    @Override
    public boolean isSupportLnkg() {
        for(T dev : mDevList) {
            if (dev.isSupportLnkg()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getDevSize() {
        return mDevList.size();
    }

    @Override
    public boolean isOnline() {
        // The group is online when at least one member is; an empty group is offline.
        for (T dev : mDevList) {
            if (dev.isOnline()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isAftSelect) {
        return mPrimeDev != null && mPrimeDev.gotoControlPage(fragment, isAftSelect);
    }

    @Override
    public boolean onClickUpgrade() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: onClickUpgrade!");
    }

    @Override
    public int getUpgradeProgress() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: getUpgradeProgress!");
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Forwards the action to every member and returns 0 if at least one handled it, else -1.
        // With MacbeeSlave's own handling, action 5 therefore opens one unbind dialog per member.
        int ret = -1;
        for (T dev : mDevList) {
            if (dev.doSwipeAction(fragment, action) == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Returns an empty bit set when there is no prime member.
        return mPrimeDev == null ? new EnhBitSet() : mPrimeDev.getSwipeActions();
    }

    @Override
    public int upgrade() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: upgrade!");
    }

    @Override
    public String getFaqUrl() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: getFaqUrl!");
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: getDevSettingInterface!");
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: getDetailInfoInterface!");
    }

    public ClibMcbGwGroup getMcbGwGroup() {
        return mGroupData;
    }

    /**
     * 选举分组中优先显示的设备
     * 选举规则：
     * 1. 被选中的设备必须处于在线状态。
     * 2. 如果没有在线设备，使用第一个设备显示在UI上
     */
    public void electPrimeDev() {
        // Picks the first online member in list order, else the first member. With no members,
        // mPrimeDev is left as it was.
        boolean isFindDev = false;
        for (T dev : mDevList) {
            if (dev.isOnline()) {
                isFindDev = true;
                mPrimeDev = dev;
                break;
            }
        }
        if(!isFindDev && mDevList.size() > 0){
            mPrimeDev = mDevList.get(0);
        }
    }

    public T getPrimeDev() {
        return mPrimeDev;
    }

    @Override
    public List<T> getDevList() {
        // Returns a fresh copy, so changes to it do not alter membership.
        List<T> devList = new ArrayList<>();
        devList.addAll(mDevList);
        return devList;
    }
}
