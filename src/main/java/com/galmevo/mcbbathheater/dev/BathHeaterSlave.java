/*
 * Controller for one bath heater, built around the McbBathHeaterInfo it is created with. It
 * derives the list icon, color and status text from the shared status, opens the control page, and
 * sends commands through one native call that takes a command code and an int value, mapping its
 * result with KitRs.clibRsMap. speechControl turns a parsed voice request into those commands and
 * reports each result back into the SpeechData. A result of 0 is treated as success, and only the
 * temperature path writes the new value into the local status afterwards.
 */
package com.galmevo.mcbbathheater.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbathheater.R;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.data.McbBathHeaterInfo;
import com.galmevo.mcbbathheater.ui.BthhControlFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class BathHeaterSlave extends MacbeeSlave implements WuSpeechController {

    private McbBathHeaterInfo mInfo;
    /**
     * Reused on every getSwipeActions call, so the same instance is returned each time.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public BathHeaterSlave(McbBathHeaterInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        // Unbound devices are grouped under the generic unbound branch instead of the bath heater
        // branch.
        return isUnBound() ? "branch.MacbeeUnbindSlave"
                : BathHeaterBranchSlave.sBranchId;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int devAttr, int state) {
        // Attribute control is not offered: returns -2 without sending anything.
        return -2;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int getNameRid() {
        return R.string.bthh_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bthh_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.bthh_dev_icon_in_gw;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero status resource overrides the normal color; when it is 0, comm_main is used.
        int stat = getCommDevStatusRes(true);
        return stat == 0 ? R.color.comm_main : stat;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // When a status resource is given, its text replaces the device summary.
        int stat = getCommDevStatusRes(false);
        if (stat != 0) {
            builder.append(ThemeManager.getString(stat));

        } else {
            // With status, the text is the light state, then gas if enabled, then heat on if
            // either heater runs: light on, gas on and heater 2 on gives light-on, space, gas,
            // space, heat and on.
            ClibBathHeaterStat st = getBathHeaterStat();
            if (st != null) {
                builder.append(ThemeManager.getString(st.isLight() ? R.string.bthh_state_light_on : R.string.bthh_state_light_off));
                builder.append(" ");
                if (st.isGasEnable()) {
                    builder.append(ThemeManager.getString(R.string.bthh_state_gas)).append(" ");
                }
                if (st.isHeat1() || st.isHeat2()) {
                    builder.append(ThemeManager.getString(R.string.bthh_state_heat)).append(ThemeManager.getString(R.string.bthh_state_on));
                }
            } else {
                builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        }
        // The whole text is tinted with the same color getMajorColorRid picks.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean anim) {
        // Only an animated request opens the page and records the analytics event; otherwise
        // nothing happens and false is returned.
        if (anim) {
            UserAnalysisAgent.Dev.mcbBathHeater(context);
            BthhControlFragment.showThisPage(context, getHandle());
            return true;
        }
        return false;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_BATH_HEATER;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first so bits from earlier calls don't remain; only bit 17 is set.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when there is no record or no common info.
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.mMasterHandle;
        }
        return 0;
    }

    private static native int jniCtrlSimpleSlave(int hdl, byte cmd, int value);

    public int ctrlSampleSlave(byte cmd, int value) {
        // Sends to the device behind this object's handle; the native result is mapped before it
        // is returned.
        return KitRs.clibRsMap(jniCtrlSimpleSlave(getHandle(), cmd, value));
    }

    public int ctrlSlaveHeat(boolean heat1, boolean heat2) {
        // Packs heater 1 into bit 0 and heater 2 into bit 1: both on gives 1 | 2 = 3, only heater
        // 2 gives 2.
        byte val = (byte) (heat1 ? 1 : 0);
        val |= (byte) (heat2 ? 1<<1 : 0);
        return ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_HEAT, val);
    }

    @Nullable
    public ClibBathHeaterStat getBathHeaterStat() {
        return mInfo != null ? mInfo.mStat : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_BATH_HEATER;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        ClibBathHeaterStat st = getBathHeaterStat();
        // Without status there is no current temperature or heater state to work from, so no
        // command is sent and no result is added.
        if (st == null) {
            return;
        }

        int ret = -1;
        // 浴霸温度是 25-35 度
        if (data.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            // A trend request steps the current temperature by one, up or down; otherwise the
            // spoken temperature is used. The result is passed through rangValue with 25 and 35,
            // so 34 stepped up sends 35.
            int temp = st.getTemp();
            if (data.hasTrendTransfor()) {
                temp += data.getTrendTrandforUp() ? 1 : -1;
            } else {
                temp = (int) data.getTemp();
            }
            temp = SpeechData.rangValue(temp, ClibBathHeaterStat.TEMP_MIN, ClibBathHeaterStat.TEMP_MAX);
            ret = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_TEMP, temp);
            // The local status is updated only on success, so a failed command leaves the shown
            // temperature as it was.
            if (ret == 0) {
                st.setTemp((byte) temp);
            }
            data.addResult(this, ActionType.ACTION_AIRCON_TEMP, ret);
        }

        if (data.hasAction(ActionType.ACTION_POWER) && data.hasBathMode()) {
            int pwr = data.getPower() ? 1 : 0;
            // Reset so an unknown mode, or mode 7 when the status mode is 0, reports -1 rather
            // than the temperature result.
            ret = -1;
            // Modes 1 to 8 pick light, fan, heater 1, heater 2, both heaters, gas, auto bath and
            // smart wait, each given the requested on or off.
            switch (data.getBathMode()) {
                case 1:
                    ret = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_LIGHT, pwr);
                    break;
                case 2:
                    ret = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_WIND, pwr);
                    break;
                case 3:
                    // Modes 3 and 4 send the current state for the other heater, so it stays as it
                    // is.
                    ret = ctrlSlaveHeat(pwr != 0, st.isHeat2());
                    break;
                case 4:
                    ret = ctrlSlaveHeat(st.isHeat1(), pwr != 0);
                    break;
                case 5:
                    // Both heaters get the same requested state, for example off sends value 0.
                    ret = ctrlSlaveHeat(pwr != 0, pwr != 0);
                    break;
                case 6:
                    ret = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_GAS, pwr);
                    break;
                case 7:
                    if (st.getMode() != 0) {
                        ret = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_BATH_AUTO, pwr);
                    }
                    break;
                case 8:
                    ret = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_SMART_WAIT, pwr);
                    break;
                default:break;
            }
            data.addResult(this, ActionType.ACTION_POWER, ret);
        }
    }
}
