/*
 * Builds a home-screen shortcut for a scene. A Builder collects user, home and rule ids into a
 * Bundle. create() passes that Bundle, with the title, the icon resource and the scene launcher
 * action, to UiUtils.Launcher.addShortcut using the application context. The Builder's ids must be
 * set before create() is called, because the bundle is built only at that moment. showCreateToast
 * reports the outcome as a separate step and stays silent on Android 8.0 and above.
 */
package com.galmevo.community.ui.helper;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;

public final class CmntyLauncherHelper {

    /* 桌面图标的点击action */
    private static final String SCENCE_LAUNCHER_ACTION = ".scence.launcher.SPLASH";

    /* 场景快捷方式携带的用户、家庭、场景id */
    public static final String SF_LH_SC_USER_ID = "lh.sc.userid";
    public static final String SF_LH_SC_HOME_ID = "lh.sc.homeid";
    public static final String SF_LH_SC_RULE_ID = "lh.sc.ruleid";

    private String mTitle;
    private int mIcDrawableRes;
    private Builder mBuilder;

    public static class Builder {
        /** 用户id */
        private int mUserId;
        /** 家庭id */
        private int mHomeId;
        /** 规则id */
        private int mRuleId;

        private Bundle buildBundle() {
            Bundle bundle = new Bundle();
            // The ids are written only when all three are nonzero, so the bundle is never partial.
            // For example, user 5, home 3 and rule 0 give an empty bundle with no extras at all.
            if (mUserId != 0 && mHomeId != 0 && mRuleId != 0) {
                bundle.putInt(SF_LH_SC_USER_ID, mUserId);
                bundle.putInt(SF_LH_SC_HOME_ID, mHomeId);
                bundle.putInt(SF_LH_SC_RULE_ID, mRuleId);
            }
            // A new Bundle is returned on every call, so this method never returns null.
            return bundle;
        }

        public Builder setUserId(int mUserId) {
            this.mUserId = mUserId;
            return this;
        }

        public Builder setHomeId(int mHomeId) {
            this.mHomeId = mHomeId;
            return this;
        }

        public Builder setRuleId(int mRuleId) {
            this.mRuleId = mRuleId;
            return this;
        }

        public int getmUserId() {
            return mUserId;
        }

        public int getmHomeId() {
            return mHomeId;
        }

        public int getmRuleId() {
            return mRuleId;
        }
    }

    public CmntyLauncherHelper(@NonNull String title, @DrawableRes int icDrawableRes, Builder builder){
        this.mTitle = title;
        this.mIcDrawableRes = icDrawableRes;
        this.mBuilder = builder;
    }

    public static void showCreateToast(boolean isSuccess) {
        // Android 8.0及以上不显示添加结果的toast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        if (isSuccess) {
            AlertToast.showSuccessToast(ThemeManager.getString(R.string.bsvw_launcher_create_success));
        } else {
            AlertToast.showFailedToast(ThemeManager.getString(R.string.bsvw_launcher_create_failed));
        }
    }

    public boolean create() {
        Log.Tools.d(toString());
        // Since buildBundle never returns null, a non-null builder always leads to addShortcut and
        // a true result, even when the bundle is empty. Only a null builder makes this return
        // false.
        if (mBuilder != null) {
            Bundle bundle = mBuilder.buildBundle();
            if (bundle != null) {
                UiUtils.Launcher.addShortcut(ShareData.sAppContext, bundle, mTitle, mIcDrawableRes, SCENCE_LAUNCHER_ACTION);
                return true;
            }
        }
        return false;
    }
}
