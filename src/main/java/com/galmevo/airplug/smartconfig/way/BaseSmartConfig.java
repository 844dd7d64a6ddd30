/*
 * Shared state machine for a provisioning round. setWifiInfo() must supply a non-empty SSID before
 * start(); start() calls the subclass's startSendDp() and sets STARTED, or ERROR on failure.
 * waitDeviceConnect() needs STARTED, stops sending and sets WAITING. stop() stops sending from any
 * state and sets STOPPED. Failures in start() go to the optional IConfigState callback and are
 * also returned, while waitDeviceConnect() only returns its codes.
 */
package com.galmevo.airplug.smartconfig.way;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.smartconfig.way.impl.IConfigState;

public abstract class BaseSmartConfig {

    /**
     * Optional listener; notifyState() skips it while null.
     */
    protected IConfigState mConfigState;

    // 事件
    public static final String KEY_EVENT = "event";
    // 错误码
    public static final String KEY_ERRNO = "errno";

    public static final String KEY_HANDLE = "handle";

    private static boolean isEmptyArray(byte[] data) {
        return data == null || data.length == 0;
    }

    // 路由器ssid
    protected byte[] mWifiOccSsid;
    // 路由器密码
    protected String mWifiPassword = "";

    /**
     * Read by isStarted() and isWaiting(); start() does not check it, so a second start() sends
     * again.
     */
    protected State mState = State.STOPPED;

    protected enum State {
        // 已经开始配置
        STARTED,
        // 等待设备连接
        WAITING,
        // 已经停止
        STOPPED,
        // 发生错误
        ERROR,
    }

    /**
     * Returns 0 on a match, otherwise logs and returns -1 without changing the state; callers
     * choose the next state.
     */
    protected int checkState(State state) {
        // 检查状态是否正确
        if (mState != state) {
            Log.SmartConfig.e("config err state:" + state + ", cur:" + mState);
            return -1;
        }
        return 0;
    }

    public final void setConfigCallBack(IConfigState configState) {
        this.mConfigState = configState;
    }

    /**
     * A null or empty SSID is only logged, keeping any earlier SSID and password; a null password
     * becomes an empty string. The array reference itself is stored.
     */
    public final void setWifiInfo(byte[] ssid, String pwd) {
        if (!isEmptyArray(ssid)) {
            this.mWifiOccSsid = ssid;
            this.mWifiPassword = (pwd == null ? "" : pwd);
        } else {
            Log.SmartConfig.e("empty ssid");
        }
    }

    public boolean isStarted() {
        // 配网已经开始或等待
        return mState == State.STARTED || mState == State.WAITING;
    }

    public boolean isWaiting() {
        // 等待设备连接
        return mState == State.WAITING;
    }

    public int start() {
        int res = 0;
        if (isEmptyArray(mWifiOccSsid)) {
            Log.SmartConfig.e("need call setWifiInfo() first!");
            mState = State.ERROR;
            // Reports -1, the same value as STATE_ERR, without calling startSendDp().
            res = notifyState(-1);
        } else {
            // Subclass hook; 0 means sending began.
            int ret = startSendDp();
            if (ret != 0) {
                mState = State.ERROR;
                Log.SmartConfig.e("call cmd error, ret=" + ret);
                res = notifyState(IConfigState.STATE_ERR);
            } else {
                // The SSID bytes are decoded with the platform default charset, for the log only.
                Log.SmartConfig.d("OK start config, ssid=" + new String(mWifiOccSsid));
                mState = State.STARTED;
            }
        }

        return res;
    }

    protected abstract int startSendDp();

    public int waitDeviceConnect() {
        // 停止向设备发送ssid和密码，只监听设备是否上线
        if (checkState(State.STARTED) != 0) {
            mState = State.ERROR;
            return IConfigState.STATE_ERR;
        }
        stopSendDp();
        Log.SmartConfig.d("OK waiting state");
        mState = State.WAITING;
        return IConfigState.STATE_OK;
    }

    public void stop() {
        Log.SmartConfig.d("OK stop state");
        // The stop result is ignored, so the state becomes STOPPED even if the native call fails.
        stopSendDp();
        mState = State.STOPPED;
    }

    protected int stopSendDp() {
        return CLib.ClStopSmartConfig();
    }

    /**
     * Hands back the code it received, letting callers notify and return in one step.
     */
    protected int notifyState(int state) {
        if (mConfigState != null) {
            mConfigState.configStateCallBack(state);
        }
        return state;
    }
}
