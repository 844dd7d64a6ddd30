/*
 * Holds a count, dns_num, beside the array of resolved-domain analysis items.
 */
package com.ixnezo.clib;

/**
 * dns协议分析信息
 */
public class ClibAlsDnsInfo {
	public int dns_num;
	public ClibAlsDnsItem[] item;
}
