package com.ixnezo.clib;

/**
 * A key of the IR remote: learnt (valid) or not.
 */
public class RFIrtKey {
	public int id;
	public boolean valid;
	public String key_name;
}
