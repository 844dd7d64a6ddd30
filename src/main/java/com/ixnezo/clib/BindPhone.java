package com.ixnezo.clib;

/**
 * The phones asking to bind to the device.
 */
public class BindPhone {
	public BindPhoneItem[] items;
}
