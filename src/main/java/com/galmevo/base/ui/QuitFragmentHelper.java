/*
 * Static quit helpers: one clears the shortcut device only when its handle is non-zero. The other
 * redirects to the main page when a single activity remains and its top fragment is not the
 * configured main page fragment.
 */
package com.galmevo.base.ui;

import android.content.Context;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.wukit.ShareData;

import java.util.List;

public class QuitFragmentHelper {

    /**
     * 清除快捷设备
     */
    public static void cleanShortcutDev() {
        if (ShareData.sDataManager.getShortcutDevHandle() != 0) {
            ShareData.sDataManager.cleanShortcutDev();
        }
    }

    /**
     * 重设MainPage
     */
    public static void restoreMainPage(Context context) {
        List<BaseActivity> activityList = ActivityManager.getInstance().getAllActivity();
        BaseFragment topFrg = ActivityManager.getInstance().getTopFragment();
        // Example: one activity whose top fragment class differs from getMainPageFragment() leads
        // to gotoMainPage; two activities, or a null list or fragment, do nothing.
        if (topFrg != null && activityList != null && activityList.size() == 1 &&
                !topFrg.getClass().getName().equals(UiShareData.sCmpgManager.getMainPageFragment()))
            UiShareData.sCmpgManager.gotoMainPage(context, null);
    }

}
