/*
 * Keeps one device's history records in the shared history database, filtered by the device serial
 * in c_sn. It also keeps a per-device extra row that holds the last gateway index and the last
 * read index. The constructor binds the item class, serial and database, then loads or creates
 * that extra row, and the index setters write it straight back. Full queries first prune rows
 * beyond the save count and rows older than the configured term, then return valid rows sorted by
 * c_index, with the first treated as newest.
 */
package com.galmevo.history.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.tools.Log;

import java.util.Arrays;
import java.util.List;

public final class CommDevDBHisHelper<T extends BaseHisRecdItem> {
    private static final int DEF_MAX_SAVE_COUNT = 200;

    private IDBStore mDbStoreHelper = null;
    private Class<T> mHisItemClazz = null;
    private long mDevSn = 0;
    /**
     * Upper bound on rows kept per device; only positive values replace the default of 200.
     */
    private int mMaxSaveCount = DEF_MAX_SAVE_COUNT;

    private CommHisRecdExtra mHisRecdExtra = null;

    public CommDevDBHisHelper(@NonNull Context context, @NonNull Class<T> HisItemClazz, long devSn) {
        // Invalid arguments and any database failure are both rethrown as IllegalArgumentException
        // carrying the underlying message.
        try {
            if (context == null || HisItemClazz == null || devSn <= 0) {
                throw new IllegalArgumentException("some argument is invalid.please check!");
            }
            mHisItemClazz = HisItemClazz;
            mDevSn = devSn;
            mDbStoreHelper = LocalDBManager.getManager().getDbInterface();
            mHisRecdExtra = takeHisRecdExtra();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("The DataBase create Fail,See Log Details! msg = " + e.getMessage());
        }
    }

    private void checkHisItemOverLongAndDelete() {
        long itemCount = mDbStoreHelper.count(Selector.from(mHisItemClazz).expr("c_sn", "=", mDevSn));
        Log.History.i("The table has %d items now.maxSaveCount : %d.", itemCount, mMaxSaveCount);
        // With rows sorted newest index first, offset mMaxSaveCount picks the first surplus row.
        // For example, with 250 rows and a limit of 200 it picks the 201st, and deleting that row
        // and all lower indexes leaves 200.
        if (itemCount > mMaxSaveCount) {
            // 超过保存数量了，删除一部分
            BaseHisRecdItem item = (BaseHisRecdItem) mDbStoreHelper.findFirst(Selector.from(mHisItemClazz).expr("c_sn", "=", mDevSn)
                    .orderBy("c_index", true)
                    .offset(mMaxSaveCount));// 这里继承于BaseHisRecdItem
            mDbStoreHelper.deleteAll(mHisItemClazz, WhereBuilder.b("c_sn", "=", mDevSn).and("c_index", "<=", item.mIndex));
            Log.History.w("delete over count items.The index of [%d] is %d.", mDevSn, item.mIndex);
        }

        // 删除超过时间的数据
        int lastTimeStamp = getLastTimeStamp();
        mDbStoreHelper.deleteAll(mHisItemClazz, WhereBuilder.b("c_sn", "=", mDevSn).and("c_time", "<", lastTimeStamp));
        Log.History.w("delete over time items.The last time of [%d] is %d.", mDevSn, lastTimeStamp);
    }

    /**
     * Uses the same ordering as pruning, so findFirst on it gives the highest index; rows whose
     * c_valid is false are left out.
     */
    private Selector getCommHisItemSelector() {
        return Selector.from(mHisItemClazz).expr("c_sn", "=", mDevSn)
                .and("c_valid", "=", true)
                .orderBy("c_index", true);
    }

    private int getLastTimeStamp() {
        // Seconds since the epoch minus the term in days; a term of 30 subtracts 2,592,000 seconds
        // from now.
        return (int)(System.currentTimeMillis() / 1000 - ShareData.sAppConfigHelper.getHistoryRecordTerm() * 24 * 3600);
    }

    /**
     * A new extra row exists only in memory, with zero indexes and version 1, until an index
     * setter or saveHisRecdExtra stores it.
     */
    private CommHisRecdExtra takeHisRecdExtra() {
        Selector selector = Selector.from(CommHisRecdExtra.class).expr("c_sn", "=", mDevSn);
        CommHisRecdExtra hisExtra = (CommHisRecdExtra) mDbStoreHelper.findFirst(selector);
        if (hisExtra == null) {
            hisExtra = new CommHisRecdExtra();
            hisExtra.mSn = mDevSn;
        }

        return hisExtra;
    }

    public boolean addTableColume(String colName, Object defValue) {
        return mDbStoreHelper.addColumn(mHisItemClazz, colName, defValue);
    }

    /**
     * Removes the extra row as well, but the result reflects only the item deletion.
     */
    public boolean deleteAll() {
        mDbStoreHelper.deleteAll(CommHisRecdExtra.class, WhereBuilder.b("c_sn", "=", mDevSn));
        return mDbStoreHelper.deleteAll(mHisItemClazz, WhereBuilder.b("c_sn", "=", mDevSn));
    }

    public int getLastIndex() {
        if (mHisRecdExtra != null) {
            return mHisRecdExtra.mLastIndex;
        }
        return 0;
    }

    public int getLastReadIndex() {
        if (mHisRecdExtra != null) {
            return mHisRecdExtra.mLastReadIndex;
        }
        return 0;
    }

    public int getMaxSaveCount() {
        return mMaxSaveCount;
    }

    /**
     * Prunes before reading, so every full query also deletes surplus and expired rows.
     */
    public List<T> queryAllHisItems() {
        // 检测历史数据的长度并删除多余的数据，这里进行处理
        checkHisItemOverLongAndDelete();

        Selector selector = getCommHisItemSelector();
        Log.History.i("take all history. sql = %s.", selector.toString());
        return mDbStoreHelper.findAll(selector);
    }

    /**
     * Unlike queryAllHisItems, this does no pruning.
     */
    public T queryNewestHisItem() {
        Selector selector = getCommHisItemSelector();
        Log.History.i("take newest history. sql = %s.", selector.toString());
        return (T) mDbStoreHelper.findFirst(selector);
    }

    public boolean saveHisRecdExtra() {
        if (mHisRecdExtra != null) {
            return mDbStoreHelper.saveOrUpdate(mHisRecdExtra);
        }
        return false;
    }

    public boolean saveHisRecdItems(List<T> list) {
        return mDbStoreHelper.saveOrUpdateAll(list);
    }

    public boolean saveHisRecdItems(T ... items) {
        if (items != null && items.length != 0) {
            return saveHisRecdItems(Arrays.asList(items));
        }

        return false;
    }

    /**
     * Each setter saves the extra row at once, so index changes persist without a separate save
     * call.
     */
    public void setLastIndex(int lastIndex) {
        if (mHisRecdExtra != null) {
            mHisRecdExtra.mLastIndex = lastIndex;
            saveHisRecdExtra();
        }
    }

    public void setLastReadIndex(int readIndex) {
        if (mHisRecdExtra != null) {
            mHisRecdExtra.mLastReadIndex = readIndex;
            saveHisRecdExtra();
        }
    }

    public void setMaxSaveCount(int maxSaveCount) {
        if (maxSaveCount > 0) {
            mMaxSaveCount = maxSaveCount;
        }
    }
}
