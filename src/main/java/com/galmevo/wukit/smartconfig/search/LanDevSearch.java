/*
 * Watches the LAN probe list for one newly provisioned device. startSearch snapshots the current
 * probe list as a baseline, records the start time, starts a TimeCounter and registers for
 * dispatcher event 201; stopSearch undoes this. Each check, on event 201 or when the counter
 * reaches SF_MAX_CHECK_SPACE, takes the first supported device probed within the elapsed search
 * window or, on the event path only, one passing the dirty filter. That device is appended to
 * mSearchLanDev and SC_EVENT_SEARCH is dispatched; a check that finds nothing makes the current
 * list the new baseline.
 */
package com.galmevo.wukit.smartconfig.search;

import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.SmartConfigEventMapper;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @类说明: 搜索设备
 */
public class LanDevSearch implements KitEventHandler, TimeCounter.ITimeCallBack {

    private static final int SF_MAX_CHECK_SPACE = 10;
    private static final int THRESHOLD_VALID_TIME = 2;

    private List<FoundLanDev> mSearchLanDev = new ArrayList<>();
    private List<ProbeDevInfo> mBaseLanDevInfos;
    private long mBeginSearchTimeStamp;
    private TimeCounter mTimeCounter;

    public LanDevSearch() {
        this.mTimeCounter = new TimeCounter();
        this.mTimeCounter.setTimeCallBack(this);
        // Stopped right after wiring, so nothing ticks until startSearch.
        this.mTimeCounter.stop();
    }

    private FoundLanDev findLanDevBySn(long sn) {
        for (FoundLanDev dev : mSearchLanDev) {
            if (sn == dev.getSn()) {
                return dev;
            }
        }
        return null;
    }

    private int getCurrentTimeStamp() {
        // Elapsed whole seconds plus one: 2500 ms after start gives 2500/1000 + 1 = 3.
        return (int) ((System.currentTimeMillis() - mBeginSearchTimeStamp) / 1000 + 1);
    }

    private void handleSearchedLanDev(@NonNull FoundLanDev lanDev) {
        Log.SmartConfig.d("found new lan dev, sn=%d", lanDev.getSn());
        // Once added, the sn counts as seen in isExistedInSearchList, so later checks skip it.
        mSearchLanDev.add(lanDev);
        ShareData.sKitEventDispatcher.dispatchEvent(SmartConfigEventMapper.SC_EVENT_SEARCH, 0, 0);
    }

    /**
     * 判断是否脏设备
     * <p>
     * 更改此方法需要测试胜之声、开关插座、路由通等设备配网
     * 脏设备:
     * 1 探测时间是负数，但不是省时模式的设备
     * 2 探测时间是正数的设备
     * 3 属于当前家庭的设备
     * 4 属于基础数据的设备
     */
    private boolean isDirtyLanDev(ProbeDevInfo info) {
        // Returns false, which lanDeviceChanged treats as usable, only for a device not yet found,
        // with home id 0, absent from the baseline, and with either probe time 0 or a negative
        // probe time on a type accepted by isWrapDevice; every other case returns true.
        if (isExistedInSearchList(info.getSn())) return true;

        if (info.getProbeTime() < 0) {
            if (!isWrapDevice(info)) {
                return true;
            } else {
                if (info.getHomeId() == 0 && !isExistedInBase(info.getSn())) {
                    return false;
                }
                return true;
            }
        } else if (info.getProbeTime() == 0) {
            if (info.getHomeId() == 0) {
                return isExistedInBase(info.getSn());
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 是否是配网模式下新连接的设备
     */
    private boolean isExactConfigDev(ProbeDevInfo info) {
        if (isExistedInSearchList(info.getSn())) return false;

        return isInExactConfigTime(info) && info.getHomeId() == 0;
    }

    private boolean isExistedInBase(long sn) {
        if (mBaseLanDevInfos != null) {
            for (ProbeDevInfo info : mBaseLanDevInfos) {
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

    private boolean isInExactConfigTime(@NonNull ProbeDevInfo info) {
        // Accepts probe times in (0, elapsed + 2]: 12 s into the search the stamp is 13, so 1 to
        // 15 pass.
        return info.getProbeTime() <= getCurrentTimeStamp() + THRESHOLD_VALID_TIME &&
                info.getProbeTime() > 0;
    }

    /**
     * 是否是胜之声等时间校验不准的设备
     */
    private boolean isWrapDevice(@NonNull ProbeDevInfo info) {
        ClibDevDigest digest = info.getDigest();
        if (digest == null) return false;
        return ShareData.sDataManager.isScTimeUncheckType(
                digest.getSubtype(), digest.getExttype(), digest.getExtratype());
    }

    private void recordBaseLanDev() {
        mSearchLanDev.clear();
        // clear() nulls the baseline, so the snapshot must be taken after it.
        clear();

        mBaseLanDevInfos = ShareData.sDataManager.getProbeInfo();
    }

    public void clear() {
        this.mBaseLanDevInfos = null;
        this.mBeginSearchTimeStamp = 0;
        this.mTimeCounter.stop();
    }

    public FoundLanDev getLastFoundDev() {
        return mSearchLanDev.size() > 0 ? mSearchLanDev.get(mSearchLanDev.size() - 1) : null;
    }

    public boolean isStopped() {
        // The zero start time set by clear() marks the search as stopped.
        return mBeginSearchTimeStamp == 0;
    }

    protected void lanDeviceChanged(boolean isContainSearchDev) {
        List<ProbeDevInfo> devInfos = ShareData.sDataManager.getProbeInfo();
        int curTimeStamp = getCurrentTimeStamp();
        for (ProbeDevInfo info : devInfos) {
            Log.SmartConfig.d("lan dev sn=%d, probTime=%d, curProbTime=%d, homeId=%d",
                    info.getSn(), info.getProbeTime(), curTimeStamp, info.getHomeId());
        }

        FoundLanDev lanDev = null;
        // The break keeps each call to at most one found device.
        for (ProbeDevInfo info : devInfos) {
            if (isExactConfigDev(info) && ShareData.sDataManager.isSupportType(info.getDigest())) {
                lanDev = new FoundLanDev(info); break;
            }
        }

        if (lanDev != null) {
            handleSearchedLanDev(lanDev);
        } else if (isContainSearchDev) {
            for (ProbeDevInfo info : devInfos) {
                if (!isDirtyLanDev(info) && ShareData.sDataManager.isSupportType(info.getDigest())) {
                    Log.SmartConfig.d("found a dirty dev");
                    lanDev = new FoundLanDev(info); break;
                }
            }

            if (lanDev != null) {
                handleSearchedLanDev(lanDev);
            } else {
                // Nothing found: the current list becomes the baseline, so devices seen now count
                // as old in later checks.
                mBaseLanDevInfos = devInfos;
            }
        } else {
            mBaseLanDevInfos = devInfos;
        }
    }

    @Override
    public void onKitEventReceived(int eventID, int ptrArg, int errCode) {
        if (eventID == 201) {
            mTimeCounter.resetTimer();
            lanDeviceChanged(true);
        }
    }

    public void startSearch() {
        recordBaseLanDev();

        Log.SmartConfig.d("start search lan dev");
        this.mBeginSearchTimeStamp = System.currentTimeMillis();
        this.mTimeCounter.start();
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 201);
    }

    public void stopSearch() {
        clear();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void timeCallBack(int second) {
        // Nothing happens until the counter reaches SF_MAX_CHECK_SPACE; the reset makes the next
        // check wait as long again.
        if (second < SF_MAX_CHECK_SPACE) {
            return;
        }
        mTimeCounter.resetTimer();
        lanDeviceChanged(false);
    }
}
