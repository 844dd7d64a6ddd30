package com.ixnezo.clib;

/**
 * The run log of a family's rules: the records read and the newest index.
 */
public class LnkgRuleLog {
	public int latestIndex;
	public LnkgRuleLogItem[] plog;
}
