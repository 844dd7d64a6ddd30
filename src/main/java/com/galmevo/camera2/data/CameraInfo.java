/*
 * Holds one camera's device info on top of the Wi-Fi device info, and decides which device object
 * to build from it. createDevInterface hands this object to a static, replaceable generator, which
 * switches on the digest's subtype and extended type. clone copies the nested mCamera data so that
 * the copy and the original do not share it. jniUpdate swaps certain handles for this device's own
 * handle before it passes the update to the parent.
 */
package com.galmevo.camera2.data;

import android.support.annotation.NonNull;

import com.galmevo.camera2.dev.Camera003Dev;
import com.galmevo.camera2.dev.CameraC2Dev;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class CameraInfo extends WifiDevInfo {

    /**
     * 摄像机传输过来的信息
     */
    public ClibCamera mCamera;
    /*************************************************************************************/
    public static String[] memberSequence() {
        String[] member = {
                "mDigest",
                "mCommonInfo",
                "mCamera"
        };
        return member;
    }


    /** 设备创建器*/
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            CameraInfo clone = (CameraInfo) devInfo;
            // 按子类型和扩展类型选择设备实现
            int subtype = clone.getDigest().getSubtype();
            int exttype = clone.getDigest().getExttype();
            // Subtype 3 always gives Camera003Dev. Subtype 55 with extended type 2 gives
            // CameraC2Dev, and any other extended type under 55 (1, 3, 255 or, say, 7) gives the
            // plain CameraDev.
            switch (subtype) {
                case 3:
                    return new Camera003Dev(clone);
                case 55:
                    switch (exttype) {
                        case 1:
                        case 3:
                        case 255:
                            return new CameraDev(clone);
                        case 2:
                            return new CameraC2Dev(clone);
                        default:
                            return new CameraDev(clone);
                    }
                default:
                    break;
            }
           // Any subtype other than 3 or 55 reaches here, so createDevInterface returns null for
           // that device.
           return null;
        }
    };

    /***
     * 设置 DevGenerator
     */
    public static void setDevGenerator(DevGenerator creator) {
        // The field is static, so the new generator serves createDevInterface calls on every
        // CameraInfo from then on, not just one instance.
        sDevGenerator = creator;
    }

    @Override
    public CameraInfo clone() {
        CameraInfo clone = null;
        try {
            clone = (CameraInfo) super.clone();
            // 这里要克隆的那是指针里面的内容，而不是对象的本身
            clone.mCamera = mCamera != null ? mCamera.clone() : null;
        } catch (CloneNotSupportedException e) {
            // If cloning fails, clone stays null and the method returns null instead of throwing.
            Log.Clib.e("clone cameraInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public DevInterface createDevInterface() {
        // Uses whichever generator is installed at call time, the built-in switch unless
        // setDevGenerator replaced it.
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // The only appliance data this type reports is whether the device is online.
        data.setData(isOnline());
    }

    @Override
    public int jniUpdate(int handle) {
        // 宏备处理为同一个设备
        if (BsLogicUtils.Business.isMacbeeSlaveHandle(handle)) {
            // The caller's handle is dropped, and the update runs against getHandle() instead.
            return super.jniUpdate(getHandle());
        }
        return super.jniUpdate(handle);
    }
}
