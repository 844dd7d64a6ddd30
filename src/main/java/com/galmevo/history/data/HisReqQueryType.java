package com.galmevo.history.data;

/**
 * 历史记录查询协议类型
 */
public enum HisReqQueryType {
	/**
	 * The unknown type holds ordinal 0.
	 */
	UNKNOW,
	TIMESTAMP, // 普通时间戳查询
	INDEX, // 普通index查询
	MACBEE_V2, // MACBEE_V2分组历史
	COMM_WIFI, // 老的WIFI查询历史记录
	LINKAGE, // 新的历史记录查询
	TMG_MCB_V2; // 欢电8历史记录
}
