package com.galmevo.history.api;

import com.galmevo.history.data.HisRecdDataType;

/**
 * <pre>
 *     Name    : 历史记录信息接口
 *     Desc    : 设备的每日用电历史记录、历史报警、历史能耗等数据
 * </pre>
 */
public interface IHisRecordInfo<T extends BaseHisRecdItem> {
	/**
	 * 获取历史记录原始数据
	 * @return 数据项列表
	 */
	public T[] takeDevHisItems();

	/**
	 * 获取当前数据最新的序列号
	 * @return 当前历史记录最新序号
	 */
	public int getCurrentIndex();

	/**
	 * 获取当前返回记录的最小序列号
	 * @return 最小序列号
	 */
	public int getFirstIndex();

	/**
	 * 获取当前返回历史数据数目
	 * @return 当前返回历史数据数目
	 */
	public int getMaxCount();

	/**
	 * 修改数据类型
	 * @param type 数据类型
	 */
	public void setDataType(HisRecdDataType type);

	/**
	 * 设置句柄
	 * @param handle 设备句柄
	 */
	public void setHandle(int handle);

	/**
	 * 获取数据类型
	 * @return 数据类型
	 */
	public HisRecdDataType getDataType();
}
