/*
 * Drives the login of one provisioned device. startLogin adds the device to the framework and
 * starts a TimeCounter, and timeCallBack then checks on each tick whether the device is online.
 * Results go out as SmartConfigEventMapper events through the shared kit event dispatcher, not as
 * return values. mStarting makes later startLogin calls ignored until stopLogin clears it.
 */
package com.galmevo.wukit.smartconfig.login;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;
import com.galmevo.wukit.smartconfig.SmartConfigEventMapper;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.Log;

public class DeviceLoginImpl implements TimeCounter.ITimeCallBack, DeviceLoginInterface {
    private static final int SF_LOGIN_OVERTIME = 30;
    /**
     * Ticks below this second are ignored, giving the device time to come online before the first
     * check.
     */
    private static final int SF_MIN_LOGIN_TIME = 5;

    private SmartConfigDevicesInterface mDevImpl;
    private TimeCounter mTimeCounter;
    private boolean mStarting;

    public DeviceLoginImpl() {
        this.mTimeCounter = new TimeCounter();
        this.mTimeCounter.setTimeCallBack(this);
    }

    // return codes of addToFramework that count as a successful start
    private boolean isOkRet(int ret) {
        // EXIST, BAD_PASSWD and OFF_LINE still start the timer, so only the online check decides
        // success.
        return ret == KitRs.OK
                || ret == KitRs.EXIST
                || ret == KitRs.BAD_PASSWD
                || ret == KitRs.OFF_LINE;
    }

    private void notifyStateCallBack(int whatState, int ptrArg, int errCode) {
        Log.SmartConfig.d("login notify event=%d, handle=%d, err=%d", whatState, ptrArg, errCode);
        ShareData.sKitEventDispatcher.dispatchEvent(whatState, ptrArg, errCode);
    }

    @Override
    public boolean isLogging() {
        return mStarting;
    }

    @Override
    public void startLogin(SmartConfigDevicesInterface dev) {
        if (dev == null) {
            Log.SmartConfig.e("devImpl is null!!!");
            return;
        }

        // A login already running keeps its device; the new one is only logged and dropped.
        if (isLogging()) {
            Log.SmartConfig.e("is start login, curDev=%s, newDev=%s", mDevImpl.toString(), dev.toString());
            return;
        }

        this.mDevImpl = dev;
        int ret = mDevImpl.addToFramework();
        // On failure mStarting stays false and the timer is never started, so LOGIN_FAILED is the
        // only outcome.
        if (!isOkRet(ret)) {
            Log.SmartConfig.e("do dev[%s] login start ret=%d failed!!!", dev.toString(), ret);
            notifyStateCallBack(SmartConfigEventMapper.SC_EVENT_LOGIN_FAILED, 0, 0);
            return;
        }

        Log.SmartConfig.d("do dev[%s] login start ret=%d", dev.toString(), ret);
        mStarting = true;
        mTimeCounter.start();
    }

    @Override
    public void stopLogin() {
        mStarting = false;
        mTimeCounter.stop();
        Log.SmartConfig.d("do login stop");
    }

    @Override
    public void timeCallBack(int second) {
        Log.SmartConfig.d("start check login state, dev=[%s], time=%d", mDevImpl.toString(), second);
        if (second < SF_MIN_LOGIN_TIME) return;

        DevInfoInterface devInf = mDevImpl.getDevInterface();
        if (devInf != null && devInf.isOnline()) {
            notifyStateCallBack(SmartConfigEventMapper.SC_EVENT_LOGIN_SUCCESS, 0, 0);
            stopLogin();
        } else {
            // From second 30 each offline tick reports overtime again; this branch does not call
            // stopLogin, so mStarting stays true.
            if (second >= SF_LOGIN_OVERTIME) {
                notifyStateCallBack(SmartConfigEventMapper.SC_EVENT_LOGIN_OVERTIME, 0, 0);
            }
        }
    }
}
