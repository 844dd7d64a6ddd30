package simhome;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukong.data.ClibWukongCodeMatchState;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongLearntKey;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.dev.WukongDev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * STAND-IN for the native SDK library's IR remote hub part (the hub and the air conditioner it
 * sends to), not a rebuild of it. A Robolectric shadow of {@link WukongDev}: each control changes
 * the work state (state.mWorkState of the device in {@link ShadowClib}'s simulated home,
 * ClibWukongWorkState fields) and is reported with event 4 (device info changed) for its handle;
 * a hub that has matched no code (state.mIr.mCurPairId 0) sends nothing and reports 1261 (not
 * matched). The settings, parameter adjust, IR code choice and electricity change their parts of
 * the state (mSmart, mMsgConfig, mLed, mAdjust, mIr, mElectricInfo) the same way; state timers
 * are kept as the other devices' timers (mTimerInfo, {@link ShadowBaseTimerInfo}). Code matching:
 * the hub hears the first code of its "irHeard" (the codes an original remote held up to it
 * sends) and uses the code library of that code; learnt keys (mIr.mLearnKeys) are learned from
 * that code the same way.
 */
@Implements(WukongDev.class)
public class ShadowWukongDev {
    /** SDK事件: 设备信息变化 */
    private static final int EVENT_DEV_INFO = 4;
    /** SDK返回值 (KitRs.clibRsMap): 成功, 设备不存在, 设备离线 */
    private static final int RS_OK = 0;
    private static final int RS_NOT_FOUND = 2;
    private static final int RS_OFFLINE = 4;
    private static final int RS_PARAM_INVALID = -5;
    /** SDK事件: 控制未匹配 (no code to send); 对码: 设备就绪, 开始匹配, 进度, 停止, 成功, 失败 */
    private static final int EVENT_NOT_MATCHED = 1261;
    private static final int[] MATCH_STEPS = {1209, 1210, 1211};
    private static final int MATCH_STOPPED = 1212;
    private static final int MATCH_OK = 1213;
    private static final int MATCH_FAILED = 1259;
    /** The time a held-up code takes to be heard (each step), and the time the hub waits for one. */
    private static final long STEP_MS = 1000;
    private static final long WAIT_IR_MS = 30000;
    /** The match under way: its steps still to come, and its state as jniGetCodeMatchStat reads it. */
    private static final List<Runnable> sMatchSteps = new ArrayList<>();
    private static final ClibWukongCodeMatchState sMatch = new ClibWukongCodeMatchState();
    /** SDK事件: 学习就绪, 学习成功, 学习超时 */
    private static final int EVENT_LEARN_READY = 1265;
    private static final int EVENT_LEARN_OK = 1268;
    private static final int EVENT_LEARN_TIME_OUT = 1267;
    /** The hub's listening for a code under way (a key's learning, or its panel's), if any. */
    private static Runnable sListening;

    static int change(int handle, String field, Object value) {
        return change(handle, "mWorkState", field, value);
    }

    /** A control: a hub that has matched no code (mIr.mCurPairId 0) has none to send, and says so (1261). */
    private static int control(int handle, String field, Object value) {
        JSONObject dev = ShadowClib.findDev(handle);
        JSONObject ir = dev == null ? null : dev.getJSONObject("state").getJSONObject("mIr");
        if (ir != null && ir.getIntValue("mCurPairId") == 0 && dev.getBooleanValue("online")) {
            ShadowClib.report(EVENT_NOT_MATCHED, handle, 0);
            return RS_OK;
        }
        return change(handle, field, value);
    }

    /** Sets the field of the state's part (null: the state itself) and reports the change. */
    static int change(int handle, String part, String field, Object value) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        JSONObject state = dev.getJSONObject("state");
        if (part != null && state.getJSONObject(part) == null) {
            state.put(part, new JSONObject());
        }
        (part == null ? state : state.getJSONObject(part)).put(field, value);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniWukongCtrlPower(int handle, boolean power) {
        return control(handle, "mOnoff", power);
    }

    @Implementation
    protected static int jniWukongCtrlMode(int handle, byte mode) {
        return control(handle, "mMode", mode);
    }

    @Implementation
    protected static int jniWukongCtrlTemp(int handle, byte temp) {
        return control(handle, "mTemp", temp);
    }

    @Implementation
    protected static int jniWukongCtrlWind(int handle, byte wind) {
        return control(handle, "mWind", wind);
    }

    @Implementation
    protected static int jniWukongCtrlDirect(int handle, byte direct) {
        return control(handle, "mWindDirection", direct);
    }

    /** 选择红外码: only a code of the hub's matched panels (mIr.mPairPanels). */
    @Implementation
    protected static int jniWukongSetIrCodeId(int handle, int irCodeId) {
        JSONObject dev = ShadowClib.findDev(handle);
        JSONObject ir = dev == null ? null : dev.getJSONObject("state").getJSONObject("mIr");
        JSONArray panels = ir == null ? null : ir.getJSONArray("mPairPanels");
        for (int i = 0; panels != null && i < panels.size(); i++) {
            if (panels.getJSONObject(i).getIntValue("mId") == irCodeId) {
                return change(handle, "mIr", "mCurPairId", irCodeId);
            }
        }
        return dev == null ? RS_NOT_FOUND : RS_PARAM_INVALID;
    }

    /** 状态校正: the hub takes the air conditioner's power as the user says it is. */
    @Implementation
    protected static int jniAdjustOnOffState(int handle, boolean onoff) {
        return change(handle, "mOnoff", onoff);
    }

    /** 扫风校正: on (1) is direction 0 (swinging), off is 1. */
    @Implementation
    protected static int jniAdjustFanState(int handle, byte onoff) {
        return change(handle, "mWindDirection", onoff == 1 ? 0 : 1);
    }

    @Implementation
    protected static int jniAdjustFanSpeedOpposite(int handle, boolean flag) {
        return change(handle, "mAdjust", "mIsWindOpposite", flag);
    }

    /** 室温校正 (tenths of a degree): the room temperature shown moves by the change of the offset. */
    @Implementation
    protected static int jniAdjustTempValue(int handle, short temp) {
        JSONObject dev = ShadowClib.findDev(handle);
        JSONObject adjust = dev == null ? null : dev.getJSONObject("state").getJSONObject("mAdjust");
        if (adjust == null || !adjust.getBooleanValue("mIsSupportRoomTempAdjust")) {
            return dev == null ? RS_NOT_FOUND : RS_PARAM_INVALID;
        }
        int old = adjust.getIntValue("mRoomTempAdjustValue");
        adjust.put("mRoomTempAdjustValue", temp);
        JSONObject state = dev.getJSONObject("state");
        return change(handle, null, "mRoomTemp", state.getIntValue("mRoomTemp") + Math.round((temp - old) / 10f));
    }

    @Implementation
    protected static int jniCtrlSmartSleep(int handle, boolean sleepon) {
        return change(handle, "mSmart", "mSmartSleepEnable", sleepon);
    }

    /** 消息推送设置: the hub keeps the whole setting it is sent. */
    @Implementation
    protected static int jniMsgConfig(int handle, String jniClassName, ClibMsgConfig cmd) {
        return change(handle, null, "mMsgConfig", ShadowIFunsAcDev.toJson(cmd));
    }

    /** LED模式: 0 off, 1 on, 2 smart. */
    @Implementation
    protected static int jniCtrlLedPower(int handle, byte onoff) {
        return change(handle, "mLed", "mMode", onoff);
    }

    /** LED颜色: the colour shown both when the air conditioner is on and off. */
    @Implementation
    protected static int jniWukongSetLedColor(int handle, int color) {
        change(handle, "mLed", "mOffColor", color);
        return change(handle, "mLed", "mOnColor", color);
    }

    /** 状态定时器 (the enhanced hub's timers): kept as the other devices' timers ({@link ShadowBaseTimerInfo}). */
    @Implementation
    protected static int jniAdvanceTimerSet(int handle, String jsonString, ClibWukongTimer wukongTimer) {
        return ShadowBaseTimerInfo.set(handle, wukongTimer);
    }

    /** 用电: the hub's electricity (state.mElectricInfo) as the plugs' ({@link ShadowElectricModule}). */
    @Implementation
    protected static int jniSetPeakTime(int handle, short beginMinute, short duration) {
        return ShadowElectricModule.jniCommUdpSetPeakTime(handle, beginMinute, duration);
    }

    @Implementation
    protected static int jniSetValleyTime(int handle, short beginMinute, short duration) {
        return ShadowElectricModule.jniCommUdpSetValleyTime(handle, beginMinute, duration);
    }

    /** 电量清零: 0 the period's count, 1 the recent, 2 the total, 3 all of them, each counting again from now. */
    @Implementation
    protected static int jniClearElecStatInfo(int handle, int cmdType) {
        String[] counts = {"mPeriod", "mLast", "mTotal"};
        JSONObject dev = ShadowClib.findDev(handle);
        JSONObject elec = dev == null ? null : dev.getJSONObject("state").getJSONObject("mElectricInfo");
        if (elec == null || cmdType < 0 || cmdType > counts.length) {
            return dev == null ? RS_NOT_FOUND : RS_PARAM_INVALID;
        }
        for (int i = 0; i < counts.length; i++) {
            if (cmdType == i || cmdType == counts.length) {
                JSONObject count = new JSONObject();
                count.put("mBeginTime", System.currentTimeMillis() / 1000);
                count.put("mElec", 0);
                elec.put(counts[i], count);
            }
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    /** The online hub's IR part (state.mIr) with its learnt keys (mLearnKeys, made if it has none), or null. */
    private static JSONObject learnIr(int handle) {
        JSONObject dev = ShadowClib.findDev(handle);
        JSONObject ir = dev == null || !dev.getBooleanValue("online") ? null : dev.getJSONObject("state").getJSONObject("mIr");
        if (ir != null && ir.getJSONArray("mLearnKeys") == null) {
            ir.put("mLearnKeys", new JSONArray());
        }
        return ir;
    }

    private static JSONObject learnKey(JSONObject ir, int keyId) {
        JSONArray keys = ir.getJSONArray("mLearnKeys");
        for (int i = 0; i < keys.size(); i++) {
            if (keys.getJSONObject(i).getIntValue("mId") == keyId) {
                return keys.getJSONObject(i);
            }
        }
        return null;
    }

    private static int missing(int handle) {
        return ShadowClib.findDev(handle) == null ? RS_NOT_FOUND : RS_OFFLINE;
    }

    /**
     * 学习按键信息: key 0 adds a key of the next free id (type 0x21: to be learned, then reported
     * ready, 1265; 0x10: a snapshot of the state sent); type 0x29 keeps the key just learned.
     */
    @Implementation
    protected static int jniWukongLearnSetKeyInfoV2(int handle, byte keyId, String keyName, byte keyType, ClibWukongLearntKey cmd) {
        JSONObject ir = learnIr(handle);
        if (ir == null) {
            return missing(handle);
        }
        JSONArray keys = ir.getJSONArray("mLearnKeys");
        JSONObject key = keyId == 0 ? null : learnKey(ir, keyId);
        if (keyId != 0 ? key == null : keys.size() >= ClibWukongIr.MAX_LEARN_KEY_NUM) {
            return RS_PARAM_INVALID;
        }
        if (key == null) {
            int id = 1;
            while (learnKey(ir, id) != null) {
                id++;
            }
            key = new JSONObject();
            key.put("mId", id);
            key.put("mIsSupportLearn", keyType != ClibWukongIr.FLAG_SHOTCUT);
            key.put("mIsSupportRename", true);
            key.put("mIsSupportDelete", true);
            key.put("mIsSnapshotKey", keyType == ClibWukongIr.FLAG_SHOTCUT);
            keys.add(key);
        }
        key.put("mName", keyName);
        key.put("mIsLearned", keyType != ClibWukongIr.FLAG_LEARN_CODE);
        ir.put("mLearntDataValid", false);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        if (keyType == ClibWukongIr.FLAG_LEARN_CODE) {
            ShadowClib.report(EVENT_LEARN_READY, handle, 0);
        }
        return RS_OK;
    }

    /**
     * 学习按键: the hub learns the key from the first code it hears ("irHeard"), a second later (the
     * code's state in mIr.mLearntKey, mLearntDataValid, 1268), or gives up after 30 s (1267).
     */
    @Implementation
    protected static int jniWukongLearnStartLearnKey(int handle, byte keyId) {
        JSONObject ir = learnIr(handle);
        if (ir == null || learnKey(ir, keyId) == null) {
            return ir == null ? missing(handle) : RS_PARAM_INVALID;
        }
        JSONObject dev = ShadowClib.findDev(handle);
        listen(handle, STEP_MS, code -> {
            if (code != null) {
                JSONObject learnt = new JSONObject();
                learnt.put("mKeyId", keyId);
                learnt.put("mState", dev.getJSONObject("state").getJSONObject("mWorkState").clone());
                ir.put("mLearntKey", learnt);
                ir.put("mLearntDataValid", true);
                ShadowClib.report(EVENT_DEV_INFO, handle, 0);
            }
            ShadowClib.report(code != null ? EVENT_LEARN_OK : EVENT_LEARN_TIME_OUT, handle, 0);
        });
        return RS_OK;
    }

    /**
     * The hub listens for the first code held up to it ("irHeard" of the device): hearMs later it
     * takes that code out and hands it on, or after 30 s it hands on null. A new listening, or
     * stopListening, ends the one under way.
     */
    static void listen(int handle, long hearMs, Consumer<Object> heard) {
        stopListening();
        JSONArray codes = ShadowClib.findDev(handle).getJSONArray("irHeard");
        boolean hears = codes != null && !codes.isEmpty();
        sListening = () -> {
            sListening = null;
            heard.accept(hears ? codes.remove(0) : null);
        };
        new Handler(Looper.getMainLooper()).postDelayed(sListening, hears ? hearMs : WAIT_IR_MS);
    }

    static void stopListening() {
        if (sListening != null) {
            new Handler(Looper.getMainLooper()).removeCallbacks(sListening);
            sListening = null;
        }
    }

    @Implementation
    protected static int jniWukongLearnStopLearnKey(int handle, byte keyId) {
        stopListening();
        return RS_OK;
    }

    @Implementation
    protected static int jniWukongLearnSetKeyInfo(int handle, byte keyId, String keyName) {
        JSONObject ir = learnIr(handle);
        JSONObject key = ir == null ? null : learnKey(ir, keyId);
        if (key == null) {
            return ir == null ? missing(handle) : RS_PARAM_INVALID;
        }
        key.put("mName", keyName);
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniWukongLearnDeleteKey(int handle, byte keyId) {
        JSONObject ir = learnIr(handle);
        if (ir == null || !ir.getJSONArray("mLearnKeys").remove(learnKey(ir, keyId))) {
            return ir == null ? missing(handle) : RS_PARAM_INVALID;
        }
        ShadowClib.report(EVENT_DEV_INFO, handle, 0);
        return RS_OK;
    }

    private static void matchLater(long ms, Runnable step) {
        sMatchSteps.add(step);
        new Handler(Looper.getMainLooper()).postDelayed(step, ms);
    }

    private static void stopMatching() {
        for (Runnable step : sMatchSteps) {
            new Handler(Looper.getMainLooper()).removeCallbacks(step);
        }
        sMatchSteps.clear();
    }

    /**
     * 对码: a step a second, each reported as the device does; the hub hears the first code held up
     * to it ("irHeard" of the device) and the cloud gives the code library of that code, which the
     * hub then uses (mIr.mCurPairId, added to its matched panels). With no code it gives up after
     * 30 s (error 1: no IR heard).
     */
    @Implementation
    protected static int jniWukongStartCodeMatch(int handle, boolean isSupportCodeMatchWithType, int learnCodeType) {
        JSONObject dev = ShadowClib.findDev(handle);
        if (dev == null || !dev.getBooleanValue("online")) {
            return dev == null ? RS_NOT_FOUND : RS_OFFLINE;
        }
        stopMatching();
        JSONArray heard = dev.getJSONArray("irHeard");
        boolean hears = heard != null && !heard.isEmpty();
        sMatch.currentStep = 0;
        sMatch.maxStep = (byte) (MATCH_STEPS.length + 1);
        sMatch.error = 0;
        sMatch.flag = 0;
        for (int i = 0; i < (hears ? MATCH_STEPS.length : 1); i++) {
            final int step = i;
            matchLater(STEP_MS * (i + 1), () -> {
                sMatch.currentStep = (byte) (step + 1);
                ShadowClib.report(MATCH_STEPS[step], handle, 0);
            });
        }
        if (!hears) {
            matchLater(WAIT_IR_MS, () -> {
                sMatch.error = ClibWukongCodeMatchState.ERR_CM_WAIT_IR_SINGLE;
                ShadowClib.report(MATCH_FAILED, handle, 0);
            });
            return RS_OK;
        }
        matchLater(STEP_MS * (MATCH_STEPS.length + 1), () -> {
            int code = heard.getIntValue(0);
            heard.remove(0);
            JSONObject state = dev.getJSONObject("state");
            if (state.getJSONObject("mIr") == null) {
                state.put("mIr", new JSONObject());
            }
            JSONObject ir = state.getJSONObject("mIr");
            if (ir.getJSONArray("mPairPanels") == null) {
                ir.put("mPairPanels", new JSONArray());
            }
            JSONObject panel = new JSONObject();
            panel.put("mId", code);
            panel.put("mState", state.getJSONObject("mWorkState").clone());
            ir.getJSONArray("mPairPanels").add(panel);
            ir.put("mCurPairId", code);
            sMatch.currentStep = sMatch.maxStep;
            ShadowClib.report(EVENT_DEV_INFO, handle, 0);
            ShadowClib.report(MATCH_OK, handle, 0);
        });
        return RS_OK;
    }

    @Implementation
    protected static int jniWukongStopCodeMatch(int handle) {
        stopMatching();
        ShadowClib.report(MATCH_STOPPED, handle, 0);
        return RS_OK;
    }

    @Implementation
    protected static int jniGetCodeMatchStat(ClibWukongCodeMatchState data, String jsonString, int handle) {
        data.currentStep = sMatch.currentStep;
        data.maxStep = sMatch.maxStep;
        data.error = sMatch.error;
        data.flag = sMatch.flag;
        return RS_OK;
    }
}
