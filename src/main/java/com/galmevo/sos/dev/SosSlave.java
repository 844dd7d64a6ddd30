/*
 * Wraps one SOS sensor slave. It reads alarm, battery, mode and period from the SosInfo cached in
 * mInfo, and sends changes through native calls. Each setter sends its command first, and only
 * when the mapped result is 0 does it update the cache, creating SosInfo or its state if absent,
 * so the UI shows the new value before the device reports again. Readers fall back to false or 0
 * when no SosInfo state is cached. The navigation methods open SosTabFragment for this device's
 * handle, and settings go through one reused SosSettingImpl.
 */
package com.galmevo.sos.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.sos.R;
import com.galmevo.sos.data.CLibSosState;
import com.galmevo.sos.data.SosInfo;
import com.galmevo.sos.impl.SosSettingImpl;
import com.galmevo.sos.ui.SosTabFragment;
import com.galmevo.wukit.data.KitRs;

public class SosSlave extends HmSensorSlave {
    // Control actions sent through jniMacbeeSlaveCommCtrl
    public final static byte ACT_ALARM_PERIOD = 0x02;
    public final static byte ACT_ALARM_MODE = 0x03;

    /**
     * Created on the first getDevSettingInterface call and reused after that.
     */
    private SosSettingImpl mSosSetting;

    public SosSlave(HmSensorInfo sensorInfo) {
        super(sensorInfo);
    }

    /***
     *  Stops the current alarm of the device.
     * @param hHandle device handle
     */
    public static native int jniStopAlarm(int hHandle);

    @Override
    public String branchId() {
        // Unbound sensors are grouped under the generic unbind branch instead of the SOS branch.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : SosBranchSlave.sBranchId;
    }

    @Override
    public boolean getAlarmState() {
        // isDataValid ensures mInfo is a SosInfo with a non-null mState, so the cast and the field
        // read cannot throw here.
        return isDataValid() ? ((SosInfo)mInfo).mState.mIsAlarm : false;
    }

    @Override
    public int setAlarmStop() {
        // Maps the native return into the code checked below; only 0 counts as success.
        int err = KitRs.clibRsMap(jniStopAlarm(getHandle()));
        if(err == 0) {
            if (mInfo == null) {
                mInfo = new SosInfo();
            }
            if (mInfo instanceof SosInfo) {
                CLibSosState state = ((SosInfo) mInfo).mState;
                if (state == null) {
                    state = new CLibSosState();
                    ((SosInfo) mInfo).mState = state;
                }
                // Clears the cached flag so getAlarmState reports false at once, before the device
                // sends its next state.
                state.mIsAlarm = false;
            }
        }
        return err;
    }

    @Override
    public int getIconRid() {
        return R.drawable.sosr_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.sosr_dev_ic_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.sosr_dev_name;
    }

    @Override
    public byte getBatteryValue() {
        // Battery reads 0 when no valid state is cached.
        return isDataValid() ? ((SosInfo) mInfo).mState.mBattery : 0;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SOS;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // With no cached info the message stays null, but a notification that opens SosTabFragment
        // is still built.
        String msg = null;
        if (mInfo != null) {
            String devName = UiUtils.Dev.getDevShowName(this);
            msg = ClibAlarm.getCommAlarmString(devName, mInfo.mCommAlarmInfo);
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg)
                .setGotoPage(SosTabFragment.class);
        return builder.create();
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mSosSetting == null) {
            mSosSetting = new SosSettingImpl();
        }
        // The handle is set on every call, so the reused settings object always targets this
        // slave's current handle.
        mSosSetting.setHandle(getHandle());
        return mSosSetting;
    }

    /**
     * Returns the period in seconds as stored by setAlarmPeroid, or 0 when there is no SosInfo or
     * no alarm time yet.
     */
    public int getAlarmPeroid() {
        if (!(mInfo instanceof SosInfo)) {
            return 0;
        }

        SosInfo sosInfo = (SosInfo)mInfo;
        if (sosInfo.mAlarmTime != null) {
            return sosInfo.mAlarmTime.mTimeInterval;
        }
        return 0;
    }
    public int getAlarmMode() {
        if (!(mInfo instanceof SosInfo)) {
            return 0;
        }

        SosInfo sosInfo = (SosInfo)mInfo;
        if (sosInfo.mState != null) {
            return sosInfo.mState.mAlarmMode;
        }
        return 0;
    }

    public int setAlarmPeroid(byte period) {
        // The device takes the period in units of 5 seconds
        byte time = (byte)(period / 5);
        // Worked example: a period of 30 sends 6; integer division drops the remainder, so 32
        // would also send 6.
        int err = KitRs.clibRsMap(jniMacbeeSlaveCommCtrl(getHandle(), (byte) 0, (byte) 0, ACT_ALARM_PERIOD, time));
        if(0 == err) {
            if (mInfo == null) {
                mInfo = new SosInfo();
            }

            if (mInfo.mAlarmTime == null) {
                mInfo.mAlarmTime = new ClibMcbDetectorAlarmTime();
            }
            // The cache keeps the seconds value, not the divided one, so getAlarmPeroid returns
            // the same figures the settings wheel offers.
            mInfo.mAlarmTime.mTimeInterval = period;
        }
        return err;
    }

    public int setAlarmMode(byte mode) {
        int err = KitRs.clibRsMap(jniMacbeeSlaveCommCtrl(getHandle(), (byte) 0, (byte) 0, ACT_ALARM_MODE, mode));
        if(0 == err) {
            if (mInfo == null) {
                mInfo = new SosInfo();
            }

            if (mInfo instanceof SosInfo) {
                CLibSosState state = ((SosInfo)mInfo).mState;
                if (state == null) {
                    state = new CLibSosState();
                    ((SosInfo)mInfo).mState = state;
                }
                // Caches the mode so getAlarmMode and the settings page show it without waiting
                // for a device report.
                state.mAlarmMode = mode;
            }
        }
        return err;
    }

    @Override
    public boolean isDataValid() {
        return mInfo instanceof SosInfo && ((SosInfo)mInfo).mState != null;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean useAnim) {
        // Opens the control page only when useAnim is true, the device is online and a state is
        // cached; otherwise it opens nothing and returns false.
        if (useAnim && isOnline() && isDataValid()) {
            UserAnalysisAgent.Dev.mcbSos(context);
            SosTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem ignore) {
        // Opens the same page as gotoControlPage, but with the third argument true and without the
        // online or data checks; the record item is not used.
        SosTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }
}
