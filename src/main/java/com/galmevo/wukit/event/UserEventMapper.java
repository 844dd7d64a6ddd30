/*
 * Turns raw event codes from the underlying library into this mapper's own UE_ event numbers and
 * decides how error codes travel with them. The constructor only forwards its arguments to
 * BaseClibEventMapper. doMapEvent works as a fixed lookup in which the raw codes and the UE_
 * values are different numbers, and some raw codes share one result. mapError passes the raw error
 * through unchanged for two events and hands every other event to the base class.
 */
package com.galmevo.wukit.event;

public class UserEventMapper extends BaseClibEventMapper{
    /**
     * Mapped event numbers that doMapEvent returns. These are not the raw codes it receives, so
     * compare results against these constants, not against the incoming event value.
     */
    public static final int UE_LOGIN_FAIL               = 1;
    public static final int UE_DEV_LOGIN_OFFLINE        = 2;
    public static final int UE_DEV_LOGIN_ONLINE         = 3;
    public static final int UE_INFO_NOTIFY              = 4;
    public static final int UE_NICKNAME_MODIFY_OK       = 5;
    public static final int UE_NICKNAME_MODIFY_FAIL     = 6;
    public static final int UE_PWD_MODIFY_OK            = 7;
    public static final int UE_PWD_MODIFY_FAIL          = 8;
    public static final int UE_ADD_DEV_FINISH           = 9;
    public static final int UE_QUERY_CITY               = 10;
    public static final int UE_CONFIG_CITY              = 11;
    public static final int UE_STATE_NOTIFY             = 12;
    
    public static final int UE_EB_SET_WORK_OK           = 13;
    public static final int UE_EB_SET_WORK_FAIL         = 14;
    public static final int UE_BE_SET_TIMER_OK          = 15;
    public static final int UE_BE_SET_TIMER_FAIL        = 16;
    public static final int UE_DEL_DEV_FINISH           = 17;
    public static final int UE_STATIS_DATA_EVENT        = 18;
    public static final int UE_INIT_FINISH              = 19;
    public static final int UE_DEV_AUTH_STAT            = 20;
    public static final int UE_MACBEE_BIND_ONLINE       = 21;
    public static final int UE_USER_EMAIL_MODIFY        = 22;
    
	/**
	 * Adds no state of its own. All three arguments are kept by the base class.
	 */
	public UserEventMapper(String wrapContext, int gwID, int position) {
		super(wrapContext, gwID, position);
	}

	/**
	 * Maps one raw code to a UE_ constant, and extra is ignored. For example, raw 11 returns
	 * UE_LOGIN_FAIL (1), raw 1801 returns UE_EB_SET_WORK_OK (13), and a code with no case, such as
	 * 12, falls out of the switch and returns -2.
	 */
	@Override
	public int doMapEvent(int event, int extra) {
	    switch (event) {
	    	case 11:
	    		return UE_LOGIN_FAIL;
	        case 2:
	            return UE_DEV_LOGIN_OFFLINE;
	        case 3:
	            return UE_DEV_LOGIN_ONLINE;
	        case 4:
	        	return UE_INFO_NOTIFY;
	        // Two raw codes give the same result, so 7 and 1214 both become UE_NICKNAME_MODIFY_OK.
	        case 7:
	        case 1214:
	        	return UE_NICKNAME_MODIFY_OK;
	        case 8:
	        case 1260:
	        	return UE_NICKNAME_MODIFY_FAIL;
	        case 5:
	        	return UE_PWD_MODIFY_OK;
	        case 6:
	        	return UE_PWD_MODIFY_FAIL;
	        case 26:
	        	return UE_ADD_DEV_FINISH;
            case 28:
                return UE_QUERY_CITY;
            case 29:
                return UE_CONFIG_CITY;
            case 1801:
                return UE_EB_SET_WORK_OK;
            case 1802:
                return UE_EB_SET_WORK_FAIL;
            case 1803:
                return UE_BE_SET_TIMER_OK;
            case 1804:
                return UE_BE_SET_TIMER_FAIL;
            case 27:
                return UE_DEL_DEV_FINISH;
            case 2189:
                return UE_INIT_FINISH;
            case 86:
                return UE_DEV_AUTH_STAT;
            case 10001:
                return UE_STATE_NOTIFY;
            case 88:
                return UE_MACBEE_BIND_ONLINE;
            case 10002:
                return UE_USER_EMAIL_MODIFY;
	    }
	    // 未知事件
	    return -2;
	}
    /**
     * For raw events 28 and 86 the error value is returned exactly as received, for example error
     * 5 stays 5. Every other event uses the base class's mapping.
     */
    @Override
    public int mapError(int event, int error) {
        switch (event) {
            case 28:
            case 86:
                return error;
        }
        return super.mapError(event, error);
    }
}
