/*
 * Logs into an AP device under a temporary account and, unless told not to, pushes the phone's
 * Wi-Fi SSID and password to it. The inherited login() calls the overridden loginDev, then timer
 * ticks reach checkLoginState while native events reach eventCallBack. Once the AP device's master
 * is online, checkOk reports OK_LOGIN and sends the SSID, and events 1292 or 1293 report the SSID
 * result and end the session. cancel() logs out the temporary AP user and clears the flags so the
 * same instance can log in again.
 */
package com.galmevo.airplug.smartconfig.login;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.WifiConnect;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.smartconfig.SmartConfigDataBundle;

/**
 * 临时登陆AP设备帐号
 * 登陆AP帐号，如果需要配置设备(NeedSendSsid)，在用户登陆成功之后，立即发送SSID
 *
 * 登陆结果回调两次：一次表示登陆成功，另一次表示设置主机SSID的结果
 */
public class ApTempLoginModule extends LoginModule {

    /**
     * Guards checkOk so OK_LOGIN is reported at most once per session; only cancel clears it.
     */
    private boolean mNotifyLoginOk = false;
    /**
     * When false, nothing is sent, so after OK_LOGIN the timer keeps ticking until the time limit
     * reports ERR_OVER_TIME.
     */
    private boolean mNeedSendSsid = true;
    /**
     * Set only when the native send returns 0; it stops further polling and status events from
     * calling checkOk while the session waits for event 1292 or 1293.
     */
    private boolean mHasSendSsid;

    public ApTempLoginModule(int timeOver) {
        super(timeOver);
    }

    private void checkOk() {
        if (!mNotifyLoginOk) {
            Log.SmartConfig.d("OK login sn=" + mLoginSn + ", handle=" + mLoginHandle);
            notifyStateCallBack(mLoginSn, mLoginHandle, ILoginState.OK_LOGIN);
            // 先置标记，发送失败时cancel()会将其复位
            mNotifyLoginOk = true;
            // Sending right after the notification makes the caller see OK_LOGIN before any SSID
            // result.
            sendSsidAndPassword();
        }
    }

    private boolean hasSendSsid() {
        return mHasSendSsid;
    }

    /**
     * Builds SSID info from the current Wi-Fi connection, takes the password from
     * SmartConfigDataBundle, and sends both over mLoginHandle.
     */
    private void sendSsidAndPassword() {
        if (!hasSendSsid() && mNeedSendSsid) {
            WifiConnect wifi = new WifiConnect(CLibApplication.getAppContext());
            int ret = CLib.ClSaPublicSetApSsid(mLoginHandle,
                    SmartConfigDataBundle.getInstance().buildSsidInfo(wifi),
                    SmartConfigDataBundle.getInstance().getPassword());
            if (ret != 0) {
                // When reached from loginDev the session is not yet valid, so no failure is
                // reported here and login() reports ERR_LOGIN instead.
                if (!isInvalid()) {
                    notifyStateCallBack(mLoginSn, mLoginHandle, ILoginState.SEND_SSID_FAILED);
                }
                cancel();
            } else {
                mHasSendSsid = true;
            }
            Log.SmartConfig.d("start set ssid info, ret=" + ret);
        }
    }

    @Override
    public void cancel() {
        // Logs out only while a session is active, that is, while mLoginSn is nonzero.
        if (mLoginSn != 0) {
            tempUserLogout();
        }
        super.cancel();
        // Cleared after super.cancel so the next login starts without a sent SSID or a reported
        // OK.
        mHasSendSsid = false;
        mNotifyLoginOk = false;
    }

    @Override
    protected boolean checkDevState(long sn) {
        // Ignores sn and checks the single AP device held by UserManager; its handle is stored
        // even while offline, which narrows isCareHandle to that handle.
        boolean ok = false;
        UserInfo dev = UserManager.sharedUserManager().getApDev();
        if (dev != null) {
            mLoginHandle = dev.UserHandle;
            DevInfo master = dev.getMasterDeviceInfo();
            if (master != null && master.is_online) {
                ok = true;
            }
        }
        return ok;
    }

    @Override
    protected void checkLoginState(int timeCount) {
        long sn = mLoginSn;
        if (isInvalid()) {
            return;
        }

        // The time limit is tested first, so with mTimeOver 30 a device that comes online on tick
        // 30 still gets ERR_OVER_TIME. After the SSID is sent, only this branch can still fire.
        if (timeCount >= mTimeOver) {
            Log.SmartConfig.d("overtime login sn=" + mLoginSn + ", handle=" + mLoginHandle);
            notifyStateCallBack(sn, mLoginHandle, ILoginState.ERR_OVER_TIME);
            cancel();
        } else if (!hasSendSsid() && checkDevState(mLoginSn)) {
            checkOk();
        }
    }

    @Override
    public void eventCallBack(int event, int paramb, int paramc) {
        if (isInvalid()) {
            return;
        }

        if (isCareHandle(paramb)) {
            switch (event) {
                // 设备状态更新
                case 4:
                    if (!hasSendSsid() && checkDevState(mLoginSn)) {
                        checkOk();
                    }
                    break;
                // 设置SSID成功
                case 1292:
                    Log.SmartConfig.d("OK send ssid sn=" + mLoginSn + ", handle=" + mLoginHandle);
                    notifyStateCallBack(mLoginSn, mLoginHandle, ILoginState.SEND_SSID_OK);
                    // Either SSID result ends the session, so later events are dropped by the
                    // isInvalid check.
                    cancel();
                    break;
                // 设置SSID失败
                case 1293:
                    Log.SmartConfig.d("Failed send ssid sn=" + mLoginSn + ", handle=" + mLoginHandle);
                    notifyStateCallBack(mLoginSn, mLoginHandle, ILoginState.SEND_SSID_FAILED);
                    cancel();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int loginDev(long sn) {
        int ret = 0;
        UserManager userManager = UserManager.sharedUserManager();
        // Reuses an existing AP login when its master has the same sn; otherwise replaces it with
        // a fresh AP user.
        UserInfo old = userManager.getApDev();
        if (old != null) {
            DevInfo master = old.getMasterDeviceInfo();
            // mLoginSn is still 0 at this point, because login() sets it only after this returns
            // 0, so a refused request is reported by login() as ERR_LOGIN. Once the request is
            // accepted, checkOk is skipped, so this session reports no OK_LOGIN.
            if (master != null && master.sn == sn) {
                // 已登陆同一台AP设备，直接发送SSID
                mLoginHandle = master.handle;
                sendSsidAndPassword();
                // Fails only when sending was required and did not succeed; with sending disabled,
                // reuse returns 0 without a new login.
                if (mNeedSendSsid && !hasSendSsid()) {
                    ret = -1;
                }
                return ret;
            }
        }
        userManager.removeApDev();
        userManager.addApDev(String.valueOf(sn), DEF_PASSWORD);
        // A zero handle after adding the AP user counts as a failed login.
        if (userManager.getApHandle() == 0) {
            ret = -1;
        }
        return ret;
    }

    public void setNeedSendSsid(boolean needSendSsid) {
        this.mNeedSendSsid = needSendSsid;
    }

    /**
     * Stops ticks without clearing mLoginSn, so the session stays valid and events are still
     * handled.
     */
    public void stopTimer() {
        mTimeCounter.stop();
    }

    public void tempUserLogout() {
        UserManager userManager = UserManager.sharedUserManager();
        userManager.removeApDev();
    }
}
