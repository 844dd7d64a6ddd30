package com.ixnezo.clib;

/**
 * The remotes the air plug drives besides the air conditioner (name them): the TV and the
 * set-top box.
 */
public class PairRcInfo {
	public String name;
	public RcInfo tv_info;
	public RcInfo stb_info;
}
