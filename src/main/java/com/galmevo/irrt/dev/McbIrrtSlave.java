/*
 * Represents one remote infrared slave for the UI and for control. Everything is read from the
 * McbIrrtInfo given at construction, and that info's work state object is cached so the change
 * methods edit the shared state in place for local display. The set methods instead send values
 * through native calls keyed by getHandle and map the result with KitRs. IR code validity is read
 * from the normal state.
 */
package com.galmevo.irrt.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.commonaircon.data.CmacFinalParam;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.irrt.R;
import com.galmevo.irrt.data.ClibIrrtNormalState;
import com.galmevo.irrt.data.ClibIrrtWorkState;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.irrt.impl.McbIrrtDetailInfoImpl;
import com.galmevo.irrt.impl.McbIrrtMatchImpl;
import com.galmevo.irrt.ui.McbIrrtTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;

/**
 * 远程红外设备
 */
public class McbIrrtSlave extends MacbeeSlave implements AcCtrlInterface, CmacCodeMatchImpl {
    public static final String BRANCH_ID = "mcb.irrt";
    /** 本地缓存的工作状态 */
    private ClibIrrtWorkState mWorkStat;
    private McbIrrtInfo mInfo;

    /**
     * One instance reused across calls; bit 17 is set on every call to getSwipeActions and never
     * cleared here.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    
    public McbIrrtSlave(DevInfoInterface devInfo) {
        super(devInfo);
        // A null devInfo is accepted, and then every getter below returns null, 0 or false.
        mInfo = (McbIrrtInfo) devInfo;
        if (mInfo != null) {
            mWorkStat = mInfo.mWorkStat;
        } 
    }

    /* 远程遥控码的控制函数定义 */
    public static native int jniMcbIrrtCtrlPower(int handle, boolean on);
    public static native int jniMcbIrrtCtrlMode(int handle, byte mode);
    public static native int jniMcbIrrtCtrlTemp(int handle, byte temp);
    public static native int jniMcbIrrtCtrlWind(int handle, byte wind);
    public static native int jniMcbIrrtCtrlDirect(int handle, byte direct);

    @Override
    public String branchId() {
        // An unbound slave reports the shared unbind branch id instead of this device's branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return BRANCH_ID;
    }

    @Override
    public int getNameRid() {
        return R.string.irrt_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.irrt_ic_dev;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.irrt_ic_dev_gw;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();
        int commStatus = getCommDevStatusRes(false);
        // A zero status is replaced by the online string resource, while any nonzero status
        // resource is shown as is.
        commStatus = commStatus == 0 ? R.string.bsvw_comm_online : commStatus;
        desc.append(ThemeManager.getString(commStatus));
        return desc;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean directGwDev) {
        // The analytics event and the page jump happen only when directGwDev is true, and the
        // return value tells the caller whether the page was opened.
        if (directGwDev) {
            UserAnalysisAgent.Dev.mcbIrrt(context);
            // 跳转到控制界面
            McbIrrtTabFragment.showThisPage(context, getHandle());
        }
        return directGwDev;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_IRT;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        ClibMcbCommInfo commMcbInfo = getCommMcbInfo();
        // Returns 0 when the common info is missing.
        return commMcbInfo != null ? commMcbInfo.getMasterHandle() : 0;
    }
    
    
    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // A new detail object is built on every call.
        return new McbIrrtDetailInfoImpl(this);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    public ClibIrrtNormalState getNormalState() {
        return mInfo != null ? mInfo.mNormalStat : null;
    }
    
    public void setNormalState(ClibIrrtNormalState stat) {
        if (mInfo != null) {
            mInfo.mNormalStat = stat;
        }
    }

    public boolean getPower() {
        return mWorkStat != null && mWorkStat.getOnoff();
    }

    public byte getTemp() {
        return mWorkStat != null ? mWorkStat.getTemp() : 0;
    }

    public byte getMode() {
        return mWorkStat != null ? mWorkStat.getMode() : 0;
    }

    public byte getWind() {
        return mWorkStat != null ? mWorkStat.getWind() : 0;
    }

    public byte getWindDirect() {
        return mWorkStat != null ? mWorkStat.getWindDirect() : 0;
    }

    public ClibCmacIrKey[] getIrKeys() {
        return mInfo != null ? mInfo.mIrKeys : null;
    }

    public void changeLocalTemp(byte temp) {
        if (mWorkStat == null) {
            return;
        }
        // Clamps to 16..30 before storing, so 35 becomes 30 and 10 becomes 16; only the local copy
        // changes, and setTemp is what reaches the device.
        if (temp < 16) {
            temp = 16;
        } else if (temp > 30) {
            temp = 30;
        }
        mWorkStat.setTemp(temp);
    }

    public void changeNextMode() {
        if (mWorkStat == null) {
            return;
        }
        // Cycles 0, 1, 2, 3, 4 and back to 0; for example, 4 plus 1 gives 5, which resets to 0,
        // and 127 plus 1 wraps to -128, which also resets to 0.
        byte mode = (byte) (mWorkStat.getMode() + 1);
        if (mode < 0 || mode > 4) {
            mode = 0;
        }
        mWorkStat.setMode(mode);
    }

    public void changeNextWind() {
        if (mWorkStat == null) {
            return;
        }
        // Steps fan speed downward from 3 to 2 to 1 to 0 and back to 3; 0 gives -1, and anything
        // above 4 gives more than 3, and both reset to 3.
        int wind = mWorkStat.getWind() - 1;
        if (wind < 0 || wind > 3) {
            wind = 3;
        }
        mWorkStat.setWind((byte) wind);
    }

    public void changeNextWindDirect() {
        if (mWorkStat == null) {
            return;
        }
        // Toggles between 0 and 1, and any nonzero value becomes 0.
        if (mWorkStat.getWindDirect() == 0) {
            mWorkStat.setWindDirect((byte) 1);
        } else {
            mWorkStat.setWindDirect((byte) 0);
        }
    }

    public void changePower(boolean on) {
        if (mWorkStat == null) {
            return;
        }
        mWorkStat.setOnoff(on);
    }

    public boolean hasIrtCode() {
        ClibIrrtNormalState stat = getNormalState();
        // True only when the state exists, mIrValid is set and CmacFinalParam does not flag mIrId
        // as invalid.
        return stat == null || !stat.mIrValid ? false : !CmacFinalParam.invalidIrtId(stat.mIrId);
    }

    public boolean isIrtInvalid() {
        ClibIrrtNormalState state = getNormalState();
        // Checks only the flag and not mIrId, so a valid flag with a flagged id makes both this
        // and hasIrtCode return false.
        return state == null || !state.mIrValid;
    }

    @Override
    public int getDevAttr() {
        // No device attributes are exposed, and ctrlDevAttr rejects every request with -1.
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        return -1;
    }

    @Override
    public int setPower(boolean on) {
        // The native return code is mapped into the framework result code, and the cached
        // mWorkStat is not changed here.
        return KitRs.clibRsMap(jniMcbIrrtCtrlPower(getHandle(), on));
    }

    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(jniMcbIrrtCtrlMode(getHandle(), mode));
    }

    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(jniMcbIrrtCtrlTemp(getHandle(), temp));
    }

    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(jniMcbIrrtCtrlWind(getHandle(), wind));
    }

    @Override
    public int setWindDirect(byte windDirect) {
        return KitRs.clibRsMap(jniMcbIrrtCtrlDirect(getHandle(), windDirect));
    }
    
    @Override
    public CmacCodeMatchInterface getCodeMatchInterface() {
        // A new match implementation is created on every call.
        return new McbIrrtMatchImpl();
    }
}
