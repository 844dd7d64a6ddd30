/*
 * Holds what one history row shows: its timestamp (-1 when unset), title background color, title
 * and description, and whether the timeline line above and below the row is drawn. groupItems
 * nests further description lines, each with its own counted children.
 */
package com.galmevo.history;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.List;

/**  
 * @Description: 界面展示的历史记录数据
 */
public class CommHistoryUiItem {
	
	/** 历史记录的时间戳 */
	public int timestamp = -1;
	
	/** 历史记录头部标题背景色 */
	@ColorInt
	public int titleBgColor = 0xFF28EDFF;
	
	/** 历史记录头部标题 */
	@NonNull
	public String title = "";
	
	/** 历史记录头部描述文本 */
	@NonNull
	public String desc = "";
	
	/** 历史记录头部下方时间轴顶部线是否显示 {@link View#VISIBLE}/{@link View#INVISIBLE} 可选 */
	public int topLineVisible = View.VISIBLE;
	
	/** 历史记录头部下方时间轴底部线是否显示 {@link View#VISIBLE}/{@link View#INVISIBLE} 可选 */
	public int bottomLineVisible = View.VISIBLE;
	
	/** 历史记录头部项 */
	public List<GroupItem> groupItems;
	
	public static class GroupItem {
		public String desc;
		public List<ChildItem> childs;
	}
	
	public static class ChildItem {
		public int count;
		public String desc;
	}
	
	
}
