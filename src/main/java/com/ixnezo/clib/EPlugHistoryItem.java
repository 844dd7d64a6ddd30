/*
 * Describes one on/off history record of a plug and maps its source type to display resources.
 * type holds one of the TYPE_ codes 11 to 22; getDevCommTypeMsg turns a code into a string
 * resource id, getDeviceStates and getItemUiData pick a value by onoff, and getValidData tells
 * whether type is one of the known codes.
 */
package com.ixnezo.clib;

import com.galmevo.airplug.R;

public class EPlugHistoryItem extends CommDevHisItem {
    private static final int  TYPE_TIMER = 11;
    private static final int  TYPE_SYNC_CONTROLLER = 12;
    private static final int TYPE_SMART_CONSANT_TEMP = 13;
    private static final int  TYPE_TEMP_CURVE = 14;
    private static final int  TYPE_SMART_SLEEP = 15;
    
    private static final int  TYPE_SMART_ONOFF = 16;
    
    private static final int  TYPE_RECOVER_STATE = 17;
    
    private static final int  TYPE_CLIENT = 18;
    private static final int  TYPE_LINKAGE = 19;
    private static final int  TYPE_CURRENT = 20;
    private static final int  TYPE_CLOUD = 21;
    private static final int  TYPE_HARDWARE = 22;
    
    public byte type; //取值见上面的 TYPE_ 常量
    public byte condition;
    public byte action;
    public boolean onoff;
    
    public static int getDevCommTypeMsg(int type)
    {
        // Unknown codes match no case and keep the empty-string resource; TYPE_CURRENT maps to it
        // explicitly, so that known code also yields blank text.
        int back_type = R.string.empty_string;
        switch (type) {
        case TYPE_TIMER:
        	back_type = R.string.airplug_alarm_timer;
        	break;
        case TYPE_SYNC_CONTROLLER:
        	back_type = R.string.airplug_alarm_remote;
            break;
        case TYPE_SMART_CONSANT_TEMP:
        	back_type = R.string.airplug_alarm_smart_temp;
            break;
        case TYPE_TEMP_CURVE:
        	back_type = R.string.airplug_alarm_smart_curve;
        	break;
        case TYPE_SMART_SLEEP:
        	back_type = R.string.airplug_alarm_smart_off;
        	break;
        case TYPE_SMART_ONOFF:
        	back_type = R.string.airplug_alarm_smart_on;
        	break;
        case TYPE_RECOVER_STATE:
        	back_type = R.string.airplug_alarm_recover_state;
        	break;
        case TYPE_CLIENT:
        	back_type = R.string.airplug_alarm_client_phone;
        	break;
        case TYPE_LINKAGE:
        	back_type = R.string.airplug_alarm_linkage;
        	break;
        case TYPE_CURRENT:
        	back_type = R.string.empty_string;
        	break;
        case TYPE_CLOUD:
        	back_type = R.string.airplug_alarm_cloud;
        	break;
        case TYPE_HARDWARE:
        	back_type = R.string.airplug_alarm_hard;
        	break;
    	}
        return back_type;
    }
    
    public int getDeviceStates()
    {
    	return onoff ? R.string.eplug_power_on : R.string.eplug_power_off;
    }
    
    public int getItemUiData()
    {
    	// Picks one of two fixed int constants by onoff, the first when onoff is true.
    	return onoff ? 0xFFC480D0 : 0xFF27D7F7;
    }
    
    public boolean getValidData()
    {
        // Every TYPE_ constant is listed, so the result is true exactly when type lies in 11 to
        // 22; the byte is widened to int for the switch, and any other value, including 0 or a
        // negative byte, returns false.
        boolean bit = false;
        switch(type)
        {
        	case EPlugHistoryItem.TYPE_CLOUD:
        	case EPlugHistoryItem.TYPE_HARDWARE:
        	case EPlugHistoryItem.TYPE_CURRENT:
        	case EPlugHistoryItem.TYPE_LINKAGE:
        	case EPlugHistoryItem.TYPE_CLIENT:
        	case EPlugHistoryItem.TYPE_SMART_ONOFF:
        	case EPlugHistoryItem.TYPE_SMART_SLEEP:
        	case EPlugHistoryItem.TYPE_TEMP_CURVE:
        	case EPlugHistoryItem.TYPE_SMART_CONSANT_TEMP:
        	case EPlugHistoryItem.TYPE_SYNC_CONTROLLER:
        	case EPlugHistoryItem.TYPE_TIMER:
        	case EPlugHistoryItem.TYPE_RECOVER_STATE:
        		bit = true;
        		break;
        }
        
        return bit;
    }
}
