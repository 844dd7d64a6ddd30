/*
 * Holds only public mutable fields and no logic, so callers fill and read them directly.
 */
package com.ixnezo.clib;

/**
 * The library's version and its limits.
 */
public class CLibInfo {
	public int svn;
	public Limit limit;

	/**
	 * Static, so a Limit can be created without an enclosing CLibInfo.
	 */
	public static class Limit {
		public int max_user_name_len;
		public int max_user_passwd_len;
		public int max_bind_name_len;
		public int max_equipment;
		public int max_area;
		public int max_scene;
	}
}
