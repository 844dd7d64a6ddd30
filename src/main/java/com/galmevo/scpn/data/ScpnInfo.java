/*
 * Device info for scene panel slaves, extending McbSlaveInfo with panel key state and two
 * capability flags. createDevInterface hands this object to a static, replaceable DevGenerator
 * that picks the slave class from the digest exttype. clone deep-copies the key state, and the
 * dictionary and appliance-type methods report a serial-based key, the reset count and the online
 * flag.
 */
package com.galmevo.scpn.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.scpn.dev.cp.ScpnCpDevType;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.dev.t10.ScpnT10DevType;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.scpn.dev.ys.ScpnYsSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;

public class ScpnInfo extends McbSlaveInfo implements DictInterface {
    public CLibScpnState mState;
    public boolean mSupportHisIndex;
    public boolean mSupportMacbeeV2;

    /**
     * Shared by every ScpnInfo; createDevInterface reads it on each call.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // Assumes the info passed in is a ScpnInfo; any other type would throw
            // ClassCastException.
            ScpnInfo info = (ScpnInfo) devInfo;
            ClibDevDigest digest = info.getDigest();
            // A missing digest gives exttype 0, which falls to the default branch and yields
            // ScpnCpSlave.
            final int exttype = (digest != null) ? digest.getExttype() : 0;
            DevInterface devInterface;
            switch (exttype) {
                case ScpnCpDevType.EXTTYPE_SCENE_PANEL_CP:
                case ScpnCpDevType.EXTTYPE_SCENE_PANEL_JD:
                    devInterface = new ScpnCpSlave(info);
                    break;
                case ScpnT10DevType.EXTTYPE_SCENE_PANEL_T10:
                    devInterface = new ScpnT10Slave(info);
                    break;
                case ScpnT10DevType.EXTTYPE_SCENE_PANEL_YS:
                    devInterface = new ScpnYsSlave(info);
                    break;
                // Any exttype not listed, for example 0, is treated as a CP panel.
                default:
                    devInterface = new ScpnCpSlave(info);
                    break;
            }
            return devInterface;
        }
    };

    /**
     * Inherited fields mDigest and mCommonInfo come first, followed by the three fields declared
     * here.
     */
    public static String[] memberSequence() {
        return new String[]{
            "mDigest",
            "mCommonInfo",
            "mState",
            "mSupportHisIndex",
            "mSupportMacbeeV2"
        };
    }

    /**
     * Replaces the generator for all instances, including ones created earlier, since
     * createDevInterface reads the field at call time.
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;

    }

    @Override
    public ScpnInfo clone() {
        ScpnInfo info = null;
        try {
            info = (ScpnInfo) super.clone();
            // Uses CLibScpnState's deep clone so the copy gets its own keys; a null state stays
            // null.
            info.mState = (mState != null) ? mState.clone() : null;
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone ScpnInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }

    @Override
    public String[] getDictKeys() {
        // A single dictionary key, derived from this device's serial number.
        return new String[]{DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        // Dictionary data counts as valid only for the device's current reset count, looked up by
        // handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // An unbound device leaves data unchanged; otherwise only the online flag is stored.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline());
    }
}
