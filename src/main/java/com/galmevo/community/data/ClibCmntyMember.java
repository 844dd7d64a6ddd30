/*
 * Describes one community member with ids, times, a name and an int permission level matched
 * against the byte LEVEL_ constants.
 */
package com.galmevo.community.data;

public class ClibCmntyMember implements Cloneable {
	// 无任何权限
	public static final byte LEVEL_NONE = 0;
	// 普通用户
	public static final byte LEVEL_USER = 1;
	// 高级用户
	public static final byte LEVEL_ADMIN = 2;
	// 用户对应账号的超级权限
	public static final byte LEVEL_SU = 3;

	public int mId;
	public int mJoinTime;
	public int mLoginTime;
	public int mRoleId;
	public String mName;
	public int mLevel;
	public int mInviterId;


	public static String[] memberSequence() {
		return new String[] {
				"mId",
				"mJoinTime",
				"mLoginTime",
				"mRoleId",
				"mName",
				"mLevel",
				"mInviterId",
		};
	}

	@Override
	public ClibCmntyMember clone() throws CloneNotSupportedException {
		// All fields are primitives or a String, so the shallow copy is independent of the source.
		return (ClibCmntyMember) super.clone();
	}

	/**
	 * 该成员是否拥有管理员权限
	 */
	public boolean isAdmin() {
		// Only level 2 counts; a member at LEVEL_SU (3) gets false here.
		return LEVEL_ADMIN == mLevel;
	}

	/**
	 * 该用户是否拥有普通用户权限
	 */
	public boolean isNormalMember() {
		return LEVEL_USER == mLevel;
	}
}
