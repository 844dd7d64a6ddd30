/*
 * Stores and reads per-user settings for the linkage account's email-binding flow and its
 * portrait. Every value is keyed by the current user name from LinkageManager and kept through
 * Config. When no user name is set, the email and countdown getters return "" or 0 and their
 * setters do nothing. The portrait pair instead falls back to the key "df", and it is also keyed
 * by the current community id. countTimeCacheValid joins three of these values into one check.
 */
package com.galmevo.linkage.user;

import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.galmevo.linkage.datas.LinkageManager;

public class LnkgUserInfoCache {
    public static String getLastInputEmail() {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            return Config.getInstance().getLnkgUserBindEmailLastInput(userName);
        }
        return "";
    }


    /**
     * True only when the stop time and the remaining time are both positive and a last input email
     * exists. With no user name all three read as empty, so the result is false. For example, stop
     * time 0 with remaining 30 gives false.
     */
    public static boolean countTimeCacheValid() {
        return (getCountDownStopTime() > 0 && getCountDownRemainTime() > 0 && !TextUtils.isEmpty(getLastInputEmail()));
    }

    /**
     * Any non-empty stored email counts as valid. Without a user name the getter returns "", so
     * this is false.
     */
    public static boolean emailCacheValid() {
        return (!TextUtils.isEmpty(getLnkgUserEmail()));
    }

    /**
     * Returns 0 when no user is set, which countTimeCacheValid treats as having no countdown.
     */
    public static long getCountDownStopTime() {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            return Config.getInstance().getLnkgUserBindEmailTime(userName);
        }
        return 0;
    }

    public static int getCountDownRemainTime() {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            return Config.getInstance().getLnkgUserBindEmailRemainTime(userName);
        }
        return 0;
    }

    public static void setCountDownStopTime(long time) {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            Config.getInstance().setLnkgUserBindEmailTime(userName, time);
        }
    }

    public static void setCountDownRemainTime(int remaintime) {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            Config.getInstance().setLnkgUserBindEmailRemainTime(userName, remaintime);
        }
    }

    public static void setLastInputEmail(String lastInputEmail) {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            Config.getInstance().setLnkgUserBindEmailLastInput(userName, lastInputEmail);
        }
    }

    public static void setLnkgUserEmail(String email) {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            Config.getInstance().setLnkgUserEmail(userName, email);
        }
    }

    public static String getLnkgUserEmail() {
        String userName = LinkageManager.getInstance().getUserName();
        if (!TextUtils.isEmpty(userName)) {
            return Config.getInstance().getLnkgUserEmail(userName);
        }
        return "";
    }

    /**
     * The getter and setLnkgUserPortrait use the same key choice, the user name or "df" plus the
     * community id. This lets a value stored before a user name exists be read back under the same
     * conditions.
     */
    public static int getLnkgUserPortrait() {
        String userName = LinkageManager.getInstance().getUserName();
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        if (!TextUtils.isEmpty(userName)) {
            return Config.getInstance().getLnkgUserPortrait(userName, communityId);
        }
        return Config.getInstance().getLnkgUserPortrait("df", communityId);
    }

    public static void setLnkgUserPortrait(int portrait) {
        String userName = LinkageManager.getInstance().getUserName();
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        if (!TextUtils.isEmpty(userName)) {
            Config.getInstance().setLnkgUserPortrait(userName, communityId, portrait);
        } else {
            Config.getInstance().setLnkgUserPortrait("df", communityId, portrait);
        }
    }
}
