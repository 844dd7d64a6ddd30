/*
 * Refresh contract shared by the group and each slave, returning whether the request succeeded.
 */
package com.galmevo.ch2o.dev;

public interface McbCh2oMainPageInterface {
	/** 通知刷新甲醛 */
	public boolean refreshCh2o();
}
