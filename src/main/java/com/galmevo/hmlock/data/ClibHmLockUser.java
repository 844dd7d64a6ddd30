/*
 * Holds one lock user entry: a validity flag, a one-byte user number, a picture number and a name.
 * It offers a shallow clone and maps a user number to a dictionary key.
 */
package com.galmevo.hmlock.data;

public class ClibHmLockUser implements Cloneable {
	public boolean mValid;		// f(db) 标记是否有效
	public byte mUserId;		// 普通用户编号
	public byte mPicId;		// 图片编号
	public String mName;		// 用户名

	protected ClibHmLockUser clone() throws CloneNotSupportedException {
		return (ClibHmLockUser) super.clone();
	}

	// 字典key = 用户编号 + 2100
	public static int getDictId(int userId) {
		// The key is the user number plus 2100, so user 3 gives 2103. The byte from getDictId() is
		// sign-extended first, so a negative byte gives a key below 2100.
		return userId + 2100;
	}

	public String getName() {
		return mName;
	}

	public boolean isValid() {
		return mValid;
	}

	public byte getPicId() {
		return mPicId;
	}

	public byte getUserId() {
		return mUserId;
	}

	public int getDictId() {
		return getDictId(mUserId);
	}

	public void setValid(boolean valid) {
		this.mValid = valid;
	}

	public static String[] memberSequence() {
		return new String[] {
				"mValid",
				"mUserId",
				"mPicId",
				"mName",
		};
	}
}
