/*
 * Describes one kind of RF light for the device list and sends light commands to it through CLib.
 * Callers build an ActionData with one of its factories, then call the varargs sendCbLampCmd. A
 * positive group id sends one group command through the first handle. Otherwise each handle is
 * looked up in UserManager: a SlaveCb is sent through the paired path with its id, and a plain
 * Slave goes through sendLampCmd, which edits an RFLightState and pushes it. 0 means success and
 * -1 failure; one failing handle makes the whole call -1. The remaining overrides return fixed
 * resources, types and flags.
 */
package com.ixnezo.devtype;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveCb;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

import java.util.ArrayList;

public class RFCbLightDev extends RFLightDev {

    /**
     * 灯光支持单独控制和分组控制
     */
    public static class ActionData {
        /**
         * Kind tags stored in type; both send paths branch on them, and an unknown value gives -1.
         */
        public static final byte ACTION_TYPE_SAMPLE = 1;
        public static final byte ACTION_TYPE_COLOR  = 2;
        public static final byte ACTION_TYPE_WC     = 3;
        public static final byte ACTION_TYPE_LIGHT_RGB      = 4;
        public static final byte ACTION_TYPE_LIGHT_WC       = 5;

        /**
         * One of the ACTION_TYPE_* tags; it decides how data1 and data2 are read.
         */
        public byte type;
        /**
         * Meaning depends on type: for SAMPLE 1 is on and 2 is off, for COLOR it is the colour
         * value, for LIGHT_RGB it goes to state.l and for LIGHT_WC to state.action.
         */
        public int data1;
        /**
         * Read only by the paired WC command as its second byte; the plain path ignores it.
         */
        public int data2;

        /**
         * data1 and data2 stay 0 until a factory sets them.
         */
        public ActionData(byte type) {
            this.type = type;
        }

        /**
         * setPower passes 1 to switch on and 2 to switch off.
         */
        public static ActionData sample(int data1) {
            ActionData actions = new ActionData(ACTION_TYPE_SAMPLE);
            actions.data1 = data1;
            return actions;
        }

        /**
         * On the paired path both values are cast to byte, which keeps the low 8 bits, so 200
         * arrives as -56.
         */
        public static ActionData wc(int data1, int data2) {
            ActionData actions = new ActionData(ACTION_TYPE_WC);
            actions.data1 = data1;
            actions.data2 = data2;
            return actions;
        }

        /**
         * Only the plain sendLampCmd path acts on this; the paired path returns -1 for it.
         */
        public static ActionData lightWc(int data1) {
            ActionData actions = new ActionData(ACTION_TYPE_LIGHT_WC);
            actions.data1 = data1;
            return actions;
        }

        /**
         * As with lightWc, only sendLampCmd handles this type, and it also sets modeId to 7.
         */
        public static ActionData lightRgb(int data1) {
            ActionData actions = new ActionData(ACTION_TYPE_LIGHT_RGB);
            actions.data1 = data1;
            return actions;
        }

        public static ActionData color(int data1) {
            ActionData actions = new ActionData(ACTION_TYPE_COLOR);
            actions.data1 = data1;
            return actions;
        }

        /**
         * Used in the debug log line of both send methods.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ActionData{");
            sb.append("type=").append(type);
            sb.append(", data1=").append(data1);
            sb.append(", data2=").append(data2);
            sb.append('}');
            return sb.toString();
        }
    }

    public RFCbLightDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFCbLightDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public Class<?> getControlPageClass(@NonNull Bundle b) {
        return RFLightTabActivity.class;
    }

    @Override
    public void gotoControlPage(BaseActivity comact, Bundle b) {
        // The bundle is passed unchanged to UIHelper, which opens the page.
        UIHelper.showCbRfLightPage(comact, b);
    }

    public static int sendCbLampCmd(@NonNull ActionData data, byte lightGroupId, int... handles) {
        // Starts at 0, so the multi-handle loop returns 0 only if no handle failed.
        int ret = 0;
        if (MyUtils.isArrayEmpty(handles)) {
            ret = -1;
        } else if (lightGroupId > 0) {  ///< 大于分组，组控。
            // Only handles[0] is used, with null light ids and the group id; any further handles
            // are ignored.
            ret = sendCbLampCmd(data, handles[0], null, lightGroupId);
        } else if (1 < handles.length) {    ///< 是分别单独控制
            // The loop keeps going after a failure so the remaining lamps are still sent. Objects
            // that are neither SlaveCb nor Slave are skipped and do not change ret.
            for (int handle : handles) {
                Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
                if (obj == null) {
                    ret = -1;
                    continue;
                }
                // SlaveCb is tested before Slave, so a paired lamp always takes the CLib path.
                if (obj instanceof SlaveCb) {
                    // Each lamp is sent alone, with a one-element id array and the same
                    // non-positive group id.
                    if (0 != sendCbLampCmd(data, handle, new byte[][] {((SlaveCb) obj).id}, lightGroupId)) {
                        ret = -1;
                    }
                } else if (obj instanceof Slave) {  ///< 没有验证对码，用单灯发送。
                    if (0 != sendLampCmd(data, handle)) {
                        ret = -1;
                    }
                }
            }
        } else {        ///< 单灯控。
            // A single handle: a paired lamp uses its id, a plain Slave uses sendLampCmd, and
            // anything else, including an unknown handle, gives -1.
            Obj obj = UserManager.sharedUserManager().findObjectByHandle(handles[0]);
            if (obj != null && obj instanceof SlaveCb) {
                ret = sendCbLampCmd(data, handles[0], new byte[][] {((SlaveCb) obj).id}, lightGroupId);
            } else if (obj instanceof Slave) {  ///< 没有验证对码，用单灯发送。
                ret = sendLampCmd(data, handles[0]);
            } else {
                ret = -1;
            }
        }

        return ret;
    }

    /**
     * 控制灯
     *
     * @param data          控制数据
     * @param handle        句柄，包含：网关句柄、灯句柄、灯组虚拟句柄。
     * @param lightIds      灯id。
     * @param lightGroupId  灯组或用于灯组id
     * @return 返回控制结果
     */
    public static int sendCbLampCmd(@NonNull ActionData data, int handle, byte[][] lightIds, byte lightGroupId) {
        int ret;
        Log.Activity.d("DEBUG handle = " + handle + ", lightGroupId = " + lightGroupId + ", " + data.toString());
        if (ActionData.ACTION_TYPE_SAMPLE == data.type) {
            // The SAMPLE value is narrowed to a byte, and the last argument is fixed at 0.
            ret = CLib.ClCbCtrlSample(handle, lightIds, lightGroupId, (byte) data.data1, 0);
        } else if (ActionData.ACTION_TYPE_COLOR == data.type) {
            ret = CLib.ClCbCtrlRGB(handle, lightIds, lightGroupId, data.data1);
        } else if (ActionData.ACTION_TYPE_WC == data.type) {
            ret = CLib.ClCbCtrlWC(handle, lightIds, lightGroupId, (byte) data.data1, (byte) data.data2);
        } else if (ActionData.ACTION_TYPE_LIGHT_RGB == data.type) {
            // LIGHT_RGB and LIGHT_WC have no paired-path command here and always return -1.
            ret = -1;
        } else if (ActionData.ACTION_TYPE_LIGHT_WC == data.type) {
            ret = -1;
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * 普通的rf灯控制
     *
     * @param data          控制数据
     * @param handle        句柄
     * @return 返回控制结果
     */
    public static int sendLampCmd(@NonNull ActionData data, int handle) {
        int ret;
        Log.Activity.d("DEBUG handle = " + handle + ", " + data.toString());

        // The handle must resolve to a Slave; otherwise -1 is returned before anything is sent.
        Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
        if (obj == null || !(obj instanceof Slave)) {
            return -1;
        }
        // Starts from the lamp's current state so fields this action does not touch are sent back
        // unchanged. With no state yet, a fresh RFLightState(0) is used instead.
        RFLightState state = getLightState((Slave) obj);
        if (state == null) {
            state = new RFLightState(0);
        }

        if (ActionData.ACTION_TYPE_SAMPLE == data.type) {
            // Only 1 (on) and 2 (off) are accepted; for example 3 returns -1 without sending.
            if (1 == data.data1 || 2 == data.data1) {
                ret = state.setPower(handle, 1 == data.data1);
            } else {
                ret = -1;
            }
        } else if (ActionData.ACTION_TYPE_COLOR == data.type) {
            ret = state.setRgbCmd(handle, data.data1);
        } else if (ActionData.ACTION_TYPE_WC == data.type) {
            // Only data1 is used, as the cold value; data2 from wc() is ignored on this path.
            state.cold = data.data1;
            ret = state.setLightState(handle);
        } else if (ActionData.ACTION_TYPE_LIGHT_RGB == data.type) {
            // Unlike the WC branch, this one also forces modeId to 7, so the pushed state changes
            // the mode as well.
            state.l = data.data1;
            state.modeId = 7;
            ret = state.setLightState(handle);
        } else if (ActionData.ACTION_TYPE_LIGHT_WC == data.type) {
            state.action = data.data1;
            ret = state.setLightState(handle);
        } else {
            ret = -1;
        }

        return ret;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // Fixed for every device; isDevOpen compares this value with 0.
        return 1;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        return 0 == getPowerStat(dev);
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean bOpen) {
        return setPower(dev, bOpen);
    }

    @Override
    public boolean setPower(DevInfo dev, boolean bPowerOn) {
        // A null dev returns false and sends nothing.
        boolean rst = false;
        if (null != dev) {
            ActionData data;
            data = ActionData.sample(bPowerOn?1:2);
			// Group id 0 sends per handle, so this single handle goes through the paired or plain
			// branch according to its object type.
			int ret = sendCbLampCmd(data, (byte) 0, dev.handle);
			rst = (0 == ret) ? true : false;
        }
		return rst;
    }

    @Override
    public boolean isSupportSetPower() {
        return true;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_light;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_light;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_light1;
    }

    @Override
    public void buildDeviceData(DevInfo devInfo,
                                Slave sub_info) {
        super.buildDeviceData(devInfo, sub_info);
    }

    @Override
    public int getLnkgType() {
        return 2;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_light;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rfgw_type_led;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rfgw_type_led;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_light;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_LIGHT;
    }

    @Override
    public int getGroupType() {
        return 1;
    }

    @Override
    public int getAppliType() {
        return 3;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getLauncherDrawableRes(int nType) {
        return R.drawable.ic_launcher_rf_light_drawable;
    }

    @Override
    public int dttype2Exttype(int nType) {
        // 0x45 and 0x97 are mapped into each other here and in exttype2DtType; keep the two
        // overrides in step. Other values are left to the parent.
        if (nType == 0x45) {
            return 0x97;
        }
        return super.dttype2Exttype(nType);
    }

    @Override
    public int exttype2DtType(int nType) {
        if (nType == 0x97) {
            return 0x45;
        }
        return super.exttype2DtType(nType);
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }
}
