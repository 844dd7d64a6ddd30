/*
 * Models a device label with an id, a name and the serial numbers of its devices. Its clone copies
 * the serial array, and its equality rests on id and name alone.
 */
package com.galmevo.community.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区下设备的标签
 */
public class ClibCmntyLabel implements Cloneable {

	public int mId;
	// 标签名
	public String mName;
	// 标签下面的设备列表
	public long[] mSns;

	public static String[] memberSequence() {
		return new String[] {
				"mId",
				"mName",
				"mSns",
		};
	}

	@Override
	public ClibCmntyLabel clone() throws CloneNotSupportedException {
		ClibCmntyLabel label = (ClibCmntyLabel) super.clone();
		// Copying mSns keeps edits to the clone's serial array from reaching this label.
		label.mSns = null == mSns ? null : mSns.clone();
		return label;
	}
	
	/**
	 * 获取标签id
	 */
	public int getId() {
		return mId;
	}

	/**
	 * 获取标签名称
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * 获取标签名下的设备
	 * @return 设备序列号列表
	 */
	public List<Long> getDevsSn(){
		List<Long> devsSn = new ArrayList<Long>();
		if(mSns != null) {
			for(long i : mSns) {
				devsSn.add(i);
			}
		}
		
		return devsSn;
	}
	
	/**
	 * 判断设备是否存在标签下
	 * @param devSN 设备序列号
	 * @return true：存在
	 */
	public boolean containSn(long devSN) {
		// Linear scan; a null or empty array gives false.
		if(mSns != null && mSns.length > 0) {
			for(long i : mSns) {
				if(i == devSN) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 设置标签名
	 * @param name 标签名
	 */
	public void setName(String name){
		mName = name;
	}
	
	/**
	 * 设置标签设备
	 * @param sns 设备序列号数组
	 */
	public void setSns(long[] sns) {
		// Stores the caller's array itself, so later changes to it show through.
		mSns = sns;
	}

	public void setSns(List<Long> sns) {
		// Null or empty input yields a zero-length array, never null; a list [5, 9] yields {5, 9}.
		if (null == sns || sns.isEmpty()) {
			mSns = new long[0];
		}else {
			mSns = new long[sns.size()];
			int iPos = 0;
			for (long sn : sns) {
				mSns[iPos++] = sn;
			}
		}
	}

	@SuppressWarnings("EqualsBetweenInconvertibleTypes")
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ClibCmntyLabel)) {
			return false;
		}

		ClibCmntyLabel that = (ClibCmntyLabel) o;

		if (mId != that.mId) {
			return false;
		}

		// mSns is left out, so labels with the same id and name are equal whatever their devices.
		return null != mName ? mName.equals(that.mName) : null == that.mName;
	}

	@Override
	public int hashCode() {
		int result = mId;
		// Uses the same two fields as equals; id 3 with a null name hashes to 31 * 3 + 0 = 93.
		result = 31 * result + (null != mName ? mName.hashCode() : 0);
		return result;
	}
}
