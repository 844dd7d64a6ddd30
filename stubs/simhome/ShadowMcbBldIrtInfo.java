package simhome;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.mcbbldirt.data.ClibBldIrtBrands;
import com.galmevo.mcbbldirt.data.ClibBldIrtMatchItem;
import com.galmevo.mcbbldirt.data.ClibBldIrtTryItem;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native SDK library's IR hub part (the hub behind a gateway, the remotes made
 * on it and the vendor's library of IR codes), not a rebuild of it. A Robolectric shadow of {@link
 * McbBldIrtInfo}: the hub is a gateway's sub-device of the simulated home (see {@link
 * ShadowMcbGwDev}) whose state.mDevs lists its remotes (ClibBldIrtDev fields; a custom remote,
 * category -1, has learned keys in mKeys). The library is the home's "irLibrary": per category,
 * each brand's codes, tried one by one on the power key (key 1) while matching. Replies come as the
 * raw events of CommUeEventMapper: 2050 brand list, 2051 match steps ready, 2052 code sent, 2049
 * remote made; changes also report event 4. A key is learned as {@link ShadowCommAirconModule}
 * learns it (events 2041 ready, then 2005), from the hub's "irHeard". The hub keeps the code of
 * each matched remote ("irCodes", by remote id) and the last key it sent ("irSent").
 */
@Implements(McbBldIrtInfo.class)
public class ShadowMcbBldIrtInfo {
    /** SDK事件: 设备信息变化; 原始事件: 创建遥控器, 品牌列表, 开始匹配, 按键发送, 等待红外 */
    private static final int EVENT_DEV_INFO = 4;
    private static final int EVENT_CREATE_DEV = 2049;
    private static final int EVENT_BRAND_LIST = 2050;
    private static final int EVENT_MATCH_START = 2051;
    private static final int EVENT_KEY_SENT = 2052;
    private static final int EVENT_WAIT_IR = 2041;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线, 参数错误 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** 匹配的按键: 开关 */
    private static final byte KEY_POWER = 1;
    private static final byte CATEGORY_CUSTOM = -1;

    /** The online hub's state, or null. */
    private static JSONObject hub(int handle) {
        JSONObject slave = ShadowMcbGwDev.findSlave(handle);
        return slave == null || !ShadowMcbGwDev.isOnline(slave) ? null : slave.getJSONObject("state");
    }

    private static int missing(int handle) {
        return ShadowMcbGwDev.findSlave(handle) == null ? RS_NOT_FOUND : RS_OFFLINE;
    }

    private static JSONArray remotes(JSONObject hub) {
        if (hub.getJSONArray("mDevs") == null) {
            hub.put("mDevs", new JSONArray());
        }
        return hub.getJSONArray("mDevs");
    }

    private static JSONObject findRemote(JSONObject hub, int devId) {
        for (Object remote : remotes(hub)) {
            if (((JSONObject) remote).getIntValue("mDevId") == devId) {
                return (JSONObject) remote;
            }
        }
        return null;
    }

    /** The brands of the category in the library, each with its codes. */
    private static JSONObject library(int category) {
        JSONObject library = ShadowClib.home().getJSONObject("irLibrary");
        JSONObject brands = library == null ? null : library.getJSONObject(String.valueOf(category));
        return brands == null ? new JSONObject() : brands;
    }

    /** The library's query and match under way. */
    private static JSONObject matching() {
        if (ShadowClib.home().getJSONObject("irMatching") == null) {
            ShadowClib.home().put("irMatching", new JSONObject());
        }
        return ShadowClib.home().getJSONObject("irMatching");
    }

    private static int changed(int handle) {
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniQueryBrandList(byte categoryId) {
        matching().put("category", categoryId);
        ShadowClib.report(EVENT_BRAND_LIST, 0, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniGetBrandList(String key, ClibBldIrtBrands brands) {
        brands.mBrands = library(matching().getIntValue("category")).keySet().toArray(new String[0]);
        return RS_OK;
    }

    @Implementation
    protected static int jniStartIrtMatch(byte categoryId, String brand) {
        matching().put("category", categoryId);
        matching().put("brand", brand);
        ShadowClib.report(EVENT_MATCH_START, 0, 0);
        return RS_OK;
    }

    /** The match steps of the brand being matched: its codes on the power key; null for none. */
    @Implementation
    protected static ClibBldIrtMatchItem[] jniGetMatchStep(String className) {
        JSONArray codes = library(matching().getIntValue("category")).getJSONArray(matching().getString("brand"));
        if (codes == null || codes.isEmpty()) {
            return null;
        }
        ClibBldIrtMatchItem step = new ClibBldIrtMatchItem();
        step.mMatchId = 1;
        step.mKeyId = KEY_POWER;
        step.mTryItems = new ClibBldIrtTryItem[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            step.mTryItems[i] = new ClibBldIrtTryItem();
            step.mTryItems[i].mIrId = codes.getIntValue(i);
        }
        return new ClibBldIrtMatchItem[] {step};
    }

    /** 尝试: the hub sends the code; the code is the one a remote made next will keep. */
    @Implementation
    protected static int jniTryIrtKey(int handle, byte devId, int irId, byte keyId) {
        if (hub(handle) == null) {
            return missing(handle);
        }
        matching().put("tried", irId);
        JSONObject sent = new JSONObject();
        sent.put("irId", irId);
        sent.put("keyId", keyId);
        ShadowMcbGwDev.findSlave(handle).put("irSent", sent);
        ShadowClib.report(EVENT_KEY_SENT, handle, 0);
        return RS_OK;
    }

    /** 创建遥控器: the next free id; a remote of a category keeps the code last tried. */
    @Implementation
    protected static int jniCreateIrtDev(int handle, byte categoryId, String name) {
        JSONObject hub = hub(handle);
        if (hub == null) {
            return missing(handle);
        }
        int devId = 1;
        while (findRemote(hub, devId) != null) {
            devId++;
        }
        JSONObject remote = new JSONObject();
        remote.put("mValid", true);
        remote.put("mDevId", devId);
        remote.put("mCategoryId", categoryId);
        remote.put("mName", name);
        remote.put("mKeys", new JSONArray());
        remotes(hub).add(remote);
        if (categoryId != CATEGORY_CUSTOM) {
            JSONObject slave = ShadowMcbGwDev.findSlave(handle);
            if (slave.getJSONObject("irCodes") == null) {
                slave.put("irCodes", new JSONObject());
            }
            slave.getJSONObject("irCodes").put(String.valueOf(devId), matching().getIntValue("tried"));
        }
        changed(handle);
        ShadowClib.report(EVENT_CREATE_DEV, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniModifyDevName(int handle, byte devId, String name) {
        JSONObject hub = hub(handle);
        if (hub == null || findRemote(hub, devId) == null) {
            return hub == null ? missing(handle) : RS_PARAM_INVALID;
        }
        findRemote(hub, devId).put("mName", name);
        return changed(handle);
    }

    @Implementation
    protected static int jniDeleteIrtDev(int handle, byte devId) {
        JSONObject hub = hub(handle);
        if (hub == null || !remotes(hub).remove(findRemote(hub, devId))) {
            return hub == null ? missing(handle) : RS_PARAM_INVALID;
        }
        return changed(handle);
    }

    /** 发送按键: a remote of a category sends its code's key; a custom remote only a learned key. */
    @Implementation
    protected static int jniCtrlIrtKey(int handle, byte devId, byte keyId) {
        JSONObject hub = hub(handle);
        JSONObject remote = hub == null ? null : findRemote(hub, devId);
        if (remote == null) {
            return hub == null ? missing(handle) : RS_PARAM_INVALID;
        }
        JSONObject key = ShadowCommAirconModule.findKey(remote.getJSONArray("mKeys"), keyId);
        if (remote.getIntValue("mCategoryId") == CATEGORY_CUSTOM && (key == null || !key.getBooleanValue("mValid"))) {
            return RS_PARAM_INVALID;
        }
        JSONObject sent = new JSONObject();
        sent.put("devId", devId);
        sent.put("keyId", keyId);
        ShadowMcbGwDev.findSlave(handle).put("irSent", sent);
        return RS_OK;
    }

    /** 学习按键 (as its only caller passes them: the category, the remote, the key; key 0 is a new key) */
    @Implementation
    protected static int jniLearnIrtKey(int handle, byte category, byte devId, byte keyId, String name) {
        JSONObject hub = hub(handle);
        JSONObject remote = hub == null ? null : findRemote(hub, devId);
        if (remote == null) {
            return hub == null ? missing(handle) : RS_PARAM_INVALID;
        }
        if (remote.getJSONArray("mKeys") == null) {
            remote.put("mKeys", new JSONArray());
        }
        new Handler(Looper.getMainLooper()).post(() -> ShadowClib.report(EVENT_WAIT_IR, handle, 0));
        ShadowCommAirconModule.learn(handle, ShadowMcbGwDev.findSlave(handle), remote.getJSONArray("mKeys"), keyId, name);
        return RS_OK;
    }

    @Implementation
    protected static int jniStopLearnKey(int handle) {
        ShadowCommAirconModule.stopLearning();
        return RS_OK;
    }

    @Implementation
    protected static int jniModifyKeyName(int handle, byte devId, byte keyId, String name) {
        JSONObject hub = hub(handle);
        JSONObject remote = hub == null ? null : findRemote(hub, devId);
        JSONObject key = remote == null ? null : ShadowCommAirconModule.findKey(remote.getJSONArray("mKeys"), keyId);
        if (key == null) {
            return hub == null ? missing(handle) : RS_PARAM_INVALID;
        }
        key.put("mKeyName", name);
        return changed(handle);
    }

    @Implementation
    protected static int jniDeleteIrtKey(int handle, byte devId, byte keyId) {
        JSONObject hub = hub(handle);
        JSONObject remote = hub == null ? null : findRemote(hub, devId);
        JSONArray keys = remote == null ? null : remote.getJSONArray("mKeys");
        if (keys == null || !keys.remove(ShadowCommAirconModule.findKey(keys, keyId))) {
            return hub == null ? missing(handle) : RS_PARAM_INVALID;
        }
        return changed(handle);
    }
}
