package com.galmevo.history.storage;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * Stores ClibTmGHisRecdItem rows per device sn. Read progress is kept as a timestamp in the extra
 * row's mLastReadIndex. Unlike CommDevDBHisHelper, devSn is not validated.
 */
public final class HisRecdCurveDBHelper {
    private static final int DEF_MAX_SAVE_COUNT = 200;

    private IDBStore mDbStoreHelper = null;
    private long mDevSn = 0;
    private int mMaxSaveCount = DEF_MAX_SAVE_COUNT;

    private CommHisRecdExtra mHisRecdExtra = null;

    /**
     * Any setup failure is rethrown as IllegalArgumentException, and the original message is
     * dropped.
     */
    public HisRecdCurveDBHelper(long devSn) {
        try {
            mDevSn = devSn;
            mDbStoreHelper = LocalDBManager.getManager().getDbInterface();
            mHisRecdExtra = takeHisRecdExtra();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("The DataBase create Fail,See Log Details!");
        }
    }

    /**
     * One delete by c_time removes both overflow and expired rows. Rows sharing the cut timestamp
     * are all kept, so the count can stay above the limit.
     */
    private void checkHisItemOverLongAndDelete() {
        long itemCount = mDbStoreHelper.count(Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn));
        Log.History.i("The table has %d items now.maxSaveCount : %d.", itemCount, mMaxSaveCount);
        if (itemCount > 0) {
            // 超过保存数量了，删除一部分
            int lastTimeStamp = 0;
            if (itemCount > mMaxSaveCount) {
                ClibTmGHisRecdItem item = (ClibTmGHisRecdItem) mDbStoreHelper.findFirst(Selector.from(ClibTmGHisRecdItem.class)
                        .expr("c_sn", "=", mDevSn)
                        .orderBy("c_time", true)
                        .offset(mMaxSaveCount));
                if (item != null) {
                    lastTimeStamp = item.mTimeStamp;
                }
            }
            int timeStamp = getTimeStamp();
            // The later of the two cut times wins, so the stricter limit applies. For example, an
            // overflow cut at 1000 and a retention cut at 1500 deletes everything before 1500.
            if (timeStamp > lastTimeStamp) {
                lastTimeStamp = timeStamp;
            }
            mDbStoreHelper.deleteAll(ClibTmGHisRecdItem.class,
                    WhereBuilder.b("c_sn", "=", mDevSn)
                            .and("c_time", "<", lastTimeStamp));
            Log.History.w("delete over count items.The timestamp of [%d] is %d."
                    , mDevSn, lastTimeStamp);
        }
    }

    private boolean deleteSummary() {
        return mDbStoreHelper.deleteAll(CommHisRecdExtra.class, WhereBuilder
                .b("c_sn", "=", mDevSn));
    }


    /**
     * Returns the last read time in seconds, stored in the mLastReadIndex field.
     */
    private int getLastTimeStamp() {
        if (mHisRecdExtra != null) {
            return mHisRecdExtra.mLastReadIndex;
        }
        return 0;
    }

    /**
     * Retention cutoff in seconds: now minus term days times 86,400.
     */
    private int getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000
                - ShareData.sAppConfigHelper.getHistoryRecordTerm() * 24 * 3600);
    }

    private boolean saveHisRecdExtra() {
        if (mHisRecdExtra != null) {
            return mDbStoreHelper.saveOrUpdate(mHisRecdExtra);
        }
        return false;
    }

    private CommHisRecdExtra takeHisRecdExtra() {
        Selector selector = Selector.from(CommHisRecdExtra.class).expr("c_sn",
                "=", mDevSn);
        CommHisRecdExtra hisExtra = (CommHisRecdExtra) mDbStoreHelper.findFirst(selector);
        if (hisExtra == null) {
            hisExtra = new CommHisRecdExtra();
            hisExtra.mSn = mDevSn;
        }

        return hisExtra;
    }

    /**
     * Also removes the extra row. The in-memory read timestamp survives, and setLastTimeStamp
     * writes it back.
     */
    public boolean deleteAll() {
        Log.History.e("delete all history items ..................................................");
        deleteSummary();
        return mDbStoreHelper.deleteAll(ClibTmGHisRecdItem.class, WhereBuilder
                .b("c_sn", "=", mDevSn));
    }

    /**
     * Leaves the extra row and the other curve types untouched.
     */
    public boolean deleteAll(int curveType) {
        Log.History.e("delete type[%d] history items ..................................................", curveType);
        WhereBuilder builder = WhereBuilder.b("c_sn", "=", mDevSn);
        builder.and("c_type", "=", curveType);
        return mDbStoreHelper.deleteAll(ClibTmGHisRecdItem.class, builder);
    }

    public int getMaxSaveCount() {
        return mMaxSaveCount;
    }

    /**
     * Counts rows strictly newer than the stored read time. With nothing stored, the read time is
     * 0.
     */
    public int getUnReadCount() {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .and("c_time", ">", getLastTimeStamp());

        return (int) mDbStoreHelper.count(selector);
    }

    public List<ClibTmGHisRecdItem> queryAllItems() {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .orderBy("c_time", true);
        Log.History.v("take all history. sql = %s.", selector.toString());
        return mDbStoreHelper.findAll(selector);
    }

    /**
     * Typed queries order by c_global_index, while untyped ones order by c_time.
     */
    public List<ClibTmGHisRecdItem> queryAllItems(int consType) {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .and("c_type", "=", consType)
                .orderBy("c_global_index", true);
        Log.History.v("take all history by type. sql = %s.", selector.toString());
        return mDbStoreHelper.findAll(selector);
    }

    public ClibTmGHisRecdItem queryNewestItem() {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .orderBy("c_time", true);
        Log.History.v("take newest history. sql = %s.", selector.toString());
        return (ClibTmGHisRecdItem) mDbStoreHelper.findFirst(selector);
    }

    public ClibTmGHisRecdItem queryNewestItem(int consType) {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .and("c_type", "=", consType)
                .orderBy("c_global_index", true);
        Log.History.v("take newest history. sql = %s.", selector.toString());
        return (ClibTmGHisRecdItem) mDbStoreHelper.findFirst(selector);
    }

    public ClibTmGHisRecdItem queryNewestItem(List<Byte> typeList) {
        Selector selector = Selector.from(ClibTmGHisRecdItem.class)
                .expr("c_sn", "=", mDevSn)
                .and("c_type", "IN", typeList)
                .orderBy("c_time", true);
        Log.History.v("take newest history. sql = %s.", selector.toString());
        return (ClibTmGHisRecdItem) mDbStoreHelper.findFirst(selector);
    }

    /**
     * A null or empty list returns false without touching the database. Exceptions are swallowed
     * and also return false.
     */
    public boolean saveAllItems(List<ClibTmGHisRecdItem> list) {
        try {
            if (!SysUtils.Arrays.isEmpty(list)) {
                return mDbStoreHelper.saveOrUpdateAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Persists the extra row immediately.
     */
    public void setLastTimeStamp(int timeStamp) {
        if (mHisRecdExtra != null) {
            mHisRecdExtra.mLastReadIndex = timeStamp;
            saveHisRecdExtra();
        }
    }

    public void setMaxSaveCount(int maxSaveCount) {
        if (maxSaveCount > 0) {
            mMaxSaveCount = maxSaveCount;
        }
    }
}
