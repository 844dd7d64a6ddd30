package com.galmevo.community.ui;

import android.content.Context;

import com.galmevo.base.cmpg.CmpgScanQrTipsFragment;
import com.galmevo.community.CommunityModule;
import com.galmevo.wukit.permission.PermissionManager;

/**
 * 授权登录其他人分享的设备: opens the scan-QR login page (CmpgScanQrTipsFragment) with the
 * scanned authorisation code, for users holding the h5 login permission.
 */
public class CmtyAuthLoginFragment {

    public static void showThisPage(Context context, String scanText) {
        if (PermissionManager.checkPermission(CommunityModule.CMTY_PMS_AUTH_H5_LOGIN)) {
            CmpgScanQrTipsFragment.showThisPage(context, 0, scanText);
        }
    }
}
