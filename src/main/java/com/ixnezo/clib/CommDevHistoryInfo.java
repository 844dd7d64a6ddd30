package com.ixnezo.clib;

/**
 * A device's history as the library holds it: the records of index, the newest index_current,
 * at most max_count of them.
 */
public class CommDevHistoryInfo {
	public int index;
	public int index_current;
	public int max_count;
	public CommDevHistoryItem[] items;
}
