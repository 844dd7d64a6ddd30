/*
 * Static helpers that menu screens use to read communities, members, the signed-in user and error
 * messages from the shared api factory in UiShareData. Most getters first check that the factory
 * is a CmntyApiFactory and that each interface and list is non-null, falling back to null, 0 or ""
 * when not. getCmntyUiList, and through it both hasNewJoinInfo overloads, and getUserIcon cast the
 * factory directly. Member lookups go through getMembers, which uses getCmntyInterface() with no
 * handle, while getFamilyMembers picks a community by handle. Portrait drawables live in a lazily
 * filled array indexed by role id.
 */
package com.galmevo.community.ui.menu.utils;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.data.ClibCmntyMember;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CmtyMenuUtils {

    // 当前为默认
    public static final int LA_ERR_OTHER_HOME               = 0x0;
    // 当前为第三方
    public static final int LA_PHONE_ACOUNT_EXIST           = 0x1;
    // 手机账号所有网关都不在线
    public static final int LA_PHONE_ALL_SESSION_OFFLINE    = 0x2;
    // 手机账号已经被绑定
    public static final int LA_PHOME_LOGIN_FAILED_LOGINED   = 0x3;
    // 手机账号不存在
    public static final int LA_PHONE_NOT_EXIST              = 0x4;
    // 创建时失败,云端已存在
    public static final int LA_PHONE_CREATE_FAILED_EXIST    = 0x5;
    // 替换默认网关失败
    public static final int LA_PHONE_REPLACE_FAILED         = 0x6;
    // 连接上的云端帐号是默认网关绑定的账号, 但是默认网关不在线
    public static final int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE    = 0x7;
    // 账号密码错误
    public static final int LA_PHONE_LOGIN_PASSWD_ERR       = 0x8;
    // 删除时默认网关维护
    public static final int LA_HOME_DEL_FAILED_DEF          = 0x9;
    // 向第三方的注册会话不在线
    public static final int LA_HOME_REG_SESSION_IS_OFFLINE  = 10;
    // 网络超时
    public static final int LA_NET_TIMEOUT  = 11;
    //app version is too small
    public static final int LA_APP_VER_IS_TOO_SMALL = 0x63;

    /**
     * Filled on first use by checkInitPortraitResIds. An entry's position is its role id, so
     * reordering the entries changes which portrait every role gets.
     */
    @DrawableRes
    private static int[] mPortraitResIds = null;

    private static void checkInitPortraitResIds() {
        if (mPortraitResIds == null) {
            mPortraitResIds = new int[]{
                    /* 0 */R.drawable.cmty_ic_role_elder_borther,
                    /* 1 */R.drawable.cmty_ic_role_father,
                    /* 2 */R.drawable.cmty_ic_role_grade_father,
                    /* 3 */R.drawable.cmty_ic_role_little_brother,
                    /* 4 */R.drawable.cmty_ic_role_elder_sister,
                    /* 5 */R.drawable.cmty_ic_role_mother,
                    /* 6 */R.drawable.cmty_ic_role_grade_mother,
                    /* 7 */R.drawable.cmty_ic_role_little_sister,
            };
        }
    }

    /**
     * A name of exactly 32 hex digits, for example one starting "a1b2c3", is shown through the
     * default-name format string with only its first six characters, "a1b2c3". Any other name is
     * returned unchanged, and null becomes "".
     */
    public static String formatUserName(String userName) {
        if (isDefaultUserName(userName)) {
            String format = ThemeManager.getString(R.string.cmty_default_user_name_xx);
            return String.format(Locale.US, format, userName.substring(0, 6));
        } else {
            return null != userName ? userName : "";
        }
    }

    @DrawableRes
    public static @NonNull int[] getAllPortraitResIds() {
        checkInitPortraitResIds();
        return mPortraitResIds;
    }


    /**
     * Returns the list exactly as the link interface gives it; the hasNewJoinInfo callers below
     * still test it for null.
     */
    public static List<CmntyUiInfo> getCmntyUiList() {
        return ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface().getCmntyList();
    }


    /**
     * Scans the list in order, skipping null entries; the first id match wins. Null means there is
     * no factory, no interface, no list or no match.
     */
    public static CmntyUiInfo getCmtyById(int id) {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (null != lnkgInterface) {
                List<CmntyUiInfo> cmtyList = lnkgInterface.getCmntyList();
                if (null != cmtyList) {
                    for (CmntyUiInfo cmty : cmtyList) {
                        if (cmty != null && cmty.getId() == id) {
                            return cmty;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static int getCmtyCount() {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (null != lnkgInterface) {
                List<CmntyUiInfo> cmtyList = lnkgInterface.getCmntyList();
                if (null != cmtyList) {
                    return cmtyList.size();
                }
            }
        }
        return 0;
    }

    /**
     * Falls back to the localized default community name when no community has this handle, and
     * also when the matching community's name is empty or null.
     */
    public static @NonNull String getCmtyNameByHandle(int handle) {
        String cmtyName = "";
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (null != lnkgInterface) {
                List<CmntyUiInfo> cmtyList = lnkgInterface.getCmntyList();
                if (null != cmtyList) {
                    for (CmntyUiInfo cmty : cmtyList) {
                        if (cmty != null && cmty.getHandle() == handle) {
                            cmtyName = cmty.getName();
                            break;
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(cmtyName)) {
            cmtyName = ThemeManager.getString(R.string.cmty_default_name);
        }

        return cmtyName;
    }

    public static String getEmail() {
        String email = "";
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (null != lnkgInterface) {
                email = lnkgInterface.getEmail();
            }
        }
        return null == email ? "" : email;
    }

    /**
     * Unlike getMembers, this looks the community up by handle. Null means there is no factory or
     * no interface for that handle; otherwise the member list is passed back as the interface
     * returns it.
     */
    public static @Nullable List<ClibCmntyMember> getFamilyMembers(int handle) {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyInterface cmntyInterfacebyHandle = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterfacebyHandle(handle);
            if (null != cmntyInterfacebyHandle) {
                return cmntyInterfacebyHandle.getMembers();
            }
        }
        return null;
    }

    /**
     * Maps negative link result codes to messages, with -18 and -19 sharing the password text. Any
     * code not listed, including 0 or positive values, returns null, so callers need their own
     * fallback.
     */
    public static @Nullable String getLnkgErrMsg(int ret) {
        switch (ret) {
            // -3账号存在
            case -3: {
                return ThemeManager.getString(R.string.cmty_err_account_exist);
            }
            // 密码错误
            case -18:
            case -19: {
                return ThemeManager.getString(R.string.cmty_err_pwd_err);
            }
            case -11: {
                return ThemeManager.getString(R.string.cmty_err_session_offline);
            }
            case -5: {
                return ThemeManager.getString(R.string.cmty_err_account_not_exist);
            }
            case -9: {
                return ThemeManager.getString(R.string.cmty_err_timeout);
            }
        }

        return null;
    }

    /**
     * Searches the list from getMembers, not a community chosen by handle. Null entries are
     * skipped and the first id match is returned.
     */
    public static ClibCmntyMember getMemberByMemberId(int memberId) {
        List<ClibCmntyMember> members = getMembers();

        if (null != members) {
            for (ClibCmntyMember member : members) {
                if (null != member && memberId == member.mId) {
                    return member;
                }
            }
        }
        return null;
    }

    public static int getMemberCount() {
        List<ClibCmntyMember> members = getMembers();
        return null == members ? 0 : members.size();
    }

    /**
     * Returns 0 when no member has this id.
     */
    public static int getMemberLevelByMemberId(int memberId) {
        ClibCmntyMember member = getMemberByMemberId(memberId);

        if (null != member) {
            return member.mLevel;
        }
        return 0;
    }

    public static String getMemberNameByMemberId(int memberId) {
        ClibCmntyMember member = getMemberByMemberId(memberId);

        if (null != member) {
            return member.mName;
        }
        return null;
    }

    /**
     * Ids outside 1..length-1 fall back to index 0, which is also where id 0 points. With eight
     * entries, role 5 gives the mother portrait, while 8 or -1 give the elder-brother one.
     */
    public static @DrawableRes int getMemberPortraitResByRoleId(int roleId) {
        checkInitPortraitResIds();
        return roleId > 0 && roleId < mPortraitResIds.length ? mPortraitResIds[roleId] : mPortraitResIds[0];
    }

    /**
     * Any level other than the three constants gets the unknown-role text.
     */
    public static String getMemberRoleDesc(int level) {
        int descResId;
        // 1: 普通成员, 2: 管理员, 3: 创建者
        if (ClibCmntyMember.LEVEL_USER == level) {
            descResId = R.string.cmty_edit_community_member_role_normal;
        } else if (ClibCmntyMember.LEVEL_ADMIN == level) {
            descResId = R.string.cmty_edit_community_member_role_admin;
        } else if (ClibCmntyMember.LEVEL_SU == level) {
            descResId = R.string.cmty_edit_community_member_role_creator;
        } else {
            descResId = R.string.cmty_edit_community_member_role_unknow;
        }

        return ThemeManager.getString(descResId);
    }

    /**
     * Normal and unknown levels return 0 before any color lookup; only the admin and creator
     * levels are resolved through ThemeManager.getColor into an actual color value.
     */
    public static int getMemberRoleIconColor(int level) {
        int colorResId = 0;
        if (ClibCmntyMember.LEVEL_USER == level) {
            return colorResId;
        } else if (ClibCmntyMember.LEVEL_ADMIN == level) {
            colorResId = R.color.cmty_menu_community_admin_green;
        } else if (ClibCmntyMember.LEVEL_SU == level) {
            colorResId = R.color.cmty_menu_community_creator_yellow;
        } else {
            return colorResId;
        }

        return ThemeManager.getColor(colorResId);
    }

    public static int getMemberRoleIdByMemberId(int memberId) {
        ClibCmntyMember member = getMemberByMemberId(memberId);

        if (null != member) {
            return member.mRoleId;
        }
        return 0;
    }

    public static @Nullable List<ClibCmntyMember> getMembers() {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            if (null != cmntyInterface) {
                return cmntyInterface.getMembers();
            }
        }
        return null;
    }

    /**
     * Uses the portrait for the member info from getCmntyInterface. When there is no interface or
     * no member info, resId stays 0 and the elder-brother drawable is used, the same one stored at
     * index 0.
     */
    public static int getUserIcon() {
        CmntyInterface apiInstance = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        int resId = 0;
        if (null != apiInstance && null != apiInstance.getMyMemberInfo()) {
            resId = getMemberPortraitResByRoleId(apiInstance.getMyMemberInfo().mRoleId);
        }
        return 0 == resId ? R.drawable.cmty_ic_role_elder_borther : resId;
    }

    public static @NonNull String getUserName() {
        String userName = "";
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyUserInterface lnkgInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
            if (null != lnkgInterface) {
                userName = lnkgInterface.getUserName();
            }
        }
        return null == userName ? "" : userName;
    }

    /**
     * Returns true as soon as any community reports a new member; an empty list gives false.
     */
    public static boolean hasNewJoinInfo() {
        List<CmntyUiInfo> cmtyList = getCmntyUiList();
        if (null == cmtyList) {
            return false;
        }

        for (CmntyUiInfo cmty : cmtyList) {
            if (cmty.hasNewMember()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first community with this handle is asked; if no community matches, the result is
     * false.
     */
    public static boolean hasNewJoinInfo(int handle) {
        List<CmntyUiInfo> cmtyList = getCmntyUiList();
        if (null == cmtyList) {
            return false;
        }

        for (CmntyUiInfo cmty : cmtyList) {
            if (cmty.getHandle() == handle) {
                return cmty.hasNewMember();
            }
        }
        return false;
    }

    /**
     * Only strings of exactly 32 hex digits match, in either letter case; null or empty is never
     * treated as a default name. The pattern is compiled again on each call.
     */
    public static boolean isDefaultUserName(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return false;
        }

        String pattern = "^[a-fA-F0-9]{32}$";
        return Pattern.compile(pattern).matcher(userName).matches();
    }

    /**
     * Treats the first member of the handle's list as the master. An empty or null list, or a null
     * first entry, gives false.
     */
    public static boolean isFamilyMaster(int memberId, int handle) {
            List<ClibCmntyMember> members = getFamilyMembers(handle);
            return members != null && members.size() > 0 && members.get(0) != null && members.get(0).mId == memberId;
    }

    /**
     * Uses the same first-member test as isFamilyMaster, but on the list from getMembers.
     */
    public static boolean isMaster(int memberId) {
        List<ClibCmntyMember> members = getMembers();
        return members != null && members.size() > 0 && members.get(0) != null && members.get(0).mId == memberId;
    }


}
