/*
 * Runs a per-device matching session with the native layer and reports its progress to callers
 * through a single shared instance. startMatch registers an event hook on the
 * "wukit_ue_proc_thread" processor and an event mapper on the pump, then asks the native side to
 * start matching. The hook listens for events 1200 to 1299 on the session handle and refreshes a
 * status object that the native side fills. On event 1272 it starts matching the next recommended
 * key. The progress, error and next-key getters read a cloned snapshot of that status, and
 * stopMatch removes the hook and mapper and stops the native session.
 */
package com.galmevo.wukong.event;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventMapper;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.data.ClibPairRcMatchStat;
import com.galmevo.wukong.dev.WukongRcPanelDev;

/**
 * 主机学习机顶盒信号辅助类
 */
public class WukongStbMatchHelper {
    /**
     * startMatch removes any hook and mapper already registered under these names before adding
     * new ones.
     */
    private static final String WK_RC_MATCH_HOOK = "rc.match.hook";
    private static final String WK_RC_MATCH_MAPPER = "rc.match.mapper";
    /**
     * Progress is reported per mille. For example, step 3 of 12 gives 3 * 1000 / 12 = 250.
     */
    private static final int MAX_PROGRESS = 1000;
    /**
     * This wait limit is passed both to the first native match call and to every follow-up
     * next-key call.
     */
    private static final int CLOUD_MATCH_WAIT_TIME_OUT = 120;

    private static final WukongStbMatchHelper ourInstance = new WukongStbMatchHelper();

    /**
     * Handle and remote id are kept so that stopMatch can address the same native session.
     */
    private int mHandle;
    private byte mRcId;
    /**
     * This field is null when no session is running, and each getter then returns 0.
     */
    private StbMatchEventHook mEventHook;

    private WukongStbMatchHelper() {
    }

    public static WukongStbMatchHelper getInstance() {
        return ourInstance;
    }

    public int getCurrentProgress() {
        // The field is copied to a local first, so a stopMatch that nulls it between the check and
        // the use cannot cause a NullPointerException.
        StbMatchEventHook eventHook = mEventHook;
        if (eventHook == null) return 0;
        ClibPairRcMatchStat stat = eventHook.getMatchStat();
        // The max step stays 0 until the native side fills the status, so this check avoids a
        // division by zero.
        if (stat.mMaxStep == 0) return 0;
        return stat.mCurStep * MAX_PROGRESS / stat.mMaxStep;
    }

    public byte getErrorNo() {
        StbMatchEventHook eventHook = mEventHook;
        if (eventHook == null) return 0;
        return eventHook.getMatchStat().mError;
    }

    public byte getNextStepId() {
        StbMatchEventHook eventHook = mEventHook;
        if (eventHook == null) return 0;
        return eventHook.getMatchStat().mRecommonKeyId;
    }

    public int startMatch(int handle, byte rcId) {
        // If the processor is missing, the method returns -1, and nothing is registered or
        // started.
        BaseClibEventProc baseClibEventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (baseClibEventProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return -1;
        }

        baseClibEventProc.removeEventHook(WK_RC_MATCH_HOOK);
        // The hook and mapper are installed before the native start, so that events raised right
        // after the start are already caught.
        mEventHook = new StbMatchEventHook(handle, rcId, WK_RC_MATCH_HOOK);
        baseClibEventProc.addEventHook(mEventHook);
        ShareData.sClibEventPump.removeEventMapper(WK_RC_MATCH_MAPPER);
        ShareData.sClibEventPump.addEventMapper(new StbMatchEventMapper(WK_RC_MATCH_MAPPER));

        mHandle = handle;
        mRcId = rcId;
        return WukongRcPanelDev.jniWkRcStartMatch(mHandle, mRcId, CLOUD_MATCH_WAIT_TIME_OUT);
    }

    public int stopMatch() {
        // The hook is cleared first, so the getters return 0 even when the processor lookup fails.
        // In that case the method returns -1 and the native stop is never called.
        mEventHook = null;
        BaseClibEventProc baseClibEventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (baseClibEventProc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return -1;
        }

        baseClibEventProc.removeEventHook(WK_RC_MATCH_HOOK);
        ShareData.sClibEventPump.removeEventMapper(WK_RC_MATCH_MAPPER);
        return WukongRcPanelDev.jniWkRcStopMatch(mHandle, mRcId);
    }

    private static class StbMatchEventHook extends ClibEventHook {
        private int mHandle;
        private byte mRcId;
        private ClibPairRcMatchStat mStat = new ClibPairRcMatchStat();

        public StbMatchEventHook(int handle, byte rcId, String procName) {
            super(procName);
            mHandle = handle;
            mRcId = rcId;
            // The hook only receives event types 1200 to 1299 for this handle.
            registerCareEvent(handle, 1200, 1299);
        }

        private ClibPairRcMatchStat buildMatchStat(int errno) {
            ClibPairRcMatchStat matchStat = new ClibPairRcMatchStat();
            matchStat.mError = (byte) errno;
            return matchStat;
        }

        /**
         * Writes lock on mStat so they never interleave with a native refresh or a clone.
         */
        private void setMatchStatErr(int errno) {
            synchronized (mStat) {
                mStat.mError = (byte) errno;
            }
        }

        /**
         * The native call fills mStat in place while holding its lock.
         */
        private void updateMatchStat() {
            synchronized (mStat) {
                WukongRcPanelDev.jniWkRcGetMatchStat(mHandle,
                        JniUtil.toJniClassName(ClibPairRcMatchStat.class), mStat);
            }
        }

        /**
         * The request uses the recommended key id from the most recent status refresh.
         */
        void doNextKeyMatch() {
            int ret = WukongRcPanelDev.jniWkRcStartNextMatch(mHandle, mRcId,
                    CLOUD_MATCH_WAIT_TIME_OUT, mStat.mRecommonKeyId);
            Log.CodeMatch.d("do next key match ret=" + ret);
        }

        ClibPairRcMatchStat getMatchStat() {
            synchronized (mStat) {
                // Callers get a copy, so later native refreshes do not change a snapshot they
                // already hold.
                return mStat.clone();
            }
        }

        @Override
        public boolean procEvent(int type, int handle, int errno) {
            Log.CodeMatch.d("code match event=" + type + ",handle=" + handle + ",errno=" + errno);
            // The method returns true for each listed type and false for every other type.
            switch (type) {
                case 1210:
                case 1213:
                    break;
                case 1211:
                case 1259:
                    updateMatchStat();
                    break;
                // 记录错误码
                case 1257:
                    // The cast wraps the value to fit a byte, so 257 is stored as 1 and 258 as 2.
                    setMatchStatErr(257);
                    break;
                case 1258:
                    setMatchStatErr(258);
                    break;
                // 刷新状态后继续匹配下一个按键
                case 1272:
                    // The status is refreshed first so that doNextKeyMatch sends the newly
                    // recommended key.
                    updateMatchStat();
                    doNextKeyMatch();
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    private static class StbMatchEventMapper extends BaseClibEventMapper {
        public StbMatchEventMapper(String procName) {
            super(procName, 1200, 1299);
        }

        @Override
        public int doMapEvent(int ueType, int errorNo) {
            // Error events 1257 to 1259 all map to 807, and unlisted types map to -2.
            switch (ueType) {
                case 1210:
                    return 803;
                case 1211:
                    return 804;
                case 1213:
                    return 806;
                case 1257:
                case 1258:
                case 1259:
                    return 807;
                case 1272:
                    return 808;
                default:
                    return -2;
            }
        }
    }
}
