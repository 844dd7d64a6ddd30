/*
 * Holds the display data for one history list row: description, type icon, colour and text,
 * formatted time, an unsynced flag, an icon with tint, and extras. getDrawableId maps a
 * DrawableColor to a hollow-circle drawable resource. Fields are public and filled in by the
 * caller after construction.
 */
package com.galmevo.history.data;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.SpannableString;

import com.galmevo.history.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 描述：ListView item的数据描述
 *
 **/

public final class HisRecordLvItemData {
	public static final String KEY_ITEM_EXTRA = "k.his.extra";

	public SpannableString itemDesc = null;      // 设备描述
	@DrawableRes public int itemTypeDrawable = 0;   // 资源类型图标
	@ColorInt public int itemTypeColor = 0;         // 资源类型颜色
	public String itemTypeDesc = null;           // 资源类型描述
	public SpannableString itemTimeStamp = null; // 时间戳
	/**
	 * Set from the sign of the constructor's time: a negative time marks the row as not
	 * time-synced.
	 */
	public boolean itemTimeUnSync = false;          // 时间戳是否未校时
	@DrawableRes public int iconRid = 0;   // 图标样式id
	@ColorInt public int iconTint = Color.WHITE;     // 图标的色调
	public Bundle itemExtras = null;             // 其他数据附带

	/**
	 * A negative time still goes to SysUtils.Time.getFormatTime with the pattern HH:mm:ss; only
	 * the flag records that it was negative.
	 */
	public HisRecordLvItemData(int time) {
		itemTimeUnSync = time < 0 ? true : false;
		itemTimeStamp = new SpannableString(SysUtils.Time.getFormatTime("HH:mm:ss", time));
	}

	@DrawableRes
	public static int getDrawableId(DrawableColor dcColor) {
		// The switch matches constants by name, so their order in the enum does not matter. A null
		// argument throws NullPointerException here.
		switch (dcColor) {
			case RED:
				return R.drawable.hsry_shape_circle_hollow_red_color;
			case LIGHT_RED:
				return R.drawable.hsry_shape_circle_hollow_light_red_color;
			case DEEP_BLUE:
				return R.drawable.hsry_shape_circle_hollow_deep_blue_color;
			case BLUE:
				return R.drawable.hsry_shape_circle_hollow_blue_color;
			case YELLOW:
				return R.drawable.hsry_shape_circle_hollow_yellow_color;
			case LIGHT_YELLOW:
				return R.drawable.hsry_shape_circle_hollow_light_yellow_color;
			case GREEN:
				return R.drawable.hsry_shape_circle_hollow_green_color;
			case LIGHT_GREEN:
				return R.drawable.hsry_shape_circle_hollow_light_green_color;
			case BLACK:
				return R.drawable.hsry_shape_circle_hollow_black_color;
			case BROWN:
				return R.drawable.hsry_shape_circle_hollow_brown_color;
			case WHITE:
				return R.drawable.hsry_shape_circle_hollow_white_color;
			case ORANGE:
				return R.drawable.hsry_shape_circle_hollow_orange_color;
			// VIOLET, and any constant with no case of its own, maps to the violet drawable.
			default:
				return R.drawable.hsry_shape_circle_hollow_violet_color;
		}
	}

	/**
	 * A constant added here without a case in getDrawableId is shown as violet.
	 */
	public enum DrawableColor {
		VIOLET, RED, BLUE, DEEP_BLUE, LIGHT_RED, YELLOW, LIGHT_YELLOW, BROWN,
		GREEN, LIGHT_GREEN, BLACK, WHITE, ORANGE
	}
}
