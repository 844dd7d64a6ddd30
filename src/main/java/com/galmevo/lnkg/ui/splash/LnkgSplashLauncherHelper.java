/*
 * Turns shortcut arguments into a linkage scene launch. restore() reads user, home and rule ids
 * from the attached fragment's arguments into fields and a CmntyLauncherHelper.Builder.
 * shortcutEnterance() then does one of two things. With valid ids it launches ClibLnkgScene with
 * them and finishes the page. Otherwise it shows a failure toast and returns false, leaving the
 * caller to finish the page.
 */
package com.galmevo.lnkg.ui.splash;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.ui.helper.CmntyLauncherHelper;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.Log;

/**
 * 联动启动页帮助类
 *
 */
public final class LnkgSplashLauncherHelper {

    private CmntyLauncherHelper.Builder launcherBuilder;

    private int mUserId;
    private int mHomeId;
    private int mRuleId;

    /**
     * Supplies the arguments, the string and context for toast and scene, and is finished after a
     * launch.
     */
    private BaseFragment mAttachPage;


    public LnkgSplashLauncherHelper(@NonNull BaseFragment page) {
        this.mAttachPage = page;
    }


    private void invalidShortcut() {
        AlertToast.showAlert(mAttachPage, mAttachPage.getString(R.string.bsvw_launcher_start_failed));
    }

    /**
     * Returns false when there are no arguments or any id is 0. A missing key also reads as 0. The
     * builder is still created whenever arguments exist, even with a 0 id.
     */
    private boolean restore() {
        Bundle bundle = mAttachPage.getArguments();
        if (bundle == null) {
            return false;
        }
        mUserId = bundle.getInt("lh.sc.userid", 0);
        mHomeId = bundle.getInt("lh.sc.homeid", 0);
        mRuleId = bundle.getInt("lh.sc.ruleid", 0);

        launcherBuilder = new CmntyLauncherHelper.Builder()
                .setUserId(mUserId)
                .setHomeId(mHomeId)
                .setRuleId(mRuleId);

        // Example: user 5, home 3, rule 0 gives false, so the shortcut is treated as invalid.
        return !(mUserId == 0 || mHomeId == 0 || mRuleId == 0);
    }


    /**
     * 联动启用页面快捷方式入口
     *
     * @return false:参数无效，在外层进行finish
     */
    public boolean shortcutEnterance() {
        Log.Tools.d("launcher start shortcutEntrance");
        if (restore() && launcherBuilder != null) {
            if ((launcherBuilder.getmUserId() == 0 || launcherBuilder.getmHomeId() == 0)
                    || launcherBuilder.getmRuleId() == 0) {
                // 无效快捷方式
                invalidShortcut();
                Log.Tools.d("launcher shortcutEntrance invalid");
                return false;
            }

            // The scene loads with the page's context and then the page finishes, leaving only the
            // launched scene; true is returned afterwards.
            new ClibLnkgScene(launcherBuilder.getmUserId()
                    , launcherBuilder.getmHomeId(), launcherBuilder.getmRuleId())
                    .loadLauncher(mAttachPage.getContext());
            mAttachPage.finish();
            // These fields hold the same values given to the builder in restore().
            Log.Tools.d("launcher exc uid="+mUserId+" hid="+mHomeId+", rid="+mRuleId);
        } else {
            // 无效快捷方式
            invalidShortcut();
            Log.Tools.d("launcher shortcutEntrance invalid");
            return false;
        }
        return true;
    }
}
