/*
 * Holds the reported state of a human-body infrared detector: battery, guard and break flags,
 * versions, alarm data and history. battary uses two ranges: 0 to 100 as a level, with values
 * under 15 counted as low per the constant's note, and 101 to 105 as status codes.
 */
package com.ixnezo.clib;

/*
 * 人体红外
 * 
 */
public class HmBodyInfo {

    public static final byte HM_CTRL_GRARD = 1;
    public static final byte HM_CTRL_FREQ = 2;
    
    public static final byte BATTARY_CHARGING = 104;
    public static final byte BATTARY_CHARGE_FUL = 105;
    
    public static final byte BATTARY_LOW = 103;
    public static final byte BATTARY_FULL = 102;
    public static final byte BATTARY_UNKOWN = 101;
    public static final byte BATTARY_NORMAL_MAX = 100;
    public static final byte BATTARY_NORMAL_LOW = 15;   //低于此数值就算低电
    public static final byte BATTARY_NORMAL_MIN = 0;
    
    public byte battary;
    public boolean is_guard;
    public boolean is_break;
    public byte hw_ver;
    public byte soft_ver_mar;
    public byte soft_ver_min;
    public byte soft_ver_rev;
    
    public int detectd_num;
    public RFDoorAlarmInfo alarm_info;
    public CommDetectorAlarmTime alarm_time;
    public boolean is_low_battary_warn;
	public  int	last_guard_time;
	
	//新的人体红外支持新的历史数据
    public boolean is_support_new_history;
    public RFDoorHistoryInfo[] his;
    
    @Override
    public boolean equals(Object obj) {

        if(obj == null)
        {
            return false;
        }
        if(!(obj instanceof HmBodyInfo))
        {
            return false;
        }
        HmBodyInfo ee = (HmBodyInfo) obj;
        if(this == ee)
        {
            return true;
        }
        // Equality rests only on is_guard, so two readings with the same guard state compare equal
        // whatever their battery or alarm data.
        return is_guard == ee.is_guard;
    }
    
}
