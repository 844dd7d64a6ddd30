/*
 * Holds the parameters of one data query: direction, count, starting index, clear counter and the
 * requested data types.
 */
package com.ixnezo.clib;

import java.util.Arrays;

public class TmRDataV2Query {
	public final static byte DIR_QUERY_FORWARD = 1; //数据查询方向为向前
	public final static byte DIR_QUERY_BACK = 2; //数据查询方向为向后
	public  int reset_count; //数据清空次数
	public  byte dir;//数据查询方向
	public  int req_count;//数据查询数量
	public long index;//请求数据的索引
	public byte[] type;//数据类型
	@Override
	public String toString() {
		// Arrays.toString prints "null" when no type array has been set.
		return "TmRDataV2Query{" +
				"reset_count=" + reset_count +
				", dir=" + dir +
				", req_count=" + req_count +
				", index=" + index +
				", type=" + Arrays.toString(type) +
				'}';
	}
	
	
}
