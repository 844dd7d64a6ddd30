/*
 * Holds the display data for one custom-linkage list row: its layout type, check state, title,
 * icon, styled description, and whether it shows a type label and opens a further page.
 */
package com.galmevo.linkagecustom.uis.uiTypes;

import android.text.SpannableString;

@Deprecated
public class LnkgCustomListItem {
	/**默认图标ui*/
	public static final int TYPE_DEFAULT_UI = 0;
	/**右边有向右图标“--》）*/
	public static final int TYPE_RIGHT_MORE = 1;

	/**类型显示*/
	public int type = TYPE_DEFAULT_UI;
	/**是否被勾上*/
	public boolean check;

	/**title*/
	public String title;
	/**icon*/
	public String icon;
	/**Desc*/
	public SpannableString desc = new SpannableString("");
	/**true：使用类型字符显示；   false：使用设备控制ui图标*/
	public boolean useUiTypeShow;
	/**类型进入下级界面*/
	public boolean needNextPage;
}
