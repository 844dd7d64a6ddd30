/*
 * Holds one history record stored in table t_tmg_his_recd. It adds a record-type ordinal and a
 * global index to the parent record, and decodes a 4-byte curve array into three readings. The
 * copy constructor lifts a parent record into this form with type UN_KNOW and the global index
 * seeded from the parent index. equals, hashCode and clone each build on the parent's version
 * before handling the two added fields.
 */
package com.galmevo.history.data;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Table;

/**
 * 历史数据记录项
 */
@Table(name = "t_tmg_his_recd")
public class ClibTmGHisRecdItem extends ClibMcbHisRecdItem {
	@Column(column = "c_type")
	public int mHisRecdType;

	@Column(column = "c_global_index")
	public long mGlobalIndex;


	public ClibTmGHisRecdItem() {
		super();
		mGlobalIndex = 0;
	}

	/**
	 * Copies nine fields from the parent one by one. The type ordinal becomes 0 (UN_KNOW), and
	 * mGlobalIndex takes the parent's mIndex, so two copies of equal parents also compare equal
	 * here.
	 */
	public ClibTmGHisRecdItem(ClibMcbHisRecdItem parent) {
		super();
		this.mSn = parent.mSn;
		this.mIndex = parent.mIndex;
		this.mTimeStamp = parent.mTimeStamp;
		this.mValid = parent.mValid;
		this.mType = parent.mType;
		this.mValue = parent.mValue;
		this.mExType = parent.mExType;
		this.mExValue = parent.mExValue;
        this.mCurve = parent.mCurve;
		mHisRecdType = HisRecdDataType.UN_KNOW.ordinal();
		mGlobalIndex = parent.mIndex;
	}

    public static String[] memberSequence() {
        return new String[]{"mSn","mIndex","mTimeStamp","mValid","mType","mValue","mExType","mExValue","mHisRecdType","mGlobalIndex","mCurve"};
    }

	@Override
	public ClibTmGHisRecdItem clone() throws CloneNotSupportedException {
		// Both added fields are primitives, so super.clone already carries them and nothing more
		// is copied.
		ClibTmGHisRecdItem clone = (ClibTmGHisRecdItem) super.clone();
		return clone;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ClibTmGHisRecdItem)) return false;
		if (!super.equals(o)) return false;

		ClibTmGHisRecdItem item = (ClibTmGHisRecdItem) o;

		if (mHisRecdType != item.mHisRecdType) return false;
		if (mGlobalIndex != item.mGlobalIndex) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + mHisRecdType;
		// Folds the 64-bit index into an int by XOR of its high and low halves, which matches
		// Long.hashCode.
		result = 31 * result + (int) (mGlobalIndex ^ (mGlobalIndex >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "ClibTmGHisRecdItem{" +
				"mHisRecdType=" + mHisRecdType +
				", mGlobalIndex=" + mGlobalIndex +
				", mSn=" + mSn +
				", mIndex=" + mIndex +
				", mValid=" + mValid +
				'}';
	}

	/** 获得曲线数据 */
	public float getCurveData() {
		// Only a 4-byte array is decoded; a null array or any other length yields 0.
		if (mCurve != null && 4 == mCurve.length) {
			int ext = ((mCurve[0] & 0xFF) << 8);
			// Takes byte 0 as the high byte and byte 1 as the low byte; for example, 0x01,0x2C
			// gives 256|44 = 300.
			return ext | (mCurve[1] & 0xFF);
		}
		return 0f;
	}

	/** 获得曲线温度 */
	public float getCurveTemp() {
		if (mCurve != null && 4 == mCurve.length) {
			// Forms 12 bits from byte 0 and the upper nibble of byte 1, in tenths. For example,
			// 0x0F,0xA3 gives 0xF0|0xA = 250, which is 25.0.
			float temp = ((mCurve[0] & 0xFF) << 4) | ((mCurve[1] & 0xFF) >> 4);
			temp /= 10f;
			return temp;
		}
		return 0f;
	}

	/** 获得曲线湿度 */
	public float getCurveHumidity() {
		if (mCurve != null && 4 == mCurve.length) {
			int pref = (mCurve[1] & 0xFF);
			pref = pref & 0x0F;
			// Forms 12 bits from the low nibble of byte 1 and all of byte 2, in tenths, capped at
			// 100. For example, 0xA3,0x2D gives 0x32D = 813, which is 81.3.
			float suff = (pref << 8) | (mCurve[2] & 0xFF);
			suff /= 10f;
			suff = suff > 100f ? 100f : suff;
			return suff;
		}
		return 0f;
	}
}
