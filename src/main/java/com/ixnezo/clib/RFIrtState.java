/*
 * Holds the keys of an RF infrared forwarder and lookups over them, along with the limits and
 * result codes for learning and saving keys.
 */
package com.ixnezo.clib;

public class RFIrtState {
	
	public final static int MAX_IRT_KEY_NUM = 300;
	public final static int MAX_IRT_KEY_NAME_LEN = 31;
	
	public final static int IRT_ERR_SAVE_SUCCESS = 0;
	public final static int IRT_ERR_SAVE_FAILED = 1;
	public final static int IRT_ERR_LEARN_FAILED = 3;
	public final static int IRT_ERR_LEARN_SUCCESS = 2;
	
	public final static byte IRT_LEARN_TYPE_SAVE_NAME = 0x00;
	public final static byte IRT_LEARN_TYPE_LEARN_CODE = 0x01;
	
	public int num;
	public RFIrtKey[] key;
	
	/**
	 * A linear scan that returns the first key whose id matches, or null when key is null or
	 * nothing matches.
	 */
	public RFIrtKey findKeyById(int id) {
		
		RFIrtKey result = null;
		
		if(key != null) {
			for(RFIrtKey irtKey : key) {
				
				if(irtKey.id == id) {
					
					result = irtKey;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Bounds are checked against key.length, not num; a negative or out-of-range index gives null.
	 */
	public RFIrtKey getKey(int index) {
		RFIrtKey result = null;
		if(key != null && index >= 0 && index < key.length) {
			
			result = key[index];
		}
		
		
		return result;
	}
	
}
