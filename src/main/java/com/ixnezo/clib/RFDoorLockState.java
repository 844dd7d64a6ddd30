/*
 * Carries the reported state of an RF door lock: a battary value, with 101 to 103 marking the
 * null, full and low cases, fault and alarm flags, and guard and lock-open status. Two states are
 * equal when their guard and lock-open flags match.
 */
package com.ixnezo.clib;

public class RFDoorLockState {
	
	public final static int BATTARY_NULL = 101;
	public final static int BATTARY_FULL = 102;
	public final static int BATTARY_LOW = 103;
	public final static byte RDL_CTRL_OPEN = 0x01;
	public final static byte RDL_CTRL_GRARD = 0x02;


	public int battary;
	public boolean is_door_open;
	public boolean is_look_open;
	public boolean is_battary_warn;
	public boolean has_break_door;
	public boolean is_guard;
	public byte last_controller_id;	
	public byte unlock_timeout;
	public boolean unlock_timeout_enable;
	public boolean has_limit_fault;
	public boolean has_moto_fault;
	public boolean has_unlock_timeout;
	public boolean is_break_lock;
	public boolean has_open_passwd;
	
	@Override
	public boolean equals(Object o) {
		
		// Only is_guard and is_look_open are compared, so states that differ in battery or fault
		// flags still compare equal.
		boolean result = false;
		
		if(o==null || !(o instanceof RFDoorLockState) ) return result;
		
		RFDoorLockState e = (RFDoorLockState) o;
		
		if( (this==e) || (is_guard==e.is_guard && is_look_open == e.is_look_open ) ) {
			
			result = true;
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		// Mixes the two fields that equals compares, so equal states hash alike.
		int hashCode = (is_look_open?1:0);
		hashCode = hashCode*31 + (is_guard?1:0);
		
		return hashCode;
	}
}
