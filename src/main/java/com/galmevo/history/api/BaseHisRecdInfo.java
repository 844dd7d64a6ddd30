package com.galmevo.history.api;

import com.galmevo.history.data.HisRecdDataType;

/**
 * <pre>
 *     Name    : 历史记录相关信息
 *     Desc    : 设备的每日用电历史记录，历史报警，历史能耗等数据
 * </pre>
 */
@SuppressWarnings("all")
public abstract class BaseHisRecdInfo<T extends BaseHisRecdItem> implements IHisRecordInfo<T>, Cloneable {
	/** 时间戳分界线 */
	public static final int THRESHOLD_TIMESTAMP = 946656000;

	/** 当前记录最新序列号 */
	public int mCurrentIndex = 0;
	/** 当前返回记录最小序列号 */
	public int mIndex = 0;
	/** 当前返回记录个数 */
	public int mMaxCount = 0;

	/** 设备句柄 */
	private int mHandle = 0;
	/** 数据类型 */
	private HisRecdDataType mDataType = HisRecdDataType.UN_KNOW;

	/**
	 * 获取成员声明顺序，提供给JNI的重要接口
	 * @return 成员声明顺序
	 */
	public static String[] memberSequence() {
		// Entries are field names as strings, so renaming a field needs the matching string
		// changed here. The order differs from the declaration order: mMaxCount comes before
		// mIndex.
		return new String[]{
                "mCurrentIndex",
                "mMaxCount",
                "mIndex",
		};
	}

	@Override
	protected BaseHisRecdInfo clone() throws CloneNotSupportedException {
		// This is a shallow copy from Object.clone, so the copy shares its reference fields with
		// this object.
		return (BaseHisRecdInfo) super.clone();
	}

	@Override
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	@Override
	public HisRecdDataType getDataType() {
		return mDataType;
	}

	@Override
	public int getFirstIndex() {
		return mIndex;
	}

	@Override
	public int getMaxCount() {
		return mMaxCount;
	}

	@Override
	public void setDataType(HisRecdDataType dataType) {
		this.mDataType = dataType;
	}

	@Override
	public final void setHandle(int handle) {
		this.mHandle = handle;
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append(getClass().getName());
		info.append("{");

		info.append("mCurrentIndex=").append(mCurrentIndex);
		info.append(",mIndex=").append(mIndex);
		info.append(",mMaxCount=").append(mMaxCount);
		info.append(",mHandle=").append(mHandle);
		info.append(",mDataType=").append(mDataType);

		// Only the item count is printed. A null array is reported as items=null instead of
		// failing.
		T [] hisItems = takeDevHisItems();
		if (hisItems != null) {
			info.append(",items.length=").append(hisItems.length);
		} else {
			info.append(",items=null");
		}

		info.append("}");

		return info.toString();
	}
}
