/*
 * Stores one device's history list, its index and read-index counters and a version number as a
 * single JSON file named after the device SN under the app's files directory. The public
 * constructor reads and parses that file into a HistoryItem, or starts an empty one when the file
 * is missing or cannot be parsed. Callers change the in-memory list through the add and set
 * methods, and every save method rewrites the whole file. Before each write, filterHistories drops
 * items the validity listener rejects, trims the list to the count limit, and runs the listener's
 * checkVersion pass, which can remove expired items and append a marker LnkgRuleLogItem. The
 * helper is its own listener until a caller installs another.
 */
package com.galmevo.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.clib.LnkgRuleLogItem;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.history.HistoryRecordAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *<p> 通用的历史记录助手类</p>
 *<p> 提供记录 SN 最后读取时间等 </p>
 */
public class CommLocHisHelper<T extends Serializable> implements OnCheckHisValidListener<T> {

    /**
     * Subdirectory of getFilesDir() that holds every his_<sn> file; both constructors and the
     * static helpers build paths from it.
     */
    public static final String DEF_HIS_SAVE_DIR_NAME = "history_set";
    private static final String TAG = "HISTORY_JOE_LH : ";

    /**
     * JSON keys read back by parseJsonToModel; a key missing from the file reads as 0 through
     * fastjson's getIntValue/getLongValue.
     */
    private static final String KEY_DEV_SN = "sn";
    private static final String KEY_VERSION = "version";

    private static final String KEY_LAST_INDEX = "lastIndex";
    private static final String KEY_LAST_GLOBAL_INDEX = "lastGlobalIndex";
    private static final String KEY_LAST_READ_INDEX = "lastReadIndex";
    private static final String KEY_LAST_GLOBAL_READ_INDEX = "lastReadGlobalIndex";
    private static final String KEY_HIS_DEV = "historys";
    /** default history term : default 90 days before*/
    public static final int DEF_SAVE_TERM = 90;
    /** default history count : default save 200 items */
    private static final int DEF_SAVE_COUNT = 200;


    /** 历史记录数据 */
    private HistoryItem<T> mHistoryItem = null;
    /** 历史记录文件 */
    private File mHisFile = null;
    /** 泛型类型 */
    private Class<T> mClass = null;
    /** 历史记录版本判定回调 */
    private OnCheckHisValidListener<T> mCheckHisValidListener = null;
    /** 是否根据期限删除历史记录 */
    private boolean mSaveCheckByTerm = false;
    /** 检查全部历史记录的版本类型 */
    private boolean mCheckHistoryAll = false;

    /**
     * Term in days. The public constructor replaces this default with the value from Config, and
     * checkVersion reads Config again on every pass.
     */
    private int mMaxSaveTerm = DEF_SAVE_TERM;
    /**
     * Count limit applied in filterHistories; setMaxCount accepts only positive values.
     */
    private int mMaxSaveCount = DEF_SAVE_COUNT;

    /** 超出最大数量时保留列表前部的记录，否则保留后部的记录 */
    private boolean mSaveLeftItem = false;

    /**
     * Builds only the file path and leaves mHistoryItem and mClass null, so it suits only the
     * static helpers that test for the file or delete it.
     */
    private CommLocHisHelper(Context context, long sn) {
        final File dirFile = new File(context.getFilesDir().getAbsoluteFile(),
                DEF_HIS_SAVE_DIR_NAME);
        // A failed mkdirs is only logged; the path is still built, and later reads or writes fail
        // inside their own catch blocks.
        if (dirFile != null && !dirFile.exists()) {
            boolean dirExist = dirFile.mkdirs();
            if (!dirExist) {
                Log.Activity.e(TAG + "make 'history_set; dirs failed.");
            }
        }

        // For example, sn 12345 gives the file name "his_12345".
        this.mHisFile = new File(dirFile, "his_" + String.valueOf(sn));
    }

    public CommLocHisHelper(Context context, long sn, Class<T> clazz) {
        String jsonStr = null;

        final File dirFile = new File(context.getFilesDir().getAbsoluteFile(), DEF_HIS_SAVE_DIR_NAME);
        if (dirFile != null && !dirFile.exists()) {
            boolean dirExist = dirFile.mkdirs();
            if (!dirExist) {
                Log.Activity.e(TAG + "make 'history_set; dirs failed.");
            }
        }

        this.mClass = clazz;
        this.mHisFile = new File(dirFile, "his_" + String.valueOf(sn));

        // When the file is absent jsonStr stays null, parseJsonToModel returns false, and the
        // fallback below builds a fresh item.
        if (mHisFile.exists()) {
            jsonStr = readHistoryItemStrFromFile();
        }

        boolean parseSuccess = parseJsonToModel(jsonStr);

        // Fresh item for this sn with lastIndex 0 and an empty list; other fields keep
        // HistoryItem's own defaults.
        if (!parseSuccess) {
            mHistoryItem = new HistoryItem<T>();
            mHistoryItem.sn = sn;
            mHistoryItem.lastIndex = 0;
            mHistoryItem.histories = new ArrayList<T>();
        }

        // Read here and again in checkVersion, so Config rather than setMaxTerm decides the cutoff
        // used when saving.
        mMaxSaveTerm = Config.getInstance(context).getHisStoreTerm();
        mCheckHisValidListener = this;
    }

    /**
     * 检查指定 sn 历史记录文件是否存在
     * @param context Context
     * @param sn 指定sn
     * @return 存在返回 true<br>不存在返回 false
     */
    public static boolean checkHisFileExist(Context context, long sn) {
        // Uses the private constructor so that checking existence neither reads nor parses the
        // file.
        CommLocHisHelper<?> helper = new CommLocHisHelper<>(context, sn);
        return helper.isHisFileExist();
    }

    /**
     * 删除历史记录
     * @param context Context
     * @param sn 设备 SN
     */
    public static void deleteFastHistory(Context context, long sn) {
        // Clears the agent's in-memory helper for this device when the sn maps to a known Obj,
        // then deletes the file, then drops the transfer helper's JSON for the sn.
        Obj dev = UserManager.sharedUserManager().findObjBySn(sn);
        if (dev != null) {
            HistoryRecordAgent.getInstance().clearHistoryHelper(dev.handle);
        }

        CommLocHisHelper<?> helper = new CommLocHisHelper<>(context, sn);
        helper.deleteHistory();

        HistoryTransferHelper instance = HistoryTransferHelper.getFastInstance();
        if (instance != null) {
            instance.deleteJsonBySn(sn);
        }
    }

    /**
     * Works on the list in place. After a removal, i steps back so the element that moved into
     * slot i is also checked.
     */
    private synchronized void filterHistories(List<T> histories) {

        Log.Comm.d(TAG + "filter history, before size = " + histories.size());

        for (int i = 0; i < histories.size(); ++i) {
            boolean isHisValid = mCheckHisValidListener.isHisValid(histories.get(i));
            if (!isHisValid) {
                histories.remove(histories.get(i));
                --i;
            }
        }

        Log.Comm.d(TAG + "remove invalid history, size = " + histories.size());

        int sizeOfHis = histories.size();
        int initIndex = 0;
        List<T> newHisList = new ArrayList<>();
        // Count trimming is skipped only when term checking is on and check-all is off. Example:
        // 250 items with a limit of 200 gives initIndex 50; left mode keeps items 0..199,
        // otherwise 50..249 are kept.
        if(!mSaveCheckByTerm || mCheckHistoryAll) {
            if (sizeOfHis >= mMaxSaveCount) {
                initIndex = sizeOfHis - mMaxSaveCount;
            }
            if (mSaveLeftItem) {
                int rightSize = sizeOfHis >= mMaxSaveCount ? mMaxSaveCount : sizeOfHis;
                newHisList.addAll(histories.subList(0, rightSize));
            } else {
                newHisList.addAll(histories.subList(initIndex, sizeOfHis));
            }
            histories.clear();
            histories.addAll(newHisList);

            Log.Comm.d(TAG + "delete over length history, size = " + newHisList.size());
        }

        // 检查版本修正数据
        mCheckHisValidListener.checkVersion(mHistoryItem);
        Log.Comm.d(TAG + "save history, filter after size = " + histories.size());
    }

    /**
     * Any exception, from malformed JSON or elements that fastjson cannot map to mClass, returns
     * false, and the constructor then starts empty. A null histories array becomes an empty list.
     */
    private boolean parseJsonToModel(String jsonStr) {
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                mHistoryItem = new HistoryItem<T>();
                mHistoryItem.sn = jsonObject.getLongValue(KEY_DEV_SN);
                mHistoryItem.lastIndex = jsonObject.getIntValue(KEY_LAST_INDEX);
                mHistoryItem.lastReadIndex = jsonObject.getIntValue(KEY_LAST_READ_INDEX);
                mHistoryItem.lastGlobalIndex = jsonObject.getLongValue(KEY_LAST_GLOBAL_INDEX);
                mHistoryItem.lastReadGlobalIndex = jsonObject.getLongValue(KEY_LAST_GLOBAL_READ_INDEX);
                mHistoryItem.version = jsonObject.getIntValue(KEY_VERSION);
                final String hisStr = jsonObject.getString(KEY_HIS_DEV);
                mHistoryItem.histories = JSON.parseArray(hisStr, mClass);
                if (mHistoryItem.histories == null) {
                    mHistoryItem.histories = new ArrayList<T>();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the whole file in 4 KB chunks. On an I/O error it returns whatever bytes were read so
     * far, which then usually fail to parse. Bytes are decoded with the platform charset, the same
     * one getBytes() uses when writing.
     */
    private String readHistoryItemStrFromFile() {
        FileInputStream fis = null;
        ByteArrayOutputStream jsonBuilder = new ByteArrayOutputStream();
        try {
            fis = new FileInputStream(mHisFile);
            byte[] reads = new byte[1024 * 4];
            int redLen = 0;
            while ((redLen = fis.read(reads)) != -1){
                jsonBuilder.write(reads, 0, redLen);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonBuilder.toString();
    }

    /**
     * Filters, serializes the whole HistoryItem and overwrites the file. Returns false on any
     * exception, true otherwise.
     */
    private boolean saveHistoryItemToFile() {
        FileOutputStream fos = null;
        try {
            int oldSize = mHistoryItem == null ? 0 : mHistoryItem.sizeOfHis();
            Log.Activity.w(TAG + "save Local history to file, old size = " + oldSize);
            filterHistories(mHistoryItem.histories);

            int newSize = mHistoryItem == null ? 0 : mHistoryItem.sizeOfHis();
            Log.Activity.w(TAG + "save Local history to file, filter size = " + newSize);
            // Debug-only toast showing the size before and after filtering, for example
            // "I:250->200".
            if (HistoryRecordAgent.sDebugHistoryQuery) {
                AlertToast.showAlert(CLibApplication.getAppContext(), "I:" + oldSize + "->" + newSize);
            }

            String jsonStr = JSON.toJSONString(mHistoryItem);
            fos = new FileOutputStream(mHisFile);
            fos.write(jsonStr.getBytes());
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Appends in memory without removing duplicates or sorting; nothing reaches disk until a save
     * method runs.
     */
    public final void addHistory(List<T> histories) {
        if (mHistoryItem.histories == null) {
            mHistoryItem.histories = new ArrayList<T>();
        }

        if (histories != null && !histories.isEmpty()) {
            mHistoryItem.histories.addAll(histories);
        }
    }

    @SafeVarargs
    public final void addHistory(T... histories) {
        if (histories != null && histories.length > 0) {
            // Arrays.asList only wraps the array; the list overload copies the elements into the
            // stored list.
            List<T> hisList = Arrays.asList(histories);
            addHistory(hisList);
        }
    }

    /**
     * Merges through a HashSet, so items equal by equals/hashCode appear once. Set order is
     * arbitrary, and the comparator sort restores a defined order. Null or empty input returns
     * false and leaves the list unchanged.
     */
    public boolean addOrderHistory(List<T> newData, Comparator<T> comparator) {
        if (newData == null || newData.isEmpty()) {
            return false;
        }

        Set<T> recordSet = new HashSet<>(mHistoryItem.histories);
        recordSet.addAll(newData);
        mHistoryItem.histories.clear();
        mHistoryItem.histories.addAll(recordSet);

        Collections.sort(mHistoryItem.histories, comparator);
        return true;
    }

    /**
     * 设置是否每次保存时检查是否过期历史记录
     * @param enabled true:是
     */
    public void setSaveCheckByTerm(boolean enabled) {
        mSaveCheckByTerm = enabled;
    }

    /**
     * 设置是否每次保存时检查所有历史记录
     * @param enabled true:是
     */
    public void setCheckHistoryAll(boolean enabled) {
        mCheckHistoryAll = enabled;
    }

    /**
     * 设置超出最大数量时是否保留列表前部的记录
     * @param bSaveLastItm true:保留前部 false:保留后部
     */
    public void setSaveLeftItem(boolean bSaveLastItm) {
        mSaveLeftItem = bSaveLastItm;
    }

    /**
     * 删除历史记录文件
     */
    public void deleteHistory() {
        if (mHisFile != null && mHisFile.exists()) {
            boolean delete = mHisFile.delete();
            if (!delete) {
                Log.Activity.e(TAG + "delete file(" + mHisFile.getAbsolutePath() + ") failed.");
            }
        }
    }

    /**
     * Returns the live stored list, not a copy, so changes a caller makes are written by the next
     * save. getLastItem also sorts this list in place.
     */
    public synchronized List<T> getHistories() {
        return mHistoryItem != null && mHistoryItem.histories != null ?
                mHistoryItem.histories : new ArrayList<T>();
    }

    public long getLastGlobalIndex() {
        return mHistoryItem != null ? mHistoryItem.lastGlobalIndex : 0;
    }

    public int getLastIndex() {
        return mHistoryItem != null ? mHistoryItem.lastIndex : 0;
    }

    /**
     * Sorts the stored list in place and returns its last element, which is the greatest item
     * under the comparator; returns null for an empty list.
     */
    public T getLastItem(Comparator<T> comparator) {
        List<T> histories = getHistories();
        T item = null;
        if (!histories.isEmpty()) {
            Collections.sort(histories, comparator);
            item = histories.get(histories.size() - 1);
        }
        return item;
    }

    public long getLastReadGlobalIndex() {
        return mHistoryItem != null ? mHistoryItem.lastReadGlobalIndex : 0;
    }

    public int getLastReadIndex() {
        return mHistoryItem != null ? mHistoryItem.lastReadIndex : 0;
    }

    /**
     * 获取历史最大值
     * @return 历史最大值
     */
    public int getMaxCount() {
        return mMaxSaveCount;
    }

    /**
     * 获取每个历史记录 存活期（天）
     * @return 每个历史记录 存活期（天）
     */
    public int getMaxTerm() {
        return mMaxSaveTerm;
    }

    public int getVersion() {
        return mHistoryItem != null ? mHistoryItem.version : 0;
    }

    public boolean isHisFileExist() {
        return mHisFile != null && mHisFile.exists();
    }

    /**
     * Default rule rejects only LnkgRuleLogItem entries with a negative ruld_id, which are the
     * markers checkVersion appends. Each save therefore removes the previous marker before
     * checkVersion may add a new one.
     */
    @Override
    public boolean isHisValid(T item) {
        if (item instanceof LnkgRuleLogItem) {
            LnkgRuleLogItem log = (LnkgRuleLogItem) item;
            if (log.ruld_id < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the whole list and writes it. Like every save method, it writes all fields and runs
     * the full filter pass, not just the changed value.
     */
    public synchronized boolean saveHistory(List<T> histories) {
        setHistory(histories);
        return saveHistoryItemToFile();
    }

    public boolean saveLastGlobalIndex(long index) {
        setLastGlobalIndex(index);
        return saveHistoryItemToFile();
    }

    public boolean saveLastIndex(int index) {
        setLastIndex(index);
        return saveHistoryItemToFile();
    }

    public boolean saveLastReadGlobalIndex(long index) {
        setLastReadGlobalIndex(index);
        return saveHistoryItemToFile();
    }

    public boolean saveLastReadIndex(int index) {
        setLastReadIndex(index);
        return saveHistoryItemToFile();
    }

    public boolean saveVersion(int version) {
        setVersion(version);
        return saveHistoryItemToFile();
    }

    /**
     * Copies the input before clearing, so passing the list from getHistories (the same object)
     * does not empty it. A null argument throws from the ArrayList copy constructor.
     */
    public void setHistory(List<T> histories) {
        if (mHistoryItem.histories == null) {
            mHistoryItem.histories = new ArrayList<T>();
        }
        List<T> newHistories = new ArrayList<T>(histories);
        mHistoryItem.histories.clear();
        mHistoryItem.histories.addAll(newHistories);
    }

    public void setLastGlobalIndex(long lastGlobalIndex) {
        if (mHistoryItem != null) {
            this.mHistoryItem.lastGlobalIndex = lastGlobalIndex;
        }
    }

    public void setLastIndex(int lastIndex) {
        if (mHistoryItem != null) {
            this.mHistoryItem.lastIndex = lastIndex;
        }
    }

    public void setLastReadGlobalIndex(long lastReadGlobalIndex) {
        if (mHistoryItem != null) {
            this.mHistoryItem.lastReadGlobalIndex = lastReadGlobalIndex;
        }
    }

    public void setLastReadIndex(int lastReadIndex) {
        if (mHistoryItem != null) {
            this.mHistoryItem.lastReadIndex = lastReadIndex;
        }
    }

    /**
     * 设置历史最大值
     * @param max 历史最大值
     */
    public void setMaxCount(int max) {
        // Zero or negative values are ignored and the previous limit is kept.
        if (max > 0) {
            mMaxSaveCount = max;
        }
    }

    /**
     * 设置每个历史记录 存活期（天）
     * @param term 每个历史记录 存活期（天）
     */
    public void setMaxTerm(int term) {
        if (term > 0) {
            mMaxSaveTerm = term;
        }
    }

    /**
     * 覆盖默认版本检查回调
     * @param listener 回调接口
     */
    public void setOnCheckHisValidListener(OnCheckHisValidListener<T> listener) {
        // A null listener is ignored, so mCheckHisValidListener is never null.
        if (listener != null) {
            mCheckHisValidListener = listener;
        }
    }

    public void setVersion(int version) {
        if (mHistoryItem != null) {
            this.mHistoryItem.version = version;
        }
    }

    /**
     * Cutoff is now minus term days in epoch seconds; with a term of 90 that is now minus
     * 7,776,000. A timestamp of -1 counts as valid. Items of other types get time 0 and count as
     * expired.
     */
    public boolean checkTermValid(T item) {
        int currentTS = (int) (System.currentTimeMillis() / 1000);
        int interval = currentTS - mMaxSaveTerm * 24 * 3600;
        int time = 0;
        if (item instanceof CommDevHisItem) {
            CommDevHisItem tmpItem = ((CommDevHisItem) item);
            time = tmpItem.timestamp;
        } else if (item instanceof LnkgRuleLogItem) {
            time = ((LnkgRuleLogItem) item).time_stamp;
        }

        //过期
        if (time != -1 && time < interval) {
            return false;
        } else {
            return true;
        }
    }

    // 返回值无用
    @Override
    public boolean checkVersion(HistoryItem<T> oldItem) {
        // Does nothing unless term checking or check-all is enabled.
        if ( mSaveCheckByTerm || mCheckHistoryAll ) {
            if(oldItem == null || oldItem.histories == null || oldItem.histories.isEmpty() ){
                return true;
            }

            List<T> histories = oldItem.histories;

            mMaxSaveTerm = Config.getInstance().getHisStoreTerm();
            int currentTS = (int) (System.currentTimeMillis() / 1000);
            int interval = currentTS - mMaxSaveTerm * 24 * 3600;

            Log.Activity.i(TAG + "calculate the interval time is " + interval);

            boolean haveLnkgRuleRead = false;
            int minLnkgRuleReadIndex = Integer.MAX_VALUE;
            for(int index=0; index<histories.size(); index++){
                T item = histories.get(index);
                int time;
                if (item instanceof CommDevHisItem) {
                    CommDevHisItem tmpItem = ((CommDevHisItem) item);
                    time = tmpItem.timestamp;

                    // An item with timestamp -1 borrows the first later timestamp that is not -1,
                    // and every later item is cast to CommDevHisItem. If none is found, time is
                    // set to the cutoff itself, which is not less than the cutoff, so the item is
                    // kept.
                    if (tmpItem.timestamp == -1) {
                        int i;
                        for(i=index+1;i<histories.size();i++ ){
                            CommDevHisItem tempCommDev = (CommDevHisItem) histories.get(i);
                            if(tempCommDev.timestamp != -1){
                                time = tempCommDev.timestamp;
                                Log.Activity.i(TAG + "modify the timestamp is -1,to " + time);
                                break;
                            }
                        }
                        if(i == histories.size()){
                            // 后续没有合法时间戳，视为未过期
                            time = interval;
                        }
                    }
                    // The flag reflects the latest CommDevHisItem or LnkgRuleLogItem visited, so a
                    // marker is added only when that item is a rule log. Markers and other types
                    // leave the flag unchanged.
                    haveLnkgRuleRead = false;
                } else if (item instanceof LnkgRuleLogItem) {
                    LnkgRuleLogItem lnkgItem = (LnkgRuleLogItem) item;
                    // Markers skip all checks here, so they are never removed by age in this pass.
                    if (lnkgItem.ruld_id < 0) {// 标记节点，跳过
                        continue;
                    }
                    time = lnkgItem.time_stamp;
                    if (time >= interval) {
                        // Smallest index among unexpired rule logs. If none are unexpired it stays
                        // Integer.MAX_VALUE, and the marker index becomes MAX_VALUE - 1.
                        minLnkgRuleReadIndex = Math.min(minLnkgRuleReadIndex, lnkgItem.index);
                    }
                    haveLnkgRuleRead = true;
                } else {
                    // Any other item type gets time 0, which is below any positive cutoff, so it
                    // is removed.
                    time = 0;
                }

                if (time < interval) {
                    Log.Activity.i(TAG + "remove over timestamp history item : " + item);
                    histories.remove(index);
                    // 移除后下标回退，继续检查当前位置
                    --index;
                }
            }

            // 添加标记节点，记录过期分界
            if(haveLnkgRuleRead) {
                LnkgRuleLogItem lnkgRuleLog = new LnkgRuleLogItem();
                lnkgRuleLog.ruld_id = -1;
                lnkgRuleLog.time_stamp = interval;
                lnkgRuleLog.index = minLnkgRuleReadIndex-1;
                histories.add((T) lnkgRuleLog);
            }
        }
        return true;
    }

}
