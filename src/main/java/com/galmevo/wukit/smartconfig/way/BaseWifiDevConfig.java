/*
 * Shared run of a Wi-Fi provisioning method whose subclasses supply the native start and stop
 * commands. start starts a TimeCounter and a LanDevSearch, issues doStartCmd and listens for
 * SC_EVENT_SEARCH. The first such event wraps the last found device's sn in mDevImpl, stops the
 * search and reports SC_EVENT_CONFIG_SEARCH_READY. Each timer tick reports the seconds left, calls
 * waitDeviceConnect when they equal mWaitTime, and at zero reports a timeout and stops.
 */
package com.galmevo.wukit.smartconfig.way;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventDispatcher;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;
import com.galmevo.wukit.smartconfig.SmartConfigEventMapper;
import com.galmevo.wukit.smartconfig.SmartConfigWifiDeviceImpl;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.smartconfig.search.LanDevSearch;
import com.galmevo.wukit.tools.Log;

/**
 * @类说明: wifi设备配网基类
 */
public abstract class BaseWifiDevConfig implements KitEventHandler, TimeCounter.ITimeCallBack, SmartConfigInterface {

    private SmartConfigDevicesInterface mDevImpl;
    private LanDevSearch mDevSearch;
    private TimeCounter mTimeCounter;
    private String mName;
    /**
     * Target network SSID as raw bytes; null makes start report SC_EVENT_CONFIG_ERR_SSID and do
     * nothing else.
     */
    protected byte[] mWifiOccSsid;
    protected String mWifiPassword = "";
    protected int mDurationTime;
    /**
     * Seconds left on the timer at which waitDeviceConnect runs.
     */
    protected int mWaitTime;

    public abstract int doStartCmd();
    public abstract int doStopCmd();

    public BaseWifiDevConfig(String name) {
        this.mName = name == null ? "" : name;
        this.mDevSearch = new LanDevSearch();
        this.mTimeCounter = new TimeCounter();
        this.mTimeCounter.setTimeCallBack(this);
    }

    @Override
    public String getConfigerName() {
        return mName;
    }

    public int getDurationTime() {
        return mDurationTime;
    }

    @Override
    public SmartConfigDevicesInterface getSuccessDevices() {
        return mDevImpl;
    }

    protected void notifyState(int whatState) {
        notifyState(whatState, 0, 0);
    }

    protected void notifyState(int whatState, int ptrArg, int errCode) {
        Log.SmartConfig.d("baseconfig notify event=%d, er=%d", whatState, errCode);
        ShareData.sKitEventDispatcher.dispatchEvent(whatState, 0, errCode);
    }

    @Override
    public void onKitEventReceived(int eventID, int ptrArg, int errCode) {
        // LanDevSearch adds the device before dispatching SC_EVENT_SEARCH, so the last found device
        // is the one that raised it.
        if (eventID != SmartConfigEventMapper.SC_EVENT_SEARCH) return;

        mDevImpl = new SmartConfigWifiDeviceImpl(mDevSearch.getLastFoundDev().getSn());
        mDevSearch.stopSearch();
        notifyState(SmartConfigEventMapper.SC_EVENT_CONFIG_SEARCH_READY);
    }

    public void setConfigTime(int durationTime, int waitTime) {
        this.mDurationTime = durationTime;
        this.mWaitTime = waitTime;
    }

    public void setWifiSsidAndPwd(byte[] ssid, String pwd) {
        this.mWifiOccSsid = ssid;
        // A null password is stored as an empty string.
        mWifiPassword = pwd == null ? "" : pwd;
    }

    @Override
    public void start() {
        if (mWifiOccSsid == null) {
            notifyState(SmartConfigEventMapper.SC_EVENT_CONFIG_ERR_SSID);
            return;
        }

        Log.SmartConfig.d("print: ssid=%s, pwd=%s, duration=%d, waitTime=%d",
                new String(mWifiOccSsid), "******", mDurationTime, mWaitTime);
        Log.SmartConfig.d("OK start state");
        // Drops a device from a previous run, so getSuccessDevices returns null until a new one is
        // found.
        this.mDevImpl = null;
        mTimeCounter.start();
        mDevSearch.startSearch();
        doStartCmd();

        KitEventDispatcher.getInstance().registerEvent(this, 0, SmartConfigEventMapper.SC_EVENT_SEARCH);
    }

    @Override
    public void stop() {
        Log.SmartConfig.d("OK stop state");
        // Native stop first, then the timer and search, then the event registration.
        doStopCmd();
        mTimeCounter.stop();
        mDevSearch.stopSearch();
        KitEventDispatcher.getInstance().unRegisterEvent(this);
    }

    @Override
    public void timeCallBack(int second) {
        // errCode of SC_EVENT_TIMER carries the seconds left: with 80 total and 30 wait, waiting
        // starts at second 50 and the run ends at second 80.
        int restTime = mDurationTime - second;
        notifyState(SmartConfigEventMapper.SC_EVENT_TIMER, 0, restTime);
        if (restTime <= 0) {
            notifyState(SmartConfigEventMapper.SC_EVENT_TIME_OUT);
            stop();
        } else if (restTime == mWaitTime) {
            waitDeviceConnect();
        }
    }

    public void waitDeviceConnect() {
        Log.SmartConfig.d("OK waiting state");
        // Only the native command stops here; the timer and LAN search keep running, so a device
        // can still be found until time runs out.
        doStopCmd();
    }
}
