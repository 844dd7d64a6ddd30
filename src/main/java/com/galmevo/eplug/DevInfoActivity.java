/*
 * Shows a scrolling list of status and diagnostic rows for one device or sub-device whose handle
 * arrives in the launching Intent, reading fresh figures from the native client library on each
 * pass. initData empties mData and calls a fixed series of section builders, each appending row
 * maps keyed "style", "title", "content_title", "content_desp" and sometimes "data" or
 * "content_wifipwd". DevinfoAdapter renders those maps and, for rows of style 1, 2 or 3, fills
 * MoreInfoData and opens a detail dialog. A Timer fires every five seconds and posts to handler so
 * the rebuild runs on the main thread, while the scroll listener records the position that
 * initData restores. Seven taps on the first row within twenty seconds set isDisplayHideInfo and
 * add hidden sections, and tapping the "more info" header flips isDisplayMoreInfo; both rebuild
 * the list at once.
 */
package com.galmevo.eplug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommStatInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.FlashBlock;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSensor6in1Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengS8Dev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DevInfoActivity extends BaseActivity{
	private ListView list_info;
	private DevinfoAdapter info_adapter;
	/**
	 * Row model shared by every section builder and DevinfoAdapter; each entry is one row, and a
	 * non-empty "title" opens a new section header above that row. Set to null in onDestroy, which
	 * is why the handler and adapter check it for null.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Rebuilt from the tapped row each time a detail dialog opens; MoreInfoAdapter reads the
	 * "title" and "desp" keys of each entry.
	 */
	private List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();		//弹窗中的数据
	/**
	 * Usage strings are the raw value divided by 100 with a percent sign, so a raw 1234 becomes
	 * "12.34%".
	 */
	private String cpu_usage = null;
	private String mem_usage = null;
	private Slave slave;
	/**
	 * Handle from the Intent; MyUtils.isObjHandle decides whether it names a sub-device object
	 * (kept in slave) or a device (kept in dev), and it is the key for every native lookup in this
	 * class.
	 */
	private int slave_handle = 0;
	private Long slave_sn ;
	/**
	 * Compared with fixed type codes in initData to choose which sections are built.
	 */
	private int slave_type;
	private View venv_bg;
	/**
	 * Set by refreshDevInfo for device handles; for RF sub-devices getVersionInfo replaces it with
	 * a virtual DevInfo built from the slave, which later steps of the same pass (vendor id row,
	 * S8 check) then read.
	 */
	private DevInfo dev;
	private boolean isAirPlug = true;
	private boolean showAllInfo = false;	//显示所有信息
	/**
	 * Starts expanded; flipped by tapping the "more info" header, and when false the more-info
	 * builders add only the header row.
	 */
	private boolean isDisplayMoreInfo = true;	 //是否显示更多项
	/**
	 * Turned on once the first row has been tapped DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER times;
	 * nothing here turns it off again, so hidden sections stay for the life of the activity.
	 */
	private boolean isDisplayHideInfo = false;  // 是否显示隐藏项目

	private Bundle Extras;
	private ListView popList;
	/**
	 * Matched against the AP-control field of the device's UDP info in getHideDebugInfo; any other
	 * value is shown as yes.
	 */
	private static byte TYPE_AP_CONTROL_NO = 0;     /**<AP设备不被路由器管理 */
    private static byte TYPE_AP_CONTROL = 1;	    /**<AP设备被路由器管理 */
	private boolean isRFSlave = false;//是否为RF子设备
	private String slaveName = "";
	/**
	 * First visible row and its pixel offset, saved by the scroll listener and reapplied after
	 * each rebuild so the five-second refresh does not jump the list back to the top.
	 */
	private int scrollPos;
	private int scrollTop;

	// 隐藏信息点击计数
	private int clickCounter = 0;

	/**
	 * Window in milliseconds, counted from the first tap, within which all taps must land before
	 * clickCounter is reset to zero.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 20000;

	/**
	 * Taps needed to reveal hidden info; from the third tap on, a toast shows how many remain.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;

	/**
	 * Reused buffer for flash partition records; getHideDebugInfo clears it and lets the native
	 * query fill it on every pass.
	 */
	private ArrayList<FlashBlock> flashBlock = new ArrayList<FlashBlock>();

	private Timer timer = new Timer();
	/**
	 * Runs on the Timer's background thread, so it only posts a message; reading handler into a
	 * local first means a handler nulled by onDestroy just skips the post.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			Handler h = handler;
			if (h != null) {
				h.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created on the main thread together with the activity, so message 0 rebuilds the list there;
	 * any other message code is reported as not handled.
	 */
	private Handler handler	= new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			boolean ret = true;
			switch(msg.what) {
			case 0:
				// mData is null after onDestroy, and a message queued before that point must not
				// rebuild.
				if (mData != null) {
					initData();
				}
				break;
			default:
				ret = false;
			}
			return ret;
		}
	});

	/**
	 * Reads display options and the target handle from the Intent, then builds the list and starts
	 * the refresh timer. The immerse flag is applied before setContentView and once more after the
	 * other extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			setImmerseAdjustEnable(Extras.getBoolean("immerse", false));
		}
		setContentView(R.layout.eplug_page_list);
		if (Extras != null) {
			// Missing keys fall back to 0 or false; slaveName may end up null, which initData
			// treats like an empty name and replaces with the library's device name.
			slave_handle = Extras.getInt("slave_handle", 0);
			slave_sn = Extras.getLong("slave_sn", 0);
			slave_type = Extras.getInt("slave_type", 0);
			showAllInfo = Extras.getBoolean("showAllInfo");
			isRFSlave = Extras.getBoolean("is_rf_slave");
			slaveName = Extras.getString("slave_name");
			// 背景设置
			int bg_resid = Extras.getInt("parent_drawable", 0);
			// 0 means no background drawable was passed, so the layout's own background is kept.
			if (bg_resid != 0)
				getBaseView().setBackgroundDrawable(getResources()
						.getDrawable(bg_resid));
			// 标题背景色设置
			setTitleBackgroudColor(Extras.getInt("title_bg_color",
					getResources().getColor(R.color.main_blue)));
			// 是否显示标题
			setTitleVisibility(Extras.getBoolean("ShowTitle", true));

			// Must run before initData, since the version, curtain and S8 checks read slave and
			// dev.
			refreshDevInfo();

			setImmerseAdjustEnable(Extras.getBoolean("immerse", false));
		}
		// initViews creates info_adapter, on which initData calls notifyDataSetChanged, so these
		// two calls cannot be swapped.
		initViews();
		initData();
		// First refresh five seconds after creation, then every five seconds until onDestroy
		// cancels the timer.
		timer.schedule(task, 5 * 1000, 5 * 1000);
	}

	@Override
	protected void initSubView() {
		// Looks up the page background, which initViews hides, and the list that shows the rows.
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView)findViewById(R.id.list);
	}

	/**
	 * Cancels the timer first so no further task runs, then drops mData and handler so a task or
	 * message already in flight sees null and returns without touching the list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mData != null) {
			mData.clear();
			mData = null;
		}
		handler = null;
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Adds the advanced info section. For a sub-device object handle it adds only the infrared id
	 * from RfWukongStat, or nothing if that is absent, and returns. Otherwise display_line records
	 * whether the section header was already emitted: the first row added carries the header and
	 * later rows use an empty title. With hidden info on and a gateway found, the channel row
	 * takes the header, so the phone count row gets "".
	 */
	private void getAdvancedInfo(SlaveStatInfo s_stat) {
		boolean display_line = false;
		Map<String, Object> map;
		if (MyUtils.isObjHandle(slave_handle)) {
			RfWukongStat stat = RfWukongStat.getRFWukongStat(slave);
			if (stat == null) {
				return;
			}
			map = new HashMap<String ,Object>();
			map.put("title", getString(R.string.v3_dev_advanced_info));
			map.put("style", 3);
			map.put("content_title",getString(R.string.rf_wukong_infrared_id));
			map.put("content_desp", "" + (int) stat.ir_id);
			mData.add(map);
			return;
		}

		if (isDisplayHideInfo) {
			RFDevGwInfo info = RFDevGwInfo.getGwInfoFromDev(dev);
			if (info != null) {
				display_line = true;
				map = new HashMap<String, Object>();
				map.put("title", getString(R.string.v3_dev_advanced_info));
				map.put("style", 3);
				map.put("content_title", getString(R.string.rf_gw_channel));
				map.put("content_desp", "" + (int) info.channel);
				mData.add(map);

				// The extra gateway rows have no "style" key, so tapping them does nothing, and
				// the la_stat rows carry no "title" at all, which the adapter treats like an empty
				// one.
				if (RFGWS3Dev.isRFGWS3Dev(dev)) {
					map = new HashMap();
					map.put("title", "");
					map.put("content_title", getString(R.string.v3_rfgw_s3_sdl));
					if (info.is_support_sdl)
						map.put("content_desp", getString(R.string.common_yes));
					else
						map.put("content_desp", getString(R.string.common_no));
					mData.add(map);

					if (info.la_stat != null && info.la_stat.is_support) {
						map = new HashMap();
						map.put("content_title", getString(R.string.v3_rfgw_s3_master));
						if (info.la_stat.stat == 1)
							map.put("content_desp", getString(R.string.common_yes));
						else
							map.put("content_desp", getString(R.string.common_no));
						mData.add(map);

						map = new HashMap();
						map.put("content_title", getString(R.string.v3_rfgw_s3_sync_time));
						if (info.la_stat.is_synctime)
							map.put("content_desp", getString(R.string.v3_rfgw_s3_sync_time_yes));
						else
							map.put("content_desp", getString(R.string.v3_rfgw_s3_sync_time_no));
						mData.add(map);
					}
				}
			}
		}

		// A count of 0 is still shown; only negative counts are left out.
		if (s_stat.dev_cur_phone_num >= 0) {
			map = new HashMap<String, Object>();
			if (display_line)
				map.put("title", "");
			else {
				map.put("title", getString(R.string.v3_dev_advanced_info));
				display_line = true;
			}
			map.put("style", 3);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_phone_num));
			map.put("content_desp", ""+s_stat.dev_cur_phone_num);
			mData.add(map);
		}

		// Current and voltage arrive in thousandths and are divided by 1000; a raw dev_cur of 1500
		// shows as "1.5" followed by the current unit.
		if (isDisplayHideInfo && s_stat.is_stat_valid && showAllInfo) {
			map = new HashMap<String, Object>();
			if (display_line)
				map.put("title", "");
			else
				map.put("title", getString(R.string.v3_dev_advanced_info));
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_cur));
			map.put("content_desp", s_stat.dev_cur / 1000.0F + getString(R.string.v3_dev_advanced_info_units_cur));
			mData.add(map);

			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_vol));
			map.put("content_desp", s_stat.dev_vol / 1000.0F + getString(R.string.v3_dev_advanced_info_units_vol));
			mData.add(map);
		}
	}
	private void getCPUMEMInfo(SlaveStatInfo s_stat){
		cpu_usage = s_stat.cpu / 100.0 + "%";
		mem_usage = s_stat.mem / 100.0 + "%";
		if (cpu_usage != null && mem_usage != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", getString(R.string.intelcenter_sys_info));
			map.put("content_title", getString(R.string.intelcenter_sys_sn));
			map.put("content_desp", MyUtils.formatSnShow(slave_sn));
			mData.add(map);
			
			if (!isAirPlug) {
				map = new HashMap<String, Object>();
				map.put("style", 0);
				map.put("title", "");
				map.put("content_title", getString(R.string.intelcenter_cpu_info));
				map.put("content_desp", cpu_usage);
				mData.add(map);
				map = new HashMap<String, Object>();
				map.put("style", 0);
				map.put("title", "");
				map.put("content_title", getString(R.string.intelcenter_ram_info));
				map.put("content_desp", mem_usage);
				mData.add(map);				
			}

		}		
	}
	/**
	 * Adds the RF STM version row only for a slave whose ext_type is 49 and whose version string
	 * is non-empty; a null slave adds nothing.
	 */
	private void getRfStmVer(Slave slave)
	{
		if (slave == null) {
			return;
		}
		if (slave.ext_type == 49) {
			String rfStmVer = slave.rf_stm_ver;
			if (TextUtils.isEmpty(rfStmVer)) {
				return;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_rf_stm));
			map.put("content_desp", rfStmVer);
			mData.add(map);
		}
	}

	private void getRfTime() {
		if (!isRFSlave || slave == null || slave.rfdev == null) {
			return;
		}
		RFDevStatu devStatu = slave.rfdev;
		
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_device_bind_time), getDateString(devStatu.bind_time) );
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_device_last_online_time), getDateString(devStatu.last_online_time) );
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_device_last_run_time), getDateString(devStatu.last_run_time) );
	}
	
	/**
	 * Adds uptime and online duration rows, each left out when its count is 0; TimeUtils formats
	 * the count as seconds.
	 */
	private void getTimeInfo(SlaveStatInfo s_stat) {
		int uptime = s_stat.uptime;
		int online = s_stat.onlinetime;
		int connInternt = s_stat.connInterntTime;
		if (uptime != 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_online_time));
			map.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), uptime));
			mData.add(map);
		}
		if (online != 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_connect_time));
			map.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), online));
			mData.add(map);
		}
	}


	/**
	 * Opens the system info section with the serial number row, then adds version rows. For normal
	 * devices the software version gets its SVN number appended, so "1.2.3" with devSvnVersion 456
	 * shows "1.2.3(svn456)". For RF sub-devices the same string is labelled as hardware version
	 * and skipped when the virtual DevInfo has ext_type 38, while the upgrade version is labelled
	 * as software version.
	 */
	private void getVersionInfo(SlaveStatInfo s_stat){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title", getString(R.string.intelcenter_sys_info));
		map.put("content_title", getString(R.string.intelcenter_sys_sn));
		map.put("content_desp", MyUtils.formatSnShow(s_stat.sn));
		mData.add(map);
		String softVerson = s_stat.softVersion;
		String upgradeVerson = s_stat.upgradeVersion;
		String hardVersion = s_stat.hardVersion;
		String imgVersion = s_stat.getImgVersion();

		if(softVerson != null){
			//如果软硬件主控分离 显示为硬件版本
			if (isRFSlave) {
				if (slave != null) {
					// Replaces dev with a virtual DevInfo built from the slave's info on every
					// pass; if slave is null the previous dev is kept.
					dev = DevInfo.buildRFSlaveVirtualDevInfo(slave_handle, slave.dev_info);
				}
				if (dev != null && dev.ext_type != 38) {
					map = new HashMap<String, Object>();
					map.put("style", 0);
					map.put("title", "");
					if (isRFSlave) {
						map.put("content_title", getString(R.string.hardware_version));
					}else {
						softVerson = softVerson +"(svn"+Integer.toString(s_stat.devSvnVersion)+")";
						map.put("content_title", getString(R.string.intelcenter_sofe_version));
					}
					map.put("content_desp", softVerson);
					mData.add(map);
				}
			}else {
				map = new HashMap<String, Object>();
				map.put("style", 0);
				map.put("title", "");
				if (isRFSlave) {
					map.put("content_title", getString(R.string.hardware_version));
				}else {
					softVerson = softVerson +"(svn"+Integer.toString(s_stat.devSvnVersion)+")";
					map.put("content_title", getString(R.string.intelcenter_sofe_version));
				}
				map.put("content_desp", softVerson);
				mData.add(map);
			}
		}

		// The image version row is shown only for non-RF devices.
		if (imgVersion != null && !isRFSlave) {
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_img_version));
			map.put("content_desp", imgVersion);
			mData.add(map);
		}

		if(upgradeVerson != null){
			//子设备软硬件版本与其他列表不同，故显示格式不同
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			if (!isRFSlave) {
				map.put("content_title", getString(R.string.intelcenter_upgrade_version));
			}else {
				map.put("content_title", getString(R.string.software_version));
			}
			map.put("content_desp", upgradeVerson);
			mData.add(map);
		}

		// Sub-devices with ext_type 125 also get a hardware version row taken from their
		// multi-sensor info.
		if(null!=slave && 125 == slave.ext_type) {
		    map = new HashMap<String, Object>();
            map.put("style", 0);
            map.put("title", "");
            map.put("content_title", getString(R.string.intelcenter_hard_version));
            map.put("content_desp", String.valueOf(RFSensor6in1Dev.getHwVersion(RFMultiSensorInfo.getDevInfo(slave))));
            mData.add(map);
		}
	}

	/**
	 * Formats a packed version from its top three bytes as "a.b.c"; the low byte is dropped, so
	 * 0x01020304 and 0x01020300 both give "1.2.3".
	 */
	private String getVersionString(int versionInt) {
		StringBuffer version = new StringBuffer();
		version.append((versionInt >> 24) & 0xFF).append(".")
			.append((versionInt >> 16) & 0xFF).append(".")
			.append((versionInt >> 8) & 0xFF);
		return version.toString();
	}

	private String getIPString(int ip) {
		return ip==0 ? "" :
			((ip >> 24) & 0xFF)+"."+
			((ip >> 16) & 0xFF)+"."+
			((ip >> 8) & 0xFF)+"."+
			((ip >> 0) & 0xFF);
	}
	/**
	 * Adds the wireless section only when the SSID is non-empty and a password string exists. The
	 * SSID row has style 1, so tapping it opens a dialog with the SSID and the "content_wifipwd"
	 * value, which is stored only when hidden info is on. Hidden mode also adds password, connect
	 * time, RSSI, mode, firmware version, both MACs, gateway, DNS servers and calibration values.
	 */
	private void getWirelessList(SlaveStatInfo s_stat){
		String ssid = s_stat.getSsidString();
		String wifi_pwd = s_stat.wifiPasswdString;
		if(ssid != null && !ssid.equals("") && wifi_pwd != null){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(R.string.intelcenter_wireless_net));
			map.put("style", 1);
			map.put("content_title", getString(R.string.intelcenter_ssid));
			map.put("content_desp", ssid);
			if (isDisplayHideInfo) {
				map.put("content_wifipwd", wifi_pwd);
			}
			mData.add(map);
			if (isDisplayHideInfo) {
				map = new HashMap<String, Object>();
				map.put("title", "");
				map.put("style", 0);
				map.put("content_title", getString(R.string.intelcenter_wifi_pwd));
				map.put("content_desp", wifi_pwd);
				mData.add(map);
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_connect_time), TimeUtils.durationFormatSecond(getBaseContext(), s_stat.wifi_conn_time));
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_signal_intensity), String.valueOf(s_stat.wifi_rssi));
				//intelcenter_wifi_mode_arr
				final String WIFI_MODE_ARR[] = getResources().getStringArray(R.array.intelcenter_wifi_mode_arr);
				// wifi_phy_mode indexes the mode name array; a value outside it shows an empty
				// string rather than throwing.
				String phy_mode = (s_stat.wifi_phy_mode >=0 && s_stat.wifi_phy_mode < WIFI_MODE_ARR.length) ? WIFI_MODE_ARR[s_stat.wifi_phy_mode] : "";
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_mode), phy_mode);
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_version), s_stat.wifi_version);
				StringBuffer wifiMacBuffer = new StringBuffer();
				if(s_stat.wifi_mac != null){
					// Each byte is masked to 0..255, written in lowercase hex and padded to two
					// digits, then joined by colons; bytes {0x0A, 0xFF, ...} start "0a:ff". A
					// six-byte all-zero address is not shown.
					for(int i=0;i<s_stat.wifi_mac.length;i++){
						if(i!=0){
							wifiMacBuffer.append(":");
						}
						//每个字节转换为两位16进制形式
						String hexStr = Integer.toHexString(s_stat.wifi_mac[i] & 0xFF);
						if(1 == hexStr.length()){
							hexStr = "0"+hexStr;
						}
						wifiMacBuffer.append(hexStr);
					}
					if(!wifiMacBuffer.toString().equals("00:00:00:00:00:00")){
						buildAndAddItemToList(0, "", "MAC", wifiMacBuffer.toString());
					}
				}
				
				// Same formatting and all-zero check as the first MAC.
				StringBuffer wifiMacBuffer2 = new StringBuffer();
				if(s_stat.wifi_mac2 != null){
					for(int i=0;i<s_stat.wifi_mac2.length;i++){
						if(i!=0){
							wifiMacBuffer2.append(":");
						}
						String hexStr2 = Integer.toHexString(s_stat.wifi_mac2[i] & 0xFF);
						if(1 == hexStr2.length()){
							hexStr2 = "0"+hexStr2;
						}
						wifiMacBuffer2.append(hexStr2);
					}
					if(!wifiMacBuffer2.toString().equals("00:00:00:00:00:00")){
						buildAndAddItemToList(0, "", "MAC2", wifiMacBuffer2.toString());
					}
				}
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_gate_ip), getIPString(s_stat.device_gw_ip));
				if (s_stat.device_dns != null) {
					// One row per DNS entry, numbered from 1 after the label; a zero entry shows
					// an empty address.
					for (int i = 0; i < s_stat.device_dns.length; i++) {
						buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_dns)+(i+1), getIPString(s_stat.device_dns[i]));
					}
				}

				// Power is multiplied by 1000 before MyUtils formats it, while voltage is divided
				// by 1000, so a raw adjust_vol of 220000 shows as "220.0" plus the voltage unit.
				// Frequencies are shown raw with "HZ".
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_adjust_power), MyUtils.getCurPowerFormat(this,s_stat.adjust_power*1000.0f ));
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_adjust_vol), s_stat.adjust_vol/1000.0f +getString(R.string.v3_dev_advanced_info_units_vol));
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_adjust_power_freq), s_stat.adjust_power_freq +"HZ");
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_adjust_vol_freq), s_stat.adjust_vol_freq +"HZ");

			}
		}
	}

	/**
	 * Adds one style 3 row per LAN client, the first carrying the user info header. Each row keeps
	 * its LanClient under "data" so a tap can show IP, MAC and access type; a client with an empty
	 * name shows the no-name text.
	 */
	private void getClientsInfo(SlaveStatInfo s_stat){
		LanClient[] lanClients = s_stat.clients;
		Map<String, Object> map;
		if( lanClients != null){
			boolean isFirst =true;			//标记是否是第一条数据
			for(int i=0;i<lanClients.length;i++){
				LanClient cli = lanClients[i];
				map = new HashMap<String, Object>();
				if(isFirst){
					map.put("title", getString(R.string.intelcenter_user_info));
					isFirst = false;
				}else{
					map.put("title", "");
				}
				map.put("style", 3);
				map.put("content_title", getString(R.string.intelcenter_computer_name));

				if(cli.cliName.length() > 0){
					map.put("content_desp", cli.cliName);
				}else{
					map.put("content_desp", getString(R.string.intelcenter_computer_noname));
				}
				map.put("data", lanClients[i]);
				mData.add(map);
			}
		}
	}
	/**
	 * Adds the WAN IP row, plus the wired LAN IP when non-zero, only for non-RF device handles
	 * that have WAN info. The WAN row is style 3 but has no "data", so tapping it opens no dialog.
	 */
	private void getIPInfo(SlaveStatInfo s_stat){
		if (isRFSlave) {
			return;
		}
		Map<String, Object> map;
		if(s_stat != null && s_stat.wanInfo != null && !MyUtils.isObjHandle(slave_handle)){
			String ip = getIPString(s_stat.wanInfo.ipaddr);
			map = new HashMap<String, Object>();
			map.put("title", getString(R.string.intelcenter_net_interface_info));
			map.put("style", 3);
			map.put("content_title", getString(R.string.intelcenter_ip_addr));
			map.put("content_desp", ip);
			mData.add(map);
			//eth lan ip
			if(s_stat.wired_wan_ip != 0){
				String apIp = getIPString(s_stat.wired_wan_ip);
				map = new HashMap<String, Object>();
				map.put("title", "");
				map.put("style", 0);
				map.put("content_title", getString(R.string.intelcenter_lan_ip));
				map.put("content_desp", apIp);
				mData.add(map); 				
			}
		}
	}

	private void getInterfaceInfo(SlaveStatInfo s_stat){
		NinterfaceInfo wanInfo = s_stat.wanInfo;
		NinterfaceInfo lanInfo = s_stat.lanInfo;
		if(wanInfo != null && !wanInfo.equals("")){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(R.string.intelcenter_net_interface_info));
			map.put("style", 2);
			map.put("content_title", getString(R.string.intelcenter_interface_name));
			map.put("content_desp", getString(R.string.intelcenter_outside_port));
			map.put("data", wanInfo);
			mData.add(map);
		}
		if(slave_type != 1 && slave_type != 3 && slave_type != 51){
			if(lanInfo != null && !lanInfo.equals("")){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", "");
				map.put("style", 2);
				map.put("content_title", getString(R.string.intelcenter_interface_name));
				map.put("content_desp", getString(R.string.intelcenter_inside_port));
				map.put("data", lanInfo);
				mData.add(map);
			}
		}			
	}

	/**
	 * Adds the more-info section only when showAllInfo is set and the stat is valid; an invalid
	 * stat is just logged. When collapsed only the header row is added; it has no content_title,
	 * so the adapter shows the header with a right arrow and hides the row body.
	 */
	private void getMoreInfo(SlaveStatInfo s_stat){
		if (s_stat != null) {
			Map<String, Object> map;
			if (showAllInfo) {
				if (s_stat.is_stat_valid) {
					map = new HashMap<String, Object>();
					map.put("title", getString(R.string.v3_dev_advanced_more_info));
					map.put("style", 0);
					if (isDisplayMoreInfo) {
						map.put("content_title", getString(R.string.v3_dev_advanced_info_cur_k));
						map.put("content_desp", s_stat.dev_cur_k + "");
						mData.add(map);
						map = new HashMap<String, Object>();
						map.put("title", "");
						map.put("style", 0);
						map.put("content_title", getString(R.string.v3_dev_advanced_info_vol_k));
						map.put("content_desp", s_stat.dev_vol_k + "");
						mData.add(map);
						
						//只有WunengS8插座才显示
						if (isEplugS8()) {
							map = new HashMap<String, Object>();
							map.put("title", "");
							map.put("style", 0);
							map.put("content_title", getString(R.string.v3_dev_advanced_info_smt_soft_ver));
							map.put("content_desp", getVersionString(s_stat.smt_soft_ver));//版本转换，传进去的是int
							mData.add(map);
							map = new HashMap<String, Object>();
							map.put("title", "");
							map.put("style", 0);
							map.put("content_title", getString(R.string.v3_dev_advanced_info_smt_hard_ver));
							map.put("content_desp", getVersionString(s_stat.smt_hard_ver));
							mData.add(map);
						}

						// WunengS8 sockets get a second row titled with the same more-info string,
						// so it too shows an arrow and toggles on tap, followed by light AD,
						// today, yesterday and, when non-empty, the STM debug text.
						if (isEplugS8()) {
							// 只有WunengS8插座才显示
							map = new HashMap<String, Object>();
							map.put("title", getString(R.string.v3_dev_advanced_more_info));
							map.put("style", 0);
							if (isDisplayMoreInfo) {
								map.put("content_title", getString(R.string.v3_dev_advanced_info_light_ad));
								map.put("content_desp", s_stat.dev_light_ad + "");
								mData.add(map);
								map = new HashMap<String, Object>();
								map.put("title", "");
								map.put("style", 0);
								map.put("content_title", getString(R.string.v3_dev_advanced_today));
								map.put("content_desp", s_stat.today + "");
								mData.add(map);
								map = new HashMap<String, Object>();
								map.put("title", "");
								map.put("style", 0);
								map.put("content_title", getString(R.string.v3_dev_advanced_yesterday));
								map.put("content_desp", s_stat.yesterday + "");
								mData.add(map);
								if (s_stat.stm_32_dbg_info != null && s_stat.stm_32_dbg_info.length() > 0) {
									map = new HashMap<String, Object>();
									map.put("title", "");
									map.put("style", 0);
									map.put("content_title", getString(R.string.v3_dev_advanced_info_stm));
									map.put("content_desp", s_stat.stm_32_dbg_info);
									mData.add(map);
								}
							} else {
								mData.add(map);
							}
						}
						
					} else {
						mData.add(map);
					}
					
				} else {
					Log.e("SlaveStatInfo"," is_stat_valid="+s_stat.is_stat_valid);
				}
			}
		}
	}

	/**
	 * Shorter more-info section used for slave_type 113: the header plus the SMT software version
	 * when expanded, only the header when collapsed. Unlike getMoreInfo it does not check
	 * showAllInfo.
	 */
	private void getMoreYinsuInfo(SlaveStatInfo s_stat) {
		if (s_stat != null) {
			if (s_stat.is_stat_valid) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", getString(R.string.v3_dev_advanced_more_info));
				map.put("style", 0);
				if (isDisplayMoreInfo) {
					map.put("content_title", getString(R.string.v3_dev_advanced_info_smt_soft_ver));
					map.put("content_desp", getVersionString(s_stat.smt_soft_ver));// 版本转换，传进去的是int
					mData.add(map);
				} else {
					mData.add(map);
				}
			} else {
				Log.e("SlaveStatInfo", " is_stat_valid=" + s_stat.is_stat_valid);
			}
		}
	}

	/**
	 * Adds the debug section. debugInfoTitleShowStr holds the header until the first row uses it
	 * and is then cleared, so whichever row comes first (lamp type, reset count, reboot count or
	 * bind time) carries the header. Comm stat rows are added even when stat is null or invalid;
	 * all later rows need a valid stat.
	 */
	private void getHideDebugInfo(SlaveStatInfo stat) {
		String debugInfoTitleShowStr = getString(R.string.intelcenter_device_debug_info);
		// 显示rf wifi的灯板
		if (slave != null && WuDev.isMyType(RFLightDev.class, slave.dev_type, slave.ext_type)) {
			buildAndAddItemToList(0, debugInfoTitleShowStr,getString(R.string.intelcenter_device_rf_light_type), String.valueOf(slave.getRfLightLampType()));
			debugInfoTitleShowStr = "";
		}
		CommStatInfo commStatInfo = CLib.ClGetCommStatInfo(slave_handle);
		if (commStatInfo != null) {
			if (commStatInfo.reset_num_valid) {
				buildAndAddItemToList(0, debugInfoTitleShowStr, getString(R.string.intelcenter_device_reset_num),String.valueOf(commStatInfo.reset_num));
				debugInfoTitleShowStr = "";
			}
			if (commStatInfo.reboot_num_valid) {
				buildAndAddItemToList(0, debugInfoTitleShowStr, getString(R.string.intelcenter_device_reboot_num),String.valueOf(commStatInfo.reboot_num));
				debugInfoTitleShowStr = "";
			}
			buildAndAddItemToList(0, debugInfoTitleShowStr, getString(R.string.intelcenter_device_bind_time),getDateString(commStatInfo.bind_time));
			debugInfoTitleShowStr = "";
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_last_online_time),getDateString(commStatInfo.last_online_time));
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_last_run_time),getDateString(commStatInfo.last_run_time));
		}
		if (stat == null) {
			return;
		}
		if (!stat.is_stat_valid) {
			Log.e("SlaveStatInfo", " is_stat_valid="+stat.is_stat_valid);
			return;
		}

		cpu_usage = stat.cpu / 100.0 + "%";
		mem_usage = stat.mem / 100.0 + "%";
		// Shows the literal text "null" when no DevInfo is known.
		buildAndAddItemToList(0, debugInfoTitleShowStr,getString(R.string.intelcenter_device_vendorid), dev == null ? "null" : dev.vendor_id);
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_cpu_info), cpu_usage);
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_ram_info), mem_usage);
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_device_connect_server_stat), String.valueOf(stat.dev_to_server_stat));
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_distribution_server_ip), getIPString(stat.dispatch_ip));
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_device_server_ip), getIPString(stat.dev_server_ip));
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_device_current_time), getDateString(stat.dev_cur_time));
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_device_image_date), stat.dev_img_compile_data);
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_device_image_time), stat.dev_img_compile_time);
		buildAndAddItemToList(0, "",getString(R.string.intelcenter_device_conect_domain_name), stat.dev_domain);
		if (stat.hardVersion != null) {
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_hard_version), stat.hardVersion);
		}
		if(dev != null && dev.com_udp_info != null){
		    if(dev.com_udp_info.is_support_ap_control_by_ac) {
		        String apControl;
		        if (dev.com_udp_info.ap_control_by_ac == TYPE_AP_CONTROL_NO) {
		            apControl = getString(R.string.common_no);
		        } else {
		            apControl = getString(R.string.common_yes);
		        }
		        buildAndAddItemToList(0, "", getString(R.string.ifanbox_ac_control), apControl);
		    }
		}

		// Cleared and then filled by the native query on each pass. Each partition starts its own
		// header "partition info N", numbered from 1, with address and CRC in hex and the version
		// passed through getVersionString.
		flashBlock.clear();
		CLib.ClDevFlashUpgradeQuery(slave_handle, flashBlock);
		for (int i = 0; flashBlock != null && i < flashBlock.size(); i++) {
			if (flashBlock.get(i) != null) {
				buildAndAddItemToList(0, getString(R.string.intelcenter_partition_info)+(i+1), getString(R.string.intelcenter_flash_address), "0x"+Integer.toHexString(flashBlock.get(i).flash_addr));
				buildAndAddItemToList(0, "", "valid", String.valueOf(flashBlock.get(i).valid));
				buildAndAddItemToList(0, "", "soft_ver", String.valueOf(getVersionString(flashBlock.get(i).soft_ver)));
				buildAndAddItemToList(0, "", "svn", String.valueOf(flashBlock.get(i).svn));
				buildAndAddItemToList(0, "", "len", String.valueOf(flashBlock.get(i).len));
				buildAndAddItemToList(0, "", "crc", "0x"+Integer.toHexString(flashBlock.get(i).crc));
				buildAndAddItemToList(0, "", "run", String.valueOf(flashBlock.get(i).run));
			}
		}
	}

	/**
	 * Rebuilds every row from fresh native data; called from onCreate, on every timer tick and
	 * after the hidden-info or expand toggles. If the stat lookup fails, or an RF sub-device
	 * cannot be found, it shows an error toast and finishes, even during a periodic refresh.
	 * Section order is fixed: versions, curtain, wireless, clients and IP, advanced and more info,
	 * then debug.
	 */
	private void initData(){
		// A non-empty slave name from the Intent wins; otherwise the name comes from WuDev for the
		// handle.
		setTitle(TextUtils.isEmpty(slaveName) ? WuDev.getWuDevName(slave_handle, isPhoneUser) : slaveName);
		SlaveStatInfo s_stat = null;
		s_stat = CLib.clLookupSlaveStatInfo(slave_handle);
		Slave rfSlave = MyUtils.getSlaveBySlaveHandle(slave_handle, isPhoneUser);
		if (s_stat == null) {
			AlertToast.showAlert(this, getString(R.string.common_err_getdata));
			finish();
			return;
		}
		
		if (isRFSlave && rfSlave == null) {
		    AlertToast.showAlert(this, getString(R.string.common_err_getdata));
            finish();
            return;
		}
		
		// Emptied before any builder runs, since each builder only appends.
		if (mData != null) {
			mData.clear();
		}

		getVersionInfo(s_stat);
		if (isSupportShowCurtainInfo()) {
			getCurtainInfo();
		}
		if (isDisplayHideInfo) {
			getRfStmVer(rfSlave);
			getTimeInfo(s_stat);
		}
		/*添加wifi无线列表*/
		getWirelessList(s_stat);
		if (isDisplayHideInfo) {
			/*添加连接客户端信息*/
			getClientsInfo(s_stat);
			getIPInfo(s_stat);
		}
		// Type 82 skips the advanced and more-info sections, and type 113 uses the shorter
		// more-info variant.
		if (slave_type != 82) {
			getAdvancedInfo(s_stat);
			if (isDisplayHideInfo) {
				if (slave_type == 113) {
					getMoreYinsuInfo(s_stat);
				} else {
					getMoreInfo(s_stat);
				}
			}
		}
		if (isDisplayHideInfo) {
			getHideDebugInfo(s_stat);
		}

		// The adapter reads mData directly, so it only needs the change notice; the saved scroll
		// position is then reapplied.
		info_adapter.notifyDataSetChanged();
		list_info.setSelectionFromTop(scrollPos, scrollTop);
	}

	/**
	 * Adds seven curtain motor rows with empty titles, so they continue the system info section;
	 * nothing is added when the motor info lookup returns null.
	 */
	private void getCurtainInfo() {
		ZhMotorInfo cur_zhiHuang_info = ZhCurtainDevUtils.getMotorInfo(slave_handle);
		if (cur_zhiHuang_info != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", cur_zhiHuang_info.getHighLimitDesc());
			map.put("content_desp", cur_zhiHuang_info.limit_high_set ? getString(R.string.common_yes) : getString(R.string.common_no));
			mData.add(map);
			
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", cur_zhiHuang_info.getLowLimitDesc());
			map.put("content_desp", cur_zhiHuang_info.limit_low_set ? getString(R.string.common_yes) : getString(R.string.common_no));
			mData.add(map);
			
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", cur_zhiHuang_info.getHighLimitPosDesc());
			map.put("content_desp", cur_zhiHuang_info.limit_high_value + "");
			mData.add(map);
			
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", cur_zhiHuang_info.getLowLimitPosDesc());
			map.put("content_desp", cur_zhiHuang_info.limit_low_value + "");
			mData.add(map);

			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.curtain_info_run_mode));
			map.put("content_desp", cur_zhiHuang_info.getMoveTypeDesc(this));
			mData.add(map);
			
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.curtain_info_motor_type));
			map.put("content_desp", cur_zhiHuang_info.getMotorTypeDesc(this));
			mData.add(map);
			
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.curtain_info_vendor_id));
			map.put("content_desp", cur_zhiHuang_info.getVendorDesc());
			mData.add(map);
		}

	}

	/**
	 * RF sub-devices are checked through the Slave and devices through the DevInfo; during
	 * initData dev has already been refreshed by getVersionInfo.
	 */
	private boolean isSupportShowCurtainInfo() {
		if (isRFSlave) {
			return ZhCurtainDevUtils.isCurtainDev(slave);
		} else {
			return ZhCurtainDevUtils.isCurtainDev(dev);
		}
	}

	/**
	 * Appends one row map; pass "" as title to continue the current section, or text to start a
	 * new header.
	 */
	public void buildAndAddItemToList(int style, String title, String content_title, String content_desp){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", style);
		map.put("title", title);
		map.put("content_title", content_title);
		map.put("content_desp", content_desp);
		mData.add(map);
	}

	/**
	 * Values of 0 or below give an empty string; others are formatted by the library Timer as
	 * year-month-day hour:minute.
	 */
	public String getDateString(int curDate){
		return curDate>0 ? com.ixnezo.clib.Timer.getTime(curDate, "yyyy-MM-dd HH:mm") : "";
	}


	/**
	 * Hides the page background view, removes list dividers and binds DevinfoAdapter over mData.
	 */
	private void initViews() {
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
		list_info.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 记录滑动位置信息
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					scrollPos = list_info.getFirstVisiblePosition();
				// scrollPos is updated only when scrolling stops, but the first child's top offset
				// is taken on every state change; an empty list gives 0.
				if (null != mData) {
					// 记录选项距离顶部位置信息
					View v = list_info.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});



	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Resolves the handle into either a Slave or a DevInfo; the other field keeps whatever value
	 * it had.
	 */
	private void refreshDevInfo() {
		if (MyUtils.isObjHandle(slave_handle)) {
			slave = (Slave) UserManager.getObjByHandle(slave_handle, isPhoneUser);
		} else {
			dev = MyUtils.getDevByHandle(slave_handle, isPhoneUser);
		}
	}

	/**
	 * Event 4 only refreshes slave or dev; the rows pick up the change on the next timer tick.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 4:
			// 设备信息更新时重新获取设备对象
			refreshDevInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Renders mData rows with one layout holding an optional section header and a label/value bar,
	 * and rewires the tap handlers on each bind.
	 */
	private class DevinfoAdapter extends BaseAdapter{
		private final LayoutInflater mInflater;
		private final Context mContext;
		private int txtColor;	//需要改变的字体的颜色

		private DevinfoAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);
			// Style colour applied to every value text.
			txtColor = AppStyleManager.getStyleRGBColor(this.mContext);
		}
		@Override
		public int getCount() {
			// Returns 0 once onDestroy has nulled mData.
			return mData != null ? mData.size():0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.liststyle_devinfo, null);
				viewHolder = new ViewHolder();
				viewHolder.initSubView(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			final Map<String, Object> itemm_info = mData.get(position);
			/**
			 *有标题才显示标题
			 */
			Object title_obj = itemm_info.get("title");
			// Only a non-empty title shows the header; the more-info header also shows an arrow,
			// down when expanded and right when collapsed, found by comparing the title text.
			if (title_obj != null) {
				String title_str = (String)title_obj;
				if (!title_str.isEmpty()) {
					viewHolder.txt_type_title.setText(title_str);
					viewHolder.view_type_title.setVisibility(View.VISIBLE);
					if (title_str.equals(getString(R.string.v3_dev_advanced_more_info))) {
						viewHolder.iv_expand.setVisibility(View.VISIBLE);
						if (isDisplayMoreInfo) {
							bitmapUtils.display(viewHolder.iv_expand, R.drawable.com_down_arrow);
						} else {
							bitmapUtils.display(viewHolder.iv_expand, R.drawable.com_right_arrow);
						}
					}else {
						viewHolder.iv_expand.setVisibility(View.GONE);
					}
				} else {
					viewHolder.view_type_title.setVisibility(View.GONE);
				}
			} else {
				viewHolder.view_type_title.setVisibility(View.GONE);
			}

			// Rows with no content_title, such as a collapsed more-info header, hide the label
			// bar.
			if (itemm_info.get("content_title") != null) {
				viewHolder.bar.setVisibility(View.VISIBLE);
				viewHolder.txt_content_title.setText((String) itemm_info.get("content_title"));
			} else {
				viewHolder.bar.setVisibility(View.GONE);
			}

			if (itemm_info.get("content_desp") != null) {
				String content_desp = (String) itemm_info.get("content_desp");
				viewHolder.txt_content_desp.setTextColor(txtColor);
				viewHolder.txt_content_desp.setText(content_desp);
			} else {
				viewHolder.txt_content_desp.setText("");
			}

			// Listeners are set on every bind because convertView is recycled across positions.
			// addFirstItemClickListener runs last, so at position 0 its listener replaces the
			// detail-dialog listener on the bar.
			addTitleClickListener(viewHolder, itemm_info);
			addClickListener(viewHolder, itemm_info);
			addFirstItemClickListener(viewHolder, position);
			return convertView;
		}

		/**
		 * 动态设置弹窗内的内容
		 */
		private void addClickListener(ViewHolder viewHolder,final Map<String, Object> itemm_info) {
			// Rows with no style or style 0 ignore taps. Style 2 expects an NinterfaceInfo under
			// "data", style 3 a LanClient (rows without data are ignored), style 1 the SSID and
			// password; any other style returns before the dialog opens.
			viewHolder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemm_info.get("style") != null && ((Integer) itemm_info.get("style")) != 0) {
						if (((Integer) itemm_info.get("style")) == 2) {
							MoreInfoData.clear();
							NinterfaceInfo nInfo = (NinterfaceInfo) itemm_info.get("data");
							// Locale.CHINA symbols fix the decimal separator to a dot whatever the
							// device locale.
							DecimalFormat formatDecimal = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.CHINA));
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("title", itemm_info.get("content_title"));
							map.put("desp", itemm_info.get("content_desp"));
							MoreInfoData.add(map);
							
							map = new HashMap<String, Object>();
							map.put("title", getString(R.string.intelcenter_ip_addr));
							map.put("desp", getIPString(nInfo.ipaddr));
							MoreInfoData.add(map);
							
							map = new HashMap<String, Object>();
							map.put("title", getString(R.string.intelcenter_connect_stat));
							if(nInfo.isIpValid){
									map.put("desp", getString(R.string.intelcenter_connect_stat_on));
							}else{
									map.put("desp", getString(R.string.intelcenter_connect_stat_off));
							}
							MoreInfoData.add(map);
							map = new HashMap<String, Object>();
							map.put("title", "MTU:");
							map.put("desp", nInfo.mtu+"");
							MoreInfoData.add(map);
							
							map = new HashMap<String, Object>();
							map.put("title", getString(R.string.intelcenter_bytes_packetrecept));
							// Byte counts below 1024 show as bytes, below 1024*1024 as KB and
							// above as M with two decimals; 1536 gives "1.50 KB" and 3145728 gives
							// "3.00 M".
							if(nInfo.rxBytes<1024){
								map.put("desp", nInfo.rxBytes+" Bytes");
							}
							if(nInfo.rxBytes>=1024&& nInfo.rxBytes<1024*1024){
								map.put("desp", formatDecimal.format(nInfo.rxBytes/1024.0f)+" KB");
							}else if(nInfo.rxBytes>=1024*1024){
								map.put("desp", formatDecimal.format(nInfo.rxBytes/(1024*1024f))+" M");
							}
							MoreInfoData.add(map);
							map = new HashMap<String, Object>();
							map.put("title", getString(R.string.intelcenter_bytes_packetsend));
							if(nInfo.txBytes<1024){ 
								map.put("desp", nInfo.txBytes+" Bytes");
							}
							if(nInfo.txBytes>=1024&& nInfo.txBytes<1024*1024){
								map.put("desp", formatDecimal.format(nInfo.txBytes/1024.0f)+" KB");
							}else if(nInfo.txBytes>=1024*1024){
								map.put("desp", formatDecimal.format(nInfo.txBytes/(1024*1024f))+" M");
							}
							MoreInfoData.add(map);
						} else if (((Integer) itemm_info.get("style")) == 3 && itemm_info.get("data") != null) {
							MoreInfoData.clear();
							LanClient client = (LanClient) itemm_info.get("data");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("title", itemm_info.get("content_title"));
							map.put("desp", itemm_info.get("content_desp"));
							MoreInfoData.add(map);
							map = new HashMap<String, Object>();
							map.put("title", getString(R.string.intelcenter_ip_addr));
							map.put("desp", getIPString(client.cliIp));
							MoreInfoData.add(map);
							map = new HashMap<String, Object>();
							map.put("title", getString(R.string.intelcenter_mac_addr));
							map.put("desp", ""+client.cliMacString);
							MoreInfoData.add(map);
							map = new HashMap<String, Object>();
							map.put("title", getString(R.string.intelcenter_access_way));
							if(client.cliIsFromWifi){
								map.put("desp", getString(R.string.intelcenter_access_way_wireless));
							}else{
								map.put("desp", getString(R.string.intelcenter_access_way_wire));
							}
							MoreInfoData.add(map);
						} else if (((Integer) itemm_info.get("style")) == 1) {
							MoreInfoData.clear();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("title", "SSID:");
							map.put("desp", itemm_info.get("content_desp"));
							MoreInfoData.add(map);
							
							map = new HashMap<String, Object>();
							map.put("title", getString(R.string.intelcenter_access_way_wireless_password));
							map.put("desp", itemm_info.get("content_wifipwd"));
							MoreInfoData.add(map);
						} else {
							return;
						}
						showRechargeDialog(null);
					}
				}
			});
		}

		/**
		 * Acts on position 0 only. The first tap schedules a counter reset
		 * DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME later, and later taps do not reschedule it,
		 * so all seven must fall within that window of the first. On taps 3 to 6 a toast replaces
		 * "XX" with the taps left, 2 after the fifth. The seventh tap turns on hidden info and
		 * rebuilds; further taps change nothing.
		 */
		private void addFirstItemClickListener(ViewHolder viewHolder, int position)
		{
			if(position == 0) {
				viewHolder.bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (clickCounter == 0) {
							clearClickCounterDelayed(DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME);
						}
						clickCounter++;
						if(clickCounter >= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
							if(!isDisplayHideInfo) {
								isDisplayHideInfo = true;
								initData();
							}
						}
						if(!isDisplayHideInfo && clickCounter >= 3 && clickCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER){
							String showTxt = getString(R.string.intelcenter_click_prompt);
							int remainNum = DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - clickCounter;
							
							String temp_desp = showTxt.replace("XX", String.valueOf(remainNum));
							AlertToast.showShortAlert(getApplicationContext(), temp_desp);
						}
					}
				});
			}
		}

		/**
		 * Only headers whose text equals the more-info string react, flipping isDisplayMoreInfo
		 * and rebuilding; other headers get a listener that does nothing.
		 */
		private void addTitleClickListener(ViewHolder viewHolder, final Map<String, Object> itemm_info)
		{
			final Object title_obj = itemm_info.get("title");
			if (title_obj != null) {
				if (title_obj instanceof String) {
					final String title_str = (String)(title_obj);
					if (!title_str.isEmpty()) {
						viewHolder.view_type_title.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (title_str.equals(getString(R.string.v3_dev_advanced_more_info))) {
									isDisplayMoreInfo = !isDisplayMoreInfo;
									initData();
								}
							}
						});

					}
				}
			}

		}
	}



	/**
	 * Holds the row layout's views so recycled rows skip repeated findViewById calls.
	 */
	public class ViewHolder{
		View view_type_title;
		TextView txt_type_title;
		View bar;
		TextView txt_content_title;
		TextView txt_content_desp;
		ImageView iv_expand;

		public void initSubView(View layout){
			view_type_title = layout.findViewById(R.id.RelativeLayout_list_title);
			txt_type_title = (TextView)layout.findViewById(R.id.list_devinfo_title);

			bar = layout.findViewById(R.id.RelativeLayout_list_devinfo_content);
			txt_content_title = (TextView)layout.findViewById(R.id.list_devinfo_content_title);
			txt_content_desp = (TextView)layout.findViewById(R.id.list_devinfo_content_desp);

			iv_expand = (ImageView)layout.findViewById(R.id.list_devinfo_expand);
		}
	}


	/**
	 * Shows MoreInfoData as a list inside an AlertDialog, so callers fill MoreInfoData first. The
	 * view argument is not used, and the OK button only closes the dialog.
	 */
	public void showRechargeDialog(View view){
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = mInflater.inflate(R.layout.page_scene_list, null);
		popList = (ListView)dialogView.findViewById(R.id.ListView_page_scene_list);
		popList.setDivider(null);
		// A new adapter is made per dialog; it reads MoreInfoData itself rather than a copy.
		popList.setAdapter(new MoreInfoAdapter(this));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		builder.setTitle(R.string.intelcenter_detail_info);
		builder.setIcon(R.drawable.ic_dialog_info);
		builder.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	/**
	 * Posts the reset on a Handler for the calling thread, the main thread here since it comes
	 * from a click.
	 */
	private void clearClickCounterDelayed(long delayTime){
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				clickCounter = 0;
			}
		};
		handler.postDelayed(r, delayTime);
	}
	//AlertDialog传值的ListView
	public final class MoreInfoViewHolder
	{
		/**
		 * Title and value views of one detail row.
		 */
		TextView title;
		TextView desp;
	}

	/**
	 * Lists MoreInfoData entries as title/value pairs; getItem returns null and getItemId returns
	 * 0 for every position.
	 */
	public class MoreInfoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MoreInfoAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			return MoreInfoData != null ? MoreInfoData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreInfoViewHolder holder =null;
			if(convertView ==null){
				holder = new MoreInfoViewHolder();
				convertView = mInflater.inflate(R.layout.liststyle_slaveinfo_detail, null);
				holder.title = (TextView)convertView.findViewById(R.id.slaveinfo_detail_title);
				holder.desp = (TextView)convertView.findViewById(R.id.slaveinfo_detail_desp);
				convertView.setTag(holder);
			}else{
				holder = (MoreInfoViewHolder) convertView.getTag();
			}
			// position indexes MoreInfoData directly, and both values are cast to String.
			holder.title.setText((String)MoreInfoData.get(position).get("title"));
			holder.desp.setText((String)MoreInfoData.get(position).get("desp"));
			return convertView;
		}
	}


	/**
	 * 是否是WunengS8插座
	 */
	private boolean isEplugS8(){
		// True only when a DevInfo is known and the shared device-type callback maps the handle to
		// a WunengS8Dev.
		if(dev != null){
			WuDev wDev = ShareData.getDevTypeCallback().getDevTypeClass(slave_handle);
			if(wDev != null && wDev instanceof WunengS8Dev){
				return true;
			}
		}
		return false;
	}
	
	

}
