/*
 * Records in a local database which master each slave device has moved to, then rewrites linkage
 * rules that name those slaves. checkCustomRuleSlaveTrs stores or updates one row per slave SN and
 * marks pending work. checkLocalSlaveTrs throttles itself, loads the current community's rows,
 * keeps those whose slave now sits under the recorded master, and starts a background task. That
 * task moves the slave SN inside the trigger and execution devices of custom rules, saves each
 * changed rule, and deletes rows once any save succeeds, keeping rows tied to a failed save. The
 * volatile mTaskFinish and mFinishTimestamp carry completion from the task back to later checks.
 */
package com.galmevo.lnkg.transfer;

import android.os.SystemClock;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleIfCondition;
import com.galmevo.lnkg.parse.LnkgRuleTrigDev;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 处理从设备更换主设备的情况，修改自定义场景中涉及的从设备SN。
 */
public final class SlaveTrsHelper {
    /**
     * Lazily created singleton; volatile is required for the double-checked locking in getHelper.
     */
    private static volatile SlaveTrsHelper sHelper;
    private IDBStore mDbStore;
    /**
     * False while a background task runs; checkLocalSlaveTrs returns early until doFinish sets it
     * back.
     */
    private volatile boolean mTaskFinish;
    /**
     * Time the last task ended; 0 before any run and while a task is running, so the first check
     * is never held by the post-task wait.
     */
    private volatile long mFinishTimestamp;
    /**
     * Set when a row is saved, cleared only when a query finds no rows for the current community;
     * lets checks skip the query when nothing is new.
     */
    private boolean mHasUnHandleItems;
    /**
     * Community of the last check that passed throttling; a change of community forces a query
     * even without new rows.
     */
    private int mLastCommunityId;
    /**
     * Reset to 0 by each save so the next check is not held by the one-second gap.
     */
    private long mLastCheckTimestamp;

    private static final String DB_NAME = "slave_transfer.db";
    /**
     * Minimum milliseconds between checks that reach the database query.
     */
    private static final int MIN_CHECK_TIMESTAMP = 1000;
    /**
     * Milliseconds a check must wait after a task ends before it may start another.
     */
    private static final int DEX_NEXT_TASK_MS = 10000;

    public static SlaveTrsHelper getHelper() {
        if (sHelper == null) {
            synchronized (SlaveTrsHelper.class) {
                if (sHelper == null) {
                    sHelper = new SlaveTrsHelper();
                }
            }
        }

        return sHelper;
    }

    private SlaveTrsHelper() {
        mTaskFinish = true;
        mFinishTimestamp = 0;
        mHasUnHandleItems = false;
        mLastCommunityId = 0;
        mLastCheckTimestamp = 0;
        // One dedicated database file holds the transfer table.
        mDbStore = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
    }

    // 从数据库中删除slaveSn关联的主从设备信息
    private void deleteSlaveItem(long slaveSn) {
        // slaveSn is unique in the table, so this removes at most the one row for that slave.
        mDbStore.deleteAll(TransferItem.class,
                WhereBuilder.b(TransferItem.KEY_SLAVE_SN, "=", slaveSn));
        Log.Tools.d("delete slave trans item from db, slave sn = %d.", slaveSn);
    }

    // 修改所有自定义场景、典型场景中涉及到的当前从设备的信息。
    // 注意：该方法必须在子线程中调用
    private void doCheckCustomRuleSlaveTrs(List<TransferItem> items) {
        LnkgCmntyInterface lnkgCmntyInter = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (SysUtils.Arrays.isEmpty(items) || lnkgCmntyInter == null) {
            // 没有处理项，或者不支持联动功能，不需要继续处理。
            return;
        }

        // Custom rules are gathered first, followed by the rules behind valid scenes with a
        // nonzero rule id.
        List<LnkgRuleBase> checkRules = new LinkedList<>();
        List<LnkgRuleBase> customRules = lnkgCmntyInter.getLnkgRules();
        if (!SysUtils.Arrays.isEmpty(customRules)) {
            checkRules.addAll(customRules);
        }

        // 遍历典型场景，获取典型场景对应的规则。
        ClibLnkgScene[] scenes = lnkgCmntyInter.getScenes();
        if (!SysUtils.Arrays.isEmpty(scenes)) {
            for (ClibLnkgScene scene : scenes) {
                if (scene == null || !scene.isValid() || scene.getRuleId() == 0) {
                    continue;
                }

                LnkgRuleBase findRule = lnkgCmntyInter.getLnkgRule(scene.getRuleId());
                // Only a rule fetched by id that is an LnkgSceneRule is added; other results are
                // ignored.
                if (findRule instanceof LnkgSceneRule) {
                    checkRules.add(findRule);
                }
            }
        }

        if (SysUtils.Arrays.isEmpty(checkRules)) {
            return;
        }

        // needRemoveItems turns true when any save returns 0; failedItems collects rows matched in
        // rules whose save failed.
        boolean needRemoveItems = false;
        List<TransferItem> failedItems = new LinkedList<>();
        for (LnkgRuleBase checkRule : checkRules) {
            // 只处理自定义规则
            if (!(checkRule instanceof LnkgCustomRule)) {
                continue;
            }

            // Tracks whether this rule changed, so unchanged rules are never saved.
            boolean onceModifyed = false;
            List<TransferItem> ruleItems = new LinkedList<>();
            LnkgCustomRule customRule = (LnkgCustomRule) checkRule;
            LnkgRuleIfCondition ifRule = customRule.getIfConditions();
            if (ifRule != null && !SysUtils.Arrays.isEmpty(ifRule.getTriggers())) {
                for (LnkgRuleTrigDev trigDev : ifRule.getTriggers()) {
                    for (TransferItem item : items) {
                        // containSlaveSn is a cheap prefilter; handleCustomItemDevSn reports true
                        // only when it altered the SN list.
                        if (!trigDev.containSlaveSn(item.slaveSn)) {
                            continue;
                        }
                        if (handleCustomItemDevSn(item, trigDev)) {
                            onceModifyed = true;
                            ruleItems.add(item);
                        }
                    }
                }
            }

            ArrayList<LnkgRuleAction> ruleActions = customRule.getThenActions();
            if (!SysUtils.Arrays.isEmpty(ruleActions)) {
                for (LnkgRuleAction action : ruleActions) {
                    if (!(action instanceof LnkgRuleExecDev)) {
                        continue;
                    }
                    LnkgRuleExecDev execDev = (LnkgRuleExecDev) action;
                    for (TransferItem item : items) {
                        if (!execDev.containSlaveSn(item.slaveSn)) {
                            continue;
                        }
                        if (handleCustomItemDevSn(item, execDev)) {
                            onceModifyed = true;
                            ruleItems.add(item);
                        }
                    }
                }
            }

            if (!onceModifyed) {
                continue;
            }
            // The rule is serialized after its device SN lists were edited in place above, and
            // that JSON is sent as the new rule.
            String modifyJson = customRule.toJson();
            int modifyRet = lnkgCmntyInter.editLnkgRule(customRule.getRuleId(), modifyJson);
            Log.Activity.i("handle device transfer,modify custom rule ret = %d, rule id = %d, json = %s.",
                    modifyRet, customRule.getRuleId(), modifyJson);
            // Each saved rule is followed by a 500 ms pause, so saving three rules holds the task
            // at least 1.5 s.
            SystemClock.sleep(500);

            if (modifyRet == 0) {
                needRemoveItems = true;
            } else {
                failedItems.addAll(ruleItems);
            }
        }

        // A single edit returning 0 deletes the passed items from the database, except items
        // involved in a rule whose edit failed, which stay for a later check.
        if (needRemoveItems) {
            for (TransferItem item : items) {
                // TransferItem does not override equals, so this is an identity test; it matches
                // because failedItems holds the same objects taken from items.
                if (failedItems.contains(item)) {
                    continue;
                }
                deleteSlaveItem(item.slaveSn);
            }
        }
    }

    // 从数据库中查找当前社区的所有待转移项
    private List<TransferItem> findAllTransferItems(int cmntyId) {
        // Rows are filtered by community only; validity and master checks happen in the caller.
        return mDbStore.findAll(Selector.from(TransferItem.class)
                .expr(TransferItem.KEY_COMMUNITY_ID, "=", cmntyId));
    }

    // 处理联动规则中涉及的SN值。
    private boolean handleCustomItemDevSn(TransferItem item, LnkgRuleDev ruleDev) {
        // Entries that are not LnkgMcbSn are skipped. Example, row master M2 slave S, list
        // (M1,[S,T]),(M2,[U]): the first entry loses S and keeps [T]; the second gains S; the
        // result is true and no entry is added. With only (M1,[S]), that entry is removed and a
        // new (M2,S) is appended.
        ArrayList<Object> objSnList = ruleDev.getSn();
        if (SysUtils.Arrays.isEmpty(objSnList)) {
            return false;
        }
        boolean handleSuc = false;
        boolean findMaster = false;
        Iterator<Object> iterator = objSnList.iterator();
        while (iterator.hasNext()) {
            Object objSn = iterator.next();
            if (!(objSn instanceof LnkgMcbSn)) {
                continue;
            }
            LnkgMcbSn mcbSn = (LnkgMcbSn) objSn;
            if (mcbSn.getMasterSn() == item.masterSn) {
                // 已有相同主设备，增加一个从设备即可。
                findMaster = true;
                // If the new master already lists the slave, addSlaveSn yields false and, without
                // an old entry to clear, the method returns false.
                if (mcbSn.addSlaveSn(item.slaveSn)) {
                    handleSuc = true;
                }
                Log.Activity.i("handle device transfer, add slave to exist master item.");
                continue;
            }

            // Asks whether this entry, under its own master, still holds the moving slave.
            if (mcbSn.containSn(mcbSn.getMasterSn(), item.slaveSn)) {
                // 从旧主设备中删除该从设备，没有从设备时移除该项。
                mcbSn.removeSlaveSn(item.slaveSn);
                if (mcbSn.getSlaveNum() == 0) {
                    // Removal goes through the iterator, since removing from the list during this
                    // loop would throw ConcurrentModificationException.
                    iterator.remove();
                }
                handleSuc = true;
                Log.Activity.i("handle device transfer, remove old slave,old master sn  %d.",
                        mcbSn.getMasterSn());
            }
        }

        // 没有相同主设备信息，则添加一个新的本地主设备。
        if (!findMaster && handleSuc) {
            ruleDev.addSn(item.masterSn, item.slaveSn);
            Log.Activity.i("handle device transfer,create new LnkgMcbSn.");
        }

        return handleSuc;
    }

    // 在子线程中修改场景中涉及到的从设备信息。
    private void prepareCheckCustomRuleSlaveTrs(final List<TransferItem> items) {
        Log.Tools.i("start to handle device transfer : %s.", items);
        // Both fields are set before the task is submitted, so a check arriving meanwhile sees a
        // running task.
        mTaskFinish = false;
        mFinishTimestamp = 0;
        ThreadManager.getInstance().execute(new BaseThread() {
            @Override
            protected void doFinish() {
                super.doFinish();
                // Completion is published through the two volatile fields that checkLocalSlaveTrs
                // reads.
                mTaskFinish = true;
                mFinishTimestamp = System.currentTimeMillis();
            }

            @Override
            public void doTask() throws Exception {
                doCheckCustomRuleSlaveTrs(items);
            }
        });
    }

    /**
     * Looks up by slave SN alone; an existing row gets its community and master overwritten,
     * keeping one row per slave as the unique column needs.
     */
    private void saveSlaveDevTrsItem(int cmntyId, long masterSn, long slaveSn) {
        // 从数据库中查找是否有相同的待转移项。没有则插入，有则更新。
        TransferItem findItem = (TransferItem) mDbStore.findFirst(Selector.from(TransferItem.class)
                .expr(TransferItem.KEY_SLAVE_SN, "=", slaveSn));
        TransferItem item;
        if (findItem == null) {
            item = new TransferItem(cmntyId, masterSn, slaveSn);
        } else {
            item = findItem;
            item.communityId = cmntyId;
            item.masterSn = masterSn;
        }

        Log.Tools.d("add slave trans item to db : %s.", item);
        mDbStore.saveOrUpdate(item);
        // Marks new work and clears the throttle so the next checkLocalSlaveTrs call queries at
        // once.
        mHasUnHandleItems = true;
        mLastCheckTimestamp = 0;
    }

    /**
     * 记录本地的转移项，稍后进行自定义场景的修改。
     * 注意：该方法会导致数据库操作，禁止在主线程中调用。
     */
    public void checkCustomRuleSlaveTrs(int masterDevId, long slaveSn) {
        // The master is resolved by device id and recorded by its SN; a missing device or a
        // non-community factory records nothing.
        BaseDev dev = UiShareData.sApiFactory.getDev(masterDevId);
        if (dev == null || !(UiShareData.sApiFactory instanceof CmntyApiFactory)) {
            return;
        }

        int cmntyId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyId();
        saveSlaveDevTrsItem(cmntyId, dev.getSn(), slaveSn);
    }

    /**
     * 检查是否需要进行自定义场景转移。
     * 注意：该方法含有数据库操作，禁止在主线程中调用。
     */
    public void checkLocalSlaveTrs() {
        // Only one task runs at a time; overlapping checks return here.
        if (!mTaskFinish) {
            Log.Tools.w("The slave trans task is not finished.");
            return;
        }

        long nowTimestamp = System.currentTimeMillis();
        // Example: a task ending at T blocks checks at T+4000 and lets one through at T+10000.
        if (nowTimestamp - mFinishTimestamp < DEX_NEXT_TASK_MS) {
            Log.Tools.v("The task is finished, but waiting for result now.");
            return;
        }

        // 检查间隔不能太短。
        if (nowTimestamp - mLastCheckTimestamp < MIN_CHECK_TIMESTAMP) {
            return;
        }

        if (!(UiShareData.sApiFactory instanceof CmntyApiFactory)) {
            Log.Tools.e("The current api factory is not CmntyApiFactory.");
            return;
        }

        mLastCheckTimestamp = nowTimestamp;
        int cmntyId = ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyId();
        // mHasUnHandleItems stays true until a query finds no rows, so while rows remain every
        // check that passes throttling queries again.
        if (!mHasUnHandleItems && mLastCommunityId == cmntyId) {
            return;
        }
        mLastCommunityId = cmntyId;

        // 查找所有当前社区的数据记录
        List<TransferItem> allItems = findAllTransferItems(cmntyId);
        if (SysUtils.Arrays.isEmpty(allItems)) {
            // 数据库无待转移项，直接返回。
            mHasUnHandleItems = false;
            return;
        }

        // 只处理从设备已在记录的主设备下的有效项。
        List<TransferItem> unDelItems = new LinkedList<>();
        for (TransferItem item : allItems) {
            BaseDev slaveDev = UiShareData.sApiFactory.getDev(item.slaveSn);
            // A row is kept only when its slave is known, all its fields are nonzero, and the
            // slave's current master SN equals the recorded one; other rows stay in the database
            // unchanged.
            if (slaveDev != null && item.checkValid()) {
                Master devMaster = UiShareData.sApiFactory.tryGetMaster(slaveDev);
                if (devMaster != null && devMaster.getSn() == item.masterSn) {
                    unDelItems.add(item);
                }
            }
        }

        if (SysUtils.Arrays.isEmpty(unDelItems)) {
            // 没有需要处理的记录，不启动处理线程。
            return;
        }

        // Hands the filtered rows to the background task, which sets mTaskFinish to false.
        prepareCheckCustomRuleSlaveTrs(unDelItems);
    }
}
