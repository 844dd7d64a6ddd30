/*
 * Logs into a device by serial number with DEF_PASSWORD and waits for its master device to come
 * online. login() calls loginDev; on success it stores the sn, which marks the session valid, and
 * starts a TimeCounter whose ticks call checkLoginState, while device-status events arrive through
 * eventCallBack. Either path reports OK_LOGIN once the master is online, or ERR_OVER_TIME when the
 * tick count reaches mTimeOver, and then cancel() zeroes sn and handle, ending the session.
 * Results go to the one ILoginState set by setLoginStateCallBack.
 */
package com.galmevo.airplug.smartconfig.login;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.wukit.smartconfig.TimeCounter;

/**
 * 登陆帐号
 */
public class LoginModule {

    public static final String DEF_PASSWORD = "123456";

    protected TimeCounter mTimeCounter;
    /**
     * Zero means no session; isInvalid and every callback check it.
     */
    protected long mLoginSn;
    /**
     * Zero until checkDevState finds the user, and zero again after cancel.
     */
    protected int mLoginHandle;
    private ILoginState mStateCallBack;
    protected int mTimeOver;

    public LoginModule(int timeOver) {
        this.mTimeOver = timeOver;
        this.mTimeCounter = new TimeCounter();
        // Registered once, so each login and cancel restarts and stops the same counter.
        this.mTimeCounter.setTimeCallBack(new TimeCounter.ITimeCallBack() {
            @Override
            public void timeCallBack(int counter) {
                checkLoginState(counter);
            }
        });
    }

    public void cancel() {
        mTimeCounter.stop();
        mLoginSn = 0;
        mLoginHandle = 0;
    }

    protected boolean checkDevState(long sn) {
        boolean ok = false;
        // The handle is stored even when the master is offline; true only when the master reports
        // online.
        UserInfo dev = UserManager.sharedUserManager().findUserBySn(sn);
        if (dev != null) {
            mLoginHandle = dev.UserHandle;
            DevInfo master = dev.getMasterDeviceInfo();
            if (master != null && master.is_online) {
                ok = true;
            }
        }
        return ok;
    }

    protected void checkLoginState(int timeCount) {
        long sn = mLoginSn;
        if (isInvalid()) {
            return;
        }

        // Online is tested before the limit, so a device online on the last tick still counts as
        // OK.
        if (checkDevState(mLoginSn)) {
            Log.SmartConfig.d("OK login sn=" + mLoginSn + ", handle=" + mLoginHandle);
            notifyStateCallBack(sn, mLoginHandle, ILoginState.OK_LOGIN);
            cancel();
        } else if (timeCount >= mTimeOver) {
            Log.SmartConfig.d("overtime login sn=" + mLoginSn + ", handle=" + mLoginHandle);
            notifyStateCallBack(sn, mLoginHandle, ILoginState.ERR_OVER_TIME);
            cancel();
        }
    }

    public void eventCallBack(int event, int paramb, int paramc) {
        if (isInvalid()) {
            return;
        }

        if (isCareHandle(paramb)) {
            switch (event) {
                // 设备状态更新
                case 4:
                    if (checkDevState(mLoginSn)) {
                        Log.SmartConfig.d("OK login sn=" + mLoginSn + ", handle=" + mLoginHandle);
                        notifyStateCallBack(mLoginSn, mLoginHandle, ILoginState.OK_LOGIN);
                        cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final long getSn() {
        return mLoginSn;
    }

    protected boolean isCareHandle(int paramb) {
        // Before the handle is known every event passes; with handle 7, an event with paramb 9 is
        // ignored.
        return mLoginHandle == 0 || mLoginHandle == paramb;
    }

    public final boolean isInvalid() {
        return mLoginSn == 0;
    }

    public final boolean login(long sn) {
        boolean ok = false;
        // While a session is active the call returns false and reports nothing.
        if (isInvalid()) {
            if (loginDev(sn) != 0) {
                // On failure mLoginSn stays 0, so no timer runs and later events are ignored.
                notifyStateCallBack(sn, mLoginHandle, ILoginState.ERR_LOGIN);
            } else {
                // The sn is set before the timer starts so the first tick sees a valid session.
                mLoginSn = sn;
                mTimeCounter.start();
                Log.SmartConfig.d("start login sn " + sn);
                ok = true;
            }
        }

        return ok;
    }

    protected int loginDev(long sn) {
        int ret;
        // The Config flag picks linkage or plain user adding; login() treats any nonzero result as
        // failure.
        if (Config.getInstance().is_support_linkage) {
            ret = UserManager.sharedUserManager().linkageConfigAddUser("" + sn, DEF_PASSWORD);
        } else {
            ret = UserManager.sharedUserManager().addUser("" + sn, DEF_PASSWORD, true);
        }
        Log.SmartConfig.d("login sn ret=" + ret);
        return ret;
    }

    protected void notifyStateCallBack(long sn, int handle, int errno) {
        // With no callback set, results are dropped.
        if (mStateCallBack != null) {
            mStateCallBack.loginCallBack(sn, handle, errno);
        }
    }

    public final void setLoginStateCallBack(ILoginState callBack) {
        this.mStateCallBack = callBack;
    }
}
