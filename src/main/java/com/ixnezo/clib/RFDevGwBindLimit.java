package com.ixnezo.clib;

/**
 * How many slaves the gateway can bind (0 when it does not say).
 */
public class RFDevGwBindLimit {
	public int dev_limit;
}
