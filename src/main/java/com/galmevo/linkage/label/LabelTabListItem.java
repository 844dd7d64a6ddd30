/*
 * Describes one row of the label tab: display fields plus extraData, whose runtime class decides
 * whether the row is a label or a light group.
 */
package com.galmevo.linkage.label;

import android.support.annotation.DrawableRes;

import com.ixnezo.clib.RFDevGroupInfo;
import com.galmevo.linkage.datas.LnkgLabelExport;

public class LabelTabListItem {
	
	public static final int LABEL_TYPE_USER_CUSTOM = 0;
	public static final int LABEL_TYPE_DF_SECURITY = 1;
	public static final int LABEL_TYPE_DF_TEMP_CONTROL = 2;
	public static final int LABEL_TYPE_DF_LIGHTING = 3;
	public static final int LABEL_TYPE_DF_MINI_APPLIANCE= 4;
	public static final int LABEL_TYPE_LIGHT_GROUP= 5;
	
	public short id;
	public int type;
	public @DrawableRes int iconResId;
	public @DrawableRes int backgroundResId;
	public String name;
	public int totalNum;
	public int openNum;
	
	/**
	 * Null or any other class makes both checks below false, and the adapter then sets up no swipe
	 * actions.
	 */
	public Object extraData;
	
	public boolean isLabel() {
		return extraData instanceof LnkgLabelExport;
	}
	
	public boolean isLightGroup() {
		return extraData instanceof RFDevGroupInfo;
	}
}
