/*
 * Keeps custom linkage rules consistent when a slave device moves to another master. When the
 * community is online, the rules are fetched on a worker thread. Each trigger and action entry
 * holding the slave is rewritten to list it under the new master, and only changed rules are sent
 * back. When offline, the move is stored in a local table keyed by slave SN and tagged with the
 * community id, and checkLocalSlaveTrs replays the stored moves later and deletes them. The helper
 * is a lazily built singleton that owns one DbUtils handle.
 */
package com.galmevo.common.transfer;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.thread.BaseThread;
import com.ixnezo.utils.thread.ThreadManager;
import com.ixnezo.xutils.DbUtils;
import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomDevSn;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>从设备转移的支持</p>
 *
 */
public final class SlaveTrsHelper
{

    /**
     * Local database file holding moves recorded while the community was offline.
     */
    private static final String DB_NAME     = "slave_transfer.db";
    private static final int    DB_VERSION  = 1;

    // 单例
    private static volatile SlaveTrsHelper sInstance      = null;
    /**
     * Created once in the constructor and shared by every query and delete below.
     */
    private DbUtils                        mDbUtil        = null;


    private SlaveTrsHelper()
    {
        mDbUtil = DbUtils.create(CLibApplication.getAppContext(), DB_NAME, DB_VERSION, null);
    }


    public static SlaveTrsHelper getInstance()
    {
        // Double-checked locking; the volatile field makes other threads see a fully built
        // instance.
        if (sInstance == null)
        {
            synchronized (SlaveTrsHelper.class)
            {
                if (sInstance == null)
                {
                    sInstance = new SlaveTrsHelper();
                }
            }
        }

        return sInstance;
    }


    /**
     * <p>判断是否有自定义规则需要修正</p>
     *
     * @param handle 设备句柄
     * @param slaveSn 从设备的SN号
     */
    public void checkCustomRuleSlaveTrs(int handle, long slaveSn)
    {
        // 根据句柄查找主设备的SN
        long masterSn = UserManager.sharedUserManager().findSnByHandle(handle);
        // Both branches take masterSn as found: the private overload skips the work when it or
        // slaveSn is 0, while saveSlaveTrsItem stores it regardless.
        if (LinkageManager.getInstance().isCommunityOnline())
        {
            // 联动中心在线，可以直接修改数据库
            checkCustomRuleSlaveTrs(masterSn, slaveSn);
        }
        else
        {
            // 联动中心不在线，数据库上线后才能修改
            saveSlaveTrsItem(masterSn, slaveSn);
        }

    }

    /**
     * <p>检测本地的从设备转移，并修改自定义自时</p>
     */
    public void checkLocalSlaveTrs()
    {
        // Only moves saved under the current community are replayed; rows from other communities
        // stay in the table.
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();

        List<TransferItem> items = null;
        try
        {
            Selector selector = Selector.from(TransferItem.class).expr("communityId", "=", communityId);
            // If the query fails, items stays null and nothing is replayed.
            items = mDbUtil.findAll(selector);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }

        if (items != null && !items.isEmpty())
        {
            for (TransferItem item : items)
            {
                // A stored move is applied only if the slave still reports the same master;
                // otherwise the row is dropped without touching any rule.
                long curMasterSn = UserManager.sharedUserManager().findMasterSnBySn(item.slaveSn);
                if (item.masterSn == curMasterSn)
                {
                    // 子设备挂载的父设备没有修改
                    checkCustomRuleSlaveTrs(item.masterSn, item.slaveSn);
                }
                // Each processed row is deleted whether or not it was applied, so it is tried
                // once; a failed delete leaves it for the next call.
                try
                {
                    mDbUtil.delete(item);
                }
                catch (DbException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans every custom rule on a ThreadManager worker and sends back each rule whose device
     * lists changed. The caller returns at once, and results appear only in the log.
     */
    private void checkCustomRuleSlaveTrs(final long masterSn, final long slaveSn)
    {
        if (masterSn == 0 || slaveSn == 0)
        {
            // 有一个SN为0，不需要检测
            return;
        }

        Log.Activity.i("handle device transfer,find master sn:" + masterSn);
        ThreadManager.getInstance().execute(new BaseThread()
        {

            @Override
            public void doTask() throws Exception
            {
                // Rules are fetched inside the task, so they reflect the state when the task runs,
                // not when it was queued.
                ArrayList<LnkgCustomRuleExport> exist_rules = LinkageManager.getInstance().getCustomRules();
                if (LnkgCustomUtils.isEmpty(exist_rules))
                {
                    return;
                }

                for (LnkgCustomRuleExport fixedRule : exist_rules)
                {
                    boolean isNeedSet = false;
                    // Trigger entries and then action entries are both checked; a rule is sent
                    // once even if several of its entries changed.
                    if (fixedRule.if_condition != null && !LnkgCustomUtils.isEmpty(fixedRule.if_condition.triggers))
                    {
                        for (LnkgCustomRuleDeviceItemExport item : fixedRule.if_condition.triggers)
                        {
                            if (item.containSlaveSn(slaveSn))
                            {
                                // handleCustomDevSn is placed first so it still runs once
                                // isNeedSet is true; with the operands swapped, || would
                                // short-circuit and leave later entries unedited.
                                isNeedSet = handleCustomDevSn(masterSn, slaveSn, item.sn) || isNeedSet;
                            }
                        }

                    }

                    if (!LnkgCustomUtils.isEmpty(fixedRule.then_condition))
                    {
                        for (LnkgCustomRuleDeviceItemExport item : fixedRule.then_condition)
                        {
                            if (item.containSlaveSn(slaveSn))
                            {
                                boolean isExistMaster = handleCustomDevSn(masterSn, slaveSn, item.sn);
                                isNeedSet = isExistMaster || isNeedSet;
                            }
                        }

                    }

                    if (isNeedSet)
                    {
                        // The return code is only logged.
                        int ret = LinkageManager.getInstance().communityRuleSet(fixedRule);
                        Log.Activity.i("handle device transfer,modify custom rule ret = " + ret + ",rule Id = " + fixedRule.ruleId);
                    }

                }

            }
        });

    }

    /**
     * Moves slaveSn under masterSn within one entry's list of master/slave groups, editing
     * customDevSn in place, and returns whether the list changed. For example, groups [A:{s}] with
     * master B lose A's group once it is emptied, gain a new group B:{s}, and return true.
     */
    private boolean handleCustomDevSn(long masterSn, long slaveSn, ArrayList<LnkgCustomDevSn> customDevSn)
    {
        Log.Activity.i("handle device transfer,masterSn:" + masterSn + ",slaveSn:" + slaveSn);
        // 是否需要重新设置规则
        boolean isNeedSet = false;
        // true表示已经存在主设备的条件项;
        boolean isExistMaster = false;
        // 更新并设置数据
        for (int i = 0; i < customDevSn.size(); i++)
        {
            LnkgCustomDevSn devSn = customDevSn.get(i);
            if (devSn.master_sn == masterSn)
            {
                // 存在包含主设备的条件项
                if (!devSn.findRfSn(masterSn, slaveSn))
                {
                    devSn.slave_sn.add(slaveSn);
                    isNeedSet = true;
                }
                // Set even when nothing was added, which stops a duplicate group for this master
                // from being created below.
                isExistMaster = true;
                Log.Activity.i("handle device transfer, add slave to exist master item.");
            }
            else if (devSn.containSlaveSn(slaveSn))
            {
                // 存在SN不同一个包含从设备的条件项
                devSn.slave_sn.remove(slaveSn);
                // A group left with no slaves is dropped, and i is stepped back so the element
                // shifted into slot i is not skipped.
                if (devSn.slave_sn.isEmpty())
                {
                    customDevSn.remove(i);
                    i--;
                }
                isNeedSet = true;
                Log.Activity.i("handle device transfer, remove old slave,old master sn:" + devSn.master_sn);
            }

        }

        // A new group always counts as a change, so true is returned whatever isNeedSet holds.
        if (!isExistMaster)
        {
            // 没有存在含主设备的条件项,则新建一个条件项
            LnkgCustomDevSn newDevSn = new LnkgCustomDevSn(masterSn, new Long[] { slaveSn });
            customDevSn.add(newDevSn);
            Log.Activity.i("handle device transfer,create new customDevSn.");
            return true;
        }
        return isNeedSet;
    }

    /**
     * <p>保存子设备转移信息,以当前联动中心账号为隔离</p>
     *
     * @return true表示保存成功;false表示保存失败
     */
    private boolean saveSlaveTrsItem(long masterSn, long slaveSn)
    {
        // 保存从设备转移信息
        boolean ret = true;
        try
        {
            // Looks up the row by slave SN, so a slave moved several times while offline keeps one
            // row holding its latest master.
            TransferItem oldItem = mDbUtil.findFirst(Selector.from(TransferItem.class).expr("slaveSn","=",slaveSn));
            TransferItem item = oldItem != null ? oldItem : new TransferItem();
            item.masterSn = masterSn;
            item.slaveSn = slaveSn;
            // Tags the row with the current community so checkLocalSlaveTrs replays it only under
            // that community.
            item.communityId = LinkageManager.getInstance().getCurrentCommunityId();
            mDbUtil.saveOrUpdate(item);
        }
        catch (DbException e)
        {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

}
