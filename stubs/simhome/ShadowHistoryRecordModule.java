package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdInfo;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibTmGDataV2Info;
import com.galmevo.history.data.ClibTmGHisRecdInfo;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMaxV2Info;
import com.galmevo.history.data.ClibTmGMcbHisRecdInfo;
import com.galmevo.history.data.ClibTmRDataV2Param;
import com.galmevo.history.data.ClibTmRMaxV2Param;
import com.galmevo.history.data.HisReqQueryType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * STAND-IN for the native SDK library's history part (the records kept in the devices), not a
 * rebuild of it. A Robolectric shadow of {@link HistoryRecordModule} answering from the simulated
 * home of {@link ShadowClib} (stubs/home.json): a device's (or sub-device's) "history" holds its
 * capacity (mMaxCount) and its records, oldest first, each with the item's fields by name and its
 * age in seconds (ago), made its time stamp when first read. Record n (from 1) has index n. A query
 * keeps the records asked for, which the next jniUpdateHisRecdInfo hands out, and reports them
 * ready: by index with the history events, by time stamp (the records newer than it) with the
 * device's info change. Curve history (TmG V2) reads the records of one kind (mHisRecdType) at a
 * time, numbered from 1 within their kind; so does the gateway's Macbee V2 history (TmG MCB V2),
 * whose query names the kind and whose records are reported ready with the kind.
 */
@Implements(HistoryRecordModule.class)
public class ShadowHistoryRecordModule {
    /** SDK事件: 设备信息变化, 历史记录已取到 (老的WIFI查询, 普通index查询) */
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_WIFI_HISTORY = 1242;
    private static final int EVENT_INDEX_HISTORY = 1286;
    /** SDK事件: 曲线历史的索引范围, 记录已取到 */
    private static final int EVENT_TMG_MAX = 2407;
    private static final int EVENT_TMG_DATA = 2409;
    /** SDK事件: 网关 Macbee V2 (TmG MCB V2) 某类历史记录已取到, errno为其类型 */
    private static final int EVENT_MCB_V2_HISTORY = 1291;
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
        if (info instanceof ClibTmGHisRecdInfo) {
            ((ClibTmGHisRecdInfo) info).mCurveItems = curves(history);
            return RS_OK;
        }
        JSONArray records = records(history);
        int begin = Math.max(history.getIntValue("queryIndex"), 1);
        int end = Math.min(begin + history.getIntValue("queryCount"), records.size() + 1);
        JSONArray items = new JSONArray();
        for (int index = begin; index < end; index++) {
            JSONObject item = records.getJSONObject(index - 1).clone();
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
        if (queryType == HisReqQueryType.TMG_MCB_V2.ordinal()) {
            history.put("mcbKind", res);
            history.put("mcbIndex", start);
            history.put("mcbCount", count);
            ShadowClib.report(EVENT_MCB_V2_HISTORY, handle, res);
            return RS_OK;
        }
        history.put("queryIndex", start);
        history.put("queryCount", count);
        ShadowClib.report(queryType == HisReqQueryType.COMM_WIFI.ordinal() ? EVENT_WIFI_HISTORY : EVENT_INDEX_HISTORY,
                handle, 0);
        return RS_OK;
    }

    /** 曲线历史 (TmG V2): the records of one kind (their mHisRecdType), which count from 1 by kind. */
    private static List<JSONObject> kindRecords(JSONObject history, int kind) {
        List<JSONObject> kindRecords = new ArrayList<>();
        for (Object record : records(history)) {
            if (((JSONObject) record).getIntValue("mHisRecdType") == kind) {
                kindRecords.add((JSONObject) record);
            }
        }
        return kindRecords;
    }

    /**
     * 曲线概要: a curve for each kind (from 1; a record of none is no curve's), read from the server,
     * its newest index its records' count.
     */
    private static ClibHisRecdCurveItem[] curves(JSONObject history) {
        TreeSet<Integer> kinds = new TreeSet<>();
        for (Object record : records(history)) {
            if (((JSONObject) record).getIntValue("mHisRecdType") > 0) {
                kinds.add(((JSONObject) record).getIntValue("mHisRecdType"));
            }
        }
        List<ClibHisRecdCurveItem> curves = new ArrayList<>();
        for (int kind : kinds) {
            ClibHisRecdCurveItem curve = new ClibHisRecdCurveItem();
            curve.mType = kind;
            curve.mValid = true;
            curve.mFlag = 1;
            curve.mMaxCount = (short) history.getIntValue("mMaxCount");
            curve.mCurrentIndex = kindRecords(history, kind).size();
            curves.add(curve);
        }
        return curves.toArray(new ClibHisRecdCurveItem[0]);
    }

    /** 查询某类记录的索引范围: the kind is kept for jniUpdateTmGMaxV2Info, and reported ready. */
    @Implementation
    protected static int jniQueryTmGMaxV2(int handle, String className, ClibTmRMaxV2Param param) {
        JSONObject history = history(handle);
        if (history == null || param.mType == null || param.mType.length == 0) {
            return RS_NOT_FOUND;
        }
        history.put("maxKind", param.mType[0]);
        ShadowClib.report(EVENT_TMG_MAX, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniUpdateTmGMaxV2Info(int handle, String className, ClibTmGMaxV2Info info) {
        JSONObject history = history(handle);
        if (history == null || !history.containsKey("maxKind")) {
            return RS_NOT_FOUND;
        }
        byte kind = history.getByteValue("maxKind");
        int count = kindRecords(history, kind).size();
        info.mTypeCount = 1;
        info.mType = new byte[]{kind};
        info.mIndexMin = Math.min(count, 1);
        info.mIndexMax = count;
        return RS_OK;
    }

    /** 查询某类记录: count records of the kind from the index up, kept for jniUpdateTmGDataV2Info. */
    @Implementation
    protected static int jniQueryTmGDataV2(int handle, String className, ClibTmRDataV2Param param) {
        JSONObject history = history(handle);
        if (history == null || param.mType == null || param.mType.length == 0) {
            return RS_NOT_FOUND;
        }
        history.put("dataKind", param.mType[0]);
        history.put("dataIndex", param.mIndex);
        history.put("dataCount", param.mReqCount);
        ShadowClib.report(EVENT_TMG_DATA, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniUpdateTmGDataV2Info(int handle, String className, ClibTmGDataV2Info info) {
        JSONObject history = history(handle);
        if (history == null || !history.containsKey("dataKind")) {
            return RS_NOT_FOUND;
        }
        byte kind = history.getByteValue("dataKind");
        info.mTypeCount = 1;
        info.mType = new byte[]{kind};
        info.mIndex = history.getLongValue("dataIndex");
        info.mItems = kindItems(handle, kind, history.getLongValue("dataIndex"), history.getIntValue("dataCount"));
        return RS_OK;
    }

    /** count records of the kind from the index up (from 1), each with its index within the kind. */
    private static ClibTmGHisRecdItem[] kindItems(int handle, byte kind, long from, int count) {
        List<JSONObject> records = kindRecords(history(handle), kind);
        long begin = Math.max(from, 1);
        long end = Math.min(begin + count, records.size() + 1);
        List<ClibTmGHisRecdItem> items = new ArrayList<>();
        for (long index = begin; index < end; index++) {
            ClibTmGHisRecdItem item = ShadowClib.fill(new ClibTmGHisRecdItem(), records.get((int) index - 1));
            item.mSn = dev(handle).getLongValue("sn");
            item.mIndex = (int) index;
            item.mGlobalIndex = index;
            item.mValid = true;
            items.add(item);
        }
        return items.toArray(new ClibTmGHisRecdItem[0]);
    }

    /** Macbee V2 (TmG MCB V2) 历史: the curves, and the records of the kind that the last query asked for. */
    @Implementation
    protected static int jniUpdateTmgMcbHisRecdInfo(int handle, byte kind, String className, ClibTmGMcbHisRecdInfo info) {
        JSONObject history = history(handle);
        if (history == null) {
            return RS_NOT_FOUND;
        }
        info.mCurveItems = curves(history);
        boolean asked = history.containsKey("mcbKind") && history.getByteValue("mcbKind") == kind;
        info.mItems = asked ? kindItems(handle, kind, history.getLongValue("mcbIndex"), history.getIntValue("mcbCount"))
                : new ClibTmGHisRecdItem[0];
        return RS_OK;
    }
}
