/*
 * A debug-style control page that builds gateway one-key commands and sends them with
 * CLib.ClRFGwOneKeyCtrl. onCreate reads the gateway handle from the intent, creates one shared
 * RFGwOneKeyCtrlInfo and looks up the gateway serial number. Each command button sets the
 * request's type, creates its sub-object on first use and can flip that sub-object's on/enable
 * value. It then sends the whole shared request. Two toggle buttons set reverseFlag and dataValid,
 * which change how later sends build their values.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFGwOneKeyCtrlInfo;
import com.ixnezo.clib.RFGwOneKeySetAlarmMode;
import com.ixnezo.clib.RFGwOneKeySetDefence;
import com.ixnezo.clib.RFGwOneKeySetOnOff;
import com.ixnezo.clib.RFGwOneKeySmartAlarm;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFGWOneKeyCtrlActivity extends BaseActivity
{
	/**
	 * Read from the "handle" extra; stays 0 when the intent has no extras.
	 */
	private int gwHandle = 0;
	/**
	 * Filled by initData. Stays 0 when no device matches the handle. Only onSmartAlarm sends it.
	 */
	private long gwSn = 0l;
	/**
	 * Created once in onCreate and reused by every send. Sub-objects from earlier commands stay
	 * attached, and flipped values carry over to the next tap.
	 */
	private RFGwOneKeyCtrlInfo ctrlInfo = null;
	/**
	 * While true, each send first flips its command's on/enable value, so repeated taps alternate
	 * between the two states.
	 */
	private boolean reverseFlag = false;
	private boolean dataValid = false;
	private EditText edtAlarmMode = null;
	private EditText edtOnTime = null;
	private EditText edtOffTime = null;
	private EditText edtTotalTime = null;
	private void getExtras()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			gwHandle = extras.getInt("handle");
		}
	}
	
	private void initData()
	{
		// Uses gwHandle, so getExtras has to run first.
		DevInfo info = MyUtils.getDevByHandle(gwHandle, isPhoneUser);
		if(info != null)
		{
			gwSn = info.sn;
		}
	}
	
	/**
	 * Empty text reads as 0. Text that is not a number, or is outside the short range (for example
	 * "40000"), is logged and also gives 0.
	 */
	private short parseValue(EditText edtText)
	{
		String text = "0";
		short value = 0;
		try {
			text = edtText.getText().toString();
			text = TextUtils.isEmpty(text) ? "0" : text;
			value = Short.valueOf(text);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		edtAlarmMode = (EditText) subFindViewById(R.id.et_alarm_mode);
		edtOnTime = (EditText) subFindViewById(R.id.et_on_time);
		edtOffTime = (EditText) subFindViewById(R.id.et_off_time);
		edtTotalTime = (EditText) subFindViewById(R.id.et_total_time);
	}
	
	public void onAlarmMode(View view)
	{
		ctrlInfo.type = 62;
		if(ctrlInfo.alarm_mode == null)
		{
			ctrlInfo.alarm_mode = new RFGwOneKeySetAlarmMode();
		}
		if(reverseFlag)
		{
			// (x + 1) % 2 swaps 0 and 1; for example, enable 1 becomes 0.
			ctrlInfo.alarm_mode.enable = (byte) ((ctrlInfo.alarm_mode.enable + 1) % 2);
		}
		if(dataValid)
		{
			ctrlInfo.alarm_mode.data_valid = (byte) ((ctrlInfo.alarm_mode.data_valid + 1) % 2);
		}
		// Each value is cast to byte, so only its low eight bits are sent; for example, 300
		// becomes 44.
		ctrlInfo.alarm_mode.alarm_mode = (byte) parseValue(edtAlarmMode);
		ctrlInfo.alarm_mode.on_time = (byte) parseValue(edtOnTime);
		ctrlInfo.alarm_mode.off_time = (byte) parseValue(edtOffTime);
		ctrlInfo.alarm_mode.total_time = (byte) parseValue(edtTotalTime);
		// The type set above selects which sub-object the command uses; ret is only logged.
		int ret = CLib.ClRFGwOneKeyCtrl(gwHandle, ctrlInfo);
		Log.Activity.i("Send OneKeyCtrl AlarmMode Cmd : ret = " + ret + ",alarm mode = " + ctrlInfo.alarm_mode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtras();
		
		setContentView(R.layout.activity_onekey_ctrl);
		// Must exist before any button handler runs, since all four send handlers dereference it.
		ctrlInfo = new RFGwOneKeyCtrlInfo();
		initData();
	}
	
	public void onCtrlOnOff(View view)
	{
		ctrlInfo.type = 52;
		if(ctrlInfo.onoff == null)
		{
			ctrlInfo.onoff = new RFGwOneKeySetOnOff();
		}
		if(reverseFlag)
		{
			ctrlInfo.onoff.onoff = !ctrlInfo.onoff.onoff;
		}
		int ret = CLib.ClRFGwOneKeyCtrl(gwHandle, ctrlInfo);
		Log.Activity.i("Send OneKeyCtrl OnOff Cmd : ret = " + ret + ",onoff = " + ctrlInfo.onoff.onoff);
	}
	
	public void onDataValid(View view)
	{
		// Only affects later onAlarmMode sends; the button label shows the new value.
		dataValid = !dataValid;
		Button Btn = (Button) view;
		String btName = "数据有效标志：" + dataValid;
		Btn.setText(btName);
	}
	
	public void onDefence(View view)
	{
		ctrlInfo.type = 37;
		if(ctrlInfo.set_defense == null)
		{
			ctrlInfo.set_defense = new RFGwOneKeySetDefence();
		}
		if(reverseFlag)
		{
			ctrlInfo.set_defense.defense = !ctrlInfo.set_defense.defense;
		}
		int ret = CLib.ClRFGwOneKeyCtrl(gwHandle, ctrlInfo);
		Log.Activity.i("Send OneKeyCtrl Defence Cmd : ret = " + ret + ",enable = " + ctrlInfo.set_defense.defense);
	}
	
	public void onReverseFlag(View view)
	{
		reverseFlag = !reverseFlag;
		Button Btn = (Button) view;
		String btName = "反转标志：" + reverseFlag;
		Btn.setText(btName);
	}
	
	public void onSmartAlarm(View view)
	{
		ctrlInfo.type = 61;
		if(ctrlInfo.smart_alarm == null)
		{
			ctrlInfo.smart_alarm = new RFGwOneKeySmartAlarm();
		}
		// Refreshed on every send, so it follows whatever initData found.
		ctrlInfo.smart_alarm.gw_sn = gwSn;
		if(reverseFlag)
		{
			ctrlInfo.smart_alarm.enable = !ctrlInfo.smart_alarm.enable;
		}
		int ret = CLib.ClRFGwOneKeyCtrl(gwHandle, ctrlInfo);
		Log.Activity.i("Send OneKeyCtrl SmartAlarm Cmd : ret = " + ret + ",gw_sn = " + gwSn + ",enable = " + ctrlInfo.smart_alarm.enable);
	}
}
