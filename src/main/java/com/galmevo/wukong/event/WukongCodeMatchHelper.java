/*
 * Drives an infrared code-match session for one Wukong device. buildInstance registers an event
 * hook on the proc named wukit_ue_proc_thread and a mapper on the shared event pump.
 * startMatchCode and stopMatchCode then call the device and dispatch the init event or failures
 * directly. As native events arrive, the hook refreshes the cached match state for state-change,
 * success and failure ids, and the mapper reads that state's error for match failures. Callers
 * poll progress and the same-code flag from the same cached state, and every access locks on it;
 * release undoes the registration.
 */
package com.galmevo.wukong.event;

import android.support.annotation.Nullable;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.data.ClibWukongCodeMatchState;
import com.galmevo.wukong.dev.WukongDev;

/**
 * function:
 *   悟空红外对码流程帮助类
 */
public final class WukongCodeMatchHelper {
    /**
     * Because these names are fixed, a second helper's registration replaces the first helper's
     * hook and mapper rather than adding to them.
     */
    private static final String WK_CODE_MATCH_HOOK = "wukong.code.match.hook";
    private static final String WK_CODE_MATCH_MAPPER = "wukong.code.match.mapper";

    /** 对码超时时间 */
    private static final int WK_CODE_MATCH_TIME_OUT = 120;
    /**
     * getCodeMatchStat fills this object in place, and it is also the lock for every read and
     * write of it. Progress, error and flag therefore come from one snapshot.
     */
    private ClibWukongCodeMatchState mState = new ClibWukongCodeMatchState();
    private WukongCodeMatchEventMapper mEventMapper;

    private WukongDev mWukongDev;

    /** 最近注册钩子的帮助类 */
    private static WukongCodeMatchHelper sHookOwner;

    @Nullable
    public static WukongCodeMatchHelper buildInstance(WukongDev wukongDev) {
        if (wukongDev == null) {
            Log.CodeMatch.e("error param: wukongDev==null");
            return null;
        }
        WukongCodeMatchHelper matchHelper = new WukongCodeMatchHelper(wukongDev);

        return matchHelper.initMatchHelper() ? matchHelper : null;
    }
    private WukongCodeMatchHelper(WukongDev wukongDev) {
        mWukongDev = wukongDev;
    }

    /**
     * Removing by name before adding means an earlier helper's hook and mapper are replaced, not
     * duplicated. sHookOwner then records this helper as the one whose release may undo the
     * registration.
     */
    private boolean initMatchHelper() {
        BaseClibEventProc wuKitUeProc = ShareData.sClibEventDispatcher.findProc(
                "wukit_ue_proc_thread");
        if (wuKitUeProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name "
                    + "wukit_ue_proc_thread");
            return false;
        }
        // 注册匹配事件
        wuKitUeProc.removeEventHook(WK_CODE_MATCH_HOOK);
        // The hook registers for this device's handle and for events 1200–1299.
        wuKitUeProc.addEventHook(new WukongCodeMatchEventHook(mWukongDev.getHandle(),
                WK_CODE_MATCH_HOOK));
        sHookOwner = this;
        // 添加WuKit层与应用层之间的matcher
        ShareData.sClibEventPump.removeEventMapper(WK_CODE_MATCH_MAPPER);
        mEventMapper = new WukongCodeMatchEventMapper(this, WK_CODE_MATCH_MAPPER);
        ShareData.sClibEventPump.addEventMapper(mEventMapper);

        return true;
    }

    /**
     * Sends an application event straight to the kit dispatcher, bypassing the mapper. It is used
     * for outcomes that are known as soon as the device call returns.
     */
    private void pumpEvent(int msgId, int errorNum) {
        ShareData.sKitEventDispatcher.dispatchEvent(msgId, mWukongDev.getHandle(), errorNum);
        Log.CodeMatch.d("pump event=" + msgId + ",errno=" + errorNum);
    }

    /**
     * Runs from the hook while the getters may be called elsewhere, which is why the fetch happens
     * inside the lock.
     */
    private void updateMatchState() {
        synchronized (mState) {
            if (mWukongDev == null) {
                return;
            }
            mWukongDev.getCodeMatchStat(mState);
        }
    }

    public int getCodeMatchErrNo() {
        synchronized (mState) {
            return mState.error;
        }
    }

    /**
     * 获取匹配进度
     * @return 匹配进度值 0-100
     */
    public int getCodeMatchProgress() {
        synchronized (mState) {
            byte curStep = mState.currentStep;
            byte maxStep = mState.maxStep;
            int progress = 0;
            if (maxStep != 0) {
                // Float division avoids integer truncation to 0. With curStep 3 and maxStep 4 the
                // result is 0.75 × 100 = 75; with 1 of 3 it is 33.33, which the cast truncates to
                // 33. A maxStep of 0 keeps progress at 0. Negative results, which are possible
                // because the bytes are signed, are raised to 0.
                progress = (int) (curStep * 1.0f / maxStep * 100);
            }
            return progress < 0 ? 0 : progress;
        }
    }

    /**
     * 获取是否继续上次匹配
     * @return true:继续进行上次匹配 false:从头进行对码
     */
    public boolean isSameCodeMatch() {
        synchronized (mState) {
            // Reflects the flag as of the last refresh triggered by the hook. Before any refresh,
            // it holds whatever a new ClibWukongCodeMatchState starts with.
            return mState.flag == ClibWukongCodeMatchState.MATCH_SAME_CODE;
        }
    }

    public void release() {
        // The hook and the mapper are removed by name, so only the helper that registered them
        // last removes them; a newer helper's stay.
        if (sHookOwner != this) {
            return;
        }
        sHookOwner = null;
        // If the proc can no longer be found, only the mapper is removed.
        BaseClibEventProc wuKitUeProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (wuKitUeProc != null) {
            // 取消注册匹配事件
            wuKitUeProc.removeEventHook(WK_CODE_MATCH_HOOK);
        }
        // 取消matcher
        ShareData.sClibEventPump.removeEventMapper(mEventMapper);
    }

    /**
     * Requests a match with a timeout value of 120 and reports the outcome as an event instead of
     * returning it. A non-zero result gives CODE_MATCH_EVENT_FAILED with
     * CODE_MATCH_ERR_START_FAILED; zero gives CODE_MATCH_EVENT_INIT_ENV with error 0. Later
     * progress arrives through the hook and mapper, so buildInstance must have succeeded first.
     */
    public void startMatchCode() {
        int ret = mWukongDev.startCodeMatch(WK_CODE_MATCH_TIME_OUT);
        Log.CodeMatch.d("start match code ret=" + ret);
        if (ret != 0) {
            pumpEvent(WukongCodeMatchEventMapper.CODE_MATCH_EVENT_FAILED,
                    WukongCodeMatchEventMapper.CODE_MATCH_ERR_START_FAILED);
        } else {
            pumpEvent(WukongCodeMatchEventMapper.CODE_MATCH_EVENT_INIT_ENV, 0);
        }
    }

    /**
     * A successful stop dispatches nothing here. The stop confirmation comes from native event
     * 1212 through the mapper.
     */
    public void stopMatchCode() {
        int ret = mWukongDev.stopCodeMatch();
        Log.CodeMatch.d("stop match code ret=" + ret);
        if (ret != 0) {
            pumpEvent(WukongCodeMatchEventMapper.CODE_MATCH_EVENT_FAILED,
                    WukongCodeMatchEventMapper.CODE_MATCH_ERR_STOP_FAILED);
        }
    }

    /**
     * 对码事件钩子
     */
    private class WukongCodeMatchEventHook extends ClibEventHook {

        WukongCodeMatchEventHook(int hdl, String name) {
            super(name);
            registerCareEvent(hdl, 1200, 1299);
        }

        @Override
        public boolean procEvent(int event, int errno, int hdl) {
            // Returns true for every id it recognizes and false for the rest. Only ids whose
            // mapping needs fresh state trigger a fetch: 1211 for progress, and 1213 and the
            // failures, since 1259's mapped error is read from this state.
            switch (event) {
                case 1209:
                case 1210:
                case 1212:
                    // 不主动更新MatchState，循环会一直调用state接口
                    break;
                case 1211:
                case 1213:
                case 1257:
                case 1258:
                case 1259:
                    updateMatchState();
                    break;
                default:
                    return false;
            }

            return true;
        }
    }
}
