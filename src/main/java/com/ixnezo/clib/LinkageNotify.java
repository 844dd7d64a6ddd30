package com.ixnezo.clib;

/**
 * A notice of the linkage server, in Chinese and English.
 */
public class LinkageNotify {
	public String cn_msg;
	public String en_msg;
}
