/*
 * Groups devices that share a branch id and presents them as one BaseDev. ApiFactory clears a
 * prototype, feeds devices in with addDev and then calls asBaseDev, which removes duplicate
 * serials and returns either a merged clone or the members themselves. An elected prime device,
 * preferring an online one, supplies handle, name, digest and navigation; status and upgrade
 * queries aggregate over all members, and control and swipe actions go to every member. Per-device
 * identity methods such as getSn, getStateInfo and getFaqUrl throw BranchDevNotSupportException.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.R;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.BranchDevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BranchDev<T extends BaseDev> extends BaseDev implements MultSetDev<T>, Cloneable{

    /**
     * Members added since the last clear; may hold duplicate serials until removeDupDev runs.
     */
    protected List<T> mDevList = new ArrayList<>();

    /**
     * Null until electPrimeDev runs; many getters return 0 or null while it is unset.
     */
    protected T mPrimeDev;


    public BranchDev() {
        // Passes null device info, so identity and state come from members through the overrides
        // below.
        super(null);
    }

    public void addDev(T dev) {
        mDevList.add(dev);
    }

    public List<BaseDev> asBaseDev(BranchStrategy strategy) {
        List<BaseDev> result = new ArrayList<>();
        removeDupDev(); // 去重
        // Example: with threshold 2, three distinct serials become one merged clone, while a
        // single device is returned as itself.
        if (mDevList.size() >= strategy.threashold()) { // 合并导出
            electPrimeDev();
            // A clone is exported so the entry keeps this member list after the factory clears the
            // prototype on its next run.
            result.add(clone());
        } else {    // 平铺导出
            result.addAll(mDevList);
        }
        return result;
    }

    @Override
    public String branchId() {
        // Null until a prime device is elected; asBaseDev elects one only on the merged path.
        return mPrimeDev == null ? null : mPrimeDev.branchId();
    }

    @Override
    public int getDevSize() {
        return mDevList.size();
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        throw new BranchDevNotSupportException("BranchDev not support the method: getDetailInfoInterface!");
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        throw new BranchDevNotSupportException("BranchDev not support the method: getDevSettingInterface!");
    }

    /**
     * 清空设备列表
     */
    public void clear() {
        mDevList.clear();
        mPrimeDev = null;
    }

    @Override
    protected BranchDev<T> clone() {
        BranchDev<T> branch = null;
        try {
            branch = (BranchDev<T>) super.clone();
            // The list is copied so clone and prototype don't share membership; the devices
            // themselves are shared.
            branch.mDevList = new ArrayList<>();
            branch.mDevList.addAll(mDevList);
            branch.mPrimeDev = mPrimeDev;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.Clib.e("clone branch not support");
        }
        // Null if super.clone throws.
        return branch;
    }

    /**
     * 代理控制的设备列表
     */
    @Override
    public List<T> getDevList() {
        // A copy, so callers cannot change the membership.
        return new ArrayList<>(mDevList);
    }

    /**
     * 代理控制的首要设备
     */
    public T getPrimeDev() {
        if (mPrimeDev == null) {
            // Elected lazily; stays null while the list is empty.
            electPrimeDev();
        }
        return mPrimeDev;
    }

    /**
     * 去除重复设备，同一sn优先保留在线设备
     */
    public void removeDupDev() {
        // 去重
        Map<Long, T> devMap = new HashMap<>();
        for (T dev : mDevList) {
            long sn = dev.getSn();
            // An online device replaces whatever is stored for its serial; an offline one is kept
            // only when the serial is new. E.g. offline A1 then online A2 with one serial keeps
            // A2; two online ones keep the later.
            if (dev.isOnline() || devMap.get(sn) == null) {
                devMap.put(sn, dev);
            }
        }
        mDevList.clear();
        // Order afterwards follows HashMap iteration, not insertion, which decides the first
        // candidate in electPrimeDev.
        mDevList.addAll(devMap.values());
    }

    /**
     * 挑选首要设备，优先选择在线设备
     */
    public void electPrimeDev() {
        boolean choose = false;
        for (T dev : mDevList) {
            // The first online member wins, else the first member; an empty list leaves mPrimeDev
            // unchanged.
            if (dev.isOnline()) {
                mPrimeDev = dev;
                choose = true;
                break;
            }
        }

        if (!choose && mDevList.size() > 0) {
            mPrimeDev = mDevList.get(0);
        }
    }

    /**
     * 是否显示下一级界面
     * @param fragment
     * @param target
     */
    protected boolean showBranchPage(BaseFragment fragment, @NonNull Class<? extends BaseFragment> target) {
        // 上层界面无法跳转则直接返回
        if (fragment == null) {
            // With no fragment this returns true, so callers treat the request as done.
            return true;
        }

        if (mPrimeDev == null) {
            electPrimeDev();
        }

        // 获取详细详细并跳转
        Bundle extras = new Bundle();
        // Extras handed to the target fragment: a flag, the prime handle, the branch id and a
        // title.
        extras.putBoolean("bf.k.st", true);
        int primeHandle = getHandle();
        // getHandle is the prime device's handle, 0 when there is none.
        if (primeHandle == 0) {
            Log.Tools.e("prepare to goto branch control, but prime handle is zero.");
            return false;
        }
        extras.putInt("bf.k.handle", primeHandle);
        if (SysUtils.Text.isEmpty(branchId())) {
            Log.Tools.e("prepare to goto branch control, but branch id is empty.");
            return false;
        }
        extras.putString("bf.k.branch.id", branchId());
        // Despite the local name, this is the name string resource, used as the page title.
        int colorRid = getNameRid();
        if (colorRid != 0) {
            extras.putString("bf.k.title", ThemeManager.getString(colorRid));
            SimpleActivity.startFragment(fragment.getContext(), target, extras);
            return true;
        } else {
            Log.Tools.e("prepare to goto branch control, but name rid is zero.");
            return false;
        }
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isCheckStatus) {
        // Navigation is delegated entirely to the prime device; false when none is elected.
        return mPrimeDev != null && mPrimeDev.gotoControlPage(fragment, isCheckStatus);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isCheckStatus) {
        return mPrimeDev != null && mPrimeDev.gotoControlPage(context, isCheckStatus);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int val) {
        if (mDevList == null || mDevList.isEmpty()) {
            return -2;
        }

        int ret = -2;
        for (T t :mDevList) {
            // Every member is tried; the result is 0 if at least one succeeds, so other members'
            // failures are not reported.
            if (t.ctrlDevAttr(fragment, attr, val) == 0) {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // 14、15 分别转换为 12、13
        if (action == 14 || action == 15) {
            // Example: action 14 reaches members as 12 and 15 as 13; getSwipeActions offers 14 and
            // 15 for switch groups.
            action -= 2;
        }
        // -1 unless some member returns 0; every member is tried regardless.
        int ret = -1;
        for (T t : mDevList) {
            int code = t.doSwipeAction(fragment, action);
            if (code == 0) {
                ret = code;
            }
        }
        return ret;
    }

    /**
     * 获取分组合并显示后的分组描述
     * @param context 保留字段（null）
     */
    @Override
    public String getGroupDesc(Context context) {
        // Bits pick the template in order 0x200, then 0xc, then 3; e.g. attr 0x5 has bit 0x4 set
        // and uses the defence text with record, online and total counts.
        int attr = getDevAttr();
        int stringId = R.string.bsvw_group_online_desc;
        Object[] objs = null;
        if ((attr & 0x200) != 0) {
            stringId = R.string.bsvw_group_power_desc;
            objs = new Object[2];
            objs[0] = getRecordDevNum();
            objs[1] = mDevList.size();
        } else if ((attr & 0xc) != 0) {
            stringId = R.string.bsvw_group_defence_desc;
            objs = new Object[3];
            objs[0] = getRecordDevNum();
            objs[1] = getOnlineDevNum();
            objs[2] = mDevList.size();
        } else if ((attr & 3) != 0) {
            stringId = R.string.bsvw_group_switch_desc;
            objs = new Object[3];
            objs[0] = getRecordDevNum();
            objs[1] = getOnlineDevNum();
            objs[2] = mDevList.size();
        } else {
            // Default template: online count, then total.
            objs = new Object[2];
            objs[0] = getOnlineDevNum();
            objs[1] = mDevList.size();
        }
        return ThemeManager.getString(stringId, objs);
    }

    /**
     * 获取在线设备数量
     */
    protected int getOnlineDevNum() {
        int num = 0;
        for (T t: mDevList) {
            if (t.isOnline()) {
                num += 1;
            }
        }
        return num;
    }

    /**
     * 获取告警数量
     */
    private int getAlarmNum() {
        int num = 0;
        for (T t: mDevList) {
            if (t instanceof AlarmDev && ((AlarmDev) t).hasAlarm() != AlarmDev.ALARM_NONE) {
                num++;
            }
        }
        return num;
    }

    /**
     * 获取可以升级的设备数量
     */
    private int getUpgradeNum() {
        int num = 0;
        for (T t: mDevList) {
            if (t.canUpgrade()) {
                num += 1;
            }
        }
        return num;
    }

    /**
     * 获取有打开记录的设备数量
     */
    protected int getRecordDevNum() {
        // Serials are deduplicated before the record query.
        Set<Long> sns = new HashSet<>();
        for (T t : mDevList) {
            sns.add(t.getSn());
        }
        List<Long> snList = new ArrayList<>(sns);
        DevRecordData record = ShareData.sDataManager.getRecordTypeData();
        // 0 when no record data is available.
        if (record != null) {
            return record.getRecordData(snList).getStatusNum();
        }
        return 0;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet set = new EnhBitSet();
        // No prime device yields an empty set. Bits 1 or 2 take precedence over bits 4 and 8, so a
        // device with both offers only 14 and 15.
        if (mPrimeDev != null) {
            int attr = mPrimeDev.getDevAttr();
            if ((attr & 1) != 0 || (attr & 2) != 0) {
                set.set(14);
                set.set(15);
            } else {
                if ((attr & 8) != 0 || (attr & 4) != 0) {
                    set.set(6);
                    set.set(7);
                }
            }
        }
        return set;
    }

    @Override
    public long getSn() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: getSn!");
    }

    @Override
    public DevStateInfo getStateInfo() {
        throw new BranchDevNotSupportException("BranchDev not support the metheod: getStateInfo!");
    }

    /**
     * 是否有在线设备，只要有一个在线则判定为在线
     */
    @Override
    public boolean isOnline() {
        // An empty group counts as offline.
        for (T t : mDevList) {
            if (t.isOnline()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否支持联动，任意一个设备支持联动则判定为支持
     */
    @Override
    public boolean isSupportLnkg() {
        for (T t : mDevList) {
            if (t.isSupportLnkg()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ClibDevDigest getDigest() {
        // BaseDev type and authorization queries come through here, so they reflect only the prime
        // device.
        return mPrimeDev == null ? null : mPrimeDev.getDigest();
    }

    @Override
    public String getFaqUrl() {
        throw new BranchDevNotSupportException("BranchDev not support the method: getFaqUrl!");
    }

    @Override
    public int getHandle() {
        // 0 when there is no prime device; showBranchPage rejects that value.
        return mPrimeDev == null ? 0 : mPrimeDev.getHandle();
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        return getMajorDesc(context);
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        return null;
    }

    @Override
    public int getMajorColorRid() {
        // Any alarming member turns the text red, overriding the prime device's colour.
        if (getAlarmNum() > 0) {
            return R.color.comm_red;
        }
        return mPrimeDev == null ? 0 : mPrimeDev.getMajorColorRid();
    }

    @Override
    public int getIconColorRid() {
        // Unlike BaseDev, an all-offline group still gets the main colour; only alarm and upgrade
        // counts change it.
        if (getAlarmNum() > 0) {
            return R.color.comm_red;
        } else if (getUpgradeNum() > 0) {
            return R.color.comm_upgrade_color;
        }
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        int alarmNum = getAlarmNum();
        String majorStr;
        // Example: two alarming members show the alarm text with 2; with none, 3 of 5 online shows
        // 3 and 5.
        if (alarmNum > 0) {
            majorStr = ThemeManager.getString(R.string.bsvw_branch_alarm_desc,
                    alarmNum);
        } else {
            majorStr = ThemeManager.getString(R.string.bsvw_branch_online_desc,
                    getOnlineDevNum(),
                    getDevSize());
        }
        return new SpannableStringBuilder(majorStr);
    }

    @Override
    public int getNameRid() {
        return mPrimeDev == null ? 0 : mPrimeDev.getNameRid();
    }

    @Override
    public String getNickName() {
        return mPrimeDev == null ? null : mPrimeDev.getNickName();
    }

    @Override
    public int getDevAttr() {
        int attr = 0;
        if (mPrimeDev != null) {
            attr = mPrimeDev.getDevAttr();
        }

        // When the prime device has no bits or none is elected, members' bits are OR-ed; e.g.
        // members with 1 and 4 give 5.
        if (attr == 0) {
            for (T t : mDevList) {
                attr |= t.getDevAttr();
            }
        }
        return attr;
    }

    @Override
    public boolean checkDataValid() {
        return true;
    }

    @Override
    public boolean canUpgrade() {
        // Upgradable if any member is.
        for (T t : mDevList) {
            if (t.canUpgrade()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canMcbSlaveUpgrade() {
        for (T t : mDevList) {
            if (t.canMcbSlaveUpgrade()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int upgrade() {
        // Runs on getHandle, i.e. the prime device's handle only, not on each member.
        return super.upgrade();
    }

    @Override
    public int getUpgradeProgress() {
        return super.getUpgradeProgress();
    }

    @Override
    public boolean onClickUpgrade() {
        // Still needs ADMIN permission, then upgrades only the prime device's handle.
        return super.onClickUpgrade();
    }
}
