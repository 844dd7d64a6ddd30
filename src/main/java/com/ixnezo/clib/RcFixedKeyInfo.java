/*
 * A fixed key of a remote; has_code tells whether it has a code.
 */
package com.ixnezo.clib;

public class RcFixedKeyInfo {
	public byte key_id;
	public boolean has_code;
}
