/*
 * Device list for device users that adds one shared handler for upgrade download results.
 */
package com.galmevo.airplug;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixnezo.view.AlertToast;
import com.galmevo.deviceslist.MainDevListActivity;

/**
 * 设备用户的设备列表，即{@link MainDevListActivity}。
 * {@link #showUpgradeHandler}接收设备升级包的下载结果，下载失败时提示
 */
public class AirPlugListActivty extends MainDevListActivity {
    /** 升级包下载失败的消息 */
    private static final int MSG_DOWNLOAD_FAILED = -1;

    /**
     * Bound to the main looper, so senders on any thread get the toast on the UI thread. It uses
     * the application context because the static handler belongs to no activity, and messages
     * other than -1 are ignored.
     */
    public static final Handler showUpgradeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DOWNLOAD_FAILED) {
                AlertToast.showAlert(CLibApplication.getAppContext(),
                        CLibApplication.getAppContext().getString(R.string.bsvw_upgrade_download_failed));
            }
        }
    };
}
