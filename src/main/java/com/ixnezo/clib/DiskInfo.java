package com.ixnezo.clib;

/**
 * The home server's disks, capacities in MB.
 */
public class DiskInfo {
	public int total_capacity;
	public int used_capacity;
	public DiskItemInfo[] disk_item;
}
