package com.ixnezo.clib;

/**
 * The answer to a bind request: err_code 0 approved, 6 and 7 refused.
 */
public class BindPhoneResult {
	public int err_code;
	public String bind_name;
	public String bind_message;
	public String timestamp;
}
