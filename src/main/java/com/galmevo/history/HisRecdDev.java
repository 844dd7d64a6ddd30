/*
 * Marks a serializable device type that can say whether it supports history records and can open
 * its history page for an item of type T.
 */
package com.galmevo.history;

import android.content.Context;

import com.galmevo.history.api.BaseHisRecdItem;

import java.io.Serializable;

public interface HisRecdDev<T extends BaseHisRecdItem> extends Serializable {

	/** 是否支持历史纪录 */
	boolean isSupportHisRecd();

	/** 跳转到该设备的历史纪录页面 */
	boolean gotoHisRecdPage(Context context, T item);

}
