package com.ixnezo.clib;

/**
 * The notices shown for one device: their count and the notification's id.
 */
public class NotificationDevGroup {
	public long dev_sn;
	public int count;
	public int notifyId;
}
