/*
 * Keeps a per-device history of nicknames in a local database table keyed by device serial, and
 * uses it to restore or offer an organization name for devices that have lost their nickname.
 * startCheckOrgName drives both jobs in order: prepareModifyDevName records current nicknames or,
 * with org naming on, writes the newest stored name back to unnamed devices; then
 * checkNeedNotifyOrgNameDev picks at most one unnamed device that has a stored name and posts a
 * dialog offering to turn org naming on. Both steps are gated by first-call timestamps that
 * smartConfigDev resets. A one-shot flag stops further prompts for the life of the singleton, and
 * an in-memory map of the newest name per serial lets repeated saves of an unchanged name skip the
 * database.
 */
package com.galmevo.base.helper;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.view.View;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.OrgNameDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 命名辅助类, 用于命名时免去不必要的重复步骤
 *
 */
public class NickNameHelper {
    /**
     * Milliseconds that must pass after the first allowCheckOrgName call before it can return
     * true; the start time is not moved by later calls.
     */
    private static final long MIN_DEX_CHECK_TIME = 5000;
    /**
     * Quiet period for prepareModifyDevName: every call inside the window restarts it, so work
     * begins only on a call that comes at least this long after the previous one.
     */
    private static final long MIN_DEX_MODIFY_TIME = 10000;
    private static final String DB_NAME = "db_dev_item.db";
    /**
     * Bound to the main looper so the dialog task runs on the UI thread whatever thread calls
     * startCheckOrgName.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Zero means the check timer has not started; it is set by the first allowCheckOrgName call
     * and cleared by smartConfigDev.
     */
    private long mFirstCheckTime = 0;
    /**
     * Zero means the modify timer has not started; once the gate opens this value stays put, so
     * later calls pass until smartConfigDev clears it.
     */
    private long mFirstDoTime = 0;
    // 是否已完成机构命名检查
    private boolean mHasCheckOrgName = false;
    /**
     * Newest known name per serial, filled at construction and after each successful save; it is
     * used only to skip saving a name that is already the latest.
     */
    private LongSparseArray<String> mCacheNameMaps;
    private IDBStore mDbStore;
    /**
     * Per-serial cap: saveNickName trims before inserting so at most this many rows remain, and
     * findAll returns at most one fewer.
     */
    private static final int MAX_SAVE_COUNT = 6;

    /**
     * 命名条目
     */
    public static class NameItem implements Serializable {
        private static final String COLUMN_DEV_SN = "c_dev_sn";
        private static final String COLUMN_TIMESTAMP = "c_timestamp";

        /**
         * Stamps the current time so the new row sorts ahead of older rows for the same serial.
         */
        private NameItem(long devSn) {
            this.devSn = devSn;
            this.timestamp = System.currentTimeMillis();
        }

        public NameItem() {
        }

        public int _id;

        @Column(column = COLUMN_DEV_SN)
        public long devSn;

        @Column(column = COLUMN_TIMESTAMP)
        public long timestamp;

        public String devName;

        @Override
        public String toString() {
            return "NameItem{" +
                    "_id=" + _id +
                    ", devSn=" + devSn +
                    ", timestamp=" + timestamp +
                    ", devName='" + devName + '\'' +
                    '}';
        }
    }

    private static volatile NickNameHelper sHelper;

    /**
     * Double-checked locking on the volatile field yields one instance per process; the first call
     * opens the database and loads the cache on the calling thread.
     */
    public static NickNameHelper getHelper() {
        if (sHelper == null) {
            synchronized (NickNameHelper.class) {
                if (sHelper == null) {
                    sHelper = new NickNameHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * Reads every stored row newest first and keeps only the first name seen per serial in the
     * cache.
     */
    private NickNameHelper() {
        mCacheNameMaps = new LongSparseArray<>();
        mDbStore = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
        List<NameItem> allName = mDbStore.findAll(
                Selector.from(NameItem.class)
                        .orderBy(NameItem.COLUMN_TIMESTAMP, true));
        if (!SysUtils.Arrays.isEmpty(allName)) {
            for (NameItem item : allName) {
                // Rows arrive newest first, so the first hit for a serial is its latest name;
                // older rows for that serial are ignored.
                if (mCacheNameMaps.indexOfKey(item.devSn) < 0) {
                    mCacheNameMaps.put(item.devSn, item.devName);
                }
            }
        }
    }

    /**
     * 创建按设备 SN 查询命名记录的 Selector，最新的记录在前
     *
     * @param sn 设备 SN
     */
    private Selector buildItemSelector(long sn) {
        return Selector.from(NameItem.class)
                .expr(NameItem.COLUMN_DEV_SN, "=", sn)
                .orderBy(NameItem.COLUMN_TIMESTAMP, true);
    }

    /**
     * 是否允许进行机构命名检查
     */
    private boolean allowCheckOrgName() {
        // Returns true only when no prompt has been settled yet, the timer has run its 5 s, the
        // user is admin, org naming is off and notifications are on.
        if (mHasCheckOrgName) {
            return false;
        }

        // 设备列表延时一定时间启动时才进行更新
        if (mFirstCheckTime == 0) {
            mFirstCheckTime = System.currentTimeMillis();
            return false;
        } else if (System.currentTimeMillis() - mFirstCheckTime < MIN_DEX_CHECK_TIME) {
            return false;
        }

        // A missing permission does not set the flag, so a later call can still succeed.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN, false)) {
            return false;
        }
        // With org naming already on, or notifications turned off, prompting is pointless; the
        // flag makes every later call refuse at once, and nothing here clears it.
        if (ShareData.sUserConfigHelper.getOrgNameEnable()) {
            mHasCheckOrgName = true;
            return false;
        } else if (!ShareData.sUserConfigHelper.getNotifyOrgName()) {
            mHasCheckOrgName = true;
            return false;
        }
        return true;
    }

    /**
     * 检查设备是否有 未更新的机构命名
     *
     * @param dev 设备
     * @return true-需要进行机构命名检查通知
     */
    private boolean checkDevNeedOrgName(@NonNull BaseDev dev) {
        // A device qualifies when its data is valid, it has no nickname and at least one stored
        // name exists; each candidate costs one database query.
        if (dev instanceof BranchDev) {
            return false; // 分支设备不考虑
        } else if (dev instanceof Slave) {
            Slave slave = (Slave) dev;
            // Slaves that are mid-binding or unbound are never prompted for.
            if (slave.isBinding() || slave.isUnBound()) {
                return false;
            }
        }

        return dev.checkDataValid()
                && !dev.hasNickName()
                && findLast(dev.getSn()) != null;
    }

    /**
     * 找到第一个需要提示机构命名的设备
     */
    @Nullable
    private BaseDev checkNeedNotifyOrgNameDev(@NonNull List<? extends BaseDev> dataList) {
        // 不满足进行机构命名检查的条件
        if (!allowCheckOrgName()) {
            return null;
        }

        if (SysUtils.Arrays.isEmpty(dataList)) {
            return null;
        }

        // Each top-level device is tested before its own slaves and those before the next device;
        // the first match wins and sets the flag so no second prompt follows.
        for (BaseDev dev : dataList) {
            if (checkDevNeedOrgName(dev)) { // 主控本身是否需要更新机构命名
                mHasCheckOrgName = true;
                return dev;
            }

            // 检查从设备是否需要更新机构命名
            if (dev instanceof Master) {
                List<Slave> slaveList = ((Master) dev).getAllSlaves();
                if (SysUtils.Arrays.isEmpty(slaveList)) {
                    continue;
                }
                for (Slave slave : slaveList) {
                    // Slaves that are not BaseDev instances cannot be tested and are skipped.
                    if (!(slave instanceof BaseDev)) {
                        continue;
                    }
                    BaseDev baseDev = (BaseDev) slave;
                    if (checkDevNeedOrgName(baseDev)) {
                        mHasCheckOrgName = true;
                        return baseDev;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查找最后一次命名
     * @param sn 设备 SN
     */
    @Nullable
    public NameItem findLast(long sn) {
        // The selector sorts newest first, so findFirst gives the latest name, or null when the
        // serial has none.
        Selector selector = buildItemSelector(sn);
        return (NameItem) mDbStore.findFirst(selector);
    }

    /**
     * 查找命名列表
     *
     * @param sn           设备 SN
     * @param needSkipLast 是否需要去掉最新的一个条目
     * @return 命名列表
     */
    @NonNull
    public List<NameItem> findAll(long sn, boolean needSkipLast) {
        // With 8 rows: skipping the newest gives subList(1, 6), rows 1 to 5; not skipping gives
        // subList(0, 5), rows 0 to 4. With 3 rows, skipping gives rows 1 and 2 and not skipping
        // gives all 3; with one row, skipping gives an empty list.
        List<NameItem> ret = mDbStore.findAll(buildItemSelector(sn));
        if (ret == null) {
            ret = new ArrayList<>();
        }

        if (needSkipLast) {
            if (ret.size() > 1) {
                ret = ret.subList(1, Math.min(ret.size(), MAX_SAVE_COUNT));
            } else {
                ret.clear();
            }
        } else {
            // Exactly 6 rows also cut to 5, so both branches return at most MAX_SAVE_COUNT - 1
            // entries.
            if (ret.size() >= MAX_SAVE_COUNT) {
                ret = ret.subList(0, MAX_SAVE_COUNT - 1);
            }
        }
        return ret;
    }

    /**
     * 重置机构命名的检查与更新计时
     */
    public void smartConfigDev() {
        // The check timer always restarts; the modify timer restarts only while org naming is on,
        // so restoring waits for a fresh quiet period.
        if (ShareData.sUserConfigHelper.getOrgNameEnable()) {
            mFirstDoTime = 0;
        }
        mFirstCheckTime = 0;
    }

    /**
     * 更新机构命名
     *
     */
    public void startCheckOrgName(@NonNull BaseFragment fragment, @NonNull List<? extends BaseDev> dataList) {
        // Names are recorded or restored before the prompt check runs, and the dialog is posted
        // rather than shown so it reaches the main thread.
        prepareModifyDevName(dataList);
        BaseDev baseDev = checkNeedNotifyOrgNameDev(dataList);
        if (baseDev != null) {
            mHandler.post(new ShowNameTipDialogTask(fragment, baseDev));
        }
    }

    /**
     * 对指定的设备更新机构命名
     */
    public void startCheckOrgName(@NonNull BaseFragment fragment, @NonNull BaseDev... dev) {
        // An empty argument list ends in the empty-list checks of both steps and does nothing.
        List<BaseDev> devList = new ArrayList<>(dev.length);
        Collections.addAll(devList, dev);
        startCheckOrgName(fragment, devList);
    }

    /**
     * 准备更新机构命名，记录设备当前命名或自动恢复机构命名
     */
    private void prepareModifyDevName(@NonNull List<? extends BaseDev> dataList) {
        if (SysUtils.Arrays.isEmpty(dataList)) {
            return;
        }

        // Example: calls at 0 s and 4 s both restart the window; a call at 15 s is 11 s after the
        // last one and proceeds, as do all later calls.
        long curTime = System.currentTimeMillis();
        if (mFirstDoTime == 0) {
            mFirstDoTime = curTime;
        }

        // 设备列表延时一定时间启动时才进行更新
        if (curTime - mFirstDoTime < MIN_DEX_MODIFY_TIME) {
            mFirstDoTime = curTime;
            return;
        }

        // 无管理员权限
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN, false)) {
            return;
        }

        for (BaseDev dev : dataList) {
            // Virtual and branch devices are never recorded or renamed.
            if (dev.isVirtualDev()) {  // 虚拟设备直接跳过
                continue;
            }

            if (dev instanceof BranchDev) {  // 分支设备不考虑
                continue;
            }

            // Each top-level device is handled before its slaves; slaves that are unbound or
            // mid-binding are skipped as in checkDevNeedOrgName.
            doRealModifyName(dev);

            if (dev instanceof Master) {
                List<Slave> slaveList = ((Master) dev).getAllSlaves();
                if (SysUtils.Arrays.isEmpty(slaveList)) {
                    continue;
                }
                for (Slave slave : slaveList) {
                    if (!(slave instanceof BaseDev)) {
                        continue;
                    }
                    if (slave.isUnBound() || slave.isBinding()) {
                        continue;
                    }

                    doRealModifyName((BaseDev) slave);
                }
            }
        }
    }

    /**
     * 保存设备命名，或在开启机构命名时恢复最后一次命名
     *
     * @param dev 设备
     */
    private void doRealModifyName(BaseDev dev) {
        // A named device has its name saved to history; an unnamed one gets its latest stored name
        // applied, but only when org naming is on, and the result code is only logged.
        if (dev.checkDataValid()) {
            if (dev.hasNickName()) {
                saveNickName(dev.getSn(), dev.getNickName(), MAX_SAVE_COUNT);
            } else if (ShareData.sUserConfigHelper.getOrgNameEnable()) {
                NameItem item = findLast(dev.getSn());
                if (item != null) {
                    int ret = dev.modifyDevName(item.devName);
                    Log.Tools.w("auto modify dev name, ret = %d,  %s.", ret, item);
                }
            }
        }
    }

    /**
     * 保存命名条目
     *
     * @param sn       设备 SN
     * @param nickName 命名
     * @param maxCount 最多保存的条目数
     * @return 是否保存成功
     */
    private boolean saveNickName(long sn, String nickName, int maxCount) {
        // If the cache already holds this exact name as the newest, nothing is written and true is
        // returned.
        String sameNickName = mCacheNameMaps.get(sn, "");
        if (sameNickName != null && sameNickName.equals(nickName)) {
            Log.Tools.w("The NickName is the newest, Nickname : %s.", nickName);
            return true;
        }

        List<NameItem> allItems = mDbStore.findAll(buildItemSelector(sn));
        int allCount = allItems == null ? 0 : allItems.size();

        // 移除超出范围的数据
        if (allItems != null && allCount >= maxCount) {
            // With maxCount 6 and 7 rows, subList(5, 7) deletes the 2 oldest, leaving 5 before the
            // new row makes 6 again.
            List<NameItem> needRemoveItem = allItems.subList(maxCount - 1, allCount);
            if (!SysUtils.Arrays.isEmpty(needRemoveItem)) {
                for (NameItem item : needRemoveItem) {
                    mDbStore.delete(item);
                }
            }
            Log.Tools.w("The NickName Over length, all size : %d, delete size : %d",
                    allCount, needRemoveItem.size());
        }

        // 保存最新的数据
        NameItem newItem = new NameItem(sn);
        newItem.devName = nickName;
        Log.Tools.w("Save Newest NickName, devSn : %d, name : %s", sn, nickName);

        // The cache changes only on a successful save, so a failed save is tried again on the next
        // pass.
        boolean result = mDbStore.save(newItem);
        if (result) {
            mCacheNameMaps.put(sn, nickName);
        }
        return result;
    }

    /**
     * 显示机构历史命名选择对话框
     *
     * @param fragment 碎片
     * @param list 命名列表
     * @param listener 列表点击监听器，点击返回的 title 为命名
     */
    public void showSeltNameDialog(@NonNull BaseFragment fragment, List<NameItem> list,
                                   @NonNull StripDialogFragment.OnItemClickListener listener) {
        // Names are copied in list order, so click order matches the list passed in; the list must
        // not be null since its size is read.
        final String[] items = new String[list.size()];
        int i = 0;
        for (NameItem item : list) {
            items[i++] = item.devName;
        }

        StripDialogFragment dialog = DialogFactory.buildStripDialog(
                ThemeManager.getString(R.string.bsvw_dev_org_name),
                items, null);
        dialog.setColorCancel(ThemeManager.getColor(R.color.comm_black_20));
        dialog.setItemClickListener(listener);
        dialog.show(fragment);
    }

    /**
     * Holds the fragment weakly so a pending task does not keep it alive; if it is gone by run
     * time the dialog is dropped.
     */
    public static class ShowNameTipDialogTask implements Runnable {
        private WeakReference<BaseFragment> mFragment;
        private BaseDev mBaseDev;

        private ShowNameTipDialogTask(@NonNull BaseFragment fragment, @NonNull BaseDev baseDev) {
            this.mFragment = new WeakReference<>(fragment);
            this.mBaseDev = baseDev;
        }

        @Override
        public void run() {
            BaseFragment fragment = mFragment.get();
            // Device state and stored names may change between post and run, so validity is
            // checked and the newest name is reloaded here.
            if (fragment == null || mBaseDev == null || !mBaseDev.checkDataValid()) {
                return;
            }

            final long nameSn = mBaseDev.getSn();
            NameItem item = getHelper().findLast(nameSn);
            if (item == null) {
                return;
            }

            String devShowName = UiUtils.Dev.getDevShowName(mBaseDev);
            OrgNameDialogFragment dialog = DialogFactory.buildOrgNameDialog(
                    ThemeManager.getString(R.string.bsvw_dev_notify_org_name_desc, devShowName,
                            item.devName, ThemeManager.getString(R.string.bsvw_dev_use_org_name)));
            dialog.setTitle(ThemeManager.getString(R.string.bsvw_dev_use_org_name));
            // Neither touching outside nor back dismisses the dialog, so the user must pick one of
            // its two buttons.
            dialog.setTouchCancelEnable(false);
            dialog.setCancelable(false);
            dialog.setPositiveMsg(R.string.bsvw_comm_open, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting stops further prompts and turns org naming on, which lets
                    // prepareModifyDevName restore stored names on later passes.
                    ShareData.sUserConfigHelper.setNotifyOrgName(false);
                    ShareData.sUserConfigHelper.setOrgNameEnable(true);
                }
            });
            dialog.setNegativeMsg(R.string.bsvw_not_notify_again, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining only stops prompts; org naming stays as it was.
                    ShareData.sUserConfigHelper.setNotifyOrgName(false);
                }
            });
            dialog.show(fragment);
        }
    }
}
