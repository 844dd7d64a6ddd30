/*
 * Specialises LedeLightInfo so records of this type can produce either a MagicLightDev or a plain
 * LedeLightDev. The choice follows the extended type in the device digest. It has its own static
 * generator and setter, separate from the parent's, and otherwise inherits the parent's data, deep
 * clone and field list.
 */
package com.galmevo.ledelight.data;

import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.dev.MagicLightDev;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class MagicLightInfo extends LedeLightInfo {

    /**
     * A separate static from LedeLightInfo.sDevGenerator. Replacing one through its
     * setDevGenerator leaves the other unchanged.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            MagicLightInfo info = (MagicLightInfo) devInfo;
            ClibDevDigest digest = info.getDigest();
            // A missing digest is treated as extended type 0, which falls through to a plain
            // LedeLightDev.
            int extype = digest != null ? digest.getExttype() : 0;
            // Only extended types 2 and 4 get a MagicLightDev; every other value gets a
            // LedeLightDev.
            if (extype == 2 || extype == 4) {
                return new MagicLightDev(info);
            } else {
                return new LedeLightDev(info);
            }
        }
    };

    @Override
    public MagicLightInfo clone() {
        // Uses the parent's clone, so mLedeLight and mTimerInfo are deep-copied here too.
        return (MagicLightInfo) super.clone();
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    /**
     * 设置具体设备信息接口的生成器，外部模块可替换之，使内部创建出外部子类接口，
     * 以扩展设备功能，内部代码可能用到
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    public static String[] memberSequence() {
        // Identical to the parent's list, since this class adds no fields of its own.
        return new String[] { "mDigest", "mCommonInfo", "mLedeLight", "mTimerInfo", };
    }
}
