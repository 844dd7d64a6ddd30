/*
 * Maps a ViewType to the CommView subclass that draws that kind of linkage row. It either builds a
 * new holder from the inflater or takes the one stored on a recycled view. Both branches of
 * getViewHolder switch over the same types, so a type resolves to the same class whether the row
 * is new or recycled. Several types share one class: the two seek-bar types, the two period-timer
 * types, wheel select with the delayed on/off type, and the two light-value types.
 */
package com.galmevo.linkagecustom.uis.view;

import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.customview.CommView;

public class ViewHolder {

	/**
	 * 获取该项的view
	 *
	 * @param convertView  旧view 可用来复用
	 * @param mInflater  mInflater
	 * @param type  type
	 * @return {@link CommView}
	 */
	public static CommView getViewHolder(View convertView,
										  LayoutInflater mInflater, ViewType type) {
		// Stays null for any type without a case (VIEW_TYPE_NONE, VIEW_TYPE_TEMPECURVE,
		// VIEW_TYPE_LIGHT_GROUP, VIEW_TYPE_MAX), so callers receive null for those types in both
		// branches.
		CommView viewHolder = null;
		// A null convertView means there is nothing to reuse, so each case constructs a fresh
		// holder that is given only the inflater.
		if (null == convertView) {
			// Switching on a null type throws NullPointerException, so type must not be null on
			// either branch.
			switch (type) {
				case VIEW_TYPE_TEMP:
					viewHolder = new CustomLnkgTempView(mInflater);
					break;

				case VIEW_TYPE_SEEKBAR:
				case VIEW_TYPE_SEEKBAR_DESC:
					viewHolder = new CustomLnkgSeekBarView(mInflater);
					break;

				case VIEW_TYPE_CHECKBOX:
					viewHolder = new CustomLnkgCheckBoxView(mInflater);
					break;

				case VIEW_TYPE_WHEELSELECT:
					viewHolder = new CustomLnkgWheelView(mInflater);
					break;
				case VIEW_TYPE_TIMER:
					viewHolder = new CustomLnkgTimerView(mInflater);
					break;

				case VIEW_TYPE_TIMER_PERIOD:
					viewHolder = new CustomLnkgTimerPeriodView(mInflater);
					break;

				case VIEW_TYPE_TIMER_LAST:
					viewHolder = new CustomLnkgTimerLastView(mInflater);
					break;

				// The repeat-free period timer uses the period timer class, which is why the reuse
				// branch handles both types in one case.
				case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
					viewHolder = new CustomLnkgTimerPeriodView(mInflater);
					break;

				case VIEW_TYPE_SCENCE:
					viewHolder = new CustomLnkgScenceView(mInflater);
					break;

				case VIEW_TYPE_COLORPICK:
					viewHolder = new CustomLnkgColorpickView(mInflater);
					break;

				case VIEW_TYPE_DHX:
					viewHolder = new CustomLnkgDHXView(mInflater);
					break;

				case VIEW_TYPE_WUKONG_KEY:
					viewHolder = new CustomlnkgWukongKeysView(mInflater);
					break;

				case VIEW_TYPE_STB_KEY:
					viewHolder = new CustomlnkgSTBKeysView(mInflater);
					break;

				case VIEW_TYPE_TV_KEY:
					viewHolder = new CustomlnkTVKeysView(mInflater);
					break;

				case VIEW_TYPE_WUKONGBSD_KEY:
					viewHolder = new CustomlnkgWukongBSDKeysView(mInflater);
					break;
				case VIEW_TYPE_WC_L:
				case VIEW_TYPE_WC_WIFI:
					viewHolder = new CustomLnkgLightValueView(mInflater);
					break;
				case VIEW_TYPE_IRTDEV:
					viewHolder = new CustomLnkgIrtdevView(mInflater);
					break;
				// Delayed on/off uses the wheel selector class, so a recycled view of either type
				// holds the same kind of object.
				case VIEW_TYPE_MACBEE_DELAY_ONOFF:
					viewHolder = new CustomLnkgWheelView(mInflater);
					break;
				case VIEW_TYPE_MULTI_DEGREE:
					viewHolder = new CustomLnkgMultiDegreeView(mInflater);
					break;
				case VIEW_TYPE_VIDEO_ANGLE:
					viewHolder = new CustomLnkgVideoAngleView(mInflater);
					break;
				default:
					break;
			}
		} else {
			// The reused view's tag must already hold a holder of the class this type maps to. A
			// tag of another class makes the cast throw ClassCastException, and a null tag yields
			// null. Nothing in this method sets the tag, so whoever built the row must have stored
			// the holder there.
			switch (type) {
				case VIEW_TYPE_TEMP:
					viewHolder = (CustomLnkgTempView) convertView.getTag();
					break;

				case VIEW_TYPE_SEEKBAR:
				case VIEW_TYPE_SEEKBAR_DESC:
					viewHolder = (CustomLnkgSeekBarView) convertView.getTag();
					break;

				case VIEW_TYPE_CHECKBOX:
					viewHolder = (CustomLnkgCheckBoxView) convertView.getTag();
					break;

				case VIEW_TYPE_WHEELSELECT:
					viewHolder = (CustomLnkgWheelView) convertView.getTag();
					break;
				case VIEW_TYPE_TIMER:
					viewHolder = (CustomLnkgTimerView) convertView.getTag();
					break;

				case VIEW_TYPE_TIMER_PERIOD:
				case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
					viewHolder = (CustomLnkgTimerPeriodView) convertView.getTag();
					break;

				case VIEW_TYPE_TIMER_LAST:
					viewHolder = (CustomLnkgTimerLastView) convertView.getTag();
					break;

				case VIEW_TYPE_SCENCE:
					viewHolder = (CustomLnkgScenceView) convertView.getTag();
					break;

				case VIEW_TYPE_COLORPICK:
					viewHolder = (CustomLnkgColorpickView) convertView.getTag();
					break;

				case VIEW_TYPE_DHX:
					viewHolder = (CustomLnkgDHXView) convertView.getTag();
					break;

				case VIEW_TYPE_WUKONG_KEY:
					viewHolder = (CustomlnkgWukongKeysView) convertView.getTag();
					break;

				case VIEW_TYPE_STB_KEY:
					viewHolder = (CustomlnkgSTBKeysView) convertView.getTag();
					break;

				case VIEW_TYPE_TV_KEY:
					viewHolder = (CustomlnkTVKeysView) convertView.getTag();
					break;

				case VIEW_TYPE_WUKONGBSD_KEY:
					viewHolder = (CustomlnkgWukongBSDKeysView) convertView.getTag();
					break;
				case VIEW_TYPE_WC_L:
				case VIEW_TYPE_WC_WIFI:
					viewHolder = (CustomLnkgLightValueView) convertView.getTag();
					break;
				case VIEW_TYPE_IRTDEV:
					viewHolder = (CustomLnkgIrtdevView) convertView.getTag();
					break;
				case VIEW_TYPE_MACBEE_DELAY_ONOFF:
					viewHolder = (CustomLnkgWheelView) convertView.getTag();
					break;
				case VIEW_TYPE_MULTI_DEGREE:
					viewHolder = (CustomLnkgMultiDegreeView) convertView.getTag();
					break;
				case VIEW_TYPE_VIDEO_ANGLE:
					viewHolder = (CustomLnkgVideoAngleView) convertView.getTag();
					break;
				default:
					break;
			}
		}

		// May be null, so callers must check before use; for example, VIEW_TYPE_LIGHT_GROUP gives
		// null whether or not convertView is null.
		return viewHolder;
	}
}
