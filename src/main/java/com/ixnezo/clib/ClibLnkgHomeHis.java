package com.ixnezo.clib;

/**
 * A family's history record: who did what (type) and when.
 */
public class ClibLnkgHomeHis {
	public byte type;
	public int time;
	public String user_name;
	public byte user_role_id;
	public String admin_name;
	public String invite_user_name;
}
