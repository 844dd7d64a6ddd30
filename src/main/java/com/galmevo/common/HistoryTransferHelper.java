/*
 * Moves per-device history from two legacy JSON files, one for door records and one for sub-device
 * records, into the per-device store handled by CommLocHisHelper. The single instance loads both
 * files into memory once, if they exist. transformHisToNew then converts an sn's legacy entries
 * into RfCommHistoryItem objects, adds them to the new store and rewrites or deletes each legacy
 * file; a ConfigUtils flag keyed by the sn limits this to once per device. The conversion helpers
 * use mNewHisHelper, which transformHisToNew sets before calling them.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryTransferHelper {
    /**
     * Volatile for the double-checked locking in getInstance; getFastInstance returns null until
     * getInstance has run.
     */
    private static volatile HistoryTransferHelper INSTANCE = null;
    private static final String HIS_COMM_OLD_FILE_NAME = "local_comm_history_json";
    private static final String HIS_OLD_FILE_NAME = "local_door_history_json";

    private JSONObject mHisOldJson = new JSONObject(); // 干簧入侵报警历史记录
    private JSONObject mHisCommOldJson = new JSONObject(); //子设备历史记录
    private Context mContext = null; //用于打开旧数据文件的上下文
    private File mHisOldFile = null;
    private File mHisCommOldFile = null;
    /**
     * Set at construction if either legacy file exists and not changed afterwards;
     * transformHisToNew does nothing while it is false.
     */
    private boolean mIsExistHisFile = false; //旧历史记录文件是否存在
    /**
     * Store for the sn being migrated; each transformHisToNew call replaces it.
     */
    private CommLocHisHelper<RfCommHistoryItem> mNewHisHelper = null;

    private HistoryTransferHelper(Context ctx) {
        // The application context is kept rather than ctx, since the instance lives for the whole
        // process.
        mContext = ctx.getApplicationContext();
        final FileUtils util = new FileUtils(ctx);
        mHisOldFile = new File(util.getFILESPATH() + "/" + HIS_OLD_FILE_NAME);
        if (mHisOldFile.exists()) {
            mIsExistHisFile = true;
            readJsonFormLocalFile(false);
        }

        mHisCommOldFile = new File(util.getFILESPATH() + "/" + HIS_COMM_OLD_FILE_NAME);
        if (mHisCommOldFile.exists()) {
            mIsExistHisFile = true;
            readJsonFormLocalFile(true);
        }
    }

    public static HistoryTransferHelper getFastInstance() {
        return INSTANCE;
    }

    public static HistoryTransferHelper getInstance(Context ctx) {
        if (INSTANCE == null) {
            synchronized (HistoryTransferHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HistoryTransferHelper(ctx);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Reads the whole file in 1024-byte chunks and parses it into the matching JSON object. On any
     * exception the error is printed and the object keeps its earlier value.
     */
    private void readJsonFormLocalFile(boolean isComm) {
        FileInputStream input = null;
        StringBuilder builder = new StringBuilder();
        try {
            input = new FileInputStream(isComm ? mHisCommOldFile : mHisOldFile);
            byte buf[] = new byte[1024];
            int len = 0;
            while ((len = input.read(buf)) != -1) {
                builder.append(new String(buf, 0, len));
            }
            if (isComm) {
                mHisCommOldJson = JSON.parseObject(builder.toString());
            } else {
                mHisOldJson = JSON.parseObject(builder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when no legacy sub-device data is loaded. A matching entry in
     * comm_history_type_info is removed and the new store's last index is set to -1; the records
     * under the key equal to the decimal sn are then converted.
     */
    private List<RfCommHistoryItem> transferCommHisItem(long sn) {
        if (mHisCommOldJson == null || mHisCommOldJson.isEmpty()) {
            return null;
        }

        List<RfCommHistoryItem> items = new ArrayList<>();
        final JSONArray commHistoryTypes = mHisCommOldJson.getJSONArray("comm_history_type_info");
        for (int i = 0; i < commHistoryTypes.size(); i++) {
            final JSONObject item = commHistoryTypes.getJSONObject(i);
            if (item.getLong("dev_sn") == sn) {
                mNewHisHelper.setLastIndex(-1);
                commHistoryTypes.remove(i);
                break;
            }
        }

        final JSONArray datas = mHisCommOldJson.getJSONArray(String.valueOf(sn));
        if (datas != null && !datas.isEmpty()) {
            //旧数据是以时间从新到旧排序的，需要倒序处理，这样新的记录能够做更新操作
            for (int i = datas.size() - 1; i >= 0; i--) {
                // For example, stored times [300, 200, 100] become items [100, 200, 300].
                final JSONObject data = datas.getJSONObject(i);
                RfCommHistoryItem record = new RfCommHistoryItem();
                record.timestamp = data.getIntValue("last_time");

                // The casts keep only the low 8 bits of each int.
                record.type = (byte) data.getIntValue("info_type");
                record.value = (byte) data.getIntValue("value");
                items.add(record);
            }
        }
        return items;
    }

    /**
     * Works like transferCommHisItem but for door data: value is a boolean stored as 1 or 0, and
     * the extra type and value are also copied.
     */
    private List<RfCommHistoryItem> transferDoorHisItem(long sn) {
        if (mHisOldJson == null || mHisOldJson.isEmpty()) {
            return null;
        }

        List<RfCommHistoryItem> items = new ArrayList<>();
        final JSONArray commHistoryTypes = mHisOldJson.getJSONArray("door_history_type_info");
        for (int i = 0; i < commHistoryTypes.size(); i++) {
            final JSONObject item = commHistoryTypes.getJSONObject(i);
            if (item.getLong("dev_sn") == sn) {
                mNewHisHelper.setLastIndex(-1);
                commHistoryTypes.remove(i);
                break;
            }
        }

        final JSONArray datas = mHisOldJson.getJSONArray(String.valueOf(sn));
        if (datas != null && !datas.isEmpty()) {
            //旧数据是以时间从新到旧排序的，需要倒序处理，这样新的记录能够做更新操作
            for (int i = datas.size() - 1; i >= 0; i--) {
                final JSONObject data = datas.getJSONObject(i);
                RfCommHistoryItem record = new RfCommHistoryItem();
                record.timestamp = data.getIntValue("last_time");

                record.type = (byte) data.getIntValue("info_type");
                record.value = data.getBoolean("value") ? (byte) 1 : (byte) 0;
                record.ex_type = (byte) data.getIntValue("extra_type");
                record.ex_value = (byte) data.getIntValue("extra_value");
                items.add(record);
            }
        }
        return items;
    }

    /**
     * Removes the sn from the chosen legacy object, then rewrites the chosen file. If nothing remains,
     * the file is deleted instead.
     */
    private void deleteJsonToSaveFile(long sn, boolean isComm) {
        JSONObject json = isComm ? mHisCommOldJson : mHisOldJson;
        File file = isComm ? mHisCommOldFile : mHisOldFile;
        if (json == null || file == null) {
            return;
        }

        json.remove(String.valueOf(sn));
        if (hasRemainingHistory(json)) {
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file);
                output.write((json.toJSONString()).getBytes());
                output.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (!file.delete()) {
            Log.Activity.e("zzzccc delete file failed.");
        }
    }

    /**
     * True if any key holds a non-array value or a non-empty array. For example,
     * {comm_history_type_info: []} alone counts as empty, so the file is deleted.
     */
    private static boolean hasRemainingHistory(JSONObject json) {
        for (String key : json.keySet()) {
            Object value = json.get(key);
            if (!(value instanceof JSONArray) || !((JSONArray) value).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the sn's records only from the in-memory objects; neither file is rewritten.
     */
    public void deleteJsonBySn(long sn) {
        if (mHisOldJson != null) {
            //delete the value
            mHisOldJson.remove(String.valueOf(sn));
        }

        if (mHisCommOldJson != null) {
            //delete the value
            mHisCommOldJson.remove(String.valueOf(sn));
        }
    }

    /**
     * Migrates only when a legacy file was found and the sn's ConfigUtils flag is unset, and
     * converts only if the sn has no new history file yet. Door records are added before
     * sub-device records. Each legacy file is rewritten only when that kind yielded records.
     */
    public synchronized void transformHisToNew(long sn) {
        try {
            if (mIsExistHisFile && !ConfigUtils.take(String.valueOf(sn), false)) {

                mNewHisHelper = new CommLocHisHelper<>(mContext, sn, RfCommHistoryItem.class);
                mNewHisHelper.setSaveCheckByTerm(true);
                mNewHisHelper.setCheckHistoryAll(true);
                if (!mNewHisHelper.isHisFileExist()) {
                    List<RfCommHistoryItem> doorRecords = transferDoorHisItem(sn);
                    if (doorRecords != null && !doorRecords.isEmpty()) {
                        mNewHisHelper.addHistory(doorRecords);
                        deleteJsonToSaveFile(sn, false);
                    }
                    List<RfCommHistoryItem> commRecords = transferCommHisItem(sn);
                    if (commRecords != null && !commRecords.isEmpty()) {
                        mNewHisHelper.addHistory(commRecords);
                        deleteJsonToSaveFile(sn, true);
                    }
                    List<RfCommHistoryItem> records = mNewHisHelper.getHistories();
                    if (records != null && !records.isEmpty()) {
                        // Indexes run up to 0 in list order, e.g. three records get -2, -1, 0.
                        int index = 0 - records.size() + 1;
                        for (RfCommHistoryItem item : records) {
                            item.index = index++;
                        }
                    }
                    mNewHisHelper.saveVersion(mNewHisHelper.getVersion());//存一下版本号
                }

                // The flag is set even when nothing was converted; an exception skips it, so the
                // migration is tried again on a later call.
                ConfigUtils.save(String.valueOf(sn), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
