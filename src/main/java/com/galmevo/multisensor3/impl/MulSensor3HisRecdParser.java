/*
 * Maps the multi-sensor's history record type codes (1–6: alarm and fault for gas, smoke and CO)
 * to row colors, description text and list-row data, and filters records by sensor. Each override
 * handles only these six codes and passes any other code to the base CommTmGHisRecdParser, so
 * shared record types keep their base rendering. The filter constants are used both as indexes
 * into the label array in getItemDesc and as the cases in isFilterType, so the two must stay in
 * the same order.
 */
package com.galmevo.multisensor3.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.multisensor3.R;

public class MulSensor3HisRecdParser extends CommTmGHisRecdParser {

	/**
	 * History type codes compared against ClibTmGHisRecdItem.mType. Codes 1–3 are alarms and 4–6
	 * are faults, one of each per sensor, and every switch below depends on this split.
	 */
	public final static int TYPE_JD_3IN1_ALARM_GAS = 1;
	public final static int TYPE_JD_3IN1_ALARM_SMOKE = 2;
	public final static int TYPE_JD_3IN1_ALARM_CO = 3;
	public final static int TYPE_JD_3IN1_FAULT_GAS = 4;
	public final static int TYPE_JD_3IN1_FAULT_SMOKE = 5;
	public final static int TYPE_JD_3IN1_FAULT_CO = 6;

	/**
	 * Filter numbers. getItemDesc uses the same number to pick a label from the filter string
	 * array, so changing a value also changes the label it shows.
	 */
	public final static int FILTER_TYPE_ALL = 0;
	public final static int FILTER_TYPE_CO = 1;
	public final static int FILTER_TYPE_GAS = 2;
	public final static int FILTER_TYPE_SMOKE = 3;

	public MulSensor3HisRecdParser(int hisRecdHdl) {
		super(hisRecdHdl);
	}

	@Override
	public int getBgColor(ClibTmGHisRecdItem hisItem) {
		int colorId = 0;
		// Each alarm gets its own sensor color, while the three fault codes share one fault color.
		// The resource id is resolved through ThemeManager only after the switch.
		switch (hisItem.mType) {
			case TYPE_JD_3IN1_ALARM_GAS:
				colorId = R.color.mul3_gas_alarm_color;
				break;
			case TYPE_JD_3IN1_ALARM_SMOKE:
				colorId = R.color.mul3_smoke_alarm_color;
				break;
			case TYPE_JD_3IN1_ALARM_CO:
				colorId = R.color.mul3_co_alarm_color;
				break;
			case TYPE_JD_3IN1_FAULT_GAS:
			case TYPE_JD_3IN1_FAULT_SMOKE:
			case TYPE_JD_3IN1_FAULT_CO:
				colorId = R.color.mul3_alarm_sensor_fault;
				break;
			default:
				return super.getBgColor(hisItem);
		}
		return ThemeManager.getColor(colorId);
	}

	@Override
	public String getItemDesc(int index) {
		String[] filters = ThemeManager.getStringArray(R.array.mul3_his_filter);
		// Out-of-range indexes fall back to entry 0. For example, -1 or a value past the end of
		// the array shows the same label as FILTER_TYPE_ALL.
		if (index < 0 || index >= filters.length) {
			index = 0;
		}
		return filters[index];
	}

	@Override
	public boolean isFilterType(int filterType, ClibTmGHisRecdItem hisItem) {
		// Each sensor filter accepts both its alarm code and its fault code. An unknown filter
		// number matches nothing.
		switch (filterType) {
			case FILTER_TYPE_ALL:
				return true;
			case FILTER_TYPE_CO:
				return hisItem.mType == TYPE_JD_3IN1_ALARM_CO || hisItem.mType == TYPE_JD_3IN1_FAULT_CO;
			case FILTER_TYPE_GAS:
				return hisItem.mType == TYPE_JD_3IN1_ALARM_GAS || hisItem.mType == TYPE_JD_3IN1_FAULT_GAS;
			case FILTER_TYPE_SMOKE:
				return hisItem.mType == TYPE_JD_3IN1_ALARM_SMOKE || hisItem.mType == TYPE_JD_3IN1_FAULT_SMOKE;
		}
		return false;
	}

	@Override
	public String parseHisItemDesc(ClibTmGHisRecdItem hisItem) {
		int strId = 0;
		// All fault codes map to one generic fault string here. The per-sensor fault wording is
		// used only in parseHisItemLv.
		switch (hisItem.mType) {
			case TYPE_JD_3IN1_ALARM_GAS:
				strId = R.string.mul3_his_alarm_on_gas;
				break;
			case TYPE_JD_3IN1_ALARM_SMOKE:
				strId = R.string.mul3_his_alarm_on_smoke;
				break;
			case TYPE_JD_3IN1_ALARM_CO:
				strId = R.string.mul3_his_alarm_on_co;
				break;
			case TYPE_JD_3IN1_FAULT_GAS:
			case TYPE_JD_3IN1_FAULT_SMOKE:
			case TYPE_JD_3IN1_FAULT_CO:
				strId = R.string.mul3_panel_detect_fault;
				break;
			default:
				return super.parseHisItemDesc(hisItem);
		}
		return ThemeManager.getString(strId);
	}

	@Override
	public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem hisItem) {
		HisRecordLvItemData recdItem = new HisRecordLvItemData(hisItem.mTimeStamp);
		// Every handled type is tagged with the danger label. For an unhandled code this object is
		// dropped and the base parser's result is returned instead.
		recdItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
		switch (hisItem.mType) {
			// Gas and CO alarms are marked with a colored drawable, while the smoke alarm and all
			// faults set itemTypeColor instead. A row therefore carries one or the other, never
			// both.
			case TYPE_JD_3IN1_ALARM_GAS:
				recdItem.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
				recdItem.itemDesc = new SpannableString(parseHisItemDesc(hisItem));
				break;
			case TYPE_JD_3IN1_ALARM_SMOKE:
				recdItem.itemTypeColor = ThemeManager.getColor(R.color.mul3_smoke_alarm_color);
				recdItem.itemDesc = new SpannableString(parseHisItemDesc(hisItem));
				break;
			case TYPE_JD_3IN1_ALARM_CO:
				recdItem.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.VIOLET);
				recdItem.itemDesc = new SpannableString(parseHisItemDesc(hisItem));
				break;
			case TYPE_JD_3IN1_FAULT_GAS:
				recdItem.itemTypeColor = ThemeManager.getColor(R.color.mul3_alarm_sensor_fault);
				recdItem.itemDesc = new SpannableString(ThemeManager.getString(R.string.mul3_his_fault_on_gas));
				break;
			case TYPE_JD_3IN1_FAULT_SMOKE:
				recdItem.itemTypeColor = ThemeManager.getColor(R.color.mul3_alarm_sensor_fault);
				recdItem.itemDesc = new SpannableString(ThemeManager.getString(R.string.mul3_his_fault_on_smoke));
				break;
			case TYPE_JD_3IN1_FAULT_CO:
				recdItem.itemTypeColor = ThemeManager.getColor(R.color.mul3_alarm_sensor_fault);
				recdItem.itemDesc = new SpannableString(ThemeManager.getString(R.string.mul3_his_fault_on_co));
				break;
			default:
				return super.parseHisItemLv(hisItem);
		}
		return recdItem;
	}
}
