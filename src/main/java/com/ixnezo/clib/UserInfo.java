/*
 * Holds one account's credentials, its device list and cached phone-side device details, and wraps
 * the native CLib login, logout and device-add calls. The app_set_login flag gates them: login and
 * the QR logins return 0 without native work once it is set, the other login variants set it
 * regardless, and logout acts only while it is set and clears it. Lookups treat dev[0] as the
 * master device and skip null slots. updateInfoByOldInfo carries login state, credentials and the
 * cached nickname over from a previous instance.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;

public class UserInfo {
    public static final byte DEL_FLAG_RESET = 0;//只删除设备的网络信息
    public static final byte DEL_FLAG_NONE = 1;//不删除设备任何信息
    /**
     * Native handle for this account; reLogin, newPasswordLogin, the non-linkage logout and
     * addAPlugV3 reach the library through it rather than through the object.
     */
    public int UserHandle;
    public String username;
    public String password;
    public DevInfo[] dev;
    public int num_dev;
    public int last_err;
    public boolean is_phone_user; // 是否是手机设备用户
    /**
     * Set before each native login call, so it stays true even if that call fails; setLogin,
     * logout and updateInfoByOldInfo are the ways it is cleared.
     */
    private boolean app_set_login;
    public boolean is_login;
    public SoftNewestVersionInfo NewestVersionInfo;
    protected static SQLiteHelper SQLiteUtils;


    public String local_nickname;
    public long local_devsn;
    public int local_devtype;
    public int local_devExtType;
    public String local_vendorid;
    public String vendor_id; //厂商ID
    public String vendor_url;	//厂商服务器地址
    /**
     * Counts consecutive merges in which the online master device reported an empty nickname;
     * updateInfoByOldInfo resets it or stops borrowing the local name once it reaches 3.
     */
    public int local_online_counter = 0;

    /**
     * True only for exactly twelve ASCII digits: "123456789012" passes, while "12345678901a" and
     * an 11-digit name fail.
     */
    public boolean nameIsSn() {

        if (this.username == null)
            return false;
        if (this.username.length() == 12) {
            for (int i = 0; i < 12; i++) {
                if (username.charAt(i) >= '0' && username.charAt(i) <= '9') {

                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Twelve digits are at most 999999999999, which fits in a long, so parseLong cannot overflow
     * here; any other name yields 0.
     */
    private long tryConvertNameToSn() {
        if (nameIsSn() == true) {
            return Long.parseLong(username);
        }
        return 0;
    }

    /**
     * Prefers the master device's serial and falls back to a serial-shaped username, giving 0 when
     * neither exists.
     */
    public long lookupUserDevSn() {
        DevInfo d = getMasterDeviceInfo();
        if (d != null)
            return d.sn;
        return tryConvertNameToSn();
    }

    public void setLogin(boolean login) {
        app_set_login = login;
    }

    public boolean isAlreadySetLogin() {
        return app_set_login;
    }

    /**
     * Returns 0 without a native call if the flag is already set, and -1 if either credential is
     * missing.
     */
    public int login() {
        int ret = 0;

        if (app_set_login)
            return ret;
        if ((username == null) || (password == null)) {
            ret = -1;
            return ret;
        }
        app_set_login = true;
        ret = CLib.ClUserLogin(this, username, password, 0);
        return ret;
    }

    /**
     * Unlike login, this does not check whether a login is already in progress; it only needs both
     * credentials.
     */
    public int disLinkageConfigLogin() {

        if ((username == null) || (password == null)) {
            return -1;
        }
        this.app_set_login = true;
        return CLib.ClConfigLoginExt(this, username, password, 0);
    }

    /**
     * A native result of 1 is reported as 0, so callers see it the same as success; other codes
     * pass through.
     */
    public int linkageConfigLogin() {
        int ret = 0;

        if ((username == null) || (password == null)) {
            return -1;
        }
        app_set_login = true;
        ret = CLib.ClSmartConfigLogin(this, username, password, 0);
        if (ret == 1)
            ret = 0;
        return ret;
    }


    public DevInfo getMasterDeviceInfo() {
        if (dev != null && dev.length > 0) {
            return dev[0];
        }
        return null;
    }

    /**
     * Phone users report 0; otherwise the first device's sub_type is the type, and 0 if that slot
     * is empty.
     */
    public int getUserType() {
        if (is_phone_user)
            return 0;
        if (dev != null && dev[0] != null)//不是手机用户的情况下本质上肯定至少有一个设备
            return dev[0].sub_type;
        return 0;
    }

    /**
     * Same as login but without the already-set check, so it always issues a fresh native login
     * when credentials exist.
     */
    public int forceLogin() {
        int ret = 0;

        if ((username == null) || (password == null)) {
            ret = -1;
            return ret;
        }
        app_set_login = true;
        ret = CLib.ClUserLogin(this, username, password, 0);

        return ret;
    }

    /**
     * Both credentials must be present even though the native relogin takes only the handle.
     */
    public int reLogin() {
        int ret = 0;
        if ((username == null) || (password == null)) {
            ret = -1;
            return ret;
        }
        app_set_login = true;
        ret = CLib.ClUserRelogin(UserHandle);
        return ret;
    }

    /**
     * Only secret is checked for null; key is passed on as given.
     */
    public int qrLogin(String key, String secret) {
        int ret = 0;

        if (app_set_login)
            return ret;
        if (secret == null) {
            return -1;
        }
        app_set_login = true;
        ret = CLib.ClUserQrLogin(this, key, secret, 0);
        return ret;
    }

    public int qrLogin(int qrhandle, String key, String secret) {
        int ret = 0;

        if (app_set_login)
            return ret;
        if (secret == null) {
            return -1;
        }
        app_set_login = true;
        ret = CLib.ClPhoneUserAddQrDev(qrhandle, key, secret);

        return ret;
    }

    /**
     * Adds the master device of every user known to UserManager to the given user's account: by
     * formatted master serial and device password, or by local_devsn and the stored user's
     * password when no master exists. The local_user table is dropped afterwards, and the return
     * codes of the add calls are not collected.
     */
    public void addAPlugV3(UserInfo user, Context ctx) {
        ArrayList<UserInfo> user_list;
        SQLiteUtils = SQLiteHelper.getInstance();
        user_list = UserManager.sharedUserManager().getAllUserInfo();
        String sn_string;
        for (int i = 0; i < user_list.size(); i++) {
            UserInfo tmp_user = user_list.get(i);
            DevInfo master_dev = tmp_user.getMasterDeviceInfo();
            if (master_dev != null) {
                sn_string = MyUtils.FormatSn(master_dev.sn);
                CLib.ClUserAddDev(user.UserHandle, sn_string, master_dev.password);
            } else {
                sn_string = "" + tmp_user.local_devsn;
                CLib.ClUserAddDev(user.UserHandle, sn_string, tmp_user.password);
            }
        }
        SQLiteUtils.DelTable(ctx, "local_user");
    }

    /**
     * The new password is stored on this object before the native call, so it is kept even when
     * that call fails.
     */
    public int newPasswordLogin(String password) {
        int ret = 0;
        if (password == null) {
            return -1;
        }
        this.password = password;
        ret = CLib.ClUserModifyLogin(UserHandle, password, 0);
        return ret;
    }

    /* 用户登出 */
    public int logout(byte del_flag) {
        // Does nothing and returns 0 unless a login was set; the flag is cleared before any native
        // work.
        int ret = 0;
        if (!app_set_login)
            return ret;
        app_set_login = false;

        // With linkage support the device is removed from the community by master serial, or by a
        // serial-shaped username; if neither applies ret stays 0. Without linkage support a plain
        // native logout is done.
        if (Config.getInstance(CLibApplication.getAppContext()).is_support_linkage) {
            if (dev!=null && dev.length>0) {
                ret = LinkageManager.getInstance().communityDelDev(new long[]{dev[0].sn}, del_flag);
            } else if (nameIsSn()) {
                // Long.valueOf cannot fail after nameIsSn, but any exception is only logged,
                // leaving ret at 0.
                try {
                    ret = LinkageManager.getInstance().communityDelDev(new long[]{Long.valueOf(username)}, del_flag);
                } catch (Exception e) {
                    Log.Activity.d("del community dev " + username + " failed");
                }
            }

        } else {
            ret = CLib.ClUserLogout(UserHandle);
        }


        return ret;
    }

    public boolean replaceSlave(Slave newSlave) {
        DevInfo masterDev = getMasterDeviceInfo();
        if (masterDev == null)
            return false;
        return masterDev.replaceSlave(newSlave);
    }

    /**
     * Scans the whole dev array, not just the first num_dev entries, and matches devices by their
     * own serial only.
     */
    public DevInfo findDevInfoByDevSn(long sn) {
        if (dev == null || dev.length == 0)
            return null;

        for (int i = 0; i < dev.length; i++) {
            DevInfo pDevInfo = dev[i];
            if (pDevInfo == null)
                continue;

            if (pDevInfo.sn == sn)
                return pDevInfo;
        }

        return null;
    }

    public boolean isMasterDeviceOnline() {
        DevInfo master = getMasterDeviceInfo();
        if (master != null)
            return master.is_online;
        else
            return false;
    }


    public DevInfo findDevInfoByDevHandle(int handle) {
        if (dev == null || dev.length == 0)
            return null;

        // Like the other num_dev-bounded scans, this relies on num_dev not exceeding dev.length.
        for (int i = 0; i < num_dev; i++) {
            DevInfo pDevInfo = dev[i];
            if (pDevInfo == null)
                continue;

            if (pDevInfo.handle == handle) {
                return pDevInfo;
            }
        }

        return null;

    }


    /**
     * Matches a device by its own serial, or by a serial found through findObjBySn on that device,
     * returning the owning device.
     */
    public DevInfo findDevInfoBySn(long sn) {
        if (dev == null || dev.length == 0)
            return null;

        for (int i = 0; i < num_dev; i++) {
            DevInfo pDevInfo = dev[i];
            if (pDevInfo == null)
                continue;

            if (pDevInfo.sn == sn) {
                return pDevInfo;
            } else {
                if (pDevInfo.findObjBySn(sn) != null)
                    return pDevInfo;
            }
        }

        return null;
    }

    /**
     * Same as findDevInfoBySn but keyed by handle, so a child's handle also resolves to its parent
     * device.
     */
    public DevInfo findDevInfoByHandle(int handle) {
        if (dev == null || dev.length == 0)
            return null;

        for (int i = 0; i < num_dev; i++) {
            DevInfo pDevInfo = dev[i];
            if (pDevInfo == null)
                continue;

            if (pDevInfo.handle == handle) {
                return pDevInfo;
            } else {
                if (pDevInfo.findObjByHandle(handle) != null)
                    return pDevInfo;
            }
        }

        return null;

    }

    /**
     * Unlike findDevInfoBySn, the device's own serial is not compared; only findObjBySn decides.
     */
    public DevInfo findDevInfoByObjSn(long sn) {
        if (dev == null || dev.length == 0)
            return null;

        for (int i = 0; i < num_dev; i++) {
            DevInfo pDevInfo = dev[i];
            if (pDevInfo == null)
                continue;
            if (pDevInfo.findObjBySn(sn) != null) {
                return pDevInfo;
            }
        }

        return null;

    }

    public DevInfo findDevInfoByObjHandle(int handle) {
        if (dev == null || dev.length == 0)
            return null;

        for (int i = 0; i < num_dev; i++) {
            DevInfo pDevInfo = dev[i];
            if (pDevInfo == null)
                continue;


            if (pDevInfo.findObjByHandle(handle) != null) {
                return pDevInfo;
            }
        }

        return null;

    }

    /**
     * Returns the first Obj any device reports for the handle; obj is still null when nothing
     * matched.
     */
    public Obj findObjByObjHandle(int handle) {
        if (dev == null || dev.length == 0)
            return null;

        Obj obj = null;
        for (int i = 0; i < num_dev; i++) {
            DevInfo pDevInfo = dev[i];
            if (pDevInfo == null)
                continue;
            obj = pDevInfo.findObjByHandle(handle);
            if (obj != null)
                return obj;
        }

        return obj;

    }

    public Obj findObjByObjSn(long sn) {
        if (dev == null || dev.length == 0)
            return null;

        Obj obj = null;
        for (int i = 0; i < num_dev; i++) {
            DevInfo pDevInfo = dev[i];
            if (pDevInfo == null)
                continue;
            obj = pDevInfo.findObjBySn(sn);
            if (obj != null)
                return obj;
        }

        return obj;

    }

    /**
     * The flag is copied from the old instance, while username and password are only filled in
     * when missing here, so freshly supplied credentials win. The local_* cache always comes from
     * the old instance.
     */
    public void updateInfoByOldInfo(int oper_type, UserInfo oldUserInfo) {
        if (oldUserInfo == null)
            return;
        if (oldUserInfo.isAlreadySetLogin() == true){
            app_set_login = true;
        }else{
            app_set_login = false;
        }
        if (this.username == null)
            this.username = oldUserInfo.username;
        if(this.password == null || this.password.isEmpty()) {
            this.password = oldUserInfo.password;
        }

        local_online_counter = oldUserInfo.local_online_counter;
        local_nickname = oldUserInfo.local_nickname;
        local_devsn = oldUserInfo.local_devsn;
        local_devtype = oldUserInfo.local_devtype;
        local_devExtType = oldUserInfo.local_devExtType;

        DevInfo nDevInfo = getMasterDeviceInfo();
        DevInfo oDevInfo = oldUserInfo.getMasterDeviceInfo();
        // Without a master device on either side, the nickname merge and the database update are
        // skipped, but the fields above are already copied.
        if (nDevInfo == null || oDevInfo == null)
            return;

        // local_devtype 先手机本地数据获取
        if (oldUserInfo.local_devtype == 0)
            local_devtype = nDevInfo.sub_type;

        Log.CLib.d("nickname=" + nDevInfo.nickname);
        Log.CLib.d("local_nickname=" + local_nickname);
        Log.CLib.d("local_online_counter=" + local_online_counter);
        //不在线 名称来自于本地数据库
        //在线 名称来自设备返回
        if (nDevInfo.is_online) {
            if (nDevInfo.nickname != null
                    && nDevInfo.nickname.length() > 0) {
                local_nickname = nDevInfo.nickname;
                local_online_counter = 0;
            } else if(local_online_counter < 3){
                nDevInfo.nickname = local_nickname;
                local_online_counter++;
            } else{
                local_nickname = "";
            }
        } else {
            if (TextUtils.isEmpty(nDevInfo.nickname)){
                nDevInfo.nickname = local_nickname;
            }
            local_online_counter = 0;
        }

        // The local database row is rewritten only for oper_type 4 with an online master whose
        // stored fields differ from the old master's.
        if (oper_type == 4
                && nDevInfo.is_online
                && nDevInfo.isDiffSqlDevInfo(oDevInfo)) {
            SQLiteHelper.getInstance().update_localuser(CLibApplication.getAppContext(), this);
        }
    }

}
