/*
 * Result codes passed to loginCallBack, covering both login outcomes and outcomes of sending the
 * SSID.
 */
package com.galmevo.airplug.smartconfig.login;

public interface ILoginState {

    public static final int OK_LOGIN = 0;
    public static final int ERR_OVER_TIME = 1;
    public static final int ERR_LOGIN = -1;

    public static final int SEND_SSID_OK = 100;
    public static final int SEND_SSID_FAILED = -101;

    public void loginCallBack(long sn, int handle, int errno);
}
