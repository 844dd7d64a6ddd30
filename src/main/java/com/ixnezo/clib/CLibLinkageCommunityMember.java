package com.ixnezo.clib;

/**
 * A member of a family (home) on the linkage server.
 */
public class CLibLinkageCommunityMember {
	public int user_id;
	public int inviter_id;
	public byte role_id;
	public byte level;
	public int join_time;
	public int lastuse_time;
	public String desc;
}
