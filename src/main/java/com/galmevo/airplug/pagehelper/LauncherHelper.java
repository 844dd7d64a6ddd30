/*
 * Builds a home-screen shortcut that opens SplashActivity with a Bundle describing its target. The
 * target is either a device, given by slave and master serial numbers plus sub and ext type, or a
 * linkage rule, given by key, domain and user, home and rule ids. The key constants are shared
 * with SplashHelper.restore, which reads the same Bundle back when the shortcut is tapped.
 * showCreateToast reports the outcome of Builder.create to the user.
 */
package com.galmevo.airplug.pagehelper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.ixnezo.utils.ImageToast;
import com.ixnezo.utils.LauncherUtils;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;

public final class LauncherHelper {
    // 插排sn的key值
    public static final String SF_LH_SN = "lh.sn";
    /**
     * Master serial key; SplashHelper reads SF_LH_SN as the slave serial and this one as the
     * master serial, and a non-zero value in either marks a device shortcut.
     */
    public static final String SF_LH_M_SN = "lh.m.sn";
    public static final String SF_LH_SUB_TYPE = "lh.m.sub";
    public static final String SF_LH_EXT_TYPE = "lh.m.ext";
    // 快捷按钮-应用的key值
    public static final String SF_LH_SC_KEY = "lh.sc.key";
    /**
     * Server domain key; the user, home and rule id keys below count only when all three are
     * non-null, both here and in SplashHelper.restore.
     */
    public static final String SF_LH_SC_DONAME = "lh.sc.doname";
    public static final String SF_LH_SC_USER_ID = "lh.sc.userid";
    public static final String SF_LH_SC_HOME_ID = "lh.sc.homeid";
    public static final String SF_LH_SC_RULE_ID = "lh.sc.ruleid";

    /**
     * 快捷方式是控制某个具体设备，包括但不限于插排
     */
    public static class Builder {
        /**
         * Zero or null means a field was never set, and buildBundle uses exactly that to choose
         * the shortcut kind.
         */
        private Context mContext;
        private String mTitle, mKey, mDoname, mUserId, mHomeId, mRuleId;
        private long mSn, mMasterSn;
        private int mIcDrawableRes, mSubType, mExtType;

        /**
         * Title and icon are required: buildBundle rejects a null title or an icon id of 0.
         */
        public Builder(@NonNull Context ctx, @NonNull String title, @DrawableRes int icId) {
            mContext = ctx;
            mTitle = title;
            mIcDrawableRes = icId;
        }

        /**
         * 创建快捷方式
         * @return true 信息齐全
         */
        public boolean create() {
            // Returns false, with no shortcut added, whenever buildBundle yields null. The log
            // line uses toString, which masks the key.
            boolean ret = false;
            Log.Comm.d(toString());
            Bundle bundle = buildBundle();
            if (bundle != null) {
                // Hands the bundle, title and icon to LauncherUtils with SplashActivity as the
                // target class.
                LauncherUtils.addShortcut(mContext, SplashActivity.class, bundle, mTitle, mIcDrawableRes);
                ret = true;
            }
            return ret;
        }

        /**
         * Returns null when the context, title or icon is missing, or when neither a serial nor
         * all three linkage ids are set. The device branch wins: with masterSn=1001 and all ids
         * also set, only the four device entries are written.
         */
        private Bundle buildBundle() {
            Bundle obj = null;
            if (mContext != null && mTitle != null && mIcDrawableRes != 0) {
                obj = new Bundle();
                if (mSn != 0 || mMasterSn != 0) {
                    // 插座类实体
                    obj.putLong(SF_LH_SN, mSn);
                    obj.putLong(SF_LH_M_SN, mMasterSn);
                    obj.putInt(SF_LH_SUB_TYPE, mSubType);
                    obj.putInt(SF_LH_EXT_TYPE, mExtType);
                } else if (mUserId != null && mHomeId != null && mRuleId != null) {
                    // 联动应用
                    obj.putString(SF_LH_SC_KEY, mKey);
                    obj.putString(SF_LH_SC_DONAME, mDoname);
                    obj.putString(SF_LH_SC_USER_ID, mUserId);
                    obj.putString(SF_LH_SC_HOME_ID, mHomeId);
                    obj.putString(SF_LH_SC_RULE_ID, mRuleId);
                } else {
                    // Drops the empty Bundle so create reports failure instead of adding a
                    // shortcut with no target.
                    obj = null;
                }
            }
            return obj;
        }

        public Builder setDeviceSn(long value) {
            mSn = value;
            return this;
        }
        public Builder setMasterDeviceSn(long value) {
            mMasterSn = value;
            return this;
        }
        /**
         * Sub and ext type are written only in the device branch; SplashHelper uses them for debug
         * text.
         */
        public Builder setDevType(int subType, int extType) {
            mSubType = subType;
            mExtType = extType;
            return this;
        }
        public Builder setKey(String value) {
            mKey = value;
            return this;
        }
        public Builder setDoname(String value) {
            mDoname = value;
            return this;
        }
        public Builder setUserId(String value) {
            mUserId = value;
            return this;
        }
        public Builder setHomeId(String value) {
            mHomeId = value;
            return this;
        }
        public Builder setRuleId(String value) {
            mRuleId = value;
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // A set key prints as ***, and an unset key prints as null.
            sb.append("title=").append(mTitle)
                    .append(",ic=").append(mIcDrawableRes)
                    .append(",sn=").append(mSn)
                    .append(",masterSn=").append(mMasterSn)
                    // key不输出明文
                    .append(",key=").append(mKey != null ? "***" : null)
                    .append(",doname").append(mDoname)
                    .append(",userId").append(mUserId)
                    .append(",homeId").append(mHomeId)
                    .append(",ruleId").append(mRuleId);
            return sb.toString();
        }
    }

    /**
     * 创建快捷方式成功或失败的提示
     * @param success 是否成功
     */
    public static void showCreateToast(boolean success) {
        // Looks strings up through the application context, so no Activity is needed.
        if (success) {
            ImageToast.showSuccessToast(CLibApplication.getAppContext().getString(R.string.launcher_ic_create_success));
        } else {
            ImageToast.showFailedToast(CLibApplication.getAppContext().getString(R.string.launcher_ic_create_failed));
        }
    }


}
