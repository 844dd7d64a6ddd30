/*
 * Keeps one database row per device serial number (SN) with its nickname, encrypted password, type
 * codes and a soft-delete flag, through a lazily created singleton over the default store from
 * StoreManager. Writers look up the row by SN and fall back to a fresh unsaved entity, so
 * saveOrUpdate either inserts or updates it. deleteUser only flags a row, while deleteNickName
 * removes it outright, and restoreLocalUser replays rows that still hold a password into the
 * shared data manager.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 本地设备存储管理,主要负责以 sn 为索引, 管理设备昵称.
 * 添加/修改/删除/查找等.
 */
public final class DevLocalDBManager {

    /**
     * volatile makes the fully constructed instance visible to threads that pass the unlocked null
     * check in getInstance.
     */
    private volatile static DevLocalDBManager sInstance = null;

    private IDBStore mDbStore;

    /**
     * 获取单例的实例.
     *
     * @return 当前管理类实例
     */
    public static DevLocalDBManager getInstance() {
        // DCL
        if (sInstance == null) {
            synchronized (DevLocalDBManager.class) {
                if (sInstance == null) {
                    sInstance = new DevLocalDBManager();
                }
            }
        }
        return sInstance;
    }

    private DevLocalDBManager() {
        mDbStore = StoreManager.getInstance().getDefaultDataBaseInterface();
    }

    /**
     * The dev_sn column is unique, so findFirst yields the one row for this SN or null.
     */
    @Nullable
    private DevLocalUser findDbUserBySn(long sn) {
        return (DevLocalUser) mDbStore.findFirst(Selector.from(DevLocalUser.class)
                .expr(DevLocalUser.C_NAME_DEV_SN, "=", sn));
    }

    /**
     * Never returns null: with no row the result is a new, unsaved entity with only devSn set,
     * which the caller's saveOrUpdate then inserts.
     */
    @NonNull
    private DevLocalUser findUserBySn(long sn) {
        DevLocalUser user = findDbUserBySn(sn);
        if (user == null) {
            user = new DevLocalUser();
            user.devSn = sn;
        }
        return user;
    }

    /**
     * Copies the digest's type codes and clears the delete flag, so a soft-deleted device comes
     * back; an SN of 0 or a missing digest is ignored.
     */
    void addFullUser(@NonNull DevInfoInterface info) {
        long sn = info.getSn();
        ClibDevDigest digest = info.getDigest();
        if (sn == 0 || digest == null) {
            return;
        }

        DevLocalUser user = findUserBySn(sn);
        user.devType = digest.getSubtype();
        user.extType = digest.getExttype();
        user.extraType = digest.getExtratype();
        user.delete = false;
        if (info instanceof WifiDevInfo) {
            WifiDevInfo wifiInfo = (WifiDevInfo) info;
            if (wifiInfo.mCommonInfo != null) {
                String nickName = wifiInfo.mCommonInfo.mNickName;
                // An empty nickname from the device leaves the stored one in place instead of
                // erasing it.
                if (!SysUtils.Text.isEmpty(nickName)) {
                    user.nickName = nickName;
                }
            }
        }

        Log.Tools.d("save full local dev, sn = %d, nickName = %s.", sn, user.nickName);
        mDbStore.saveOrUpdate(user);
    }

    /**
     * 增加一个简单设备,只记录SN和密码(密码被加密).
     *
     * @param sn 待添加设备SN
     * @param pwd 待添加设备密码
     */
    public void addSimpleUser(long sn, String pwd) {
        if (sn == 0 || SysUtils.Text.isEmpty(pwd)) {
            return;
        }

        DevLocalUser user = findUserBySn(sn);
        // The SN is an input to the cipher, and getSimplePwd decrypts with the row's SN, so a
        // row's SN must stay the same after this.
        user.password = SysUtils.Crypt.encryptPassword(sn, pwd);
        user.delete = false;

        Log.Tools.v("save simple local dev, sn = %d.", sn);
        mDbStore.saveOrUpdate(user);
    }

    /**
     * 获取昵称.
     *
     * @param sn 设备SN
     * @return 设备昵称, 无记录时为 null
     */
    @Nullable
    public String getNickName(long sn) {
        DevLocalUser user = findDbUserBySn(sn);
        return user == null ? null : user.nickName;
    }

    /**
     * 更新昵称, 只更新用户未删除的.
     *
     * @param sn 设备SN
     * @param nickName 更新的昵称
     */
    public void updateNickName(long sn, String nickName) {
        if (sn == 0) {
            return;
        }

        // With no row, a new one with delete false is made here, so this call can insert a row
        // holding only SN and nickname.
        DevLocalUser user = findUserBySn(sn);
        // Rows flagged by deleteUser stay nameless until addFullUser or addSimpleUser clears the
        // flag; an empty or unchanged name skips the write.
        if (user.delete || SysUtils.Text.isEmpty(nickName)
                || SysUtils.Text.equals(user.nickName, nickName)) {
            return;
        }
        Log.Tools.d("update local dev nickname, dev : %d form %s to %s.",
                sn, user.nickName, nickName);
        user.nickName = nickName;
        mDbStore.saveOrUpdate(user);
    }

    /**
     * 更新昵称, 只修改wifi设备的昵称
     *
     * @param info wifi设备信息
     */
    public void updateNickName(@NonNull DevInfoInterface info) {
        if (info instanceof WifiDevInfo) {
            ClibWifiDevInfo wifiInfo = ((WifiDevInfo) info).mCommonInfo;
            if (wifiInfo != null) {
                updateNickName(info.getSn(), wifiInfo.getNickName());
            }
        }
    }

    /**
     * 删除一个昵称.
     *
     * @param sn 待删除的昵称SN
     */
    public void deleteNickName(long sn) {
        if (sn == 0) {
            return;
        }

        // Removes the whole row, password and type codes included; an unknown SN does nothing.
        DevLocalUser user = findDbUserBySn(sn);
        if (user != null) {
            Log.Tools.d("delete local dev nickname, sn = %d.", sn);
            mDbStore.delete(user);
        }
    }

    /**
     * Soft delete: the row and password remain, but the flag makes isWiFiAddDev false so
     * restoreLocalUser skips it; an already-flagged row is not rewritten.
     */
    void deleteUser(long sn) {
        DevLocalUser user = findDbUserBySn(sn);
        if (user != null && user.delete == false) {
            user.delete = true;
            user.nickName = "";
            mDbStore.saveOrUpdate(user);
            Log.Tools.d("delete local user, sn = %d.", sn);
        }
    }

    /**
     * APP启动时,恢复本地设备.
     */
    public void restoreLocalUser() {
        // Only a DevDataManager receives restored devices; otherwise no rows are read.
        if (ShareData.sDataManager instanceof DevDataManager == false) {
            return;
        }

        List<DevLocalUser> userList = mDbStore.findAll(DevLocalUser.class);
        if (SysUtils.Arrays.isEmpty(userList)) {
            return;
        }

        for (DevLocalUser user : userList) {
            Log.Tools.d("restore local wifi dev : %s.", user);
            if (user.isWiFiAddDev()) {
                // The returned code is only logged; a failed add does not stop the loop.
                int ret = ShareData.sDataManager.addWifiDev(user.devSn,
                        user.getSimplePwd());
                Log.Tools.d("restore local wifi dev ret : %d.", ret);
            }
        }
    }
}
