/*
 * Lists the kinds of linkage row UI and checks raw integer UI type codes against them. Codes are
 * enum ordinals, so checkUiID confines a code to the valid ordinal range. The two support checks
 * call it before indexing values(), then test the code against their own accepted set.
 */
package com.galmevo.linkagecustom.uis.view;

/**
 * Each constant's ordinal is its integer code, so inserting or reordering constants changes every
 * later code. VIEW_TYPE_MAX must stay last because it is the upper bound.
 */
public enum ViewType {
	VIEW_TYPE_NONE,
	VIEW_TYPE_TEMP,
	VIEW_TYPE_SEEKBAR,
	VIEW_TYPE_CHECKBOX,


	VIEW_TYPE_WHEELSELECT,
	VIEW_TYPE_TIMER,
	VIEW_TYPE_TIMER_PERIOD,
	VIEW_TYPE_TIMER_LAST,
	VIEW_TYPE_TEMPECURVE,
	VIEW_TYPE_SCENCE,
	VIEW_TYPE_COLORPICK,
	VIEW_TYPE_TIMER_PERIOD_NOREAPT,


	VIEW_TYPE_LIGHT_GROUP,

	VIEW_TYPE_DHX,
	VIEW_TYPE_WUKONG_KEY,
	VIEW_TYPE_STB_KEY,

	VIEW_TYPE_TV_KEY,

	VIEW_TYPE_WUKONGBSD_KEY,
	VIEW_TYPE_WC_L,

	VIEW_TYPE_SEEKBAR_DESC,

	VIEW_TYPE_IRTDEV,
	VIEW_TYPE_MACBEE_DELAY_ONOFF,
	VIEW_TYPE_MULTI_DEGREE,
	VIEW_TYPE_VIDEO_ANGLE,
	VIEW_TYPE_WC_WIFI,     //wifi灯
	VIEW_TYPE_MAX;

	// 检查模块的联动UI类型是否在规定的范围内
	@Deprecated
	public static boolean checkUiID(int uIType) {
		// With VIEW_TYPE_MAX at ordinal 25, codes 0 to 24 pass, while -1 or 25 fail.
		if(uIType >= ViewType.VIEW_TYPE_NONE.ordinal() && uIType < ViewType.VIEW_TYPE_MAX.ordinal()) {
			return true;
		}
		return false;
	}

	/**
	 * 检查模块的自定义联动的UI类型是否支持
	 *
	 * @param uIType  uIType
	 * @return boolean
	 */
	public static boolean checkLnkgeCustomUiID(int uIType) {
		boolean ret = false;
		if (ViewType.checkUiID(uIType)) {
			ViewType uiType = ViewType.values()[uIType];
			// Accepts the same types for which ViewHolder.getViewHolder builds a view. For
			// example, code 19 (VIEW_TYPE_SEEKBAR_DESC) is true here but false in
			// checkLnkgModuleUiID.
			switch (uiType) {
				case VIEW_TYPE_TEMP:
				case VIEW_TYPE_SEEKBAR:
				case VIEW_TYPE_CHECKBOX:
				case VIEW_TYPE_WHEELSELECT:
				case VIEW_TYPE_TIMER:
				case VIEW_TYPE_TIMER_LAST:
				case VIEW_TYPE_TIMER_PERIOD:
				case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
				case VIEW_TYPE_SCENCE:
				case VIEW_TYPE_COLORPICK:
				case VIEW_TYPE_DHX:
				case VIEW_TYPE_IRTDEV:
				case VIEW_TYPE_SEEKBAR_DESC:
				case VIEW_TYPE_WUKONG_KEY:
				case VIEW_TYPE_STB_KEY:
				case VIEW_TYPE_TV_KEY:
				case VIEW_TYPE_WUKONGBSD_KEY:
				case VIEW_TYPE_WC_L:
				case VIEW_TYPE_MACBEE_DELAY_ONOFF:
				case VIEW_TYPE_MULTI_DEGREE:
				case VIEW_TYPE_VIDEO_ANGLE:
				case VIEW_TYPE_WC_WIFI:
					ret = true;
					break;
				default:
					break;
			}
		}

		return ret;
	}

	// 检查模块的联动UI类型是否支持
	public static boolean checkLnkgModuleUiID(int uIType) {
		boolean ret = false;
		if (ViewType.checkUiID(uIType)) {
			ViewType uiType = ViewType.values()[uIType];
			// Unlike the custom check, this accepts VIEW_TYPE_LIGHT_GROUP and
			// VIEW_TYPE_TEMPECURVE, which getViewHolder maps to null. It rejects the key-panel,
			// light-value, seek-bar description, delayed on/off, multi-degree and video-angle
			// types.
			switch (uiType) {
				case VIEW_TYPE_TEMP:
				case VIEW_TYPE_SEEKBAR:
				case VIEW_TYPE_CHECKBOX:
				case VIEW_TYPE_WHEELSELECT:
				case VIEW_TYPE_TIMER:
				case VIEW_TYPE_TIMER_LAST:
				case VIEW_TYPE_TIMER_PERIOD:
				case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
				case VIEW_TYPE_SCENCE:
				case VIEW_TYPE_COLORPICK:
				case VIEW_TYPE_LIGHT_GROUP:
				case VIEW_TYPE_DHX:
				case VIEW_TYPE_TEMPECURVE:
				case VIEW_TYPE_IRTDEV:
					ret = true;
					break;
				default:
					break;
			}
		}

		return ret;
	}

}
