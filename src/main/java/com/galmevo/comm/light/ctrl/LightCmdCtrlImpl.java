/*
 * Base class for the light controllers. It holds the shared BaseLight that subclasses edit and
 * passes it to the LightSendCmdInterface, together with a control mode and the light's JNI class
 * name. The sender's result is returned unchanged, or -1 when the sender or the light is null.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.wukit.tools.JniUtil;

/**
  * 控制灯光的抽象类
  *
  */
 public abstract class LightCmdCtrlImpl {
    private LightSendCmdInterface mImpl;
    protected BaseLight mBaseLight;

    public LightCmdCtrlImpl(@NonNull LightSendCmdInterface pImpl, @NonNull BaseLight light) {
        mImpl = pImpl;
        mBaseLight = light;
    }

    private int sendLightCtrlCmd(byte ctrlMode, String className, BaseLight light) {
        if (mImpl != null) {
            return mImpl.sendLightCtrlCmd(ctrlMode, className, light);
        }
        return -1;
    }

    protected int sendMcbLightCtrlCmd(byte ctrlMode) {
        if (mBaseLight != null) {
            // Every mode except power switch turns the light on before sending, so an off state
            // set by the power controller is kept and any other command switches the light on.
            if (ctrlMode != CommLightModule.LIGHT_CTRL_MODE_POWER_SWITCH) {
                mBaseLight.setPower(true);
            }

            // The class name comes from the object's runtime class, so a subclass such as
            // LightBeltInfo is sent under its own name.
            return sendLightCtrlCmd(ctrlMode, JniUtil.toJniClassName(mBaseLight.getClass()), mBaseLight);
        }
        return -1;
    }

    public void setOriginalData(int[] originalData) {
        mBaseLight.mOriginalData = originalData;
    }
}
