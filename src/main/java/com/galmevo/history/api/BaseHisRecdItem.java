package com.galmevo.history.api;

import android.support.annotation.NonNull;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Transient;

import java.io.Serializable;

/**
 * <pre>
 *     Name    : 历史记录数据项
 *     Desc    : 设备的每日用电历史记录，历史报警，历史能耗等数据
 * </pre>
 */
@SuppressWarnings("all")
public abstract class BaseHisRecdItem implements Serializable, Cloneable, Comparable<BaseHisRecdItem> {

	/** 物理数据 id 列的列名常量 */
	public static final String COL_NAME_ID 			= "c_id";
	/** 历史数据 sn 列的列名常量 */
	public static final String COL_NAME_SN 		    = "c_sn";
	/** 历史记录数据序列号 index 列的列名常量 */
	public static final String COL_NAME_INDEX 		= "c_index";
	/** 历史记录曲线编号 curve 列的列名常量 */
	public static final String COL_NAME_CURVE       = "c_curve";
	/** 历史记录数据时间戳 列的列名常量 */
	public static final String COL_NAME_TIMESTAMP 	= "c_time";
	/** 历史记录数据是否有效 列的列名常量 */
	public static final String COL_NAME_VALID 	    = "c_valid";

	/** 历史记录全局序列号 列的列名常量 */
	public static final String COL_NAME_GLOBAL_INDEX = "c_global_index";
    /** 历史记录类型 列的列名常量 */
	public static final String COL_NAME_TYPE        = "c_type";

	/** 额外关联对象 标记 来自记录集合 */
	public static final int EXTRA_UI_OBJ_HIS_SET = 1;

	/** 设备序列号 */
	@Column(column = BaseHisRecdItem.COL_NAME_SN)
	public long      mSn = 0;
	/** id, 该字段用于表示物理数据对应的id */
	@Id(column = COL_NAME_ID)
	public int _id = 0;
	/** 历史数据序列号 */
	@Column(column = BaseHisRecdItem.COL_NAME_INDEX)
	public int mIndex = 0;
	/** 历史数据时间戳 */
	@Column(column = BaseHisRecdItem.COL_NAME_TIMESTAMP)
	public int mTimeStamp = 0;
	/** 数据是否有效, true : 有效 */
	@Column(column = BaseHisRecdItem.COL_NAME_VALID)
	public boolean mValid;

	/** 额外关联对象, 由调用者决定用途 */
	@Transient
	private Object  mExtraObj;

	public void clearExtraObj() {
		mExtraObj = null;
	}

	@Override
	protected BaseHisRecdItem clone() throws CloneNotSupportedException {
		return (BaseHisRecdItem) super.clone();
	}

	@Override
	public int compareTo(@NonNull BaseHisRecdItem o) {
		// Items are ordered by mIndex first, with mTimeStamp breaking ties. For example, index 5
		// sorts before index 7 whatever their timestamps.
		int temp = this.mIndex - o.mIndex;
		return temp == 0 ? this.mTimeStamp - o.mTimeStamp : temp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		// Because of the exact class check, an instance is never equal to an instance of a
		// different subclass.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		BaseHisRecdItem that = (BaseHisRecdItem) o;

		// Equality uses only mSn, mTimeStamp and mValid, and ignores _id, mIndex and mExtraObj.
		// hashCode uses the same three fields, so change both together.
		if (mSn != that.mSn) {
			return false;
		}
		if (mTimeStamp != that.mTimeStamp) {
			return false;
		}
		return mValid == that.mValid;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit serial into 32 bits by XOR-ing its high and low halves.
		int result = (int) (mSn ^ (mSn >>> 32));
		result = 31 * result + mTimeStamp;
		result = 31 * result + (mValid ? 1 : 0);
		return result;
	}

	public boolean isFromHistorySet() {
		// This is true only for an Integer equal to 1, the EXTRA_UI_OBJ_HIS_SET marker. Null or
		// any other object gives false.
		if(mExtraObj instanceof Integer) {
			return 1 == (Integer) mExtraObj;
		}
		return false;
	}

	public void setExtraObj(Object extraObj) {
		this.mExtraObj = extraObj;
	}
}
