package com.ixnezo.clib;

/**
 * A key-value entry of a family's dictionary on the linkage server.
 */
public class ClibLnkgDict {
	public byte[] key;
	public byte[] value;
}
