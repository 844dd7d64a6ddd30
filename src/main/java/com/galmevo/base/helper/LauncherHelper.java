/*
 * Creates a home-screen shortcut with a title and icon. A nested Builder collects device serial
 * numbers into a Bundle, and create passes that Bundle, the app context and a fixed launcher
 * action suffix to UiUtils.Launcher.addShortcut. Callers fill a Builder, construct the helper with
 * it, call create, and may report the outcome with showCreateToast.
 */
package com.galmevo.base.helper;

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

/**
 * 桌面图标帮助类。<br>
 *
 */
public final class LauncherHelper {
    /**
     * 某个特定的设备SN
     */
    public final static String SF_LH_SN = "lh.sn";
    /**
     * 当远控子设备时需要同步记录
     */
    public final static String SF_LH_M_SN = "lh.m.sn";
    // 具体的图标创建由该Action进行过滤
    private final static String LAUNCHER_ACTION = ".launcher.SPLASH";

    private Builder mBuilder;
    private String mTitle;
    private int mIcDrawableRes;

    public LauncherHelper(@NonNull String title, @DrawableRes int icRes, Builder builder) {
        mTitle = title;
        mIcDrawableRes = icRes;
        mBuilder = builder;
    }

    /**
     * 弹出创建结果提示。<br>
     * 会检查当前系统版本是否大于等于8.0，大于等于则不会显示任何提示。
     *
     * @param isSuccess 是否成功
     */
    public static void showCreateToast(boolean isSuccess) {
        // Returns before showing any toast on Android 8.0 (API 26) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;
        if (isSuccess) {
            AlertToast.showSuccessToast(ThemeManager.getString(R.string.bsvw_launcher_create_success));
        } else {
            AlertToast.showFailedToast(ThemeManager.getString(R.string.bsvw_launcher_create_failed));
        }
    }

    /**
     * 添加一个桌面图标。<br>
     *
     * @return 是否发起了创建
     */
    public boolean create() {
        Log.Tools.d(toString());
        // Without a Builder no shortcut is requested and false is returned; true means the request
        // was handed to addShortcut, not that the shortcut now exists.
        if (mBuilder != null) {
            Bundle bundle = mBuilder.buildBundle();
            if (bundle != null) {
                UiUtils.Launcher.addShortcut(ShareData.sAppContext, bundle, mTitle, mIcDrawableRes, LAUNCHER_ACTION);
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        /**
         * Both default to 0, which buildBundle treats as unset.
         */
        private long mSn, mMasterSn;

        private Bundle buildBundle() {
            // Both serials are written together: setDeviceSn(5) alone writes 5 and a master serial
            // of 0, while two zero serials leave the Bundle empty.
            Bundle bundle = new Bundle();
            // sn为非0时才做处理
            if (mSn != 0 || mMasterSn != 0) {
                // 保存被点击的item的sn
                bundle.putLong(SF_LH_SN, mSn);
                bundle.putLong(SF_LH_M_SN, mMasterSn);
            }
            return bundle;
        }

        public Builder setDeviceSn(long sn) {
            mSn = sn;
            return this;
        }

        public Builder setMasterDeviceSn(long masterSn) {
            mMasterSn = masterSn;
            return this;
        }
    }

}
