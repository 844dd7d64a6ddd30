/*
 * Watches the native LAN probe list during provisioning to pick out newly configured devices.
 * startSearch() takes the current list as a baseline and starts timing. Each list-change event,
 * and a timer poll once the count reaches SF_MAX_CHECK_SPACE, re-reads the list and reports
 * accepted devices through ISearchResult. A device is accepted when its reported success time
 * falls within the elapsed search seconds plus a slack, or, with no time reported, when it is
 * absent from the baseline. The search runs only while the begin timestamp is non-zero.
 */
package com.galmevo.airplug.smartconfig.way.search;

import android.support.annotation.NonNull;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.RFGWS4Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.airplug.smartconfig.way.impl.ISearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanDevSearch implements TimeCounter.ITimeCallBack {

    /**
     * Elapsed-second mark used by isDirtyLanDev(): past it, every device type follows the
     * exact-time rule.
     */
    private static final int SF_POINT_END_AIRKSISS_CONFIG = 95;
    private static final int SF_MAX_CHECK_SPACE = 10;
    /**
     * Slack in seconds added to the elapsed time when checking sm_success_time.
     */
    private static final int THRESHOLD_VALID_TIME = 2;
    /**
     * Wall-clock millis at startSearch(); 0 means stopped, which isStopped() and notifySearched()
     * depend on.
     */
    private long mBeginSearchTimeStamp;

    protected ISearchResult mResultCallBack;
    protected List<FoundLanDev> mSearchLanDev = new ArrayList<>();
    /**
     * Devices treated as present before this round; narrowed after each lanDeviceChanged() pass
     * and null after clear().
     */
    protected List<LanDevInfo> mBaseLanDevInfos;

    private TimeCounter mTimeCounter;

    public LanDevSearch() {
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
        // Stopped at once so no poll fires before startSearch().
        mTimeCounter.stop();
    }

    private FoundLanDev findLanDevBySn(long sn) {
        for (FoundLanDev info : mSearchLanDev) {
            if (sn == info.getSn()) {
                return info;
            }
        }

        return null;
    }

    private int getCurrentTimeStamp() {
        // Seconds since startSearch(), counted from 1: with 2500 ms elapsed, 2500 / 1000 + 1 = 3.
        return (int) ((System.currentTimeMillis() - mBeginSearchTimeStamp) / 1000 + 1);
    }

    private void handleSearchedLanDev(@NonNull FoundLanDev lanDev) {
        mSearchLanDev.add(lanDev);
        notifySearched(lanDev);
    }

    /**
     * Returns false, meaning accept, only for a device not yet reported. Past second 95, or for
     * types other than CameraDev, RFGWS3Dev and RFGWS4Dev, a success time inside the window is
     * required; with no success time (0), absence from the baseline is enough. Before that mark,
     * those three types need home id 0, no baseline entry and a success time from 0 up to the
     * window.
     */
    private boolean isDirtyLanDev(LanDevInfo info) {
        // 已在搜索结果中的设备视为脏数据
        boolean isDity = true;

        if (!isExistedInSearchList(info.getSn())) {
            if (getCurrentTimeStamp() > SF_POINT_END_AIRKSISS_CONFIG
                    || !isWrapDevice(info)) { // exact search

                if (isInExactConfigTime(info)) {
                    // 只要在配置时间内成功，以此次配网成功为依据
                    isDity = false;
                } else {
                    // 未上报配网成功时间，以原始局域网列表为依据
                    if (info.sm_success_time == 0) {
                        isDity = isExistedInBase(info.getSn());
                    } else {
                        // 不在配置时间内成功，视为配网失败
                        isDity = true;
                    }
                }
            } else { // early search
                if (info.getHomeId() == 0) {
                    // 关联过的设备视为脏数据，未关联、不在原始局域网列表中且在配置时间内的设备视为非脏数据
                    isDity = isExistedInBase(info.getSn()) || !isWrapInConfigTime(info);
                } else {
                    isDity = true;
                }
            }
        }

        return isDity;
    }

    /**
     * Applies only the success-time window and the not-yet-reported check, ignoring the baseline.
     */
    private boolean isExactConfigDev(LanDevInfo info) {
        if (!isExistedInSearchList(info.getSn())
                && isInExactConfigTime(info)) {
            return true;
        }

        return false;
    }

    private boolean isExistedInBase(long sn) {
        if (mBaseLanDevInfos != null) {
            for (LanDevInfo info : mBaseLanDevInfos) {
                if (info != null && info.getSn() == sn) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isExistedInSearchList(long sn) {
        return findLanDevBySn(sn) != null;
    }

    /**
     * Unlike isInExactConfigTime(), a success time of 0 passes here, so for these types the
     * baseline and home id decide.
     */
    private boolean isInConfigTime(@NonNull LanDevInfo info) {
        if (info.sm_success_time <= getCurrentTimeStamp() + THRESHOLD_VALID_TIME
                && info.sm_success_time >= 0) {
            return true;
        }

        return false;
    }

    /**
     * Window example: at 10 s elapsed, success times 1 to 12 pass, while 13, 0 and negatives fail.
     */
    private boolean isInExactConfigTime(@NonNull LanDevInfo info) {
        if (info.sm_success_time <= getCurrentTimeStamp() + THRESHOLD_VALID_TIME
                && info.sm_success_time > 0) {
            return true;
        }

        return false;
    }

    private boolean isWrapDevice(@NonNull LanDevInfo info) {
        // Resolves the type class from dev_type and ext_type; a null class counts as not wrapped.
        return wrapSuccessTimeDev(ShareData.getDevTypeCallback().getDevTypeClass(info.dev_type, info.ext_type));
    }

    private boolean isWrapInConfigTime(@NonNull LanDevInfo info) {
        return isInConfigTime(info);
    }

    private void notifySearched(@NonNull FoundLanDev lanDev) {
        // Nothing is reported once stopped, though the device has already been added to
        // mSearchLanDev.
        if (mResultCallBack != null && !isStopped()) {
            mResultCallBack.resultCallBack(lanDev);
        }
    }

    private void recordBaseLanDev() {
        // Zeroes the start and stops the timer, so the snapshot is taken while stopped; a null
        // probe list keeps the previous baseline.
        mSearchLanDev.clear();
        mBeginSearchTimeStamp = 0;

        mTimeCounter.stop();

        LanDevInfo[] lanDevs = CLib.ClGetProbeList();
        if (lanDevs != null) {
            // Arrays.asList gives a fixed-size view backed by the array.
            mBaseLanDevInfos = Arrays.asList(lanDevs);
        }
    }

    private boolean wrapSuccessTimeDev(WuDev dev) {
        if (dev != null
                && (dev instanceof CameraDev
                || dev instanceof RFGWS3Dev
                || dev instanceof RFGWS4Dev))  {
            return true;
        }

        return false;
    }

    /**
     * 清除已缓存的搜索结果并停止计时
     */
    public void clear() {
        mSearchLanDev.clear();
        mBaseLanDevInfos = null;
        mBeginSearchTimeStamp = 0;

        mTimeCounter.stop();
    }

    public void eventCallBack(int event, int handle, int errno) {

        // Events are ignored while stopped.
        if (isStopped()) {
            return;
        }

        switch (event) {
            case 901: // lan device list changed
                mTimeCounter.resetTimer();
                lanDeviceChanged(true);
                break;

            default:
                break;
        }
    }

    public boolean isStopped() {
        return mBeginSearchTimeStamp == 0;
    }

    /**
     * Each pass reads and logs the probe list, then applies up to two accept rules, each stopping
     * at its first match. The exact-time rule for types other than the three wrapped ones always
     * runs, and the dirty-data rule runs only for events, so polls never accept wrapped types.
     */
    protected void lanDeviceChanged(boolean isFromEvent) {
        LanDevInfo[] lanDevs = CLib.ClGetProbeList();
        List<LanDevInfo> currentlanDevInfos = new ArrayList<>();

        String strMsg = "sn list:";
        if (lanDevs != null) {
            currentlanDevInfos = Arrays.asList(lanDevs);
        }

        for (LanDevInfo info : currentlanDevInfos) {
            Log.SmartConfig.d("lan dev sn " + info.getSn() + ", probTime=" + info.getProbeTime() +
                    ", curProbTime=" + getCurrentTimeStamp());
            strMsg +=  info.getSn() + " ";
        }
        Log.SmartConfig.d("current lan dev " + currentlanDevInfos.size() + "," + strMsg);

        for (LanDevInfo info : currentlanDevInfos) {
            // A device accepted here is now in mSearchLanDev, so the event loop below treats it as
            // dirty and cannot report it twice.
            if (isExactConfigDev(info)
                    && !isWrapDevice(info)) {
                handleSearchedLanDev(new FoundLanDev(info));
                break;
            }
        }

        if (isFromEvent) {
            for (LanDevInfo info : currentlanDevInfos) {
                if (!isDirtyLanDev(info)) { // not dirty lan dev
                    handleSearchedLanDev(new FoundLanDev(info));
                    break;
                }
            }
        }

        // The current list becomes the baseline, keeping only devices already in the baseline or
        // already reported, so unreported new devices stay candidates on later passes.
        List<LanDevInfo> nextBaseLanDevInfos = new ArrayList<>();
        for (LanDevInfo info : currentlanDevInfos) {
            if (isExistedInBase(info.getSn()) || isExistedInSearchList(info.getSn())) {
                nextBaseLanDevInfos.add(info);
            }
        }
        mBaseLanDevInfos = nextBaseLanDevInfos;
    }

    public final void setResultCallBack(ISearchResult callBack) {
        mResultCallBack = callBack;
    }

    public void startSearch() {
        recordBaseLanDev();
        Log.SmartConfig.d("start search lan dev");
        // Set after recordBaseLanDev(), which zeroes it; a non-zero start is what marks the search
        // as running.
        mBeginSearchTimeStamp = System.currentTimeMillis();

        mTimeCounter.start();
    }

    public void stopSearch() {
        // Same as clear(): drops results and baseline and stops the timer.
        clear();
    }

    @Override
    public void timeCallBack(int count) {
        // Polls pass false, so only the exact-time rule runs for them.
        if (count >= SF_MAX_CHECK_SPACE) { // safe time polling
            mTimeCounter.resetTimer();
            lanDeviceChanged(false);
        }
    }
}
