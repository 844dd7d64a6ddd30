/*
 * Shows a numeric configuration item as a horizontal wheel of choices, with the current choice as
 * text, and writes the chosen value into the first setValue entry as the user scrolls. The choices
 * come from the item's range. That range is either an enumerated list of value and label pairs or
 * an evenly stepped span from start to end. Temperature items are displayed through getDisplayTemp
 * with the unit string from MyUtils, while the stored value is left unconverted.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

public class ViewHolderGallery extends CommViewHolder {

	public HorizontalWheelView horizontalWheelView;
	public TextView txvValue;
	
	public ViewHolderGallery(LayoutInflater inflater) {
		itemRoot=inflater.inflate(R.layout.list_item_grally, null);
		txvTitle=(TextView)itemRoot.findViewById(R.id.txv_title);
		txvValue=(TextView)itemRoot.findViewById(R.id.txv_value);
		horizontalWheelView=(HorizontalWheelView)itemRoot.findViewById(R.id.hor_wheelview);
		imvDown=(ImageView)itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom=itemRoot.findViewById(R.id.view_bottom);
	}
	
	/**
	 * 根据滚轮下标设置值
	 * @param ctx
	 * @param export
	 * @param isTemp
	 * @param index 
	 * void
	 */
	private void setValue(Context ctx,LnkgConfigItemExport export,boolean isTemp, int index){
		// For an enum range the wheel index maps straight into desc, and an index past its end
		// writes nothing. For a stepped range the value is start + step * index, so start 16, step
		// 1 and index 4 give 20.
		if (export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENUM && export.range.desc.size() > index) {
			export.setValue.set(0, export.range.desc.get(index).value);
			if(isTemp){
				// Temperature text is converted and given the app's temperature unit; other items
				// get the item's own unit string.
				txvValue.setText(getDisplayTemp(ctx, export.setValue.get(0).intValue()) + MyUtils.getTempUintString(ctx));
			}else{
				txvValue.setText(export.range.desc.get(index).label + export.getConfigUnit());
			}
		}else if(export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS){
			export.setValue.set(0, export.range.start + export.range.step * index);
			if(isTemp){
				txvValue.setText(getDisplayTemp(ctx, export.setValue.get(0).intValue()) + MyUtils.getTempUintString(ctx));
			}else{
				txvValue.setText(export.setValue.get(0) + export.getConfigUnit());
			}
		}
	}
	
	/**
	 * 获取显示温度
	 * @param ctx
	 * @param value
	 * @return
	 * int
	 */
	public int getDisplayTemp(Context ctx,int value)
	{
		// Converts with fah2centi only when the app's unit setting is Celsius, rounding by adding
		// 0.5 before truncation, so 78 becomes 26; otherwise the value is returned unchanged.
		Config myConfig=Config.getInstance(ctx);
		if(myConfig.getTempUnit()==Config.TEMP_UINT_CENTI)
			return (int)(MyUtils.fah2centi((float) value)+0.5);
		return value;
	}
	
	@Override
	public void setViewHolder(Object value,final Context ctx,final int groupPosition,final int childPosition) {
		final LnkgConfigItemExport export=(LnkgConfigItemExport)value;
		
		String[] displayValues = null;
		if(export!=null)
		{
			//从父类中抽取的规律
			setCommHolderTitle(export.title);
			setImvIsShow(childPosition);
			//自己实现的型
			if (export.range != null && export.setValue != null && export.setValue.size() > 0) {
				final boolean isTemp = export.isTemp();
				if (export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENUM 
						&& export.range.desc != null) {
					
					// One label per enum entry; the text above uses getRangIndex to pick the
					// current entry.
					displayValues = new String[export.range.desc.size()];
					
					if(isTemp){
						txvValue.setText(getDisplayTemp(ctx, export.range.desc.get(export.getRangIndex()).value) + MyUtils.getTempUintString(ctx));
					}else{
						txvValue.setText(export.range.desc.get(export.getRangIndex()).label + export.getConfigUnit());
					}
					
					for (int i = 0; i < displayValues.length; i++) {
						if(isTemp){
							displayValues[i] = getDisplayTemp(ctx, export.range.desc.get(i).value) + MyUtils.getTempUintString(ctx);
						}else{
							displayValues[i] = export.range.desc.get(i).label + export.getConfigUnit();
						}
					}
					
				} else if (export.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS) {
					// Number of steps counting both ends: start 16, end 30 and step 2 give
					// (30-16)/2+1 = 8 entries. A step of 0 throws ArithmeticException.
					displayValues = new String[(export.range.end - export.range.start) / export.range.step + 1];
					
					if(isTemp){
						txvValue.setText(getDisplayTemp(ctx, export.setValue.get(0)) + MyUtils.getTempUintString(ctx));
					}else{
						txvValue.setText(String.valueOf(export.setValue.get(0)) + export.getConfigUnit());
					}
							
					for (int i = 0; i < displayValues.length; i++) {
						if(isTemp){
							displayValues[i] = getDisplayTemp(ctx, (export.range.start + export.range.step * i)) + MyUtils.getTempUintString(ctx);
						}else{
							displayValues[i] = (export.range.start + export.range.step * i) + export.getConfigUnit();
						}
					}
				}
				
				// For any other range type displayValues stays null and the wheel's maximum is
				// left unchanged.
				if(displayValues != null)
					horizontalWheelView.setMaxValue(displayValues.length - 1);
				
				horizontalWheelView.setWrapSelectorWheel(false);
				horizontalWheelView.setDisplayedValues(displayValues);
				// Starts the wheel at the index of the stored value within the range, as found by
				// getRangIndex.
				horizontalWheelView.setValue(export.getRangIndex());
				horizontalWheelView.setNormalTextColor(AppStyleManager.getStyleRGBColor(ctx));
				horizontalWheelView.setDefaultSoundEnable(true);
				
				// The finish listener and the per-step listener both call setValue, so the stored
				// value and the text follow the wheel both during and after a scroll.
				horizontalWheelView.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
					@Override
					public void onValueChange(HorizontalWheelView horizontalWheelView, int index) {
						setValue(ctx, export, isTemp, index);
					}
				});
				
				horizontalWheelView.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
					@Override
					public void onValueChange(HorizontalWheelView horizontalWheelView, int oldVal, int newVal) {
						setValue(ctx, export, isTemp, newVal);
					}
				});
			}
		}
	}
 
}
