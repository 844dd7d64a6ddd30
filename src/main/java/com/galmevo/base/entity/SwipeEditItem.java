/*
 * Menu entry shown when a device row is swiped, holding a title, a background color, a handle, a
 * priority level and a click callback. Setters return this so calls can be chained. Sorting a list
 * orders entries by descending level, and onClick passes the fragment and device on to the
 * listener.
 */
package com.galmevo.base.entity;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;

import java.io.Serializable;

/**
 *
 * <p>
 * 滑动编辑项
 */
public class SwipeEditItem implements Serializable, Comparable<SwipeEditItem> {
	/**
	 * Caller-chosen id; nothing in this class checks that it is unique.
	 */
	private int handle;         // 唯一标记符
	private int level;          // 优先级
	private String title;       // 内容
	@ColorInt
	private int color;          // 背景色
	private OnItemClickListener clickListener;

	public SwipeEditItem() {}

	/**
	 * Leaves handle and level at 0 and the listener unset.
	 */
	public SwipeEditItem(String title, int color) {
		setTitle(title).setColor(color);
	}

	/**
	 * 设置唯一标记符
	 */
	public SwipeEditItem setHandle(int handle) {
		this.handle = handle;
		return this;
	}

	/**
	 * 获取设置的唯一标记符
	 */
	public int handle() {
		return handle;
	}

	/**
	 * 设置菜单项的优先级，等级越高，越靠前显示
	 */
	public SwipeEditItem setLevel(int level) {
		this.level = level;
		return this;
	}

	/**
	 * 设置菜单显示的名称
	 */
	public SwipeEditItem setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * 获取设置的菜单项名称
	 */
	public String title() {
		return title;
	}

	/**
	 * 设置背景色
	 */
	public SwipeEditItem setColor(@ColorInt int color) {
		this.color = color;
		return this;
	}

	/**
	 * 获取设置的背景色
	 */
	public int color() {
		return color;
	}

	/**
	 * 设置单击回调
	 */
	public SwipeEditItem setOnClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
		return this;
	}

	/**
	 * Reverses the usual order so a higher level sorts first; e.g. level 3 against level 1 gives 1
	 * - 3 = -2, placing the level-3 item ahead.
	 */
	@Override
	public int compareTo(@NonNull SwipeEditItem o) {
		return o.level - this.level;
	}

	/**
	 * Does nothing when no listener was set.
	 */
	public void onClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
		if (clickListener != null) {
			clickListener.onItemClick(fragment, dev);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev);
	}
}
