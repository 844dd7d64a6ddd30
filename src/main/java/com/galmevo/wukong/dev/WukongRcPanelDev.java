/*
 * Virtual WifiDev that shows the set-top-box and TV remotes paired in a WukongEnhInfo as a
 * separate device entry. All data it reads comes from that shared info, mostly through mPairRc:
 * digest, wifi info, nickname, match state and key lists. Each getter tolerates a null info or
 * pair record. Key presses, key deletion, key renaming and device renaming go through native calls
 * on the device handle, with results mapped by KitRs.clibRsMap. The status text reads online only
 * while at least one remote is matched.
 */
package com.galmevo.wukong.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibPairRcFixedKey;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibPairRcMatchStat;
import com.galmevo.wukong.data.ClibPairRcUserKey;
import com.galmevo.wukong.data.ClibWukongPairRc;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.ui.rcpanel.StbMatchFragment;
import com.galmevo.wukong.ui.rcpanel.StbPanelFragment;

import java.util.ArrayList;
import java.util.List;

public class WukongRcPanelDev extends WifiDev {
    private WukongEnhInfo mInfo;
    /**
     * One set shared across calls. getSwipeActions clears and refills it each time, so callers all
     * see the same instance.
     */
    private EnhBitSet mSwipeSet = new EnhBitSet();
    public static final byte RC_TV = 0x01;
    public static final byte RC_STB = 0x02;
    public static final int MAX_USER_KEY_NUM = 45;
    /**
     * Returned by branchId(), so panels are grouped apart from the air-conditioner branches.
     */
    public static final String sBranchId = "branch.WukongRcPanelDev";

    public WukongRcPanelDev(@NonNull WukongEnhInfo dinfo) {
        super(dinfo);
        mInfo = dinfo;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    protected String parseCommDevStatusText(int resid) {
        // Upgrade-progress and not-authorised statuses are replaced by the remote match status.
        // Any other resource id is shown as its plain string.
        if (resid != R.string.bsvw_comm_upgrade_process && resid != R.string.bsvw_comm_not_auth) {
            return ThemeManager.getString(resid);
        }
        return parseOnlineStatus();
    }

    /**
     * 解析在线状态
     * 
     * @return 在线状态
     */
    private String parseOnlineStatus() {
        // Online means either remote is matched; otherwise the no-match text is shown. Network
        // connectivity is not consulted here.
        return ThemeManager.getString(
                isMatchedStb() || isMatchedTv() ? R.string.bsvw_comm_online : R.string.wukg_rc_no_match);
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int srcActId) {
        // Only action 17, the single action set in getSwipeActions, is handled. Other ids do
        // nothing, and 0 is returned in every case.
        switch (srcActId) {
            /* 编辑操作 */
            case 17:
                // An offline panel opens no dialog. getEditItems checks again because the item
                // list is built inside the callback, when the dialog asks for it.
                if (isOnline()) {
                    SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment, getHandle(), new OnDefaultSwipeEditListener() {
                        @Override
                        public List<SwipeEditItem> getEditItems(int handle) {
                            List<SwipeEditItem> itmes = new ArrayList<>();

                            if(!WukongRcPanelDev.this.isOnline()){
                                return itmes;
                            }

                            itmes.add(buildModifyName(handle)
                                    .setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(@NonNull final BaseFragment fragment, @NonNull BaseDev dev) {
                                            // The dialog starts with an empty name, and the
                                            // entered name comes back as the clicked view's tag.
                                            DialogFactory.showModifyNameDialog(fragment, "", ThemeManager.getString(R.string.bsvw_name_desc), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Renaming needs ADMIN permission. Without it the
                                                    // click returns without changing anything.
                                                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                                        return;
                                                    }

                                                    String tagName = (String) v.getTag();
                                                    // An empty name raises an alert and leaves the
                                                    // current name in place.
                                                    if (SysUtils.Text.isEmpty(tagName)) {
                                                        AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_name_not_empty));
                                                        return;
                                                    }

                                                    /* 回调传过来的名称不为空，更新名称 */
                                                    WukongRcPanelDev.this.modifyDevName(tagName);
                                                }
                                            });
                                        }
                                    }));
                            // Both match entries open StbMatchFragment for this panel's handle.
                            // The set-top-box entry passes true and the TV entry passes false.
                            itmes.add(buildMatchStb(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                @Override
                                public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                    StbMatchFragment.showThisPage(fragment.getContext(), WukongRcPanelDev.this.getHandle(), true);
                                }
                            }));
                            itmes.add(buildMatchTv(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                @Override
                                public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                    StbMatchFragment.showThisPage(fragment.getContext(), WukongRcPanelDev.this.getHandle(), false);
                                }
                            }));
                            return itmes;
                        }
                    });
                }
                break;
            default:
        }

        return 0;
    }

    private SwipeEditItem buildMatchTv(int handle) {
        return new SwipeEditItem().setTitle(ThemeManager.getString(R.string.wukg_rc_match_tv)).setHandle(handle).setLevel(13);
    }

    private SwipeEditItem buildMatchStb(int handle) {
        return new SwipeEditItem().setTitle(ThemeManager.getString(R.string.wukg_rc_match_stb)).setHandle(handle).setLevel(14);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int devAttr, int inPara) {
        // Attribute control is not offered here: the call always fails with -1, and getDevAttr
        // reports no attribute bits.
        return -1;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        // Both values come from the shared info, so the panel reports the same digest and wifi
        // data as the WukongENHDev built on that info.
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getIconColorRid() {
        // Online panels use the main colour, and so do offline panels whose display state is 1.
        // Everything else gets the offline colour.
        if (isOnline()) {
            return R.color.comm_main;
        }

        if (getDisplayStat() == 1) {
            return R.color.comm_main;
        }
        return R.color.comm_offline_color;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wukg_panel_rc;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A status id of 0 means no common status applies, so the match-based text is shown. A
        // nonzero id goes through parseCommDevStatusText, which may still swap in the match text.
        // The resulting text is then coloured as a whole.
        int statusId = getCommDevStatusRes(false);
        String desc = 0 == statusId ? parseOnlineStatus() : parseCommDevStatusText(statusId);
        ssb.append(desc);
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    @Override
    public int getMajorColorRid() {
        // With no common status, the text is black when info exists and offline-coloured
        // otherwise. A nonzero status id is returned directly as the colour resource.
        int statusId = getCommDevStatusRes(true);
        if (0 == statusId) {
            return null != mInfo ? R.color.comm_black_85 : R.color.comm_offline_color;
        }

        return statusId;
    }

    @Override
    public int getNameRid() {
        return R.string.wukg_panel_device_name;
    }

    @Override
    public String getNickName() {
        ClibWukongPairRc wkPairRc = getPairRc();
        // The pair record's mName wins when it is non-empty. Otherwise the default panel name
        // string is used, and hasNickName reports false in the same cases.
        if (null != wkPairRc && !SysUtils.Text.isEmpty(wkPairRc.mName)) {
            return wkPairRc.mName;
        }

        return ThemeManager.getString(getNameRid());
    }

    @Override
    public boolean gotoControlPage(Context context, boolean toggleDev) {
        // Only the toggle path opens StbPanelFragment, and the method reports false in both cases.
        if (toggleDev) {
            StbPanelFragment.showThisPage(context, getHandle());
        }
        return false;
    }

    @Override
    public boolean hasNickName() {
        ClibWukongPairRc pairRc = getPairRc();
        if (null != pairRc && !SysUtils.Text.isEmpty(pairRc.mName)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean canUpgrade() {
        return false;
    }

    @Override
    public boolean isVirtualDev() {
        return true;
    }

    @Override
    public int modifyDevName(String newName) {
        // The native rename result is mapped by KitRs.clibRsMap, like the key calls below.
        return KitRs.clibRsMap(jniWkRcChangeName(getHandle(), newName));
    }

    public int ctrlStbKey(byte keyId) {
        // The remote id is read from the pair record at call time. With no record or no STB item
        // the id is 0, and that 0 is still sent to the native call. ctrlTvKey behaves the same for
        // the TV.
        return ctrlKey(getStbRcId(), keyId);
    }

    public int ctrlTvKey(byte keyId) {
        return ctrlKey(getTvRcId(), keyId);
    }

    public int ctrlKey(byte rcId, byte keyId) {
        return KitRs.clibRsMap(jniWcRcCtrlKey(getHandle(), rcId, keyId));
    }

    public int ctrlDelKey(byte rcId, byte keyId) {
        return KitRs.clibRsMap(jniWcRcDelKey(getHandle(), rcId, keyId));
    }

    public int ctrlModifyKey(byte rcId, byte keyId, String newName) {
        return KitRs.clibRsMap(jniWcRcModifykey(getHandle(), rcId, keyId, newName));
    }

    public boolean isMatchedStb() {
        ClibWukongPairRc pairRc = getPairRc();
        // True only when the pair record and its STB item both exist and the item's mIsMatched
        // flag is set.
        return null != pairRc && null != pairRc.mStbItem && pairRc.mStbItem.mIsMatched;
    }

    public boolean isMatchedTv() {
        ClibWukongPairRc pairRc = getPairRc();
        return null != pairRc && null != pairRc.mTvItem && pairRc.mTvItem.mIsMatched;
    }

    public byte getStbRcId() {
        ClibPairRcItem stbItem = getStbRcItem();
        // Returns 0 when there is no pair record or no STB item.
        return null != stbItem ? stbItem.mId : 0;
    }

    public ClibPairRcItem getStbRcItem() {
        ClibWukongPairRc pairRc = getPairRc();
        return null != pairRc ? pairRc.mStbItem : null;
    }

    public byte getTvRcId() {
        ClibPairRcItem tvItem = getTvRcItem();
        return null != tvItem ? tvItem.mId : 0;
    }

    public ClibPairRcItem getTvRcItem() {
        ClibWukongPairRc pairRc = getPairRc();
        return null != pairRc ? pairRc.mTvItem : null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The set is cleared first so that bits left by an earlier call do not remain in the
        // shared set.
        mSwipeSet.clear();
        /* 编辑操作 */
        mSwipeSet.set(17);
        return mSwipeSet;
    }

    public ClibWukongPairRc getPairRc() {
        return null != mInfo ? mInfo.mPairRc : null;
    }

    public boolean isSupportIrLearn() {
        // Learning is reported as supported only when info exists and its mIsSupportLearnNoMatch
        // flag is set.
        return null != mInfo && mInfo.mIsSupportLearnNoMatch;
    }

    public ClibPairRcFixedKey findFixedKey(ClibPairRcItem stbItem, byte fixedId) {
        // Linear search returning the first fixed key whose mKeyId equals fixedId. It returns null
        // when the item or its array is missing or nothing matches.
        if (null != stbItem && null != stbItem.mFixedKeys) {
            for (ClibPairRcFixedKey key : stbItem.mFixedKeys) {
                if (key.mKeyId == fixedId) {
                    return key;
                }
            }
        }
        return null;
    }

    public ClibPairRcUserKey findUserKey(ClibPairRcItem stbItem, String keyName) {
        // A null keyName returns null straight away. The name comparison is exact and
        // case-sensitive.
        if (null != stbItem && null != stbItem.mUserKeys && null != keyName) {
            for (ClibPairRcUserKey key : stbItem.mUserKeys) {
                if (keyName.equals(key.getKeyName())) {
                    return key;
                }
            }
        }
        return null;
    }

    public ClibPairRcUserKey findUserKey(ClibPairRcItem stbItem, byte userId) {
        if (null != stbItem && null != stbItem.mUserKeys) {
            for (ClibPairRcUserKey key : stbItem.mUserKeys) {
                if (key.mKeyId == userId) {
                    return key;
                }
            }
        }
        return null;
    }

    public ClibPairRcUserKey findUserKey(byte rcId, byte keyId) {
        ClibPairRcItem stbItem = null;
        // rcId is checked against the STB id first, then the TV id. With no pair record both ids
        // are 0, so an rcId of 0 picks the STB branch. getStbRcItem() then gives null, and the
        // method returns null.
        if (getStbRcId() == rcId) {
            stbItem = getStbRcItem();
        } else {
            if (getTvRcId() == rcId) {
                stbItem = getTvRcItem();
            }
        }

        if (stbItem == null) {
            return null;
        }
        return findUserKey(stbItem, keyId);
    }

    public ClibPairRcUserKey[] getStbAllUserKey() {
        ClibPairRcItem stbItem = getStbRcItem();
        if (null != stbItem) {
            // Returns the array referenced by the STB item itself, so any change made through it
            // also changes the shared info.
            return stbItem.mUserKeys;
        }

        return null;
    }

    public ClibPairRcFixedKey[] getAllStbFixedKey() {
        ClibPairRcItem stbItem = getStbRcItem();
        if (null != stbItem) {
            return stbItem.mFixedKeys;
        }

        return null;
    }

    public int getStbUserKeyNum() {
        ClibPairRcItem stbItem = getStbRcItem();
        // Counts STB user keys only. The count is 0 when there is no STB item or no key array.
        if (null != stbItem && null != stbItem.mUserKeys) {
            return stbItem.mUserKeys.length;
        }
        return 0;
    }

    /**
     * Native bindings, all taking the device handle as hd. Rename and the match and learn calls
     * are static, while the key calls are instance methods.
     */
    public static native int jniWkRcChangeName(int hd, String newName);
    public native int jniWcRcCtrlKey(int hd, byte rcId, byte fixedKeyId);
    public native int jniWcRcDelKey(int hd, byte rcId, byte userKeyId);
    public native int jniWcRcModifykey(int hd, byte rcId, byte userKeyId, String newKeyName);
    /**
     * The match state is written into the caller-supplied retVal, which must not be null.
     */
    public static native int jniWkRcGetMatchStat(int hd, String contorlId, @NonNull ClibPairRcMatchStat retVal);
    public static native int jniWkRcStartLearn(int hd, byte rcId, byte newKeyId);
    public static native int jniWkRcStopLearn(int hd, byte rcId, byte newKeyId);
    public static native int jniWkRcStartMatch(int hd, byte matchRcId, int startPrm);
    public static native int jniWkRcStartNextMatch(int hd, byte curMatchRcId, int startPrm, byte nextMatchRcId);
    public static native int jniWkRcStopMatch(int hd, byte rcId);
}
