package simhome;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.wukong.data.ClibPairRcMatchStat;
import com.galmevo.wukong.dev.WukongRcPanelDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's remote panel of the enhanced IR hub (the TV and the
 * set-top box that the hub sends to), not a rebuild of it. A Robolectric shadow of {@link
 * WukongRcPanelDev}: the panel is state.mPairRc of the hub in {@link ShadowClib}'s simulated home
 * (ClibWukongPairRc fields: its name, and the TV's and the set-top box's items, each with its
 * user keys, ClibPairRcUserKey fields). Each change is reported with event 4 (device info
 * changed). A key is learned from the first code the hub hears ("irHeard" of the hub: the codes
 * that an original remote held up to it sends); matching takes the remote of that code.
 */
@Implements(WukongRcPanelDev.class)
public class ShadowWukongRcPanelDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** SDK事件: 学习就绪, 学习成功, 学习超时 */
    private static final int EVENT_LEARN_READY = 1265;
    private static final int EVENT_LEARN_OK = 1268;
    private static final int EVENT_LEARN_TIME_OUT = 1267;
    /** SDK事件: 匹配开始, 进度, 成功, 失败 */
    private static final int EVENT_MATCH_START = 1210;
    private static final int EVENT_MATCH_STEP = 1211;
    private static final int EVENT_MATCH_OK = 1213;
    private static final int EVENT_MATCH_FAILED = 1259;
    /** 匹配错误: 等待红外超时 */
    private static final byte ERR_WAIT_IR = 1;
    /** The match under way, as jniWkRcGetMatchStat reads it. */
    private static final ClibPairRcMatchStat sMatch = new ClibPairRcMatchStat();
    /** The time a held-up code takes to be heard. */
    private static final long HEAR_MS = 1000;

    /** The online hub's panel (state.mPairRc), or null. */
    private static JSONObject pairRc(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        return dev == null || !dev.getBooleanValue("online") ? null : dev.getJSONObject("state").getJSONObject("mPairRc");
    }

    private static int missing(int handle) {
        return ShadowClib.findDev(handle) == null ? RS_NOT_FOUND : RS_OFFLINE;
    }

    /** The panel's item (the TV's or the set-top box's) of the id, or null. */
    private static JSONObject item(JSONObject pairRc, byte rcId) {
        for (String name : new String[] {"mTvItem", "mStbItem"}) {
            JSONObject item = pairRc.getJSONObject(name);
            if (item != null && item.getIntValue("mId") == rcId) {
                return item;
            }
        }
        return null;
    }

    /** The item's user keys (mUserKeys), made if it has none. */
    private static JSONArray userKeys(JSONObject item) {
        if (item.getJSONArray("mUserKeys") == null) {
            item.put("mUserKeys", new JSONArray());
        }
        return item.getJSONArray("mUserKeys");
    }

    private static JSONObject findKey(JSONArray keys, int keyId) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.getJSONObject(i).getIntValue("mKeyId") == keyId) {
                return keys.getJSONObject(i);
            }
        }
        return null;
    }

    /** 面板改名: the name the list shows. */
    @Implementation
    protected static int jniWkRcChangeName(int hd, String newName) {
        JSONObject pairRc = pairRc(hd);
        if (pairRc == null) {
            return missing(hd);
        }
        pairRc.put("mName", newName);
        ShadowClib.report(EVENT_DEV_INFO, hd, 0);
        return RS_OK;
    }

    /** 添加或改名自定义键: key 0 adds a key of the next free id, not learned yet (no code). */
    @Implementation
    protected int jniWcRcModifykey(int hd, byte rcId, byte userKeyId, String newKeyName) {
        JSONObject pairRc = pairRc(hd);
        if (pairRc == null) {
            return missing(hd);
        }
        JSONObject item = item(pairRc, rcId);
        JSONArray keys = item == null ? null : userKeys(item);
        JSONObject key = keys == null || userKeyId == 0 ? null : findKey(keys, userKeyId);
        if (keys == null || userKeyId != 0 && key == null) {
            return RS_PARAM_INVALID;
        }
        if (key == null) {
            int id = 1;
            while (findKey(keys, id) != null) {
                id++;
            }
            key = new JSONObject();
            key.put("mKeyId", id);
            key.put("mHasCode", false);
            keys.add(key);
        }
        key.put("mKeyName", newKeyName);
        ShadowClib.report(EVENT_DEV_INFO, hd, 0);
        return RS_OK;
    }

    @Implementation
    protected int jniWcRcDelKey(int hd, byte rcId, byte userKeyId) {
        JSONObject pairRc = pairRc(hd);
        if (pairRc == null) {
            return missing(hd);
        }
        JSONObject item = item(pairRc, rcId);
        if (item == null || !userKeys(item).remove(findKey(userKeys(item), userKeyId))) {
            return RS_PARAM_INVALID;
        }
        ShadowClib.report(EVENT_DEV_INFO, hd, 0);
        return RS_OK;
    }

    /**
     * 学习按键: the hub is ready at once; it learns the key (a user key of the id, else a fixed key)
     * from the first code it hears ("irHeard" of the hub), a second later, or gives up after 30 s.
     */
    @Implementation
    protected static int jniWkRcStartLearn(int hd, byte rcId, byte newKeyId) {
        JSONObject pairRc = pairRc(hd);
        JSONObject item = pairRc == null ? null : item(pairRc, rcId);
        if (item == null) {
            return pairRc == null ? missing(hd) : RS_PARAM_INVALID;
        }
        ShadowClib.report(EVENT_LEARN_READY, hd, 0);
        ShadowWukongDev.listen(hd, HEAR_MS, code -> {
            if (code != null) {
                JSONObject key = findKey(userKeys(item), newKeyId);
                if (key == null) {
                    if (item.getJSONArray("mFixedKeys") == null) {
                        item.put("mFixedKeys", new JSONArray());
                    }
                    key = new JSONObject();
                    key.put("mKeyId", newKeyId);
                    item.getJSONArray("mFixedKeys").add(key);
                }
                key.put("mHasCode", true);
                ShadowClib.report(EVENT_DEV_INFO, hd, 0);
            }
            ShadowClib.report(code != null ? EVENT_LEARN_OK : EVENT_LEARN_TIME_OUT, hd, 0);
        });
        return RS_OK;
    }

    @Implementation
    protected static int jniWkRcStopLearn(int hd, byte rcId, byte newKeyId) {
        ShadowWukongDev.stopListening();
        return RS_OK;
    }

    /**
     * 遥控匹配: the hub starts at once, hears the first code held up to it ("irHeard") a second
     * later and the cloud gives that code's remote, which the item then uses; with no code it gives
     * up after 30 s.
     */
    @Implementation
    protected static int jniWkRcStartMatch(int hd, byte matchRcId, int startPrm) {
        JSONObject pairRc = pairRc(hd);
        JSONObject item = pairRc == null ? null : item(pairRc, matchRcId);
        if (item == null) {
            return pairRc == null ? missing(hd) : RS_PARAM_INVALID;
        }
        sMatch.mRcId = matchRcId;
        sMatch.mCurStep = 0;
        sMatch.mMaxStep = 1;
        sMatch.mError = 0;
        ShadowClib.report(EVENT_MATCH_START, hd, 0);
        ShadowWukongDev.listen(hd, HEAR_MS, code -> {
            if (code == null) {
                sMatch.mError = ERR_WAIT_IR;
                ShadowClib.report(EVENT_MATCH_FAILED, hd, 0);
                return;
            }
            item.put("mIsMatched", true);
            item.put("mMatchedIrId", code);
            sMatch.mCurStep = sMatch.mMaxStep;
            ShadowClib.report(EVENT_DEV_INFO, hd, 0);
            ShadowClib.report(EVENT_MATCH_STEP, hd, 0);
            ShadowClib.report(EVENT_MATCH_OK, hd, 0);
        });
        return RS_OK;
    }

    @Implementation
    protected static int jniWkRcStopMatch(int hd, byte rcId) {
        ShadowWukongDev.stopListening();
        return RS_OK;
    }

    @Implementation
    protected static int jniWkRcGetMatchStat(int hd, String contorlId, ClibPairRcMatchStat retVal) {
        retVal.mRcId = sMatch.mRcId;
        retVal.mCurStep = sMatch.mCurStep;
        retVal.mMaxStep = sMatch.mMaxStep;
        retVal.mError = sMatch.mError;
        return RS_OK;
    }
}
