package com.ixnezo.clib;

/**
 * A lamp behind a CB controller, shown as a slave of its own; id its address.
 */
public class SlaveCb extends Slave {
	public byte[] id;
}
