/*
 * Picks the row holder for one list item by its ViewType. With no recycled view it builds a new
 * holder subclass from the inflater, which inflates that subclass's own layout. Otherwise it reads
 * the holder stored in the recycled view's tag and casts it to the subclass for that type. It also
 * defines the Bundle keys that callers use to pass device serial lists to setViewExtValue.
 */
package com.galmevo.linkage.modules;

import android.view.LayoutInflater;
import android.view.View;

import com.galmevo.linkagecustom.uis.view.ViewType;

public class ViewHolder {
	
	/**
	 * Bundle key for an ArrayList<Long> of selected device serials, read in setViewExtValue by
	 * ViewHolderDhx and ViewHolderIrtdev.
	 */
	public static final String KEY_SELECT_DEV		= "select_dev";
	public static final String KEY_ALL_DEV			= "all_dev";
	
	/**
	 * 根据视图类型创建或复用对应的ViewHolder
	 * @param view
	 * @param inflater
	 * @param type
	 * @return
	 * CommViewHolder
	 */
	public static CommViewHolder getViewHolder(View view,LayoutInflater inflater,ViewType type )
	{
		CommViewHolder viewHolder=null;
		// A null view means there is nothing to recycle, so a holder of the matching subclass is
		// built; no tag is set on any view here.
		if (view == null) {
			// 为每一条设置不一样的ViewHolder
			switch (type) {
			case VIEW_TYPE_TEMP:
				viewHolder = new ViewHolderGallery(inflater);
				break;
			case VIEW_TYPE_SEEKBAR:
				viewHolder = new ViewHolderSeekBar(inflater);
				break;
			case VIEW_TYPE_CHECKBOX:
				viewHolder = new ViewHolderCheckbox(inflater);
				break;
			case VIEW_TYPE_WHEELSELECT:
				viewHolder = new ViewHolderSelect(inflater);
				break;
			case VIEW_TYPE_TIMER:
				viewHolder = new ViewHolderTimer(inflater);
				break;
			case VIEW_TYPE_TIMER_LAST:
				viewHolder = new ViewHolderTimerDelay(inflater);
				break;
			// Both period types share one holder class and one layout.
			case VIEW_TYPE_TIMER_PERIOD:
			case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
				viewHolder = new ViewHolderTimerPeriod(inflater);
				break;
			case VIEW_TYPE_TEMPECURVE:
				viewHolder = new ViewHolderTempecurve(inflater);
				break;	
			case VIEW_TYPE_SCENCE:
				viewHolder = new ViewHolderScence(inflater);
				break;
			case VIEW_TYPE_COLORPICK:
				viewHolder = new ViewHolderColorPick(inflater);
				break;
			case VIEW_TYPE_LIGHT_GROUP:
				viewHolder = new ViewHolderLightGroup(inflater);
				break;
			case VIEW_TYPE_DHX:
			    viewHolder = new ViewHolderDhx(inflater);
			    break;
			// After building, control runs on into default, which only breaks, so the result is
			// the same as with a break.
			case VIEW_TYPE_IRTDEV:
				viewHolder = new ViewHolderIrtdev(inflater);				
			default:
				break;
			}
		} else {
			// Recycled path: the view's tag must hold a holder of the subclass for this same type,
			// or the cast throws ClassCastException.
			switch (type) {
			case VIEW_TYPE_TEMP:
				viewHolder = (ViewHolderGallery) view.getTag();
				break;
			case VIEW_TYPE_SEEKBAR:
				viewHolder = (ViewHolderSeekBar) view.getTag();
				break;
			case VIEW_TYPE_CHECKBOX:
				viewHolder = (ViewHolderCheckbox) view.getTag();
				break;
			case VIEW_TYPE_WHEELSELECT:
				viewHolder = (ViewHolderSelect) view.getTag();
				break;
			// Unlike the other types, a timer row gets a new holder even when a view is recycled,
			// so its tag is not read.
			case VIEW_TYPE_TIMER:
				viewHolder=new ViewHolderTimer(inflater);
				break;
			case VIEW_TYPE_TIMER_LAST:
				viewHolder = (ViewHolderTimerDelay) view.getTag();
				break;
			case VIEW_TYPE_TIMER_PERIOD:
			case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
				viewHolder = (ViewHolderTimerPeriod) view.getTag();
				break;
			case VIEW_TYPE_TEMPECURVE:
				viewHolder =(ViewHolderTempecurve)view.getTag();
				break;
			case VIEW_TYPE_SCENCE:
				viewHolder=(ViewHolderScence)view.getTag();
				break;
			case VIEW_TYPE_COLORPICK:
				viewHolder = (ViewHolderColorPick) view.getTag();
				break;
			case VIEW_TYPE_LIGHT_GROUP:
				viewHolder = (ViewHolderLightGroup) view.getTag();
				break;
			case VIEW_TYPE_DHX:
               viewHolder = (ViewHolderDhx) view.getTag();
               break;
			case VIEW_TYPE_IRTDEV:
				viewHolder = (ViewHolderIrtdev) view.getTag(); 
			default:
				break;
			}
		}
		// Null for any ViewType not listed in the switch that ran.
		return viewHolder;
	}

}
