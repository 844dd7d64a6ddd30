package simhome;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the native SDK library's common aircon part (the smart temperature, temperature
 * curve and child lock of the thermostats and aircons behind it), not a rebuild of it. A
 * Robolectric shadow of {@link CommAirconModule} whose control natives change the device's
 * ClibCmacInfo in the simulated home of {@link ShadowClib} (stubs/home.json: the first
 * "mCmacInfo" in the device's state, e.g. state.mCmacInfo or state.mSmart.mCmacInfo; a device or a
 * gateway's sub-device) and report it as the native library does, with event 4 (device info
 * changed). It also learns the custom keys of an IR remote (state.mIrKeys, ClibCmacIrKey fields):
 * a key is learned from the first code of the remote's "irHeard" (the codes that an original
 * remote held up to it sends), taken a second after learning starts, and reported with the raw
 * event 2005 (CmacIrtLearnEventMapper: its error 2 learned, 3 failed); with no code there the
 * remote gives up after 30 s. Saving a key's name reports 2005 with 0 (saved) or 1 (failed).
 * Code matching: the remote hears the first code of its "irHeard" and the cloud gives the code
 * library of that code, which the remote then keeps as its IR code (the "mIrId" of its state).
 */
@Implements(CommAirconModule.class)
public class ShadowCommAirconModule {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** SDK原始事件: 红外学习结果; its error: 保存成功, 保存失败, 学习成功, 学习失败 */
    private static final int EVENT_IRT_LEARN = 2005;
    private static final int LEARN_SAVED = 0;
    private static final int LEARN_SAVE_FAILED = 1;
    private static final int LEARN_OK = 2;
    private static final int LEARN_FAILED = 3;
    /** The time a held-up code takes to be heard, and the time the remote waits for one. */
    private static final long LEARN_HEAR_MS = 1000;
    private static final long LEARN_TIME_OUT_MS = 30000;
    /** The learning under way, if any. */
    private static Runnable sLearning;

    /** 智能温控器: the device keeps the whole setting it is sent (its enable flag included). */
    @Implementation
    protected static int jniCtrlSmartTemp(int devId, boolean isSmartTemp, String devSn, ClibCmacSCT smartCfg) {
        return change(devId, "mSmartTempCtrl", ShadowIFunsAcDev.toJson(smartCfg));
    }

    /** 温度曲线: the device keeps the whole curve it is sent. */
    @Implementation
    protected static int jniCtrlTempCurve(int devId, boolean isClip, String devSn, ClibCmacSTC tempCurve) {
        return change(devId, "mSmartCurve", ShadowIFunsAcDev.toJson(tempCurve));
    }

    /** 童锁: 0 off, otherwise the lock mode. */
    @Implementation
    protected static int jniCtrlChildLockStat(int devId, boolean isChildOn, byte mode) {
        return change(devId, "mChildLockMode", isChildOn ? mode : 0);
    }

    private static int change(int handle, String field, Object value) {
        JSONObject dev = ShadowClib.findDev(handle);
        boolean online = dev != null && dev.getBooleanValue("online");
        if (dev == null) {
            dev = ShadowMcbGwDev.findSlave(handle);
            online = dev != null && ShadowMcbGwDev.isOnline(dev);
        }
        if (dev == null || !online) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        if (dev.getJSONObject("state") == null) {
            dev.put("state", new JSONObject());
        }
        JSONObject cmacInfo = find(dev.getJSONObject("state"));
        if (cmacInfo == null) {
            cmacInfo = new JSONObject();
            dev.getJSONObject("state").put("mCmacInfo", cmacInfo);
        }
        cmacInfo.put(field, value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** The first "mCmacInfo" object in the state or in its nested objects, or null. */
    private static JSONObject find(JSONObject state) {
        if (state.getJSONObject("mCmacInfo") != null) {
            return state.getJSONObject("mCmacInfo");
        }
        for (Object value : state.values()) {
            JSONObject found = value instanceof JSONObject ? find((JSONObject) value) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The online remote (a device or a gateway's sub-device), or null. */
    static JSONObject remote(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev != null) {
            return dev.getBooleanValue("online") ? dev : null;
        }
        dev = ShadowMcbGwDev.findSlave(handle);
        return dev != null && ShadowMcbGwDev.isOnline(dev) ? dev : null;
    }

    private static int missing(int handle) {
        return ShadowClib.findDev(handle) == null && ShadowMcbGwDev.findSlave(handle) == null ? RS_NOT_FOUND : RS_OFFLINE;
    }

    /** The remote's custom keys (state.mIrKeys), made if it has none. */
    private static JSONArray irKeys(JSONObject remote) {
        JSONObject state = remote.getJSONObject("state");
        if (state.getJSONArray("mIrKeys") == null) {
            state.put("mIrKeys", new JSONArray());
        }
        return state.getJSONArray("mIrKeys");
    }

    /** The key of the id among keys (ClibCmacIrKey fields), or null. */
    static JSONObject findKey(JSONArray keys, int keyId) {
        for (int i = 0; keys != null && i < keys.size(); i++) {
            if (keys.getJSONObject(i).getIntValue("mId") == keyId) {
                return keys.getJSONObject(i);
            }
        }
        return null;
    }

    /** The key of the id, or (id 0, or one not there) a new key of the next free id, added to keys. */
    static JSONObject findOrAddKey(JSONArray keys, int keyId) {
        JSONObject key = keyId == 0 ? null : findKey(keys, keyId);
        if (key == null) {
            int id = keyId;
            for (int i = 0; id == 0 && i < keys.size() + 1; i++) {
                id = findKey(keys, i + 1) == null ? i + 1 : 0;
            }
            key = new JSONObject();
            key.put("mId", id);
            keys.add(key);
        }
        return key;
    }

    /**
     * Learns the key into keys from the first code that the remote hears: later, as the device
     * does, it reports event 4 and the learn result to the handle, or the failure at time-out.
     */
    static void learn(int handle, JSONObject remote, JSONArray keys, int keyId, String name) {
        stopLearning();
        JSONArray heard = remote.getJSONArray("irHeard");
        boolean hears = heard != null && !heard.isEmpty();
        sLearning = () -> {
            sLearning = null;
            if (hears) {
                heard.remove(0);
                JSONObject key = findOrAddKey(keys, keyId);
                key.put("mValid", true);
                key.put("mKeyName", name);
                ShadowClib.report(EVENT_DEV_INFO, handle, 0);
            }
            ShadowClib.report(EVENT_IRT_LEARN, handle, hears ? LEARN_OK : LEARN_FAILED);
        };
        new Handler(Looper.getMainLooper()).postDelayed(sLearning, hears ? LEARN_HEAR_MS : LEARN_TIME_OUT_MS);
    }

    static void stopLearning() {
        if (sLearning != null) {
            new Handler(Looper.getMainLooper()).removeCallbacks(sLearning);
            sLearning = null;
        }
    }

    /** 红外学习: keyId 0 learns a new key. */
    @Implementation
    protected static int jniCmacIrtLearn(int devId, int keyId, String keyName) {
        JSONObject remote = remote(devId);
        if (remote == null) {
            return missing(devId);
        }
        learn(devId, remote, irKeys(remote), keyId, keyName);
        return RS_OK;
    }

    @Implementation
    protected static int jniCmacIrtKeyStop(int devId) {
        stopLearning();
        return RS_OK;
    }

    /** 保存键名: keyId 0 adds a key not yet learned. */
    @Implementation
    protected static int jniCmacIrtSave(int devId, int keyId, String keyName) {
        JSONObject remote = remote(devId);
        if (remote == null) {
            return missing(devId);
        }
        JSONArray keys = irKeys(remote);
        boolean known = keyId == 0 || findKey(keys, keyId) != null;
        if (known) {
            findOrAddKey(keys, keyId).put("mKeyName", keyName);
            ShadowClib.report(EVENT_DEV_INFO, devId, 0);
        }
        ShadowClib.report(EVENT_IRT_LEARN, devId, known ? LEARN_SAVED : LEARN_SAVE_FAILED);
        return RS_OK;
    }

    @Implementation
    protected static int jniCmacIrtKeyDelete(int devId, int keyId) {
        JSONObject remote = remote(devId);
        if (remote == null) {
            return missing(devId);
        }
        JSONArray keys = irKeys(remote);
        if (!keys.remove(findKey(keys, keyId))) {
            return RS_PARAM_INVALID;
        }
        ShadowClib.report(EVENT_DEV_INFO, devId, 0);
        return RS_OK;
    }

    /** 发送按键: only a learned key has a code to send; the remote keeps it as "irSent". */
    @Implementation
    protected static int jniCmacIrtKeyTry(int devId, int keyId) {
        JSONObject remote = remote(devId);
        if (remote == null) {
            return missing(devId);
        }
        JSONObject key = findKey(irKeys(remote), keyId);
        if (key == null || !key.getBooleanValue("mValid")) {
            return RS_PARAM_INVALID;
        }
        remote.put("irSent", keyId);
        return RS_OK;
    }

    /** SDK原始事件 (CmacCodeMatchEventMapper): 设备就绪, 收到红外, 设备已收码, 下载码库, 通知设备下载 */
    private static final int[] MATCH_STEPS = {1209, 1290, 1210, 1287, 1288};
    /** 匹配成功, 停止匹配成功, 启动匹配失败 */
    private static final int MATCH_OK = 1213;
    private static final int MATCH_STOPPED = 1212;
    private static final int MATCH_FAILED = 1257;
    /** The match under way: its steps still to come, and its state as jniGetCmacMatchStat reads it. */
    private static final List<Runnable> sMatchSteps = new ArrayList<>();
    private static final ClibCmacPair sPair = new ClibCmacPair();

    /** The object of obj or of its nested objects that holds the key, or null. */
    private static JSONObject holder(JSONObject obj, String key) {
        if (obj.containsKey(key)) {
            return obj;
        }
        for (Object value : obj.values()) {
            JSONObject found = value instanceof JSONObject ? holder((JSONObject) value, key) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void matchLater(long ms, Runnable step) {
        sMatchSteps.add(step);
        new Handler(Looper.getMainLooper()).postDelayed(step, ms);
    }

    /**
     * 云端码库匹配: a step a second, each reported as the device does; the remote hears the first code
     * held up to it and keeps the library of that code. With no code it fails after 30 s.
     */
    @Implementation
    protected static int jniCmacMatchStart(int devId) {
        JSONObject remote = remote(devId);
        if (remote == null) {
            return missing(devId);
        }
        stopMatching();
        JSONArray heard = remote.getJSONArray("irHeard");
        boolean hears = heard != null && !heard.isEmpty();
        sPair.mMaxStep = (byte) (MATCH_STEPS.length + 1);
        sPair.mCurStep = 0;
        sPair.mError = ClibCmacPair.MS_WK_ERR_NONE;
        sPair.mMatchedId = 0;
        sPair.mNum = 0;
        sPair.mMatchedIds = null;
        for (int i = 0; i < (hears ? MATCH_STEPS.length : 1); i++) {
            final int step = i;
            matchLater(LEARN_HEAR_MS * (i + 1), () -> {
                sPair.mCurStep = (byte) (step + 1);
                ShadowClib.report(MATCH_STEPS[step], devId, 0);
            });
        }
        if (!hears) {
            matchLater(LEARN_TIME_OUT_MS, () -> {
                sPair.mError = ClibCmacPair.MS_WK_ERR_DEV_WAIT_IR_TIME_OUT;
                ShadowClib.report(MATCH_FAILED, devId, 0);
            });
            return RS_OK;
        }
        matchLater(LEARN_HEAR_MS * (MATCH_STEPS.length + 1), () -> {
            short library = heard.getShortValue(0);
            heard.remove(0);
            JSONObject code = holder(remote.getJSONObject("state"), "mIrId");
            if (code != null) {
                code.put("mIrValid", true);
                code.put("mIrId", library);
            }
            sPair.mCurStep = sPair.mMaxStep;
            sPair.mMatchedId = library;
            sPair.mNum = 1;
            sPair.mMatchedIds = new short[] {library};
            ShadowClib.report(EVENT_DEV_INFO, devId, 0);
            ShadowClib.report(MATCH_OK, devId, 0);
        });
        return RS_OK;
    }

    private static void stopMatching() {
        for (Runnable step : sMatchSteps) {
            new Handler(Looper.getMainLooper()).removeCallbacks(step);
        }
        sMatchSteps.clear();
    }

    @Implementation
    protected static int jniCmacMatchStop(int devId) {
        stopMatching();
        ShadowClib.report(MATCH_STOPPED, devId, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniGetCmacMatchStat(ClibCmacPair pair, String devSn, int devId) {
        pair.mCurStep = sPair.mCurStep;
        pair.mMaxStep = sPair.mMaxStep;
        pair.mError = sPair.mError;
        pair.mMatchedId = sPair.mMatchedId;
        pair.mNum = sPair.mNum;
        pair.mMatchedIds = sPair.mMatchedIds;
        return RS_OK;
    }
}
