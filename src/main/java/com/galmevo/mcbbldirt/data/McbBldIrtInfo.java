/*
 * Holds the state of one IR repeater: the inherited air-conditioner fields plus a name and its IR
 * device list. Static native methods manage IR devices and keys and run brand lookup and code
 * matching by handle and ids. createDevInterface builds the device object through a static
 * generator that can be replaced, and clone deep-copies the device list.
 */
package com.galmevo.mcbbldirt.data;

import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 红外的SDK
 */
public class McbBldIrtInfo extends McbWukongInfo {
    /**
     * Default generator: wraps the info in a McbBldIrtSlave. The cast requires that the info
     * passed in is a McbBldIrtInfo.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbBldIrtSlave((McbBldIrtInfo) info);
        }
    };

    public String                   mAcName;
    public ClibBldIrtDev[]          mDevs;

    /**
     * The field is static, so the replacement applies to every later createDevInterface call on
     * any instance.
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    public static native int jniCreateIrtDev(int handle, byte categoryId, String name);

    public static native int jniCtrlIrtKey(int handle, byte dev_id, byte key_id);

    public static native int jniDeleteIrtDev(int handle, byte dev_id);

    public static native int jniDeleteIrtKey(int handle, byte dev_id, byte key_id);

    /**
     * Fills the brands object that the caller supplies and returns an int result code.
     */
    public static native int jniGetBrandList(String key, ClibBldIrtBrands brands);

    /**
     * Returns the match steps for a brand as an array, rather than filling an argument.
     */
    public static native ClibBldIrtMatchItem[] jniGetMatchStep(String brand);

    public static native int jniLearnIrtKey(int handle, byte dev_id, byte key_id, byte key_type, String name);

    public static native int jniModifyDevName(int handle, byte dev_id, String name);

    public static native int jniModifyKeyName(int handle, byte dev_id, byte key_id, String name);

    public static native int jniQueryBrandList(byte categoryId);

    public static native int jniStartIrtMatch(byte categoryId, String brand);

    public static native int jniStopLearnKey(int handle);

    public static native int jniTryIrtKey(int handle, byte dev_id, int ir_id, byte key_id);

    /**
     * Lists all serialized fields in order. Only the last two, mAcName and mDevs, are declared in
     * this class; the other eight are not.
     */
    public static String[] memberSequence() {
        return new String[]{"mDigest", "mCommonInfo", "mMcbWkNormalStat", "mMcbWkWorkStat", 
                "mMcbWkAdjust", "mIsSupportShortcutPower", "mShortcutPower", "mTimerInfo", "mAcName",
                "mDevs"};
    }

    @Override
    public DevInterface createDevInterface() {
        // Delegates to whichever generator is current, passing this info.
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public McbBldIrtInfo clone() {
        // super.clone copies every field, so without the block below the copy would share its
        // device objects with the original.
        McbBldIrtInfo copy = (McbBldIrtInfo) super.clone();
        try {
            if (mDevs != null) {
                copy.mDevs = mDevs.clone();
                for (int i = 0; i < mDevs.length; ++i) {
                    // Each device is cloned, so the copy does not share device objects with the
                    // original.
                    copy.mDevs[i] = mDevs[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            // The exception is caught here, so the method declares no checked exception and still
            // returns the copy.
            e.printStackTrace();
        }
        return copy;
    }
}
