/*
 * Gathers a language byte, a user info object and a community array into one object. It also
 * declares the native entry points for accounts, communities, members, labels, WiFi devices and
 * dictionary data. Every jni method is native and static, so its work is done outside Java and
 * only the signatures live here. LanguageMap turns an app language id into one of the LANG_ bytes,
 * the type jniSetLanguage takes.
 */
package com.galmevo.community.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.LanguageManager;

/**
 * 有关小区相关的数据结构，内部共用，但是不提供给UI层使用
 */
public class CmntyUserInfo {

    public static final byte LANG_ZH = 1;
    public static final byte LANG_EN = 2;
    public static final byte LANG_SP = 3;
    public static final byte LANG_PL = 4;
    public static final byte LANG_TH = 5;

    // 只区分中文，其余语言都按英文处理
    public static byte LanguageMap(LanguageManager.LanguageId langId) {
        // In a switch on an enum, case LANG_ZH names the LanguageId constant, not the byte field.
        // A null langId throws NullPointerException, and any other constant maps to LANG_EN (2),
        // so LANG_SP, LANG_PL and LANG_TH are never returned here.
        switch (langId) {
            case LANG_ZH:
                return LANG_ZH;

            default:
                return LANG_EN;
        }
    }

    public static final int APP_MISC_TYPE_SDL = 1;

    /**
     * Defaults to 0, which matches none of the LANG_ constants until assigned.
     */
    public byte mLanguage;

    /**
     * Created up front so the field is not null on a new object, unlike mCommunities, which stays
     * null until assigned.
     */
    public ClibCmntyUserInfo mUserInfo = new ClibCmntyUserInfo();

    public ClibCmnty[] mCommunities;

    public static String[] memberSequence() {
        return new String[] {
                "mLanguage",
                "mUserInfo",
                "mCommunities",
        };
    }

    public native static int jniGetServerNotify(ClibServerNotify out, String filePwd);

    public native static int jniSetLanguage(byte lang);

    public native static int jniUpdate(String filePwd, CmntyUserInfo out);

    public native static int jniUpdateCmntyUserInfo(String filePwd, ClibCmntyUserInfo info);

    public native static int jniUpdateCmntyInfo(String filePwd, ClibCmnty out, int cmntyHandle);

    public native static int jniUpdateCmntyShareCode(ClibCmnty out, int cmntyHandle);

    public native static int jniUpdateDictInfo(String filePwd, ClibCmntyDict out, int cmntyHandle);

    public native static boolean jniUserPwdVerify(String userName, String pwd);

    /**
     * Marked deprecated; jniUserCreateExt takes the same name and password plus a nickname.
     */
    @Deprecated
    public native static int jniUserCreate(String userName, String pwd);

    public native static int jniUserCreateExt(String userName, String pwd, String nickName);

    public native static int jniUserLogin(String userName, String pwd);

    public native static int jniUserLogout(String name);

    public native static int jniUserModifyPwd(String newPwd, String oldPwd);

    public native static int jniUserModifyNickName(String nick);

    public native static int jniCmntyCreate(String name);

    public native static int jniCmntyCreateWithType(String name, byte cmntyType, byte subType);

    public native static int jniCmntyDel(int handle, int cmntyId);

    public native static int jniCmntySetActive(int cmntyId);

    public native static int jniCmntyJoin(int handle, int cmntyId, String shareCode, String nick);

    public native static int jniCmntyNameEdit(int handle, int cmntyId, String nick);

    public native static int jniCmntyShareCodeReq(int handle, int cmntyId);

    public native static int jniCmntyMemberEdit(int handle, int cmntyId, int userId, int level, String nick);

    public native static int jniAppShareCreate();

    public native static String jniAppGetShare();

    public native static int jniConfAddWifiDev(String ssid, String pwd);

    public native static int jniScanSafeAddDev(int handle, int cmntyId, long sn);

    public native static int jniCmntyDelWifiDev(int handle, int cmntyId, long sn, boolean force);

    public native static int jniUserRelogin();

    public native static int jniUserModifyRole(byte role);

    //jniCmtyApproval参数含义：成员是否自动审核，成员不用审核就是类似用户自己加入小区那种情况，包括通过接口拉入小区
    public native static int jniCmtyApproval(int cmntyId, boolean approval);
    public native static int jniCmtyEditLevel(int handle, int cmntyId, int uid, byte level, byte roleId, @NonNull String nick);

    public native static int jniCmntyDelLable(int handle, int labId);

    public native static int jniCmntyMemberDel(int handle, int cmntyId, int userId);

    /**
     * Label ids go in as shorts while ClibCmntyLabel.mId is an int, so an id above 32767 does not
     * fit without narrowing.
     */
    public native static int jniCmntyBindDevLabel(int cmntyId, long sn, short[] lstLabelId);

    /**
     * Takes the label's serial numbers as a long array, the same type ClibCmntyLabel keeps in
     * mSns.
     */
    public native static int jniCmntySetLabel(int handle, int labId, String mLabelName, long[] sn);

    /**
     * 查询小区变更历史操作
     *
     * @param handle 小区的handle
     */
    public native static int jniCmtyHisLogQuery(int handle);

    /**
     * 查询一个字典数据
     *
     * @param handle 小区的handle
     * @param key 关键字字节数据
     */
    public native static int jniDictQuery(int handle, byte[] key);

    /**
     * 设置一个字典数据
     *
     * @param handle 小区的handle
     * @param key 关键字字节数据
     * @param value 值字节数据
     */
    public native static int jniDictSet(int handle, byte[] key, byte[] value);

    /**
     * 删除一个字典数据
     *
     * @param handle 小区的handle
     * @param key 关键字字节数据
     */
    public native static int jniDictDel(int handle, byte[] key);
}
