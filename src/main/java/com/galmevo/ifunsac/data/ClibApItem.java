/*
 * Holds one access point entry: ids linking it to a group and a template slot, a serial, a name
 * and a three-part version, all exposed through plain getters and setters. clone is a field copy,
 * which is enough because every field is a primitive or an immutable String.
 */
package com.galmevo.ifunsac.data;

/**
 * 无风系列空调 wifi信号资源项
 */

public class ClibApItem implements Cloneable {
	public byte mApId; // ap的索引id
	public byte mGroupId; // ap所属的组id
	public byte mTemplateId; // 对应的模板ap的index
	public long mSn; // Ap sn
	public String mApName; // Ap 名字
	public byte mMajor; // 版本号major
	public byte mMinor; // 版本号minor
	public byte mRevise; // 版本号revise
	public byte mType; // 设备信号

	/**
	 * Field names as strings in declaration order; renaming a field means editing this array too.
	 */
	public static String[] memberSequence() {
		return new String[]{"mApId", "mGroupId", "mTemplateId", "mSn",
				"mApName", "mMajor", "mMinor", "mRevise", "mType"};
	}

	@Override
	protected ClibApItem clone() throws CloneNotSupportedException {
		return (ClibApItem) super.clone();
	}

	public byte getApId() {
		return mApId;
	}

	public String getApName() {
		return mApName;
	}

	public byte getGroupId() {
		return mGroupId;
	}

	public byte getMajor() {
		return mMajor;
	}

	public byte getMinor() {
		return mMinor;
	}

	public byte getRevise() {
		return mRevise;
	}

	public long getSn() {
		return mSn;
	}

	public byte getTemplateId() {
		return mTemplateId;
	}

	public byte getType() {
		return mType;
	}

	/**
	 * Bytes are signed, so major 1, minor 2, revise 3 gives "1.2.3", while a raw byte of 0xFF
	 * prints as -1.
	 */
	public String getVersion() {
		return mMajor + "." + mMinor + "." + mRevise;
	}

	public void setApId(byte apId) {
		mApId = apId;
	}

	public void setApName(String apName) {
		mApName = apName;
	}

	public void setGroupId(byte groupId) {
		mGroupId = groupId;
	}

	public void setMajor(byte major) {
		mMajor = major;
	}

	public void setMinor(byte minor) {
		mMinor = minor;
	}

	public void setRevise(byte revise) {
		mRevise = revise;
	}

	public void setSn(long sn) {
		mSn = sn;
	}

	public void setTemplateId(byte templateId) {
		mTemplateId = templateId;
	}

	public void setType(byte type) {
		mType = type;
	}
}
