/*
 * Wraps a scene-remote slave device behind a Macbee gateway, reading its key, battery and lost
 * state from the ScrmInfo record it was built with. Reads go through isDataValid, so a missing
 * info or state object yields null, zero, false or an empty string rather than an exception. The
 * writers setLost and setKeyName call a native function and map its result with KitRs.clibRsMap.
 * When a call reports zero, they patch the local state, creating the state object and key slots on
 * demand. Key names come from the key records, then from the dictionary store in
 * ShareData.sExtDataManager, and finally from fixed direction labels for keys 1 to 4. History
 * parser and UI objects are created lazily and cached both in fields and in HistoryRecordAgent by
 * device handle.
 */
package com.galmevo.scrm.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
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
import com.galmevo.scrm.R;
import com.galmevo.scrm.data.CLibScrmKey;
import com.galmevo.scrm.data.CLibScrmState;
import com.galmevo.scrm.data.ScrmInfo;
import com.galmevo.scrm.impl.ScrmHisRecdParser;
import com.galmevo.scrm.impl.ScrmSettingImpl;
import com.galmevo.scrm.ui.ScrmTabFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class ScrmSlave extends MacbeeSlave implements AlarmDev, HistoryRecordDev<ClibMcbHisRecdItem> {
    // 场景遥控器值定义
    /** 设置遥控器失联状态. */
    public static final byte ACT_SC_SET_LOSS = 1;
    /** 失联标志. */
    public static final int VALUE_SC_LOSS = 1;
    /** 恢复标志. */
    public static final int VALUE_SC_RECOVER = 0;

    /**
     * This is the same object passed to the superclass constructor. setLost and setKeyName change
     * its mState in place, so any other holder of this ScrmInfo sees those changes.
     */
    private ScrmInfo mInfo;
    /** 设置封装接口. */
    private ScrmSettingImpl mDevSetting;
    /** 记录数据解析接口. */
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;
    /** 记录UI接口. */
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;

    public ScrmSlave(ScrmInfo dev) {
        super(dev);
        // The getters check mInfo for null before reading it.
        mInfo = dev;
    }

    /**
     * 获取默认按键名称.
     *
     * @param keyId the key id
     * @return the default key name
     */
    @NonNull
    public static String getDefaultKeyName(byte keyId) {
        // Stays empty for any id outside 1..4, so callers get "" rather than null. For example, id
        // 5 falls through to the default branch and returns "".
        String result = "";
        switch (keyId) {
            case 1:
                result = ThemeManager.getString(R.string.scrm_ctrl_top_key);
                break;
            case 2:
                result = ThemeManager.getString(R.string.scrm_ctrl_right_key);
                break;
            case 3:
                result = ThemeManager.getString(R.string.scrm_ctrl_bottom_key);
                break;
            case 4:
                result = ThemeManager.getString(R.string.scrm_ctrl_left_key);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 获取真实或默认名称.
     *
     * @param dev   the dev
     * @param keyId the key name
     * @return the real or default key name
     */
    public static String getRealOrDefaultKeyName(ScrmSlave dev ,byte keyId){
        // Falls back to the fixed direction label when dev is null or its key has no name. For
        // example, a null dev with keyId 2 gives the right-key label, while keyId 0 gives ""
        // either way.
        String result = "";
        if(dev!=null){
            result = dev.getKeyName(keyId);
        }
        if(TextUtils.isEmpty(result)){
            result = getDefaultKeyName(keyId);
        }
        return result;
    }

    //----------------------------------------
    //       覆写基类属性与方法
    //----------------------------------------
    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (null != mInfo) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public ClibDevDigest getDigest() {
        if (null != mInfo) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public String branchId() {
        // Unbound slaves report the generic unbound-slave branch id; only bound ones use
        // ScrmBranchSlave's id.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return ScrmBranchSlave.sBranchId;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SCENE_REMOTER;
    }

    @Override
    public boolean checkDataValid() {
        // Requires both the base check and a non-null ScrmInfo with state. getMajorDesc,
        // gotoControlPage and getSwipeActions gate on this combined result.
        return super.checkDataValid() && isDataValid();
    }

    @Override
    public int getIconRid() {
        return R.drawable.scrm_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.scrm_dev_ic_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.scrm_dev_name;
    }

    @Override
    public int getDevAttr() {
        // No device attributes are exposed, and ctrlDevAttr likewise ignores its arguments and
        // returns 0.
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        return 0;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when the info or its common block is missing, so callers get 0 rather than an
        // exception.
        if (null != mInfo && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.mMasterHandle;
        }
        return 0;
    }

    @Override
    public int getMajorColorRid() {
        // A status colour resource of 0 falls back to the main colour.
        int rid = getCommDevStatusRes(true);
        return rid == 0 ? R.color.comm_main : rid;
    }

    //----------------------------------------
    //           扩展属性方法
    //----------------------------------------
    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();
        String descStr = "";
        // A non-zero common status string wins. Otherwise, valid state shows lost or online from
        // the lost flag, and missing state shows online or connecting from isOnline().
        int rid = getCommDevStatusRes(false);
        if (rid != 0) {
            descStr = ThemeManager.getString(rid);
        } else {
            if (checkDataValid()) {
                descStr = context.getString(isLost() ? R.string.bsvw_swipe_menu_lost
                        : R.string.bsvw_comm_online);
            } else {
                descStr = context.getString(isOnline() ? R.string.bsvw_comm_online
                        : R.string.bsvw_comm_connecting);
            }
        }
        // Colours the whole text, from 0 to the appended length, with the same colour that
        // getMajorColorRid picks.
        desc.append(descStr).setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                                     0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return desc;
    }

    // 获取按键
    @Nullable
    public CLibScrmKey getKey(byte id) {
        // Ids map 1-based onto array slots, so id 1 reads mKeys[0]. Ids outside 1..4 return null.
        if (isDataValid() && null != mInfo.mState.mKeys && id > 0 && id <= 4) {
            CLibScrmKey key = mInfo.mState.mKeys[id - 1];

            // 名称主动检查DICT
            if (null != key && key.mIsValid && SysUtils.Text.isEmpty(key.mName)) {
                // Fills a blank name on a valid key from the dictionary entry keyed by serial
                // number and key id, and writes it back onto the key. A non-empty result is then
                // reused on later reads, and stringNotNull turns a missing entry into a non-null
                // string.
                key.mName = SysUtils.Text.stringNotNull(ShareData
                        .sExtDataManager.getDictValue(getSn(), id));
            }
            return key;
        }
        return null;
    }

    // 获取按键名称
    @NonNull
    public String getKeyName(byte id) {
        CLibScrmKey key = getKey(id);
        // Returns "" for an invalid key or an empty name, which lets getRealOrDefaultKeyName fall
        // back to the default label.
        if (null != key && key.mIsValid && !TextUtils.isEmpty(key.mName)) {
            return key.mName;
        }
        return "";
    }

    // 获取所有按键名称
    @Nullable
    public CLibScrmKey[] getKeys() {
        if (isDataValid()) {
            // Overwrites the names of valid keys with any non-empty dictionary values. Callers
            // then receive the internal array itself, so edits to it change this device's state.
            restoreKeyNames(mInfo.mState.mKeys);
            return mInfo.mState.mKeys;
        }
        return null;
    }

    // 获取当前电量
    public byte getBatteryValue() {
        // Returns 0 when state is missing; hasAlarm passes this value to the low-power check.
        if (isDataValid()) {
            return mInfo.mState.mBattery;
        }
        return 0;
    }

    public boolean isLost() {
        if (isDataValid()) {
            return mInfo.mState.mIsLost;
        }
        return false;
    }

    private boolean isDataValid() {
        // Checks only mInfo and mState; mKeys may still be null, so getKey checks it separately.
        return null != mInfo && null != mInfo.mState;
    }

    //  设置当前是否失联
    public int setLost(boolean isLost) {
        // Sends ACT_SC_SET_LOSS with value 1 for lost or 0 for recovered; for example,
        // setLost(true) sends VALUE_SC_LOSS. Only a mapped result of 0 updates the local flag, so
        // a failed call leaves isLost unchanged.
        int jniRet = KitRs.clibRsMap(jniScrmCtrl(getHandle(),
                ACT_SC_SET_LOSS, isLost ? VALUE_SC_LOSS : VALUE_SC_RECOVER));
        if(jniRet == 0){
            if(null != mInfo){
                // Creates an empty state when none exists so the flag can still be recorded; this
                // also makes isDataValid true from then on.
                if(null == mInfo.mState){
                    mInfo.mState = new CLibScrmState();
                }
                mInfo.mState.mIsLost = isLost;
            }
        }
        return jniRet;
    }

    // 设置按键名
    public int setKeyName(byte id, String name) {
        if(id > 0 && id <= 4){
            // Writes the name to the dictionary store first, keyed by serial number and key id,
            // passing the info's valid count.
            int dictRet = ShareData.sExtDataManager.setDictValue(getSn(), id, name, mInfo.getDictValidNum());
            // todo  在没有监听键值回调前 先假定下发成功
            int jniRet = KitRs.clibRsMap(jniScrmSetKey(getHandle(), id, name));
            if(jniRet == 0){
                dictRet = 0;
            }
            if(dictRet == 0){
                if(null != mInfo){
                    // Builds any missing state, four-slot key array and key object, so the name
                    // can be stored even before the device has reported its keys.
                    if(null == mInfo.mState){
                        mInfo.mState = new CLibScrmState();
                    }
                    if(null == mInfo.mState.mKeys){
                        mInfo.mState.mKeys = new CLibScrmKey[4];
                    }
                    if(null == mInfo.mState.mKeys[id-1]){
                        mInfo.mState.mKeys[id-1] = new CLibScrmKey();
                        //为了结构完整性 方便 获取keys时恢复名称 此处给无命名的补充 valid属性
                    }
                    // Marking the slot valid lets getKey and restoreKeyNames treat it as a named
                    // key afterwards.
                    mInfo.mState.mKeys[id-1].mIsValid = true;
                    mInfo.mState.mKeys[id-1].mName = name;
                }
            }
            return dictRet;
        }
        // -1 means the id was outside 1..4, and neither the store nor the device was called.
        return -1;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean hasAttrInfo) {
        // Requires attribute info and valid state. Before the page opens, the dictionary names for
        // this device are re-queried.
        if (hasAttrInfo && checkDataValid()) {
            UserAnalysisAgent.Dev.mcbHmRemoter(context);
            // 直接拉取一下名称
            ShareData.sExtDataManager.forceQueryDict(mInfo);

            // gotoHisRecdPage opens the same page with this flag set to true.
            ScrmTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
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
        // Reuses a parser cached per handle in HistoryRecordAgent, so several ScrmSlave objects
        // for one handle share it. A new ScrmHisRecdParser is created and registered only when
        // none exists.
        if (null == mHisRecdParser) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (null == mHisRecdParser) {
                mHisRecdParser = new ScrmHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }

        ((ScrmHisRecdParser) mHisRecdParser).setHandle(getHandle());
        // The parser is given the current handle on each call before it is returned. That cast
        // throws ClassCastException if the parser cached under this handle is another
        // implementation.
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // Like the parser, the UI is cached per handle in HistoryRecordAgent and is created only
        // when neither cache holds one.
        if (null == mHisRecdUI) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (null == mHisRecdUI) {
                // Chooses by protocol support: Macbee V2 first, then indexed history, else
                // timestamp history of type MCB_DETECT. A null mInfo falls through to the
                // timestamp UI.
                if (null != mInfo && mInfo.isSupportMacbeeV2()) {
                    mHisRecdUI = new CommMacbeeV2HisRecdUIImpl(getHandle());
                } else if (null != mInfo && mInfo.isSupportHisIndex()) {
                    mHisRecdUI = new CommMcbHisRecdUIImpl(getHandle());
                } else {
                    mHisRecdUI = new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_DETECT);
                }
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        // The record item is not used; the page is opened with the flag set to true, and true is
        // returned.
        ScrmTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    /**
     * A device with missing state reports battery 0, which is passed to the low-power check like
     * any real reading.
     */
    @Override
    public int hasAlarm() {
        // 低电量时返回告警级别 2，否则 0
        return UiUtils.Dev.isLowPowerAlarm(getBatteryValue()) ? 2 : 0;
    }

    /**
     * 默认设置
     */
    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once and rebound to the current handle on every call, so the single instance
        // follows handle changes.
        if (mDevSetting == null) {
            mDevSetting = new ScrmSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet result = new EnhBitSet();
        // 17: 解绑, 18: 设为失联, 19: 恢复
        result.set(17);
        // Lost and recover actions are offered only when state is valid, and only the one that
        // fits the current lost flag.
        if(checkDataValid()){
            if(isLost()){
                result.set(19);
            }else {
                result.set(18);
            }
        }
        return result;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Handles only lost (18) and recover (19) here, returning setLost's mapped result. Every
        // other action, including unbind, goes to the base class.
        switch (action){
            case 18:
                return setLost(true);
            case 19:
                return setLost(false);
            default:
                return super.doSwipeAction(fragment, action);
        }
    }

    private void restoreKeyNames(@NonNull CLibScrmKey[] keyArray) {
        if (!SysUtils.Arrays.isEmpty(keyArray)) {
            // Names are looked up under DictUtils' default key for the serial number, whereas
            // getKey looks up by the serial number itself.
            String defKey = DictUtils.getDefaultKey(getSn());
            int id = 0;
            for (CLibScrmKey key : keyArray) {
                // The id is 1-based and advances for null or invalid slots too, so slot i always
                // uses dictionary id i+1.
                id ++;
                if (null != key && key.mIsValid) {
                    String name = SysUtils.Text.stringNotNull(ShareData.sExtDataManager.getDictValue(defKey, id));
                    // Empty dictionary values leave the existing name untouched.
                    if (!SysUtils.Text.isEmpty(name)) {
                        key.mName = name;
                    }
                }
            }
        }
    }

    /**
     * Native control call; setLost maps its raw result through KitRs.clibRsMap.
     */
    public static native int jniScrmCtrl(int handle, byte action, int value);

    /**
     * Native key-name write; setKeyName maps its result and treats 0 as success.
     */
    public static native int jniScrmSetKey(int handle, byte id, String name);
}
