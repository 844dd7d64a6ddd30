package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdInfo;
import com.galmevo.history.data.HisReqQueryType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's history part (the records kept in the devices), not a
 * rebuild of it. A Robolectric shadow of {@link HistoryRecordModule} answering from the simulated
 * home of {@link ShadowClib} (stubs/home.json): a device's (or sub-device's) "history" holds its
 * capacity (mMaxCount) and its records, oldest first, each with the item's fields by name and its
 * age in seconds (ago), made its time stamp when first read. Record n (from 1) has index n. A query
 * keeps the records asked for, which the next jniUpdateHisRecdInfo hands out, and reports them
 * ready: by index with the history events, by time stamp (the records newer than it) with the
 * device's info change.
 */
@Implements(HistoryRecordModule.class)
public class ShadowHistoryRecordModule {
    /** SDK事件: 设备信息变化, 历史记录已取到 (老的WIFI查询, 普通index查询) */
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_WIFI_HISTORY = 1242;
    private static final int EVENT_INDEX_HISTORY = 1286;
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;

    /** The device, or a gateway's sub-device, with the handle; null if none. */
    private static JSONObject dev(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        return dev != null ? dev : ShadowMcbGwDev.findSlave(handle);
    }

    private static JSONObject history(int handle) {
        Object history = dev(handle) == null ? null : dev(handle).get("history");
        return history instanceof JSONObject ? (JSONObject) history : null;
    }

    /** The records, each age made once into the record's time stamp. */
    private static JSONArray records(JSONObject history) {
        JSONArray records = history.getJSONArray("records");
        for (int i = 0; i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.containsKey("ago")) {
                record.put("mTimeStamp", System.currentTimeMillis() / 1000 - record.getIntValue("ago"));
                record.remove("ago");
            }
        }
        return records;
    }

    /** 概要与上次查询到的记录, each with its index and the device's sn. */
    @Implementation
    protected static int jniUpdateHisRecdInfo(int handle, int source, String className, BaseHisRecdInfo info) {
        JSONObject history = history(handle);
        if (history == null) {
            return RS_NOT_FOUND;
        }
        JSONArray records = records(history);
        int begin = Math.max(history.getIntValue("queryIndex"), 1);
        int end = Math.min(begin + history.getIntValue("queryCount"), records.size() + 1);
        JSONArray items = new JSONArray();
        for (int index = begin; index < end; index++) {
            JSONObject item = (JSONObject) records.getJSONObject(index - 1).clone();
            item.put("mSn", dev(handle).getLongValue("sn"));
            item.put("mIndex", index);
            item.put("mValid", true);
            items.add(item);
        }
        JSONObject values = new JSONObject();
        values.put("mCurrentIndex", records.size());
        values.put("mMaxCount", history.getIntValue("mMaxCount"));
        values.put("mIndex", begin);
        values.put("mItems", items);
        try {
            ShadowClib.fill(info, values);
        } catch (IllegalStateException e) {
            // Curve history (no mItems) is not kept by the simulated home.
            return RS_NOT_FOUND;
        }
        return RS_OK;
    }

    /** 查询: count records from the index start upward, or by time stamp those newer than start. */
    @Implementation
    protected static int jniCommQueryHistory(int handle, int start, int count, int queryType, byte res) {
        JSONObject history = history(handle);
        if (history == null) {
            return RS_NOT_FOUND;
        }
        if (queryType == HisReqQueryType.TIMESTAMP.ordinal()) {
            JSONArray records = records(history);
            int index = 1;
            while (index <= records.size() && records.getJSONObject(index - 1).getIntValue("mTimeStamp") <= start) {
                index++;
            }
            history.put("queryIndex", index);
            history.put("queryCount", records.size());
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
            return RS_OK;
        }
        history.put("queryIndex", start);
        history.put("queryCount", count);
        ShadowClib.report(queryType == HisReqQueryType.COMM_WIFI.ordinal() ? EVENT_WIFI_HISTORY : EVENT_INDEX_HISTORY,
                handle, 0);
        return RS_OK;
    }
}
