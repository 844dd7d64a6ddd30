package com.ixnezo.clib;

/**
 * A key of a remote bound to a group of the smart box.
 */
public class KndBindItem {
	public int remote_id;
	public byte key_id;
}
