/*
 * Models a scene panel sub-device with two to nine keys on a gateway bus, driven by the ScpnInfo
 * snapshot kept in mInfo. Most getters read that snapshot behind null checks and fall back to
 * fixed defaults. Key names live both in the state's key array and in a dictionary store. Reads
 * fill empty names from the dictionary. setKeyName writes to the dictionary and the native layer,
 * then patches the cached array. History parser and UI objects are built lazily and shared through
 * HistoryRecordAgent by device handle, and per-key icons are delegated to a helper built from the
 * serial number.
 */
package com.galmevo.scpn.dev.cp;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.api.impl.CommMcbHisRecdUIImpl;
import com.galmevo.history.api.impl.TimestampHisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.scpn.R;
import com.galmevo.scpn.data.CLibScpnKey;
import com.galmevo.scpn.data.CLibScpnState;
import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.scpn.impl.ScpnCpHisRecdParser;
import com.galmevo.scpn.impl.ScpnCpLocKeyIconHelper;
import com.galmevo.scpn.impl.ScpnCpSettingImpl;
import com.galmevo.scpn.ui.cp.ScpnCpTabFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class ScpnCpSlave extends MacbeeSlave implements HistoryRecordDev<ClibMcbHisRecdItem> {
    /**
     * Shared device snapshot; it may be null or have a null state, so every reader below guards
     * both.
     */
    protected ScpnInfo mInfo;
    /**
     * Parser and UI are cached here after the first lookup, so the agent is consulted only once
     * per instance.
     */
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;
    private ScpnCpLocKeyIconHelper mScpnCpLocKeyIconHelper;
    private DefaultDevSettingImpl mDevSetting;

    public ScpnCpSlave(ScpnInfo info) {
        super(info);
        this.mInfo = info;
        // The icon helper is bound to the serial number as it is at construction time.
        mScpnCpLocKeyIconHelper = new ScpnCpLocKeyIconHelper(getSn());
    }

    @NonNull
    public static String getDefaultKeyName(byte keyId) {
        // The default name is the localized key label followed by the numeric id, e.g. keyId 3
        // gives the label plus "3".
        return ThemeManager.getString(R.string.scpn_cp_his_key) + keyId;
    }

    @NonNull
    public static String getRealOrDefaultKeyName(ScpnCpSlave dev, byte keyId) {
        // Starts empty so that a null device falls through to the default name.
        String name = "";
        if (dev != null) {
            name = dev.getKeyName(keyId);
        }
        return TextUtils.isEmpty(name) ? getDefaultKeyName(keyId) : name;
    }

    @Override
    public String branchId() {
        return isUnBound() ? "branch.MacbeeUnbindSlave" : "branch.ScpnCpSlave";
    }

    public int getKeyCount() {
        // Falls back to 2 when no state is known, which is the lower bound isDataValid accepts.
        return mInfo != null && mInfo.mState != null ?
                mInfo.mState.mKeyCount : 2;
    }

    @Override
    public int getNameRid() {
        return R.string.scpn_cp_dev_name;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SCENE_PANEL;
    }

    @Override
    public int getIconRid() {
        return R.drawable.scpn_cp_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.scpn_cp_dev_ic_in_gw;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new ScpnCpSettingImpl();
        }
        // The handle is pushed into the cached setting object on every call, not only on creation.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public boolean checkDataValid() {
        // Needs both the superclass check and a key count within the range enforced by
        // isDataValid.
        return super.checkDataValid() && isDataValid();
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean onLine) {
        // Returns false without side effects when offline or invalid, so the caller decides what
        // to show instead.
        if(onLine && checkDataValid()){
            UserAnalysisAgent.Dev.mcbCpPanel(ctx);
            // 进入控制页面时强制查询字典数据（按键名称）
            ShareData.sExtDataManager.forceQueryDict(mInfo);

            ScpnCpTabFragment.showThisPage(ctx, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int ctrlType, int attrValue) {
        return 0;    // 不支持直接操作属性
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int swipeActionId) {
        return super.doSwipeAction(fragment, swipeActionId);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Edit is the only swipe action offered.
        EnhBitSet actions = new EnhBitSet();
        actions.set(EnhBitSet.ACTION_EDIT);
        return actions;
    }

    @Override
    public int getMajorColorRid() {
        final int rid = getCommDevStatusRes(true);
        // A status resource of 0 means no special status, so the main color is used.
        return rid == 0 ? R.color.comm_main : rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context ctx) {
        int rid = getCommDevStatusRes(false);
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        if (rid == 0) {
            // With no status text, online or connecting is shown instead, and the whole string is
            // tinted with getMajorColorRid.
            rid = isOnline() ? R.string.bsvw_comm_online : R.string.bsvw_comm_connecting;
        }
        spanStr.append(ThemeManager.getString(rid));
        spanStr.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, spanStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    @Override
    public int getMasterHandle() {
        // Yields 0 when the common info is missing.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // The agent cache is checked first, so all instances with the same handle reuse one
            // parser; a new one is registered only when none exists.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new ScpnCpHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        ((ScpnCpHisRecdParser) mHisRecdParser).setHandle(getHandle());
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (mHisRecdUI == null) {
                // MacbeeV2 support takes priority over history-index support. With neither, or
                // with no info, a timestamp-based UI for MCB_DETECT data is used.
                mHisRecdUI = mInfo != null && mInfo.isSupportMacbeeV2() ? new CommMacbeeV2HisRecdUIImpl(getHandle()) :
                        mInfo != null && mInfo.isSupportHisIndex() ? new CommMcbHisRecdUIImpl(getHandle()) :
                                new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_DETECT);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        // The item is not used; the tab page opens with the flag set to true, whereas the control
        // page passes false.
        ScpnCpTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Nullable
    public int[] getKeyIconResIds() {
        return mScpnCpLocKeyIconHelper != null ? mScpnCpLocKeyIconHelper.getKeyIconResIds() : null;
    }

    @DrawableRes
    public int getKeyIconResId(byte keyId) {
        // Without a helper, every key reports the first key icon.
        return mScpnCpLocKeyIconHelper != null ? mScpnCpLocKeyIconHelper.getKeyIconResId(keyId) : R.drawable.scpn_cp_ic_key_icon1;
    }

    public void setKeyIconResId(byte keyId, @DrawableRes int rId) {
        if (mScpnCpLocKeyIconHelper != null) {
            mScpnCpLocKeyIconHelper.setKeyIconRsId(keyId, rId);
        }
    }

    @Nullable
    public CLibScpnKey[] getKeys() {
        if (mInfo == null || mInfo.mState == null) {
            return null;
        }
        // Names are refreshed from the dictionary first, and the cached array itself is returned,
        // so callers see and share later changes.
        restoreKeyName(mInfo.mState.mKeys);
        return mInfo.mState.mKeys;
    }

    @Nullable
    public CLibScpnKey getKey(byte keyId) {
        // Key ids are 1-based: with four keys, ids 1 to 4 map to indices 0 to 3, while 0, negative
        // ids and 5 return null.
        if (mInfo == null || mInfo.mState == null ||
                mInfo.mState.mKeys == null || keyId <= 0 || keyId > mInfo.mState.mKeys.length) {
            return null;
        }
        CLibScpnKey key = mInfo.mState.mKeys[keyId - 1];
        if (key != null && SysUtils.Text.isEmpty(key.mName)) {
            // Looks up the dictionary by the raw serial number and key id. The name becomes a
            // non-null string and stays empty if the dictionary has nothing.
            key.mName = SysUtils.Text.stringNotNull(ShareData.sExtDataManager.getDictValue(getSn(), keyId));
        }
        return key;
    }

    public int setKeyName(byte keyId, String name) {
        if (mInfo == null) {
            return -1;
        }
        // The dictionary result is kept unless the native call succeeds, so success from either
        // side counts. For example, a dictionary error with native 0 yields 0 and updates the
        // cache.
        int clibRs = ShareData.sExtDataManager.setDictValue(getSn(), keyId, name, mInfo.getDictValidNum());
        int errCode = KitRs.clibRsMap(jniScpnSetKey(getHandle(), keyId, name));
        if (errCode == 0) {
            clibRs = 0;
        }
        // 设置成功，更新缓存数据
        if (clibRs == 0 && mInfo != null) {
            if (mInfo.mState == null) {
                mInfo.mState = new CLibScpnState();
            }
            if (mInfo.mState.mKeys == null || mInfo.mState.mKeys.length < keyId) {
                // The array grows to mKeyCount, but never to fewer than keyId slots, so a freshly
                // created state with a zero count still has a slot for keyId - 1.
                mInfo.mState.mKeys = java.util.Arrays.copyOf(mInfo.mState.mKeys != null ? mInfo.mState.mKeys : new CLibScpnKey[0], Math.max(mInfo.mState.mKeyCount, keyId));
            }
            // copyOf leaves new slots null. For example, count 2 and keyId 5 give a length-5 array
            // whose index 4 must be created here.
            if (mInfo.mState.mKeys[keyId - 1] == null) {
                mInfo.mState.mKeys[keyId - 1] = new CLibScpnKey();
            }
            // Marking the key valid lets restoreKeyName pick up its dictionary name later.
            mInfo.mState.mKeys[keyId - 1].mIsValid = true;
            mInfo.mState.mKeys[keyId -1].mName = name;
        }
        return clibRs;
    }

    @NonNull
    public String getLocalDefaultKeyName(byte keyId) {
        // Same text as the static getDefaultKeyName, for callers that hold an instance.
        return ThemeManager.getString(R.string.scpn_cp_his_key) + keyId;
    }

    @NonNull
    public String getKeyShowName(byte keyId) {
        String name = getKeyName(keyId);
        // Falls back to the default label whenever no stored name exists.
        return SysUtils.Text.isEmpty(name) ? getLocalDefaultKeyName(keyId) : name;
    }

    @NonNull
    public String getKeyName(byte keyId) {
        CLibScpnKey key = getKey(keyId);
        return key != null && !TextUtils.isEmpty(key.mName) ?
                key.mName : "";
    }

    protected boolean isDataValid() {
        // Accepts key counts from 2 through 9 inclusive.
        return mInfo != null && mInfo.mState != null &&
                2 <= mInfo.mState.mKeyCount &&
                9 >= mInfo.mState.mKeyCount;
    }

    private void restoreKeyName(CLibScpnKey[] keys) {
        if (SysUtils.Arrays.isEmpty(keys)) {
            return;
        }
        // Dictionary entries here are keyed by DictUtils.getDefaultKey of the serial, unlike
        // getKey, which passes getSn directly.
        String sn = DictUtils.getDefaultKey(getSn());
        int idx = 0;
        for (CLibScpnKey key : keys) {
            // Incremented before the skip check so idx stays the 1-based position even for null or
            // invalid entries.
            idx ++;
            if (key == null || !key.mIsValid) {
                continue;
            }
            String name = SysUtils.Text.stringNotNull(ShareData.sExtDataManager.getDictValue(sn, idx));
            // An existing name is overwritten only when the dictionary has a non-empty one.
            if (!SysUtils.Text.isEmpty(name)) {
                key.mName = name;
            }
        }
    }

    /**
     * 功能:设置按键组合钮名称<br />
     * 输入:dev_handle  设备句柄<br />
     *      key_id      按键id<br />
     *      name        名称<br />
     * 返回: 0(ERR_OK) 成功 other 错误码<br />
     */
    public static native int jniScpnSetKey(int devHandle, byte keyId, String name);
}
