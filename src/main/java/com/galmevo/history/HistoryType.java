/*
 * Pairs a history query type with a flag that tells whether the query is for already-read history
 * (true) or unread history (false). Both fields can be changed after construction.
 */
package com.galmevo.history;

/** 区分未读历史数据和已读历史数据 */
public class HistoryType {
	private int type;
	/** 发起历史查询时，isHistory=false为未读历史数据反之为已读历史数据 */
	private boolean isHistory;
	
	public HistoryType(int type, boolean isHistory) {
		this.type = type;
		this.isHistory = isHistory;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isHistory() {
		return isHistory;
	}
	
	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
};
