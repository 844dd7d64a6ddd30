package com.ixnezo.clib;

/**
 * The errors a device records; push_err_items are those to notify.
 */
public class DevErrInfo {
	public DevErrItem[] push_err_items;
}
