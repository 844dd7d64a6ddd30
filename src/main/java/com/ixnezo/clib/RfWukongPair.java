package com.ixnezo.clib;

/**
 * The RF air plug's pairing: error 0 when paired.
 */
public class RfWukongPair {
	public byte error;
}
