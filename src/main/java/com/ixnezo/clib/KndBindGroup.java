package com.ixnezo.clib;

/**
 * A group of the smart box: the remotes bound to it.
 */
public class KndBindGroup {
	public int bind_num;
	public KndBindItem[] items;
}
