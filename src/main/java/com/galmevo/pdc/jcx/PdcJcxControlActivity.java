/*
 * Shows live current, voltage and power readings for one device, chosen by the handle in the
 * intent, as text with alarm colors and as two scrolling curves. onCreate reads the handle, styles
 * both charts and calls setJCXData. setJCXData looks up the device, fills the text views, sets the
 * chart ranges and starts a timer that fires once a second. Each tick refreshes the device on the
 * timer's thread and posts the scaled readings to two Handlers, which append them to the charts on
 * the thread that created the activity. Callback event 4 runs setJCXData again, and onDestroy
 * stops the timer.
 */
package com.galmevo.pdc.jcx;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.views.charts.CurveChartView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class PdcJcxControlActivity extends BaseActivity {
	/**
	 * Device handle taken from the intent extras; stays 0 when no extras are present.
	 */
	private int handle = 0;
	private Bundle Extras;
	private DevInfo dev;
	/**
	 * Holds the last device info that was read successfully. A lookup that finds nothing leaves it
	 * unchanged. Both the UI thread and the timer thread read it.
	 */
	private PdcJCXInfo pdc_info;
	
	private TextView txt_ele_desp;
	private TextView txt_ele_a;
	private TextView txt_ele_v;
	
	private TextView txt_up_power;
	private TextView txt_up_power_unit;
	private TextView txt_up_v;
	private TextView txt_up_a;
	
	private CurveChartView chart_a;
	private CurveChartView chart_v;
	private Timer realtime_timer;
	
	/**
	 * These Handlers are created with the no-argument constructor while the activity is built, so
	 * they run on that thread's looper and can touch the charts. Each message carries one float
	 * under the key "data".
	 */
	private Handler a_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Bundle bundle = msg.getData();
			float temp = bundle.getFloat("data");
			if (chart_a != null){
				chart_a.appendData(new float[]{temp});
			}
		}
	};
	
	private Handler v_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Bundle bundle = msg.getData();
			float temp = bundle.getFloat("data");
			if (chart_v != null) {
				chart_v.appendData(new float[]{temp});
			}
		}
	};
	
	private void getDevInfo() {
		// isPhoneUser comes from the base class and chooses between a direct device lookup and the
		// user's master device.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(
					handle);
			if (u != null) {
				dev = u.getMasterDeviceInfo();
			}
		}
		
		if (dev != null && dev.com_udp_info != null) {
			// The cast assumes the device's info object is a PdcJCXInfo.
			pdc_info = (PdcJCXInfo) dev.com_udp_info.device_info;
		}
	}
	
	// 设置曲线的样式
	private void setCurveStyle(CurveChartView  chart) {
		chart.setCurveStatic(false);// 设置是否是静态的
	    chart.setCurveCount(1); // 设置显示曲线的数量
	    chart.setCalibrationLeft(true);// 左刻度
	    chart.setCalibrationLeft(true);
	    chart.setMaxHarizonLineCount(5);// 最大水平线数量
	    chart.setBackgroundColor(Color.WHITE);// 背景颜色
	    chart.setCurveColor(main_color);// 曲线颜色
	    chart.setFilledColor(main_light_color);// 填充颜色
	    chart.setGridColor(getResources().getColor(R.color.gray));// 网格颜色
	    chart.setShowHorizontalGridLine(false);// 显示水平网格线
	    chart.setShowVerticalGridLine(false);// 显示竖直网格线
	}
	
	private void setEleADesp() {
		// new BigDecimal(float) takes the float's exact binary value, then rounds it to one
		// decimal. For example, elec 40560 gives 40.56, shown as 40.6. intValue truncates that to
		// 40, which is not above 40, so the normal color is kept.
		BigDecimal b = new BigDecimal(pdc_info.elec / 1000f).setScale(1, BigDecimal.ROUND_HALF_UP); 
		txt_up_a.setText(b.toString());
		if (b.intValue() > 40) {
			txt_up_a.setTextColor(getResources().getColor(R.color.alarm_font));
		}else {
			txt_up_a.setTextColor(getResources().getColor(R.color.background));
		}
	}
	
	private void setEleCurveA() {
		// The current curve's y range is 0 to 10 and the voltage curve's is 190 to 240. Both show
		// a 60-second x window.
		chart_a.setDataScope(0, 10);// 数据范围
		chart_a.setXAxisDataScope(0, 60); // 默认的x轴范围
		chart_a.setXAxisUnit(getString(R.string.ele_units_second));
		chart_a.setYAxisUnit(getString(R.string.ele_units_a));
		chart_a.setDynamicXAxisDesp(true);
	}
	
	private void setEleCurveV() {
		chart_v.setDataScope(190, 240);// 数据范围
		chart_v.setXAxisDataScope(0, 60); // 默认的x轴范围
		chart_v.setXAxisUnit(getString(R.string.ele_units_second));
		chart_v.setYAxisUnit(getString(R.string.ele_units_v));
	}
	
	private void setEleDesp() {
		String warning ="";
		boolean hasWarning = false;
		
		// Later checks overwrite warning, so a voltage message replaces the current message when
		// both are out of range.
		if (pdc_info.elec / 1000f > 40f) {
			warning = getString(R.string.err_6621_type_a_hi);
			hasWarning = true;
		}
		
		// The bounds are 180 and 240 after the raw voltage is divided by 100. For example, 17950
		// gives 179.5 and the low-voltage text.
		if (pdc_info.voltage / 100f < 180f) {
			warning = getString(R.string.err_6621_type_v_low);
			hasWarning = true;
		}else if (pdc_info.voltage / 100f > 240f) {
			warning = getString(R.string.err_6621_type_v_hi);
			hasWarning = true;
		}
		
		if (hasWarning) {
			txt_ele_desp.setText(warning);
			txt_ele_desp.setTextColor(getResources().getColor(R.color.red));
		}else {
			txt_ele_desp.setText(getString(R.string.pdc_jcx_work_ok));
			txt_ele_desp.setTextColor(getResources().getColor(R.color.foreground));
		}
		
		// Only en and zh change the text size; other languages keep the size set by the layout.
		if (ConfigUtils.getLanguage().equals("en")) {
			txt_ele_desp.setTextSize(14f);
		}else if(ConfigUtils.getLanguage().equals("zh")) {
			txt_ele_desp.setTextSize(18f);
		}
	}
	
	private void setEleDespData() {
		// All three helpers dereference pdc_info, so no text is updated until a read has
		// succeeded.
		if (pdc_info != null) {
			setEleADesp();
			setEleVDesp();
			setEleDesp();
		}
	}
	
	private void setEleShow() {
		ElecApi api = null;
		WuDev parentDev = ShareData.getDevTypeCallback()
				.getDevTypeClass(dev);
		if (parentDev != null) {
			api = parentDev.getElecApi(dev);
		} 
		// Without an ElecApi, the power text and unit stay as they were. The raw power is divided
		// by 1000 before MyUtils formats it and picks between the kW and W units.
		if (api != null) {
			txt_up_power.setText(MyUtils.getCurPower(api.getCurPower() / 1000f));
			if (MyUtils.isPowerKW(api.getCurPower() / 1000f)) {
				txt_up_power_unit.setText(getString(R.string.v3_electric_kw_power));
			}else {
				txt_up_power_unit.setText(getString(R.string.v3_electric_w));
			}
		}
	}
	
	private void setEleVDesp() {
		BigDecimal b = new BigDecimal(pdc_info.voltage / 100f).setScale(1, BigDecimal.ROUND_HALF_UP); 
		txt_up_v.setText(b.toString());
		if (b.intValue() < 180 || b.intValue() > 240) {
			txt_up_v.setTextColor(getResources().getColor(R.color.alarm_font));
		}else {
			txt_up_v.setTextColor(getResources().getColor(R.color.background));
		}
	}
	
	private void setJCXData() {
		// This must run first, because every later step reads dev or pdc_info.
		getDevInfo();
		// 设置上面的具体的显示数据
		// 功率
		// V
		// A
		setEleDespData();
		setEleShow();
		setEleCurveA();
		setEleCurveV();
		// Called last so the timer starts after the charts are set up. Repeated calls replace the
		// timer rather than add another one.
		setTimer();
	}
	
	// 打开实时曲线
	// 每秒种
	private void setTimer() {
		// Cancelling the old timer leaves only one timer posting samples when setJCXData runs
		// again.
		if (realtime_timer != null) {
			realtime_timer.cancel();
			realtime_timer = null;
		}
		
		realtime_timer  = new Timer();
		// The task first runs after one second, then every second after that, on the Timer's
		// background thread.
		realtime_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				float power = 0;
				float voltage = 0;
				CLib.ClCommUdpRefreshDevAllInfo(handle);
				getDevInfo();
				// When no reading is available, the tick still posts zeros, so both curves keep
				// advancing.
				if (chart_a != null && pdc_info != null) {
					power = pdc_info.elec / 1000f;
					voltage = pdc_info.voltage / 100f;
				}
				Message msg = a_handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putFloat("data", power);
				msg.setData(bundle);
				a_handler.sendMessage(msg);
				
				Message msg_v = a_handler.obtainMessage();
				Bundle bundle_v = new Bundle();
				bundle_v.putFloat("data", voltage);
				msg_v.setData(bundle_v);
				v_handler.sendMessage(msg_v);
			}
		}, 1000, 1000);
	}
	
	@Override
	public void CallbackHandler(int what, int param1, int param2) {
		super.CallbackHandler(what, param1, param2);
		switch (what) {
		// Event 4 reloads everything, which also restarts the timer.
		case 4:
			setJCXData();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		txt_ele_desp = (TextView) findViewById(R.id.txt_jcx_av_desp);
		txt_ele_a = (TextView) findViewById(R.id.txt_jcx_a_desp);
		txt_ele_v = (TextView) findViewById(R.id.txt_jcx_v_desp);
		chart_a = (CurveChartView) findViewById(R.id.curve_chart_view_a);
		chart_v = (CurveChartView) findViewById(R.id.curve_chart_view_v);
		
		txt_up_power = (TextView) findViewById(R.id.txt_up_power);
		txt_up_power_unit = (TextView) findViewById(R.id.txt_up_power_unit);
		
		txt_up_v = (TextView) findViewById(R.id.txt_up_v);
		txt_up_a = (TextView) findViewById(R.id.txt_up_a);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			// Read before setJCXData, because its lookups use handle.
			handle = Extras.getInt("handle", 0);
		}
		setContentView(R.layout.page_jcx_tealtime);
		setTitleVisibility(false);
		// Both charts must already be bound at this point, since setCurveStyle dereferences them
		// without a null check.
		setCurveStyle(chart_v);
		setCurveStyle(chart_a);
		setJCXData();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the background timer so that no further ticks refresh the device or post to the
		// handlers once the activity is gone.
		if (realtime_timer != null) {
			realtime_timer.cancel();
			realtime_timer = null;
		}
		super.onDestroy();
	}
}
