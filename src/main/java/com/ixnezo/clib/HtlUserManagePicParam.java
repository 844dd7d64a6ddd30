package com.ixnezo.clib;

/**
 * Tells the lock that user index has the portrait pic_id.
 */
public class HtlUserManagePicParam {
	public short index;
	public byte pic_id;
}
