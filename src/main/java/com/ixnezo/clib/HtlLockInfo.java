package com.ixnezo.clib;

/**
 * The lock: its state and its users.
 */
public class HtlLockInfo {
	public HtlLockStat lock_stat;
	public HtlUserManageStat[] user_manage;
}
