/*
 * Plain holder of seven int fields for one flash block, with memberSequence listing their names in
 * declaration order.
 */
package com.galmevo.wukit.data;

/**
 * 设备块数据内容
 */
public class ClibFlashBlock {
	public int mFlashAddr;
	public int mValid;
	public int mSoftVer;
	public int mSvn;
	public int mLen;
	public int mCrc;
	public int mRun;


    public ClibFlashBlock() {}

	public static String[] memberSequence() {
		return new String[]{
				"mFlashAddr", "mValid", "mSoftVer",
				"mSvn", "mLen", "mCrc",
				"mRun"
		};
	}
}
