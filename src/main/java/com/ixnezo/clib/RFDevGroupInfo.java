/*
 * Represents one device group held by an RF gateway as a list of member serial numbers, and builds
 * copies of it for display and for commands. getAllGroupInfo walks every user's master device and
 * keeps those whose sub_type is Slave.IJ_RFGW. For each, it filters every group into a display
 * copy, sends a native group query where needed, and tags the copy with its gateway. A first
 * serial of 0 marks a member list that has not loaded yet, which drives needToQuery, isLogining
 * and the filtering.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RFDevGroupInfo  {
    public static final int SF_MAX_GROUP_NUM = 31; //每个联网设备对应的最大分组数
    public static final int RF_GPT_KNOWN = 0;
    public static final int RF_GPT_LAMP = 1;
    public static final int RF_GPT_DOOR = 2;//门磁
    public static final int RF_GPT_MAGNET = 3;//磁控水浸
    public static final int RF_GPT_DHX_SWITCH = 4;//多火零开关
    public byte group_id;
    public byte group_type;
    public short dev_cnt;
    public boolean query_dev;
    public byte reserved;
    public String name;
    /**
     * Member serial numbers. A null or empty array, or a first entry of 0, means no usable list.
     */
    public long []dev_sn;

    /**
     * The gateway the group came from; getAllGroupInfo sets it on the copies it returns.
     */
    public DevInfo masterDevInfo;
    public boolean isCbGroup;

    public RFDevGroupInfo() {

    }
    /**
     * Makes a shallow copy that shares the dev_sn array and masterDevInfo and leaves isCbGroup
     * unset. For that reason the build methods assign a new array rather than editing the shared
     * one.
     */
    public RFDevGroupInfo(RFDevGroupInfo groupInfo) {
        this.group_id=groupInfo.group_id;
        this.group_type=groupInfo.group_type;
        this.dev_cnt=groupInfo.dev_cnt;
        this.query_dev=groupInfo.query_dev;
        this.reserved=groupInfo.reserved;
        this.name=groupInfo.name;
        this.dev_sn=groupInfo.dev_sn;
        this.masterDevInfo=groupInfo.masterDevInfo;
    }

    /**
     * Each call may send ClRFGroupQuery and sets local_devtype on gateway users. Null users,
     * masters and group arrays are skipped, so the list can be empty but is never null.
     */
    public static List<RFDevGroupInfo> getAllGroupInfo() {
        List<RFDevGroupInfo> ret = new ArrayList<>();
        ArrayList<UserInfo> userall = UserManager.sharedUserManager().getAllUserInfo();
        for (int i=0; null!=userall&&i<userall.size(); i++)
        {
            UserInfo userInfo = userall.get(i);
            if (null==userInfo) {
                continue;
            }
            DevInfo dev = userInfo.getMasterDeviceInfo();
            if (null == dev) {
                continue;
            }
            if (dev.sub_type == Slave.IJ_RFGW) {
                userInfo.local_devtype = dev.sub_type;
            }
            else {
                continue;
            }
            RFDevGroupInfo[] devGroupInfos = RFDevGwInfo.getRFGroupInfos(dev);
            if (null==devGroupInfos) {
                continue;
            }
            for (int j = 0; j < devGroupInfos.length; j++) {
                RFDevGroupInfo groupInfo = devGroupInfos[j];
                if (null == groupInfo) {
                    continue;
                }
                // Works on a copy so the gateway's own group entry stays unchanged.
                RFDevGroupInfo groupInfo1 = groupInfo.buildDisplayGroupInfo(dev);
                if (groupInfo1.needToQuery()) {
                    CLib.ClRFGroupQuery(dev.handle, groupInfo1.group_id);
                }
                groupInfo1.masterDevInfo = dev;
                ret.add(groupInfo1);
            }
        }
        return ret;
    }

    public boolean isEmptyGroup() {
        if (null == dev_sn || dev_sn.length == 0 || dev_cnt == 0)
        return true;

        return false;
    }

    /**
     * Without query_dev, a query is always needed. With query_dev, an empty array needs one only
     * if dev_cnt is nonzero, and a filled array only if its first serial is 0. For example, {0}
     * gives true and {5,7} gives false.
     */
    public boolean needToQuery()  {
        boolean need = true;
        if (query_dev) {
            if (null==dev_sn || dev_sn.length<=0) {
                need = (dev_cnt!=0);
            }
            else {
                need = (0==dev_sn[0]);
            }
        }
        return need;
    }

    /**
     * Keeps only the serials that findObjBySn can resolve and resets dev_cnt to match. For
     * example, {5,7,9} with 7 unknown becomes {5,9} with a count of 2. If none resolve, the list
     * becomes null with a count of 0, and a null, empty or 0-led list is left as copied.
     */
    public RFDevGroupInfo buildDisplayGroupInfo(@NonNull DevInfo dev) {
        RFDevGroupInfo displayInfo = new RFDevGroupInfo(this);
        long[] displaysns = displayInfo.dev_sn;
        if (null != displaysns && displaysns.length != 0 && (0 != displaysns[0])) {
            ArrayList<Long> sns = new ArrayList<>();
            for (long sn : displaysns) {
                if (null != dev.findObjBySn(sn)) {
                    sns.add(sn);
                }
            }
            if (sns.size() > 0) {
                long []newSns = new long[sns.size()];
                for (int i=0; i<sns.size(); i++) {
                    newSns[i] = sns.get(i);
                }
                displayInfo.dev_cnt = (short) sns.size();
                displayInfo.dev_sn = newSns;
            }
            else {
                displayInfo.dev_cnt = 0;
                displayInfo.dev_sn = null;
            }
        }
        return displayInfo;
    }

    /**
     * True when the group has members but the first serial is still 0, the same marker that
     * needToQuery uses.
     */
    public boolean isLogining() {
        if (isEmptyGroup())
            return false;
        else {
            return dev_sn[0]==0;
        }
    }

    /**
     * Replaces each resolvable member whose RFLightState reports an advanced light with its
     * advanceSns, and keeps other resolvable members. For example, {5,8} with 5 expanding to
     * {21,22} gives {21,22,8}. Serials that do not resolve are dropped, but if none resolve, the
     * copied list and count stay unchanged.
     */
    public RFDevGroupInfo buildRealGroupInfo(@NonNull DevInfo dev) {

        RFDevGroupInfo realInfo = new RFDevGroupInfo(this);
        if (null!=realInfo.dev_sn && realInfo.dev_sn.length!=0) {
            List<Long> sns = new ArrayList<>();
            for (Long dev_sn:realInfo.dev_sn) {
                Slave slave = (Slave) dev.findObjBySn(dev_sn);
                if (null == slave)
                    continue;
                RFLightState lightState = RFLightState.getRFLightStateBySlave(slave);
                if (null!=lightState&&lightState.isAdvLight()) {
                    sns.addAll(lightState.advanceSns);
                }
                else {
                    sns.add(dev_sn);
                }
            }

            if(sns.size()>0)
            {
                long []newSns = new long[sns.size()];
                for (int i=0; i<sns.size(); i++) {
                    newSns[i] = sns.get(i);
                }
                realInfo.dev_cnt = (short) sns.size();
                realInfo.dev_sn = newSns;
            }
      }
      return realInfo;
    }

    /**
     * Tries the types in list order, each with its sub-types paired by index, or with sub-type 0
     * when a type has none listed. Returns the group type of the first WuDev found, or 0 when
     * nothing matches.
     */
    public static int getDevGroupType(ArrayList<Integer> mutiTypes,ArrayList<ArrayList<Integer>> mutiSubTypeList) {
        int group_type = 0;
        if (null != mutiTypes && mutiTypes.size() > 0) {
            for (int i = 0; i < mutiTypes.size(); i++) {
                int mutiType = mutiTypes.get(i);
                ArrayList<Integer> subTypes = null;
                if (null != mutiSubTypeList && mutiSubTypeList.size() > i) {
                    subTypes = mutiSubTypeList.get(i);
                }
                if (null != subTypes && subTypes.size() > 0) {
                    for (int subtype : subTypes) {
                        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(mutiType, subtype);
                        if (null != dev) {
                            return dev.getGroupType();
                        }
                    }
                }
                else {
                    WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(mutiType, 0);
                    if (null != dev) {
                        return dev.getGroupType();
                    }
                }
            }
        }
        return group_type;
    }

    /**
     * Runs the same search over a map. HashMap iteration order is not defined, so when several
     * types match, which one decides the result is not fixed.
     */
    public static int getDevGroupType(HashMap<Integer,ArrayList<Integer>> muti) {
        int group_type = 0;
        if (null != muti && muti.size() > 0) {
            Iterator iter = muti.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                int mutiType = (int) entry.getKey();
                ArrayList<Integer> subTypes = (ArrayList<Integer>)entry.getValue();
                if (null != subTypes && subTypes.size() > 0) {
                    for (int subtype : subTypes) {
                        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(mutiType, subtype);
                        if (null != dev) {
                            return dev.getGroupType();
                        }
                    }
                }
                else {
                    WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(mutiType, 0);
                    if (null != dev) {
                        return dev.getGroupType();
                    }
                }

            }
        }
        return group_type;
    }

    /**
     * Returns the gateway's own group object, not a filtered display copy. Returns null for a null
     * device, when there are no groups, or when no id matches.
     */
    public static RFDevGroupInfo findGroupInfoById(DevInfo dev, int group_id)
    {
        if (null==dev) {
            return null;
        }
        RFDevGroupInfo[] groups = RFDevGwInfo.getRFGroupInfos(dev);
        if (null==groups || groups.length==0) {
            return null;
        }
        RFDevGroupInfo ret = null;
        for (RFDevGroupInfo group: groups)
        {
            if (null==group)
                continue;

            if (group.group_id == group_id) {
                ret =group;
                break;
            }
        }
        return ret;
    }

    /**
     * Searches the display copies from getAllGroupInfo, so it triggers the same queries and finds
     * only serials the gateway can still resolve. Returns the first group that holds dev_sn, or
     * null.
     */
    public static RFDevGroupInfo findGroupInfoBySn(long dev_sn) {
        List<RFDevGroupInfo> groups = getAllGroupInfo();
        RFDevGroupInfo currentGroupInfo = null;
        if (null!=groups && groups.isEmpty()==false) {
            for (int i = 0; i < groups.size(); i++) {
                RFDevGroupInfo group = groups.get(i);
                if (null == group) continue;
                long []devnsta = group.dev_sn;
                if (null==devnsta) {
                    continue;
                }
                boolean findit=false;
                for (int j=0;j<devnsta.length;j++) {
                    if (dev_sn == devnsta[j]) {
                        currentGroupInfo = group;
                        findit=true;
                        break;
                    }
                }
               if (findit) {
                   currentGroupInfo = group;
                   break;
                }
            }
        }
        return currentGroupInfo;
    }
}
