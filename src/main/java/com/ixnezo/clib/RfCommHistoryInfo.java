package com.ixnezo.clib;

/**
 * An RF slave's history as the gateway holds it: the records from index, the newest
 * index_current, at most max_count; and its history curves.
 */
public class RfCommHistoryInfo {
	public int index;
	public int index_current;
	public int max_count;
	public RfCommHistoryItem[] items;
	public RfCommHisCurveInfo[] hiscurve_info;
}
