package com.ixnezo.clib;

/**
 * The lock's state: battery percent, language (1 Chinese, 2 English) and volume level (1 up).
 */
public class HtlLockStat {
	public byte battery;
	public byte lang;
	public byte vol;
}
