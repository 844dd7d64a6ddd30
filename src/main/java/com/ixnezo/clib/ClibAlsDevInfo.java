/*
 * Holds a count, dev_num, beside the array of device analysis items.
 */
package com.ixnezo.clib;

/**
 * 设备登录连接分析信息
 */
public class ClibAlsDevInfo {
	public int dev_num;
	public ClibAlsDevItem[] item;
}
