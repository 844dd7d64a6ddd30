/*
 * Represents one IR repeater slave under a gateway master, reading its state from the
 * McbBldIrtInfo it is built with. Getters return 0, false or null when the info or its parts are
 * missing. The change methods edit only the local work stat, while the set methods send commands
 * through McbIrrtSlave's native calls; neither group calls the other. getSceneData turns the local
 * state into a SceneDevJson, using the private helpers at the end to map values.
 */
package com.galmevo.mcbbldirt.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.Master;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.CmacFinalParam;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.impl.McbIrrtMatchImpl;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterListFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mnwk.data.ClibMcbWkNormalStat;
import com.galmevo.mnwk.data.ClibMcbWkWorkStat;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 单品红外
 */
public class McbBldIrtSlave extends MacbeeSlave implements AcCtrlInterface
        , CmacCodeMatchImpl, SceneDev {
    private McbBldIrtInfo mInfo;
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private ClibMcbWkWorkStat mWorkStat;

    public McbBldIrtSlave(McbBldIrtInfo info) {
        super(info);
        this.mInfo = info;
        // The work stat object is captured once. If info.mMcbWkWorkStat is later replaced, this
        // field still points to the old object.
        this.mWorkStat = info.mMcbWkWorkStat;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int statusId = getCommDevStatusRes(false);
        // A status id of 0 means there is no special status, so the online string is shown
        // instead.
        String status = ThemeManager.getString((statusId == 0) ? com.galmevo.irrt.R.string.bsvw_comm_online :
                statusId);
        ssb.append(status);
        return ssb;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bld_ic_dev_gw;
    }

    @Override
    public String branchId() {
        return McbBldIrtBranchDev.sBranchId;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.bld_ic_dev_gw;
    }

    /**
     * 获取红外的主机信息
     *
     * @return 红外的主机信息
     */
    public McbBldIrtInfo getBldSlaveInfo() {
        return mInfo;
    }

    public String getBldSlaveName() {
        return mInfo != null ? mInfo.mAcName : null;
    }

    public ClibBldIrtDev[] getBldRemoters() {
        return mInfo != null ? mInfo.mDevs : null;
    }

    public byte getMode() {
        // Each of these work-stat getters returns 0, or false for power, when there is no work
        // stat.
        return mWorkStat!= null ? mWorkStat.getMode() : 0;
    }

    public byte getTemp() {
        return mWorkStat != null ? mWorkStat.getTemp() : 0;
    }

    public byte getWind() {
        return mWorkStat != null ? mWorkStat.getWind() : 0;
    }

    public byte getWindDirect() {
        return mWorkStat != null ? mWorkStat.getWindDirect() : 0;
    }

    public boolean getPower() {
        return mWorkStat != null && mWorkStat.getOnoff();
    }

    public ClibMcbWkNormalStat getNormalState() {
        return mInfo != null ? mInfo.mMcbWkNormalStat : null;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_BLD_IRT;
    }

    public void changeLocalTemp(byte temp) {
        if (null == mWorkStat) {
            return;
        }
        // Clamps the value to 16..30 and updates only local state. For example, 35 becomes 30 and
        // 10 becomes 16.
        if (temp < 16) {
            temp = 16;
        } else if (temp > 30) {
            temp = 30;
        }
        mWorkStat.setTemp(temp);
    }

    public void changeNextMode() {
        if (null == mWorkStat) {
            return;
        }
        byte mode;
        // Steps through modes 0 to 4 and wraps around: 4 + 1 = 5 becomes 0. A byte overflow from
        // 127 to -128 also resets to 0.
        mode = (byte)(mWorkStat.getMode() + 1);
        if (mode < 0 || mode > 4) {
            mode = 0;
        }
        mWorkStat.setMode(mode);
    }

    public void changeNextWind() {
        if (null == mWorkStat) {
            return;
        }
        int wind;
        // Counts down and wraps: 3, 2, 1, 0, then -1 becomes 3. Any stored value above 4 also
        // resets to 3, since it minus 1 is above 3.
        wind = (mWorkStat.getWind() - 1);
        if (wind < 0 || wind > 3) {
            wind = 3;
        }
        mWorkStat.setWind((byte)wind);
    }

    public void changeNextWindDirect() {
        if (null == mWorkStat) {
            return;
        }
        // Toggles the direction: 0 becomes 1, and any other value becomes 0.
        mWorkStat.setWindDirect((byte)((0 ==mWorkStat.getWindDirect()) ? 1 : 0));
    }

    public void changePower(boolean isOn) {
        if (null == mWorkStat) {
            return;
        }
        mWorkStat.setOnoff(isOn);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int childAction, int oper) {
        // Always returns -1 for every action.
        return -1;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int getNameRid() {
        return R.string.bldirt_irt_name;
    }

    /**
     * 获取设备所挂在的主机句柄
     */
    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is missing.
        return (mInfo != null && mInfo.mCommonInfo != null) ? mInfo.mCommonInfo.mMasterHandle: 0;
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean isGoto) {
        return false;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isGoto) {
        // When isGoto is false, returns false without navigating. Otherwise it records an
        // analytics event, opens the remoter list for this handle and returns true.
        if (!isGoto) {
            return isGoto;
        }
        UserAnalysisAgent.Dev.mcbIrrt(fragment.getContext());
        BldIrtRemoterListFragment.showThisPage(fragment, "", getHandle(), false);
        return isGoto;
    }

    public boolean isIrtInvalid() {
        ClibMcbWkNormalStat stat = getNormalState();
        return stat == null || !stat.mIrValid;
    }

    public boolean hasIrtCode() {
        ClibMcbWkNormalStat stat = getNormalState();
        if (stat == null || !stat.mIrValid) {
            return false;
        } else {
            // A valid flag is not enough on its own: the stored IR id must also pass
            // CmacFinalParam.invalidIrtId.
            return !CmacFinalParam.invalidIrtId(stat.mIrId);
        }
    }

    @Override
    public int setMode(byte mode) {
        // Sends the command with this slave's handle and maps the native code with
        // KitRs.clibRsMap. Like the other set methods, it leaves mWorkStat unchanged.
        return KitRs.clibRsMap(McbIrrtSlave.jniMcbIrrtCtrlMode(getHandle(), mode));
    }

    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(McbIrrtSlave.jniMcbIrrtCtrlWind(getHandle(), wind));
    }

    @Override
    public int setWindDirect(byte windDirect) {
        return KitRs.clibRsMap(McbIrrtSlave.jniMcbIrrtCtrlDirect(getHandle(), windDirect));
    }

    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(McbIrrtSlave.jniMcbIrrtCtrlTemp(getHandle(), temp));
    }

    @Override
    public int setPower(boolean isOn) {
        return KitRs.clibRsMap(McbIrrtSlave.jniMcbIrrtCtrlPower(getHandle(), isOn));
    }

    @Override
    public CmacCodeMatchInterface getCodeMatchInterface() {
        // Returns a new match implementation on every call.
        return new McbIrrtMatchImpl();
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The same bit set is cleared and reused on each call, so an earlier returned reference
        // changes too.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    /**
     * 支持场景
     *
     * @return true:支持  false:不支持
     */
    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master;
        master = getMaster();
        // Without a master there is no master serial number to send, so no scene data is built.
        if (master == null) {
            return null;
        }
        SceneDevJson sceneDevJson = new SceneDevJson();
        sceneDevJson.setDeviceName("ir_repeater_V2");
        sceneDevJson.setSn(master.getSn(), getSn());
        JSONObject[] configJoArr;
        // When on, sends power, mode, temperature, fan and direction. Mode and direction go out
        // raw, while temperature and fan pass through the mapping helpers. When off, only onoff =
        // 0 is sent.
        if (getPower()) {
            configJoArr = new JSONObject[]{
                    SceneDevJson.buildConfig("onoff",mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("mode", getMode()),
                    SceneDevJson.buildConfig("temp", mapTempToJson(getTemp())),
                    SceneDevJson.buildConfig("fan", mapWindToJson(getWind())),
                    SceneDevJson.buildConfig("direction", getWindDirect()),
            };
        } else {
            configJoArr = new JSONObject[]{
                    SceneDevJson.buildConfig("onoff",mapOnoffToJson(false)),
            };
        }
        sceneDevJson.setConfigs(configJoArr);
        return sceneDevJson;
    }

    // 将本地onoff映射为Json对应的值
    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 1 : 0;
    }

    // 将本地温度映射为Json对应的值
    private int[] mapTempToJson(byte temp) {
        // The value is first limited to 16..30, then converted by getCent4Fah. It is sent as a
        // pair with 1 as the second element.
        temp = BsLogicUtils.Business.limitValue((byte) 16, (byte) 30, temp);
        return new int[]{UiUtils.TempHum.getCent4Fah(temp), 1};
    }

    // 将本地风速(0~3)映射成Json对应的值, 0保持不变, 1~3反序
    private int mapWindToJson(byte wind) {
        wind = BsLogicUtils.Business.limitValue((byte) 0, (byte) 3, wind);
        // After limiting to 0..3, local 1 becomes 3, 2 stays 2, 3 becomes 1, and 0 stays 0.
        return wind != 0 ? 4 - wind : wind;
    }
}
