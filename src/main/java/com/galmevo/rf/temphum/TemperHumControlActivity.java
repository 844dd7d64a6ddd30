/*
 * Displays one RF temperature and humidity sensor, looked up by the handle passed in the launching
 * intent. It shows the current readings, the battery level and a chart of the last stored history
 * points. onCreate reads the extras and calls refreshDevInfo to fetch the sensor's HmTempHumInfo;
 * if none is found it shows an offline toast and finishes, otherwise refreshUI fills the text
 * views, the battery icon and the chart. It then asks CLib for history, and CallbackHandler
 * repeats the refresh when matching events arrive. obj, devInfo, tempHumInfo and delta are shared
 * between these steps.
 */
package com.galmevo.rf.temphum;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmHistory;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.view.custom.ChartTemperHum;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class TemperHumControlActivity extends BaseActivity {

	private int handle;
	private Obj obj;
	private View rel_show;
	private TextView tv_battery;
	private SlashBatteryView img_battery;
	private TextView txt_temper;
	private TextView txt_hum;
	private TextView txt_temper_unit;
	private ImageView img_mid_line;
	private ChartTemperHum chartViewTemperHum;
	private PopMenu mMenu;

	private Bundle Extras;
	/**
	 * Pads hour numbers to two digits for the x-axis labels, so 7 becomes "07".
	 */
	private DecimalFormat nf = new DecimalFormat("00");

	private DevInfo devInfo = null;
	private HmTempHumInfo tempHumInfo;
	public static final String KEY_SHOW_TITLE = "ShowCtrlPageTitle";
	/** 是否显示标题 **/
	private boolean showTitle = false;

	private static final byte CHART_TEMPER_DELTA        = 1;                   // 范围差值
	private static final int  CHART_Y_DESPS_HUM         = 5;                   // y轴描述 数量
	private static final int  CHART_LINE_INDEX_TEMPER   = 0;                   // 温度线的下标
	private static final int  CHART_LINE_INDEX_HUM      = 1;                   // 湿度线的下标
	private int               colorLineTemper;                                 // 温度线的颜色
	private int               colorLineHum;                                    // 湿度线的颜色
	/**
	 * setChart draws history only when his_data has exactly this many entries, and it plots slots
	 * 1 to 11.
	 */
	private static final int  HISTORY_MAX_MUN           = 12;                  // 历史数据的数量
	/**
	 * Margin in raw temperature units that setYleftDesp adds around the history range: 1 when the
	 * readings lie close together, otherwise 0.
	 */
	private byte              delta                     = 0;
	
	/**
	 * Widens each byte to a float, so the Byte.MAX_VALUE no-data marker reaches the chart as 127.
	 */
	private float[] byte2float(byte[] data) {
		float[] fl = new float[data.length];
		for (int i =0; i<data.length; i++) {
			fl[i] = data[i];
		}
		return fl;
	}

	/**
	 * Without extras, handle stays 0 and showTitle stays false, which hides the title.
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			showTitle = Extras.getBoolean(KEY_SHOW_TITLE);
		}
	}

	private void initRes() {
		Resources res = getResources();
		colorLineTemper = res.getColor(R.color.hm_curve_temper);
		colorLineHum = res.getColor(R.color.hm_curve_hum);
	}
	
	/**
	 * Looks up the object again on every call and keeps its dev_info. It takes the private data
	 * only from a Slave whose rfdev type is the temperature and humidity sensor. tempHumInfo is
	 * assigned here and never cleared, so once it has been set this method keeps returning true.
	 */
	private boolean refreshDevInfo() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        
        if (null != obj && obj instanceof Slave) {
           setTitle(WuDev.getWuDevName((Slave)obj));
        }
        
		if (obj != null && obj.dev_info != null) {
			this.devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					// 8: 温湿度传感器
					if (slave.rfdev.dev_type == RFDevStatu.D_T_HM_TEMP_HM) {
						tempHumInfo = (HmTempHumInfo) slave.rfdev.dev_priv_data;
					}
				}
			}
		}
		checkStatus(0, handle, devInfo);

		return tempHumInfo == null ? false : true;
	}

	/**
	 * Every step reads tempHumInfo, so call this only after refreshDevInfo has returned true.
	 */
	private void refreshUI() {
		
		setTempDate();
		setHumDate();
		
		// The battery icon is made visible only when setMacbeeV2Power returns true for the
		// reported level.
		if(img_battery.setMacbeeV2Power(tempHumInfo.battary)){
			img_battery.setVisibility(View.VISIBLE);
		}else{
			img_battery.setVisibility(View.INVISIBLE);
		}
		
		setChart();
	}

	/**
	 * 设置曲线
	 */
	private void setChart() {
		byte[] temperData = new byte[14];
		byte[] humData = new byte[14];

		// Six hour labels, two hours apart, ending at the current hour. At 01:xx, i=0 gives slot 5
		// "01:00" and i=1 gives (1-2+24)%24 = 23, so slot 4 is "23:00".
		String[] xDesps = new String[CHART_Y_DESPS_HUM + 1];
		Calendar ga = Calendar.getInstance();
		for (int i=0; i<CHART_Y_DESPS_HUM + 1; i++) {
			xDesps[CHART_Y_DESPS_HUM - i] = nf.format((ga.get(Calendar.HOUR_OF_DAY) - i*2 + 24) % 24) + ":00";
		}

		// When the history is missing, has the wrong size or is flagged invalid, the chart keeps
		// whatever data it already held.
		if (tempHumInfo.his_data!= null && tempHumInfo.his_data.length == HISTORY_MAX_MUN && tempHumInfo.is_history_data_valid) {
			TemperRange temperRange = setYleftDesp();
			// History is written in reverse order: his_data[1] goes to point 11 and his_data[11]
			// goes to point 1. Points 0, 12 and 13 carry the no-data marker.
			for (int i = 0; i < 14; i++) {
				// 第0、12、13个点为无数据状态，其余点按倒序填入历史数据
				if (i == 13 || i == 0 || i == 12) {
					temperData[i] = Byte.MAX_VALUE;
					humData[i] = Byte.MAX_VALUE;
				} else {
					HmHistory hmHistory = tempHumInfo.his_data[i];
					// A null history entry leaves both points at the array default of 0.
					if (hmHistory != null) {
						if (hmHistory.temp != Byte.MAX_VALUE) {
							// Maps the axis range onto 0 to 100. With min 20 and range 1 the span
							// is 10, so a reading of 25 becomes (25-20)*100/10 = 50.
							if (temperRange != null ) {
								// 按温度范围换算为0~100的比例
								temperData[12 - i] = (byte) ((hmHistory.temp - temperRange.temper_min) * (100f / (temperRange.temper_range * 10)));
							}
						} else {
							temperData[12 - i] = Byte.MAX_VALUE;
						}

						if (hmHistory.hum != Byte.MAX_VALUE) {
							// Humidity is already a percentage, so it is only capped at 100.
							if (hmHistory.hum > 100) {
								humData[12 - i] = 100;
							} else {
								humData[12 - i] = hmHistory.hum;
							}
						} else {
							humData[12 - i] = Byte.MAX_VALUE;
						}
					}
				}
			}

			chartViewTemperHum.setData(CHART_LINE_INDEX_TEMPER, byte2float(temperData));
			chartViewTemperHum.setData(CHART_LINE_INDEX_HUM, byte2float(humData));
			chartViewTemperHum.setXMainDesps(xDesps);
			chartViewTemperHum.setLanguage(language);
			chartViewTemperHum.invalidate();

		}
	}
	
	/**
	 * 设置曲线数量
	 * @param chartObj
	 */
	private void setChartStyle(ChartTemperHum chartObj) {
		chartObj.setCurveCount(2);
	}

	private void setHumDate() {
		// Byte.MAX_VALUE means no reading and is shown as an empty string.
		txt_hum.setText(tempHumInfo.cur_hum == Byte.MAX_VALUE ? "" : "" + tempHumInfo.cur_hum);
	}

	/**
	 * Gives every listed view the same width and height in pixels.
	 */
	private void setLayoutParams(int wPx, int hPx, View... vs) {
		for (View v : vs) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = hPx;
			lp.width = wPx;
			v.setLayoutParams(lp);
		}
	}

	/**
	 * 设置温度数据
	 */
	private void setTempDate() {
		// Sensors with temp100 report hundredths, so 2345 is displayed from 23.45. The value 127
		// means no reading.
		if (tempHumInfo.support_temp100) {
			if (tempHumInfo.cur_temp100 == 127) {
				txt_temper.setText("");
			} else {
				String tempStr = MyUtils.getFormat(MyUtils.getDisplayTemp(this, tempHumInfo.cur_temp100 / 100f), 1).toString();
				txt_temper.setText(tempStr);
			}
		} else {
			txt_temper.setText(tempHumInfo.cur_temp == Byte.MAX_VALUE ? "" : ""+MyUtils.getDisplayTemp(this, tempHumInfo.cur_temp));
		}
		// Puts the current unit string in place of the "X" placeholder in the resource text.
		txt_temper_unit.setText(getString(R.string.temp_unit_desp).replace("X", MyUtils.getTempUintString(this)));
	}

	/**
	 * 配置标题栏的更多菜单按钮
	 */
	private void setTitleMore() {
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is built on the first click only and reused afterwards.
				if (mMenu == null) {
					mMenu = new PopMenu(TemperHumControlActivity.this);
					final DevInfo rfDev = new DevInfo().buildRFSlaveVirtualLkDev((Slave) obj);
					final WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(rfDev);
					// The help entry appears only when FAQ support is on and the device type
					// supplies an FAQ URL.
					if(ConfigUtils.supportFAQ){
						if (wudev != null && wudev.getWudevFaqUrl(rfDev) != null)
							mMenu.addItem(new PopMenuItem(R.drawable.more_menu_help, getString(R.string.sys_settings_help)));
					}
					
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
						@Override
						public void onItemClick(String title) {
							// Menu entries are matched by their display title, so the strings here
							// must equal the ones used when the items were added.
							if (getString(R.string.dev_info_title).equals(title)) {
								if (obj != null) {
									DevInfo tmpDevInfo = new DevInfo();
									tmpDevInfo.is_slave = true;
									tmpDevInfo.sn = obj.sn;
									tmpDevInfo.handle = obj.handle;
									// Falls back to the serial number when the object has no name.
									tmpDevInfo.nickname = TextUtils.isEmpty(obj.name)? String.valueOf(obj.sn) : obj.name;
									tmpDevInfo.sub_type = obj.dev_info.sub_type;
									UIHelper.showEPlugDevInfoPage(
											TemperHumControlActivity.this,
											tmpDevInfo);
								}
							} else if (getString(R.string.sys_settings_help).equals(title)) {
								UIHelper.showWebViewPage(
										TemperHumControlActivity.this,
										wudev.getWudevFaqUrl(rfDev),
										getString(R.string.sys_settings_help));
							}
						}

					});
				}
				mMenu.show(v);
			}
		});
	}

	/**
	 * 根据屏幕高度设置字体大小和分隔线高度
	 */
	private void setViewsByScreen() {
		int fullHeight = SystemInfo.getInstance().containerHeight - SystemInfo.getInstance().actionBarHeight;
		int areaHeight = (int) (fullHeight * 0.4f);
		int txtFontSize = (int) (areaHeight * 0.28f);
		txt_temper.setTextSize(MyUtils.px2dip(this, txtFontSize));
		txt_hum.setTextSize(MyUtils.px2dip(this, txtFontSize));
		setLayoutParams(MyUtils.dip2px(this, 1.0f), (int) (txtFontSize * 0.5f), img_mid_line);
	}

	/**
	 * 设置Y轴Desp
	 * @return
	 */
	private TemperRange setYleftDesp() {
		// Starts from the opposite extremes and skips his_data[0], the same as setChart.
		// Byte.MAX_VALUE readings are ignored.
		byte maxTemper = Byte.MIN_VALUE;
		byte minTemper = Byte.MAX_VALUE;
		for (int i=1; i<tempHumInfo.his_data.length; i++) {
			if (tempHumInfo.his_data[i] != null) {
				byte original = tempHumInfo.his_data[i].temp;
				if((minTemper >= original) && (original != Byte.MAX_VALUE)) {
					minTemper = original;
				}
				if (maxTemper <= original && original != Byte.MAX_VALUE) {
					maxTemper = original;
				}
			}
		}

		// 温度范围过小时扩展范围
		float diffTemp = (float) maxTemper/10 - (float)minTemper/10;
		// A margin is added only when the spread is under 1 after dividing by ten and also under 5
		// raw units. For readings 22 to 27 the second test fails, so delta stays 0.
		if (!(diffTemp < 1 && (maxTemper - minTemper) < 5)) {
			delta = 0;
		} else {
			delta = CHART_TEMPER_DELTA;
		}

		// Rounds outward to multiples of ten, so 22 to 27 becomes 20 to 30.
		if (minTemper > -127) {
			minTemper = (byte)(Math.floor((minTemper - delta)/10f) * 10);
		}
		if (maxTemper < 126) {
			maxTemper = (byte)(Math.ceil((maxTemper + delta)/10f) * 10);
		}

		if (minTemper == 90 && maxTemper == -90) {
			minTemper = -10;
			maxTemper = 40;
		}

		// With no valid readings the rounding leaves min above max (120 against -120), so the
		// default axis of -10 to 40 is used.
		if ((minTemper == Byte.MAX_VALUE && maxTemper == Byte.MIN_VALUE) || (minTemper > maxTemper)) {
			minTemper = -10;
			maxTemper = 40;
		}

		// Both bounds are multiples of ten, so this division is exact, and 2*range*5 equals
		// max-min.
		byte range = (byte) ((maxTemper - minTemper)/10);
		String[] yDesps = new String[CHART_Y_DESPS_HUM];
		for (int i = 0; i < CHART_Y_DESPS_HUM; i++) {
			// Labels run from min plus a fifth of the span up to max. For 20 to 30 they are 22,
			// 24, 26, 28 and 30.
			yDesps[i] = MyUtils.getDisplayTemp(this, minTemper + range*2 * (i + 1)) + MyUtils.getTempUintString(this);
		}

		chartViewTemperHum.setYLeftDesps(yDesps);


		TemperRange temperRange = new TemperRange();
		temperRange.temper_min = minTemper;
		temperRange.temper_max = maxTemper;
		temperRange.temper_range = range;

		return temperRange;
	}

	/**
	 * Axis bounds from setYleftDesp, used by setChart to scale temperatures. temper_range is the
	 * span divided by ten.
	 */
	public class TemperRange {
		byte temper_min;
		byte temper_max;
		byte temper_range;

		@Override
		public String toString() {
			return "TemperRange{" +
					"temper_min=" + temper_min +
					", temper_max=" + temper_max +
					", temper_range=" + temper_range +
					'}';
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		rel_show = this.findViewById(R.id.rel_show);
		tv_battery = (TextView) this.findViewById(R.id.tv_battery);
		img_battery = (SlashBatteryView) this.findViewById(R.id.img_battery);
		txt_temper = (TextView) this.findViewById(R.id.txt_temper);
		txt_hum = (TextView) this.findViewById(R.id.txt_hum);
		txt_temper_unit = (TextView) this.findViewById(R.id.txt_temper_unit);
		img_mid_line = (ImageView) this.findViewById(R.id.img_mid_line);
		chartViewTemperHum = (ChartTemperHum)this.findViewById(R.id.chart_temperhum);
		// Font sizes depend on the text views found just above, so this call must stay after them.
		setChartStyle(chartViewTemperHum);
		setViewsByScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRes();
		setContentView(R.layout.page_rf_temperhum);
		// Must run before setTitle and refreshDevInfo, because both depend on showTitle and handle
		// taken from the extras.
		getExtraData();
		
        setTitle(getString(R.string.slave_rf_temperhum));

		if (!refreshDevInfo()) {
			AlertToast.showAlert(TemperHumControlActivity.this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			refreshUI();
		}
		// History is requested even when the page is finishing for an offline device.
		CLib.ClRFDevQueryHistory(handle, 0);

        // 检查标题显示情况
		setTitleVisibility(showTitle);
		// The more-menu button is added only when the title bar is shown.
		if (showTitle) {
			setTitleMore();
		}
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void CallbackHandler(int event, int err, int seq) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, err, seq));
		super.CallbackHandler(event, err, seq);

		// Only these event codes trigger a status check and redraw. Code 1298 shows a failure
		// toast instead.
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:

				checkStatus(event, err, devInfo);
				if (refreshDevInfo()) {
					refreshUI();
				}
				break;

			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
		}
	}

	@Override
	public void setTitle(@NonNull CharSequence title) {
		// Title text is dropped while the title bar is hidden, including the device name that
		// refreshDevInfo sets.
		if (showTitle) {
			super.setTitle(title);
		}
	}
}
