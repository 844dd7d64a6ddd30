/*
 * Exposes community (安防圈) and user-account operations to the UI on top of the CmntyDataManager
 * held in ShareData.sDataManager. Reads go to the data manager, while changes go through static
 * CmntyUserInfo jni calls whose return values pass through KitRs.clibRsMap. getLnkgInterface
 * builds a user facade with the user name and id fixed at creation. getCmntyInterface builds a
 * per-community facade around the ClibCmnty that cloneCmnty returns, or gives null when that is
 * null. Device lists are built by asking each DevInfoInterface for a DevInterface and keeping only
 * BaseDev results.
 */
package com.galmevo.community.api;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevApiFactory;
import com.galmevo.base.api.MultSetDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.community.data.ClibServerNotify;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CmntyApiFactory extends DevApiFactory {
    /**
     * Casts the shared ShareData.sDataManager again on every call, so it must hold a
     * CmntyDataManager or a ClassCastException is thrown; every read of community state in this
     * class goes through it.
     */
    private CmntyDataManager getCmntyDataManager() {
        return (CmntyDataManager)ShareData.sDataManager;
    }

    /**
     * 用户登录、注销等用户相关的接口实现
     */
    private class CmntyUserInterfaceImp implements CmntyUserInterface{
        /**
         * Name and id are fixed when getLnkgInterface builds this object, while role, weak-user
         * state, nick name and the community getters query the data manager on every call.
         */
        private String mUserName;
        private int mUserId;

        public CmntyUserInterfaceImp(String userName, int userId) {
            this.mUserName = userName;
            this.mUserId = userId;
        }

        @Override
        public byte getRoldId() {
            return getCmntyDataManager().getRoldId();
        }

        @Override
        public boolean isWeakUser() {
            return getCmntyDataManager().isWeakUser();
        }

        @Override
        public int getUserId() {
            return mUserId;
        }

        @Override
        public String getUserName() {
            return mUserName;
        }

        @Override
        public String getUserNickName() {
            return getCmntyDataManager().getUserNickName();
        }

        @Override
        public String getEmail() {
            return UiShareData.sPrivProvider.getBoundEmail();
        }

        @Override
        public int getCmntyHandleByDev(int devHandle) {
            return getCmntyDataManager().getCmntyHandleByDev(devHandle);
        }

        @Override
        public int getCurCmntyHandle() {
            return getCmntyDataManager().getCurCmntyHandle();
        }

        @Override
        public int setCurCmnty(int handle) {
            return getCmntyDataManager().setCurCmnty(handle);
        }

        @Override
        public List<CmntyUiInfo> getCmntyList() {
            return getCmntyDataManager().getAllCmntyUiInfo();
        }

        @Override
        public List<BaseDev> getEmergencyWarningDevs() {
            // Each warning entry is turned into a device object; entries whose DevInterface is not
            // a BaseDev, including a null one, are dropped, so the result can be shorter than the
            // warning list.
            List<DevInfoInterface> devs = getCmntyDataManager().cloneEmergencyWarningInfoInterface();
            List<BaseDev> baseDevs = new ArrayList<>();
            for (DevInfoInterface dev : devs) {
                DevInterface di = dev.createDevInterface();
                if (di instanceof BaseDev) {
                    baseDevs.add((BaseDev) di);
                }
            }
            return baseDevs;
        }

        @Override
        public ClibServerNotify getServerNotify() {
            // An empty ClibServerNotify is handed to jniGetServerNotify together with its class
            // name in the form JniUtil.toJniClassName produces, and that same object is returned
            // after the call.
            ClibServerNotify serverNotify = new ClibServerNotify();
            CmntyUserInfo.jniGetServerNotify(serverNotify, JniUtil.toJniClassName(ClibServerNotify.class.getName()));
            return serverNotify;
        }

        @Override
        public int createCmnty(String name) {
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyCreate(name));
        }

        @Override
        public int createCmntyWithType(String cmntyName, byte type) {
            // The current UI language is converted with CmntyUserInfo.LanguageMap into the byte
            // the create call takes alongside the name and type.
            byte mapLanguage = CmntyUserInfo.LanguageMap(ShareData.sLanguageManager.getCurLanguage());
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyCreateWithType(cmntyName, mapLanguage, type));
        }

        @Override
        public int delCmnty(int handle) {
            // The jni call needs both the handle and the community id, so the id is looked up from
            // the handle first.
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyDel(
                    handle, getCmntyDataManager().getCmntyId(handle)));
        }


        @Override
        @Deprecated
        public int createUser(String userName, String pwd) {
            return KitRs.clibRsMap(CmntyUserInfo.jniUserCreate(userName, pwd));
        }

        @Override
        public int createUser(String userName, String pwd, String dispName) {
            return KitRs.clibRsMap(CmntyUserInfo.jniUserCreateExt(userName, pwd, dispName));
        }

        @Override
        public int loginUser(String userName, String pwd) {
            return KitRs.clibRsMap(CmntyUserInfo.jniUserLogin(userName, pwd));
        }

        @Override
        public int reloginUser() {
            return KitRs.clibRsMap(CmntyUserInfo.jniUserRelogin());
        }

        @Override
        public int logoutUser(String inst) {
            return KitRs.clibRsMap(CmntyUserInfo.jniUserLogout(inst));
        }

        @Override
        public boolean verifyUserPwd(String userName, String pwd) {
            return CmntyUserInfo.jniUserPwdVerify(userName, pwd);
        }

        @Override
        public int modifyUserPwd(String pwd, String newPwd) {
            // The jni call takes the new password before the old one, the reverse of this method's
            // parameter order.
            return KitRs.clibRsMap(CmntyUserInfo.jniUserModifyPwd(newPwd, pwd));
        }

        @Override
        public int modifyUserNickName(String nickName) {
            return KitRs.clibRsMap(CmntyUserInfo.jniUserModifyNickName(nickName));
        }

        @Override
        public int modifyUserRoleId(byte roleId) {
            return KitRs.clibRsMap(CmntyUserInfo.jniUserModifyRole(roleId));
        }

        @Override
        public int setMemberLevel(int cmntyHandle, int cmntyId,
                                  int member, byte roleId, byte level,
                                  @NonNull String nickName) {
            // Level is passed before roleId here, the reverse of this method's parameter order.
            return KitRs.clibRsMap(CmntyUserInfo.jniCmtyEditLevel(cmntyHandle,
                    cmntyId, member, level, roleId, nickName));
        }

        @Override
        public boolean getApprovalEnable(int handle) {
            return getCmntyDataManager().getApprovalEnable(handle);
        }

        @Override
        public int setApprovalEnable(int handle, boolean enable) {
            // The write goes to jniCmtyApproval, while getApprovalEnable reads the data manager;
            // the two use separate paths.
            return KitRs.clibRsMap(CmntyUserInfo.jniCmtyApproval(handle, enable));
        }
    }


    /**
     * Returns a new object on each call, holding the user name and id current at that moment; a
     * later login change is not reflected in an object already returned.
     */
    public CmntyUserInterface getLnkgInterface() {
        return new CmntyUserInterfaceImp(getCmntyDataManager().getUserName(),
                getCmntyDataManager().getUserId());
    }

    /**
     * 安防圈用的接口实现
     */
    private class CmntyInterfaceImp implements CmntyInterface{
        /**
         * Every getter reads fields of the ClibCmnty handed in by getCmntyInterface, and none of
         * the write methods update it.
         */
        private ClibCmnty mCmnty;

        public CmntyInterfaceImp(ClibCmnty clibCmnty) {
            this.mCmnty = clibCmnty;
        }

        @Override
        public String[] getDictKeys() {
            // The single dictionary key is derived from the community id, not the handle.
            return new String[]{ DictUtils.getDefaultKey(getId()) };
        }

        @Override
        public int getDictValidNum() {
            return 0;
        }

        @Override
        public boolean isOnline() {
            return mCmnty.isOnline();
        }

        @Override
        public int getId() {
            return mCmnty.mId;
        }

        @Override
        public int getHandle() {
            return mCmnty.mHandle;
        }

        @Override
        public String getName() {
            return mCmnty.getName();
        }

        @Override
        public List<ClibCmntyMember> getMembers() {
            // The member array is copied into a new list, so callers can change the list without
            // touching mCmnty; a null array yields an empty list.
            List<ClibCmntyMember> members = new ArrayList<>();
            if (null != mCmnty.mMembers) {
                Collections.addAll(members, mCmnty.mMembers);
            }
            return members;
        }

        @Override
        public List<ClibCmntyLabel> getLabels() {
            return mCmnty.getLabels();
        }

        @Override
        public List<ClibCmntyHomeHis> getHomeHis() {
            List<ClibCmntyHomeHis> homes = new ArrayList<>();
            if (null != mCmnty.mHomeHis) {
                Collections.addAll(homes, mCmnty.mHomeHis);
            }
            return homes;
        }

        @Override
        public ClibCmntyMember getMyMemberInfo() {
            // Matches on the logged-in user's id from the data manager and returns a clone of the
            // match, not the stored member object; returns null when there are no members, no
            // match, or every matching clone throws.
            int myId = getCmntyDataManager().getUserId();
            ClibCmntyMember[] members = mCmnty.mMembers;
            if (null != members) {
                for (ClibCmntyMember m : members) {
                    if (m.mId == myId) {
                        try {
                            return m.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            Log.Community.e("clone not support for class :ClibCmntyMember");
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public String getShareCode() {
            return mCmnty.getShareCode();
        }

        @Override
        public int requestShareCode() {
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyShareCodeReq(getHandle(),
                    getId()));
        }

        @Override
        public int editMember(int handle, int memberType, String value) {
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyMemberEdit(getHandle(),
                    getId(), handle, memberType, value));
        }

        @Override
        public int delMember(int handle) {
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyMemberDel(getHandle(),
                    getId(), handle));
        }

        @Override
        public int editName(String name) {
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyNameEdit(getHandle(),
                    getId(), name));
        }

        @Override
        public int addLabel(ClibCmntyLabel label) {
            // Only new labels may be added: a label with id 5 returns -15 at once, while id 0 goes
            // to jniCmntySetLabel, the same call editLabel makes with an existing id.
            if (0 != label.getId()) {
                return -15;
            }
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntySetLabel(mCmnty.mId, label.mId,
                    label.mName, label.mSns));
        }

        @Override
        public int editLabel(ClibCmntyLabel label) {
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntySetLabel(mCmnty.mId, label.getId(),
                    label.getName(), label.mSns));
        }

        @Override
        public int delLabel(ClibCmntyLabel label) {
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyDelLable(mCmnty.mId, label.getId()));
        }

        @Override
        public boolean hasLabel(BaseDev dev) {
            boolean ret = false;
            // Multi-set devices are never reported as labelled; for other devices the serial
            // number is searched in each label's mSns, and the first hit returns true.
            if (dev instanceof MultSetDev) {
                return ret;
            }

            long devSn = dev.getSn();
            for (ClibCmntyLabel label : getLabels()) {
                if(SysUtils.Arrays.isInLongArray(devSn, label.mSns)) {
                    return true;
                }
            }

            return ret;
        }

        @Override
        public int bindDevToLable(long devId, List<ClibCmntyLabel> labels) {
            // An empty list returns -15 without a jni call; a null list throws a
            // NullPointerException.
            if (labels.size() == 0) {
                return -15;
            }
            short[] labelIds = new short[labels.size()];
            for (int i = 0; i < labels.size(); i++) {
                // Ids are narrowed to short, so an id above 32767 wraps; for example, 40000
                // becomes -25536.
                labelIds[i] = (short) labels.get(i).getId();
            }
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyBindDevLabel(mCmnty.mId,
                    devId, labelIds));
        }

        @Override
        public List<BaseDev> getLabelDevs(ClibCmntyLabel label) {
            List<BaseDev> devs = new ArrayList<>();
            BaseDev dev;

            // Each serial is resolved through UiShareData.sApiFactory, and serials with no device
            // or with an unauthorized device are skipped, so an empty list can also mean none
            // qualified.
            for (Long devSn : label.getDevsSn()) {
                dev = UiShareData.sApiFactory.getDev(devSn);
                if (null != dev && dev.isAuthorized()) {
                    devs.add(dev);
                }
            }

            return devs;
        }

        @Override
        public int joinAnotherCmnty(String shareCode, String remarkName) {
            // Sends this community's handle and id along with the share code and remark name.
            return KitRs.clibRsMap(CmntyUserInfo.jniCmntyJoin(getHandle(),
                    getId(), shareCode, remarkName));
        }
    }

    public CmntyInterface getCmntyInterface() {
        // Resolves the current handle first; the result is null when cloneCmnty finds nothing for
        // it.
        return CmntyApiFactory.this.getCmntyInterface(CmntyApiFactory.this.getCurCmntyHandle());
    }

    public CmntyInterface getCmntyInterfacebyHandle(int cmntyHandle) {
        return CmntyApiFactory.this.getCmntyInterface(cmntyHandle);
    }

    private CmntyInterface getCmntyInterface(int handle) {
        ClibCmnty cmnty = getCmntyDataManager().cloneCmnty(handle);
        // A null from cloneCmnty is passed on as null rather than wrapped, so callers of both
        // public getters must check for null.
        return (cmnty == null) ? null : new CmntyInterfaceImp(cmnty);
    }

    public int getCurCmntyHandle() {
        return getCmntyDataManager().getCurCmntyHandle();
    }

    public int setCurCmnty(int handle) {
        return getCmntyDataManager().setCurCmnty(handle);
    }

    public int setCurCmntyByDev(int handle) {
        return getCmntyDataManager().setCurCmntyByDev(handle);
    }

    public int getCurCmntyId() {
        // Uses the no-argument getCmntyId, unlike delCmnty, which looks the id up by handle.
        return getCmntyDataManager().getCmntyId();
    }

    public List<BaseDev> getDevsByCmntyHandle(int cmntyHandle) {
        List<DevInfoInterface> devInfoInterfaces = getCmntyDataManager().cloneAllInfoInterface(cmntyHandle);
        List<BaseDev> list = new ArrayList<>();
        // A null or empty info list yields an empty, non-null list; null entries and infos whose
        // DevInterface is not a BaseDev are skipped.
        if (null == devInfoInterfaces || devInfoInterfaces.isEmpty()) {
            return list;
        }

        BaseDev dev;
        DevInterface devInterface;
        for (DevInfoInterface devInfoInterface : devInfoInterfaces) {
            if (null != devInfoInterface) {
                devInterface = devInfoInterface.createDevInterface();
                if (devInterface instanceof BaseDev) {
                    dev = (BaseDev) devInterface;
                    list.add(dev);
                }
            }
        }

        return list;
    }
}
