package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One key of a {@link CircleFlowerBtn}: its icon, the text under it and how it is drawn. The page
 * changes the public fields and hands the list back through refreshBtnsStat.
 */
public class CircleFlowerBtnItem {
	/** 普通状态 */
	public static final int STAT_NORMAL = 0;
	/** 按下状态 */
	public static final int STAT_PRESSED = 1;
	/** 选中状态 */
	public static final int STAT_SELECTED = 2;

	public Drawable drawable;
	/** 按键下方的描述, null 时不显示 */
	public String desp;
	public int despColor = Color.WHITE;
	/** 图标透明度, 0 到 255 */
	public int drawableAlpha = 255;
	/** STAT_NORMAL, STAT_PRESSED 或 STAT_SELECTED */
	public int stat = STAT_NORMAL;

	public CircleFlowerBtnItem(Context context, int drawableId) {
		this(context, null, drawableId);
	}

	public CircleFlowerBtnItem(Context context, String desp, int drawableId) {
		this.desp = desp;
		this.drawable = context.getResources().getDrawable(drawableId);
	}
}
