package com.ixnezo.clib;

/**
 * 自动化配置分析信息: the phone's addresses that smart configuration sent from.
 */
public class ClibAlsSmartConfigInfo {
	public byte ip_num;
	public ClibAlsSmartConfigItem[] item;
}
