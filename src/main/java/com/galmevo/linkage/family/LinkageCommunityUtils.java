/*
 * Static helpers that read community state from the LinkageManager singleton and shape it for the
 * UI: the current community, its name and shortcuts, my member record and level, member names,
 * creator status, and role-based head images. Most lookups first ask the manager for the current
 * community id and then query by that id, so results follow whatever community the manager holds
 * at call time. Head image ids sit in a lazily built static array that getAllHeadResId and
 * getMemberHeadRes share, and getMyHeadRes and getMyHeadBitmap build on them. showLinkageErrMsg
 * turns a numeric return code into a localized string and shows it as a toast.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgCommunityDigestExport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LinkageCommunityUtils {

    /**
     * Filled on first use by initHeadResIds; each index is a role id, so the order set there is
     * the role-to-image mapping.
     */
    private static int[] mHeadResIds;

    /**
     * 获取所有的头像资源ID
     * @return 头像资源id
     */
    public static int[] getAllHeadResId() {
        if (mHeadResIds == null) {
            initHeadResIds();
        }

        return mHeadResIds;
    }

    /**
     * Scans the manager's digest list for the first entry whose handle matches. Returns null when
     * the list is null or no entry matches.
     */
    public static LnkgCommunityDigestExport getCommunityByhandle(int handle) {
        LnkgCommunityDigestExport communityDigestInfo = null;
        LnkgCommunityDigestExport tmpCommunityDigestInfo = null;
        List<LnkgCommunityDigestExport> communityDigest = LinkageManager.getInstance()
                .getCommunityDigests();
        if (communityDigest != null) {
            Iterator<LnkgCommunityDigestExport> iterator = communityDigest.iterator();
            while (iterator.hasNext()) {
                tmpCommunityDigestInfo = iterator.next();
                if (tmpCommunityDigestInfo.handle == handle) {
                    communityDigestInfo = tmpCommunityDigestInfo;
                    break;
                }
            }
        }
        return communityDigestInfo;
    }

    /**
     * 获取当前家庭
     * @return 当前家庭对象
     */
    public static LinkageCommunityExport getCurrentCommunity() {
        int cmnId = LinkageManager.getInstance().getCurrentCommunityId();
        return LinkageManager.getInstance().findCommmunityById(cmnId);
    }

    /**
     * 获取当前家庭名称
     * @return 当前家庭名称
     */
    public static String getCurrentCommunityName() {
        int cmnId = LinkageManager.getInstance().getCurrentCommunityId();
        return LinkageManager.getInstance().findCommunityNameById(cmnId);
    }

    /**
     * 获取当前家庭下的快捷键
     * @return 当前家庭的快捷键列表
     */
    @Nullable
    public static List<LnkgShortcutExport> getCurrentCommunityShortcuts() {
        int cmnId = LinkageManager.getInstance().getCurrentCommunityId();
        return LinkageManager.getInstance().findCommunityShorcutsById(cmnId);
    }

    /**
     * 获取某个角色对应的头像资源
     * @param roldId 角色id
     * @return 对应资源id
     */
    public static int getMemberHeadRes(int roldId) {
        // 防止头像资源集合为空
        if (mHeadResIds == null) {
            initHeadResIds();
        }

        // Starts from the first image so a role id past the end still gets one: with the eight
        // entries, role id 8 or 20 falls back to index 0.
        int headResID = mHeadResIds[0];
        if (roldId < mHeadResIds.length) {
            headResID = mHeadResIds[roldId];
        }

        return headResID;
    }

    /**
     * 获取我的头像资源位图
     * @return 我的头像资源
     */
    public static Bitmap getMyHeadBitmap() {
        // 获取我在当前家庭的头像资源id
        int headRes = getMyHeadRes();
        // Decodes the drawable on every call, so each call returns a new Bitmap.
        Bitmap headBitmap = BitmapFactory.decodeResource(CLibApplication.getAppContext()
                .getResources(), headRes);
        return headBitmap;
    }

    /**
     * 获取我的头像资源id
     * @return 我的头像资源id
     */
    public static int getMyHeadRes() {
        // 获取我在当前家庭的信息
        LinkageCommunityMemberExport myInfo = getMyMemberInfo();
        // 根据我在当前家庭中的角色ID，获取对应的头像资源
        int headRes;
        // With no member record for the current community, the role 0 image is used.
        if (myInfo != null) {
            headRes = getMemberHeadRes(myInfo.roleId);
        } else {
            headRes = getMemberHeadRes(0);
        }

        return headRes;
    }

    /**
     * 获取我的家庭成员信息
     * @return 我在当前家庭的家庭成员信息
     */
    public static LinkageCommunityMemberExport getMyMemberInfo() {
        int cmnId = LinkageManager.getInstance().getCurrentCommunityId();
        return getMyMemberInfo(cmnId);
    }

    public static LinkageCommunityMemberExport getMyMemberInfo(int cmnId) {
        return LinkageManager.getInstance().getMemberInfoOfMe(cmnId);
    }

    public static final byte getUserLevel(int communityID){
        byte level;
        LinkageCommunityMemberExport info = getMyMemberInfo(communityID);
        if (info !=null){
            level = info.level;
        }else {
            LinkageCommunityExport c = LinkageManager.getInstance().findCommmunityById(communityID);
            if (c != null && !LnkgCustomUtils.isEmpty(c.members)){
                level =  0;
            }else {
                level =  3;
            }
        }
        return level;
    }

    /**
     * 根据家庭成员id获取家庭成员名称
     * @param memberId 家庭成员id
     * @return 家庭成员名称
     */
    public static String getUserNameByMemberId(int memberId,LinkageCommunityExport comm) {
        // Starts as an empty string, so the result is never null: it stays empty when the
        // community is null, has no members, or has no member with this id. Null entries in the
        // list are skipped.
        String description = "";
        if (comm !=null && comm.members != null && comm.members.size() >0){
            int count = comm.members.size();
            for (int i =0;i <count;i++){
                LinkageCommunityMemberExport mem = comm.members.get(i);
                if (mem !=null  && mem.id == memberId){
                    description = mem.getDesc();
                    break;
                }
            }
        }
        return description;
    }

    /**
     * 判断cmnId的家庭是否有新的加入信息
     * @param cmnId 需要判断的家庭id
     * @return true表示有，false表示没有
     */
    public static boolean hasNewJoinInfoByCommunityId(int cmnId) {
        return LinkageManager.getInstance().hasNewJoinInfoByCommunityId(cmnId);
    }

    /**
     * 返回是否存在非默认标签,既有独立标签
     * @return true 存在非默认标签， false-没有。
     */
    public static boolean hasNodefLabels() {
        ArrayList<LnkgLabelExport> arrayList = LinkageManager.getInstance()
                .getCurCommunityLabelsNoDef();
        boolean hasNodefault = false;
        // True only for a non-null list that holds at least one label.
        if (arrayList!=null && arrayList.size() >=1){
            hasNodefault = true;
        }else
            hasNodefault = false;
        return hasNodefault;
    }

    /**
     * 初始化角色头像资源id
     */
    private static void initHeadResIds() {
        // The array holds eight entries, so role ids 0 to 7 map to their own images and
        // getMemberHeadRes sends larger ids to index 0.
        mHeadResIds = new int[]{
                R.drawable.family_role_elder_borther,
                R.drawable.family_role_father,
                R.drawable.family_role_grade_father,
                R.drawable.family_role_little_brother,
                R.drawable.family_role_elder_sister,
                R.drawable.family_role_mother,
                R.drawable.family_role_grade_mother,
                R.drawable.family_role_little_sister
        };
    }

    /**
     * 判断我是否是当前家庭的创建者
     * @return true是， false不是
     */
    public static boolean isCreatorInCurCommunity() {
        LinkageCommunityMemberExport myMember = getMyMemberInfo();
        LinkageCommunityExport cmn = getCurrentCommunity();
        boolean isCreator = false;
        // Any missing piece (my record, the community or its member list) counts as not the
        // creator.
        if (myMember == null || cmn == null || cmn.members == null || cmn.members.isEmpty()) {
            isCreator = false;
        } else {
            // The creator is taken to be the first entry of the member list, and ids are compared
            // against it.
            LinkageCommunityMemberExport creatMember = cmn.members.get(0);
            isCreator = (myMember.id == creatMember.id);
        }
        return isCreator;
    }

    /**
     * 根据加入时间来排列成员的顺序
     * @param member 需要排序的原始成员数据
     * @return 排序后的数据
     */
    public static ArrayList<LinkageCommunityMemberExport> orderMemByJoinTime(List<LinkageCommunityMemberExport> member) {
        // Sorts a copy so the caller's list keeps its order. A null argument throws from addAll.
        ArrayList<LinkageCommunityMemberExport> lstOrderMember = new ArrayList<LinkageCommunityMemberExport>();
        lstOrderMember.addAll(member);
        // 根据加入时间先后对成员列表进行排序
        Collections.sort(lstOrderMember, new Comparator<LinkageCommunityMemberExport>() {
            // 按加入时间升序
            @SuppressWarnings("javadoc")
            @Override
            public int compare(LinkageCommunityMemberExport lhs, LinkageCommunityMemberExport rhs) {
                // Sorts ascending by subtraction: join times 100 and 250 give -150, so the earlier
                // joiner comes first. Collections.sort is stable, so equal join times keep their
                // input order.
                int offsetTime = lhs.joinTime - rhs.joinTime;
                return offsetTime;
            }
        });

        return lstOrderMember;
    }

    /**
     * 根据错误码，显示相应的错误提示
     * @param context 用于访问资源的上下文对象
     * @param retCode 错误码
     */
    public static String showLinkageErrMsg(Context context, int retCode) {
        String errMessage = null;

        // Codes 1 and 5 share a message, as do 2 and 7, and 4 and 8. Any other code leaves
        // errMessage null, so no toast is shown and null is returned.
        switch(retCode) {
            case 1:
                errMessage = context.getString(R.string.linage_err_account_exist);
                break;
            case 2:
                errMessage = context.getString(R.string.linage_err_session_offline);
                break;
            case 3:
                errMessage = context.getString(R.string.linage_err_already_logged_in);
                break;
            case 4:
                errMessage = context.getString(R.string.linage_err_pwd_err);
                break;
            case 5:
                errMessage = context.getString(R.string.linage_err_account_exist);
                break;
            case 7:
                errMessage = context.getString(R.string.linage_err_session_offline);
                break;
            case 8:
                errMessage = context.getString(R.string.linage_err_pwd_err);
                break;
            case 11:
                errMessage = context.getString(R.string.linage_err_timeout);
                break;
        }

        if (!TextUtils.isEmpty(errMessage)) {
            AlertToast.showAlert(context, errMessage);
        }

        return errMessage;
    }
}
