/*
 * Linkage scene that can also be pinned as a home-screen launcher. The public fields named in
 * memberSequence carry rule id, validity, name and timestamp. User and home ids come only from the
 * constructor, and the last-executed flag only from setLastExec. createLauncher reads the current
 * user and community from the shared API factory rather than the stored ids, while loadLauncher
 * executes the scene through WidgetHelper with the stored user, home and rule ids.
 */
package com.galmevo.lnkg.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.ui.helper.CmntyLauncherHelper;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;

public class ClibLnkgScene implements LauncherInterface, Cloneable {
    
    /**
     * Fixed at construction and read only by loadLauncher.
     */
    private int mHomeId;
    private int mUserId;

    public boolean mIsValid;
    public int mRuleId;
    public String mName;
    public int mTimestamp;
    // 记录当前场景是否是最后点击
    private boolean mLastExec;
    
    public ClibLnkgScene(int userId, int homeId, int ruleId) {
        mUserId = userId;
        mHomeId = homeId;
        mRuleId = ruleId;
    }

    /**
     * Excludes the private mHomeId, mUserId and mLastExec, which therefore are not part of this
     * sequence.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mRuleId",
                "mIsValid",
                "mName",
                "mTimestamp",
        };
    }
    
    @Override
    public ClibLnkgScene clone() throws CloneNotSupportedException {
        // Shallow copy that also keeps the user id, the home id and the last-executed flag.
        return (ClibLnkgScene) super.clone();
    }

    @Override
    public void createLauncher(@NonNull String launcherName) {
        // The cast assumes the shared factory is a CmntyApiFactory; any other type throws
        // ClassCastException.
        CmntyApiFactory factory = (CmntyApiFactory) UiShareData.sApiFactory;
        CmntyLauncherHelper builder = new CmntyLauncherHelper(launcherName, R.drawable.lnkg_drawable_launcher_scene_mode,
                new CmntyLauncherHelper.Builder()
                        .setUserId(factory.getLnkgInterface().getUserId())
                        .setHomeId(factory.getCmntyInterface()
                                .getId())
                        .setRuleId(mRuleId));
        // 展示Toast
        CmntyLauncherHelper.showCreateToast(builder.create());
    }

    public String getName() {
        return mName;
    }

    public int getRuleId() {
        return mRuleId;
    }

    @Override
    public void loadLauncher(Context context) {
        WidgetHelper.getInstance().execLauncherScene(mUserId, mHomeId, mRuleId);
    }

    /**
     * 最后一次点击
     */
    public void setLastExec() {
        // Nothing in this class sets the flag back to false.
        mLastExec = true;
    }

    public boolean isLastExec() {
        return mLastExec;
    }

    public boolean isValid() {
        return mIsValid;
    }

}
