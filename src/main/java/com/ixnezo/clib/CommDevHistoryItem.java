package com.ixnezo.clib;

/**
 * One history record; u is the record of the device's kind (a CommDevHisItem).
 */
public class CommDevHistoryItem {
	public Object u;
}
