/*
 * Defines the alarm as a device type over the extension and subtype lists it is given.
 * createDevInfo returns a fresh AcoustoopticAlarmInfo on each call.
 */
package com.galmevo.acoustoopticalarm.dev;

import com.galmevo.acoustoopticalarm.data.AcoustoopticAlarmInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class AcoustoopticAlarmDevType extends DevType{

    public static final int EXTTYPE_ACOUSTOOPTIC_ALARM = 74;         // 声光报警器扩展类型
    public static final int SUBTYPE_ACOUSTOOPTIC_ALARM = 30;         // 声光报警器子类型

    public AcoustoopticAlarmDevType(int[] exttypes, int[][] subtypes) {
        super(exttypes, subtypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // A new object is made on every call, so no two callers share one info instance.
        return new AcoustoopticAlarmInfo();
    }
}
