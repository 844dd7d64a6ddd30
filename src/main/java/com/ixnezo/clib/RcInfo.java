package com.ixnezo.clib;

/**
 * A remote (TV or set-top box): matched when its codes are known; d_id its id in the device;
 * its fixed keys and the keys the user learnt; matched_ir_id the code set matched.
 */
public class RcInfo {
	public boolean is_matched;
	public byte d_id;
	public int matched_ir_id;
	public RcFixedKeyInfo[] fk;
	public RcUserKeyInfo[] uk;
}
