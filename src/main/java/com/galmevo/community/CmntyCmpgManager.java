/*
 * Routes the shared navigation entry points to this module's gesture, login, settings and
 * add-device pages. The gesture flags are checked first: a forgotten gesture sends the user to the
 * login page, otherwise the gesture page opens only when gestures are enabled.
 */
package com.galmevo.community;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.cmpg.WujiaCmpgManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.ui.CmtyAddDevFragment;
import com.galmevo.community.ui.CmtyAppSettingsFragment;
import com.galmevo.community.ui.gesture.CmtyGestureAuthFragment;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.community.ui.menu.CmtyLoginFragment;

/**
 * 社区宝对外逻辑接口库
 */
public class CmntyCmpgManager extends WujiaCmpgManager {

    @Override
    public boolean gotoAuthGesturePage(Context context, Bundle args) {
        boolean itEnabled = CmtyLogicUiUtil.getInstance().isGestureEnabled();
        // 是否遗忘了手势,遗忘则重新进入登录页
        if (CmtyLogicUiUtil.getInstance().getGestureForget()) {
            CmtyLoginFragment.showThisPage(context, 2);
        } else if (itEnabled){
            CmtyGestureAuthFragment.showThisPage(context, args);
            return true;
        }
        return false;
    }

    @Override
    public void gotoSettingsPage(Context context, Bundle args) {
        SimpleActivity.startFragment(context, CmtyAppSettingsFragment.class);
    }

    @Override
    public void gotoAddDevPage(Context context, Bundle args) {
        CmtyAddDevFragment.showThisPage(context, args);
    }

}
