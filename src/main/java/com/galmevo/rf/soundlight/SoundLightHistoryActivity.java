/*
 * Maps each sound-and-light history record to the title, description and dot colour used by the
 * shared history screen, and sets up the history helper for this device. Alarm records get a
 * trigger-name prefix, looked up by ex_value in a string array that onCreate loads.
 */
package com.galmevo.rf.soundlight;

import android.graphics.Color;
import android.os.Bundle;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

public class SoundLightHistoryActivity extends CommHistoryActivity
{
	private String[] hisTrigger = null; 
	
	@Override
	protected boolean initHistoryRecordQueryHelper()
	{
		return HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnDefaultSupportV1Listener(true));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hisTrigger = getResources().getStringArray(R.array.rf_soundlight_his_trigger);
	}

	/**
	 * Returns "" for any index outside the array, including negatives, so an unknown trigger code
	 * only drops the prefix.
	 */
	private String getTrigger(int index){
		if(index >= 0 && hisTrigger.length > index){
			return hisTrigger[index];
		}
		return "";
	}
	
	@Override
	protected HistoryUiData getUiData(RfCommHistoryItem item)
	{
		HistoryUiData uiData = new HistoryUiData();
		
		// Records of any other type return a HistoryUiData with its fields at their defaults.
		switch (item.type)
		{
			// 报警
			case 1: {
				String trigger = getTrigger(item.ex_value);
				// Languages other than Chinese get a space between the trigger and the alarm text;
				// Chinese joins them directly.
				if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
				{
					trigger += " ";
				}
				if(item.value == 0){
					uiData.desc = trigger + getString(R.string.rf_soundlight_his_alarm_off);
					uiData.title = getString(R.string.rf_soundlight_his_alarm_off_short);
					uiData.drawColor = Color.parseColor("#FFFF00");
				}
				else{
					uiData.desc = trigger + getString(R.string.rf_soundlight_his_alarm_on);
					uiData.title = getString(R.string.rf_soundlight_his_alarm_on_short);
					uiData.drawColor = Color.parseColor("#FE0770");
				}
			}
				break;
			// 灯光
			case 2:{
				if(item.value == 0){
					uiData.desc = getString(R.string.rf_soundlight_his_light_off);
					uiData.title = getString(R.string.rf_soundlight_his_light_off_short);
					
					uiData.drawColor = Color.parseColor("#28EDFF");
				}
				else{
					uiData.desc = getString(R.string.rf_soundlight_his_light_on);
					uiData.title = getString(R.string.rf_soundlight_his_light_on_short);
					
					uiData.drawColor = Color.parseColor("#FF70C7");
				}
			}
					break;
		}
		
		 return uiData;
	}
}
