/*
 * A key the user added to a remote, with its name and code flag.
 */
package com.ixnezo.clib;

public class RcUserKeyInfo {
	public byte key_id;
	public boolean has_code;
	public String name;
}
