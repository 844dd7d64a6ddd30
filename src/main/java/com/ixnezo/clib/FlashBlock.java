package com.ixnezo.clib;

/**
 * A block of the device's flash: where it is, its firmware version and checksum.
 */
public class FlashBlock {
	public boolean valid;
	public boolean run;
	public int flash_addr;
	public int len;
	public int soft_ver;
	public int svn;
	public int crc;
}
