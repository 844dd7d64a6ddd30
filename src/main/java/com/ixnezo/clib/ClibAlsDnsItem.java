package com.ixnezo.clib;

/**
 * A domain the library resolved, and its addresses.
 */
public class ClibAlsDnsItem {
	public String dn;
	public int ip_cnt;
	public int[] ip;
}
