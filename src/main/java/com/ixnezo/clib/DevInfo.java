/*
 * Holds the state of one device or gateway: identity, login and online flags, child objects, and
 * per-appliance sub-objects, plus helpers that derive display names, icons, online checks and
 * capability flags from them. Several builders copy selected fields into new DevInfo or UserInfo
 * objects, so that a remote-control panel, an RF slave or a CB lamp can be shown as a device of
 * its own. Child access goes through getObjs, which for CB devices puts virtual lamps from the
 * local lamp dictionary ahead of the stored array. Indexes built from idx_slave and num_slave
 * therefore refer to that combined array, and replaceSlave and filterSlave write changes back to
 * the objs field. checkUpdate caches upgrade trackers per handle in JniDataPool, and
 * hasCheckUpdate reports whether either cache entry exists.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongENHDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ObjLocalInfoUtil;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampDictInfo;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampInfo;
import com.ixnezo.utils.dict.LampDict.LampDict;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.JniDataPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DevInfo {

	public static final long CHECK_STATU_STABLE_SPACE = 5000;

	public static final int NT_SERVER=1;
	public static final int NT_DEVICE=2;
	public static final int NT_DEVICE_OFFLINE=3;

	/**
	 * isDevAllOnline counts DISPLAY_STAT_VIRTUAL_ONLINE on a non-slave as online when display-stat
	 * support is on, and isRealOnline requires DISPLAY_STAT_REAL_ONLINE together with is_online.
	 */
	public static final byte DISPLAY_STAT_VIRTUAL_ONLINE = 1;//经常会虚拟在线的logo
	public static final byte DISPLAY_STAT_REAL_ONLINE = 2;//真实在线的logo
	public static final byte DISPLAY_STAT_OFF_LINE = 3;//离线(灰色的logo)
	public static final byte DISPLAY_STAT_CONNECTING = 4;//连接中(黑色的logo)
	public static final byte DISPLAY_STAT_REAL_STAT = 5;//(设备打开,logo亮色;设备关闭,logo暗色)

	public static final int DR_MODE_SLAVE=0;
	public static final int DR_MODE_MASTER=1;
	public static final int DR_MODE_INDPD=2;

	/**
	 * Values for login_type; checkLoginType refuses login and shows a prompt when it equals
	 * LT_UNBIND.
	 */
	public static final int LT_NORMAL=1;
	public static final int LT_BIND=2;
	public static final int LT_UNBIND=3;

	public int last_err;
	/**
	 * Key for the JniDataPool upgrade caches and for findObjByHandle; every virtual builder copies
	 * it so the copy addresses the same device.
	 */
	public int handle;
	public String name;
	public String nickname;
	public String password;
	/**
	 * Stays 0 until assigned; getShowName formats it when there is no nickname, and
	 * buildVirtualCbLamps uses it to look up the lamp dictionary key.
	 */
	public long sn = 0L;
	public String soft_ver;
	public String upgrade_ver;
	public boolean is_login = false;
	public boolean is_online = false;
	/**
	 * Assigned only when checkUpdate creates a new tracker; if the pool already holds one, this
	 * field is left as it was.
	 */
	public PhoneHandleDevUpgrade upInfo;
	public RFSlaveUpgrade rfSlaveUpgrade;
	public boolean has_ir;
	public boolean has_rf;
	public boolean can_bind_phone;
	public boolean has_alarm;
	public boolean has_alarm_swich;
	public boolean has_area;
	/**
	 * num_objs bounds the scans in findObjBySn and findObjByHandle, while the slave loops run from
	 * idx_slave to idx_slave + num_slave - 1 of the array getObjs returns; filterSlave sets
	 * idx_slave to 0 and both counts to the number of kept slaves.
	 */
	public int num_objs;
	public int num_slave;
	public int idx_slave;
	public Obj[] objs;
	public int sub_type;
	public int ext_type;
	public byte group_id;
	public byte group_type;
	public int idx_usb_video;
	public int num_usb_video;
	public int idx_equipment;
	public int num_equipment;
	public boolean has_eq_add_by_json;
	public boolean has_eq_gencode;
	public boolean has_db_rf;
	public int num_alarm_conf_phone;
	public String phone_list[];
	public boolean has_green_net=false;
	/**
	 * Chooses the online test: slaves are judged by obj_status, other devices by is_online.
	 */
	public boolean is_slave;
	public int main_handle;
	public long main_sn;
	/**
	 * Copied from Slave.status for slave views; a value of 2 is what isDevOnline and
	 * isDevAllOnline accept for a slave.
	 */
	public int obj_status;
	public int net_type;
	public TmGInfo tm_g_info;
	public int unreadLogs;
	public EPlug eplug;
	public LinkageLanInfo la_info;
	//2.0超级智能中心设备局域网内链接信息
	public CommUdpInfo com_udp_info;
	/**
	 * Splits online devices between isTcpDev and isUdpDev; when is_online is false both return
	 * false.
	 */
	public  boolean is_udp_ctrl;
	public boolean has_belter = false;
	public int login_type;
	public short factory_type;
	public boolean factory_type_valid;

	public String vendor_id;
	public String vendor_url;
	public String developer_id;

	public AirPlug airPlug;
	public IaWaterHeater waterHeater;
	public IaWaterHeaterA9 waterHeaterA9;
	public IaAirHeater airHeater;
	public IaAirCleaner aircleaner;
	public IaElectricfan eletricFan;
	public IaAircondition aircondition;
	public IaBathHeaterAupu bathHeaterAupu;
	public IaAirHeaterYcyt airHeaterYcyt;
	/**
	 * 取值为 DISPLAY_STAT_XXX
	 */
	public byte display_stat;
	public boolean has_scene_linkage_alarm;
	public boolean has_scene_timer;
	public boolean has_scene;
	public boolean dev_ver_is_valid;
	public boolean dev_ver_is_too_low;
	public boolean status_valid;
	public boolean has_recv_flag_pkt;
	public boolean is_support_la;
	public Scene scenes[];
	public IfInfo ifInfo;

	/**
	 * 是否是从服务器同步下来的,本地不存在不用创建
	 */
	public boolean isLauncherVirtualData;
	/**
	 * 是否来自于Lan的设备,配网+局域网获取到的设备
	 */
	public boolean isLanDev = false;
	public int lan_dev_subtype;
	public int rmt_id;
	public int main_type;

	public Area[] areas;

	public long onlineStatuChangeTime;

	/**
	 * dev must not be null, because has_ir is read before SlaveSupportIR's own null check runs;
	 * any single capability flag is enough for true.
	 */
	public static boolean DevAllowAddEq(DevInfo dev){
		return dev.has_ir || SlaveSupportIR(dev)  || dev.has_rf || dev.has_eq_add_by_json
				|| dev.has_alarm;
	}

	/**
	 * 是否有支持红外的小终端
	 */
	public static boolean SlaveSupportIR(DevInfo dev) {
		if (dev == null) {
			return false;
		}
		// Every entry in the slave range is cast to Slave without a check, so that range must hold
		// only Slave objects.
		for (int i = dev.idx_slave; i < dev.idx_slave + dev.num_slave; i++) {
			if (((Slave) dev.getObjs()[i]).has_ir) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only status is copied into the temporary Obj, so any other field Obj.compareTo reads keeps
	 * its default value.
	 */
	public int compareToObj(Obj o){
		Obj myObj=new Obj();
		myObj.status=obj_status;
		return myObj.compareTo(o);
	}
	
	/**
	 * 根据标准设备,建立一一对应的虚拟设备信息
	 * @param sub_type  CLib.DEV_XXXXXX
	 */
	public DevInfo buildVirtualDevInfo(int sub_type,int ext_type){
		// Copies identity, status and version-check fields and takes the types from the arguments;
		// name and nickname are set empty, and objs and the appliance objects are not copied.
		DevInfo devinfo=new DevInfo();
		devinfo.sub_type=sub_type;
		devinfo.ext_type=ext_type;
		devinfo.handle=this.handle;
		devinfo.sn=this.sn;
		devinfo.name="";
		devinfo.nickname="";
		devinfo.is_slave = this.is_slave;
		devinfo.is_login = this.is_login;
		devinfo.is_online = this.is_online;
		devinfo.last_err = this.last_err;
		devinfo.main_handle = this.main_handle;
		devinfo.main_sn = this.main_sn;
		devinfo.obj_status = this.obj_status;
		devinfo.status_valid = this.status_valid;
		devinfo.display_stat = this.display_stat;
		devinfo.developer_id = this.developer_id;
		devinfo.dev_ver_is_valid = this.dev_ver_is_valid;
		devinfo.dev_ver_is_too_low = this.dev_ver_is_too_low;
		return devinfo;
	}

	/**
	 * 生成对应的UserInfo虚拟设备
	 */
	public UserInfo buildVirtualUserInfo(){
		// The UserInfo's only device is this same object, not a copy, so later changes to this
		// DevInfo show through it; is_login is copied first and setLogin(true) is called
		// afterwards.
		UserInfo ui = new UserInfo();
		ui.UserHandle = handle;
		ui.username = name ;
		ui.password = password;
		ui.is_phone_user = false;
		ui.is_login = this.is_login;
		ui.last_err = this.last_err;
		ui.vendor_id = this.vendor_id;
		ui.vendor_url = this.vendor_url;
		ui.num_dev = 1;
		ui.dev = new DevInfo[ui.num_dev];
		ui.dev[0] = this;
		ui.local_devExtType = ext_type;
		ui.local_nickname = nickname;
		ui.local_devtype = sub_type;
		ui.local_devsn = sn;
		ui.local_vendorid = vendor_id;
		ui.setLogin(true);

		return ui;
	}

	/**
	 * 注意，此处没有指明ui是局域网用户还是广域网用户。
	 */
	public static UserInfo buildAirPlugRcVirtualUserInfo(UserInfo ui) {
		// Returns null when panel support is off, when ui is null, or when there is no master
		// device and the recorded type is not a WukongENHDev type.
		UserInfo rcUser = null;
		if (!Config.IS_SUPPORT_WUKONG_PANEL) {
			return rcUser;
		}

		if (ui != null) {
			DevInfo me = ui.getMasterDeviceInfo();
			if (me != null) {
				rcUser = me.buildAirPlugRcVirtualUserInfo();
			} else {
				// The fallback uses the same sub_type 254 and ext_type 1 that
				// buildAirPlugRcVirtualDevInfo assigns, so both paths describe the remote control
				// with one type pair.
				if (WuDev.isMyType(WukongENHDev.class, ui.local_devtype, ui.local_devExtType)) {
					// 没有主设备信息时, 直接按本地记录的类型构造一个遥控器虚拟用户
					rcUser = new UserInfo();
					rcUser.local_devtype = 254;
					rcUser.local_devExtType = 1;
					rcUser.UserHandle = ui.UserHandle;
					rcUser.last_err = 13;

					// 拿不到遥控器信息, 昵称置空
					rcUser.local_nickname = "";
				}
			}
		}
		return rcUser;
	}

	public UserInfo buildAirPlugRcVirtualUserInfo() {
		UserInfo rcUser = null;
		if (!Config.IS_SUPPORT_WUKONG_PANEL) {
			return rcUser;
		}
	
		// buildAirPlugRcVirtualDevInfo applies the same two checks, so dev[0] is non-null whenever
		// this branch runs.
		if (WuDev.isMyType(WukongENHDev.class, sub_type, ext_type)) {
			rcUser = new UserInfo();
			rcUser.is_login = this.is_login;
			rcUser.UserHandle = handle;
			// Username and nickname both come from priv_rc.name when it is non-empty; otherwise
			// both become the empty string.
			if (airPlug != null && airPlug.priv_rc != null && !TextUtils.isEmpty(airPlug.priv_rc.name)) {
				rcUser.username = airPlug.priv_rc.name;
				rcUser.local_nickname = airPlug.priv_rc.name;
			} else {
				rcUser.username = "";
				rcUser.local_nickname = rcUser.username;
			}
			rcUser.dev = new DevInfo[1];
			rcUser.dev[0] = buildAirPlugRcVirtualDevInfo();
		}
		return rcUser;
	}

	/**
	 * 根据遥控器设置信息，构造DevInfo
	 */
	public DevInfo buildAirPlugRcVirtualDevInfo() {
		DevInfo rcInfo = null;
		if (!Config.IS_SUPPORT_WUKONG_PANEL) {
			return rcInfo;
		}
	
		if (WuDev.isMyType(WukongENHDev.class, sub_type, ext_type)) {
			rcInfo = new DevInfo();
			rcInfo.is_login = this.is_login;
			rcInfo.is_online = this.is_online;
			rcInfo.last_err = this.last_err;
			rcInfo.sub_type = 254;
			rcInfo.ext_type = 1;
			rcInfo.handle = this.handle;
			rcInfo.name = "";
			rcInfo.sn = sn;

			rcInfo.dev_ver_is_valid = dev_ver_is_valid;
			rcInfo.dev_ver_is_too_low = dev_ver_is_too_low;
			rcInfo.display_stat = display_stat;

			// The airPlug reference is shared, not copied, so the remote-control view reads the
			// same appliance state as this device.
			if (airPlug != null) {
				if (airPlug.priv_rc != null && !TextUtils.isEmpty(airPlug.priv_rc.name)) {
					rcInfo.nickname = airPlug.priv_rc.name;
				} else {
					rcInfo.nickname = "";
				}
				rcInfo.airPlug = this.airPlug;
			} else {
				rcInfo.nickname = "";
			}
		}
		return rcInfo;
	}

	/**
	 * 根据小终端句柄, 构造对应的虚拟设备信息
	 */
	public static DevInfo buildRFSlaveVirtualDevInfo(int handle, DevInfo dev) {
		// Returns null when dev is null or no slave in the slave range has the handle; otherwise
		// it returns the master device of the user built by buildRFSlaveVirtualUser.
		if (dev == null) {
			return null;
		}
		for (int i = dev.idx_slave; i < dev.idx_slave + dev.num_slave; i++) {
			Slave slave = (Slave) dev.getObjs()[i];
			if (slave.handle == handle) {
				return dev.buildRFSlaveVirtualUser(slave).getMasterDeviceInfo();
			}
		}
		return null;
	}

	/**
	 * 为网关下的每个小终端构造虚拟用户
	 */
	public static UserInfo[] buildRFSlaveVirtualUserInfos(UserInfo ui) {
		if (ui == null) {
			return null;
		}
		DevInfo me = ui.getMasterDeviceInfo();
		if (me == null) {
			return null;
		}
		// With no slaves the result is null rather than an empty array; otherwise there is one
		// user per slave, in slave-range order.
		UserInfo[] users = me.num_slave > 0 ? new UserInfo[me.num_slave] : null;
		for (int i = 0; i < me.num_slave; i++) {
			users[i] = me.buildRFSlaveVirtualUser((Slave) me.getObjs()[me.idx_slave + i]);
		}
		return users;
	}

	/**
	 * Builds the same fields as buildRFSlaveVirtualUser and also copies has_recv_flag_pkt and
	 * is_support_la, but returns the DevInfo without wrapping it in a UserInfo. Login and online
	 * flags come from this gateway; status comes from the slave.
	 */
	public DevInfo buildRFSlaveVirtualLkDev(@NonNull Slave slave) {
		DevInfo devinfo = new DevInfo();
		devinfo.is_login = this.is_login;
		devinfo.is_online = this.is_online;
		devinfo.sub_type = slave.dev_type;
		devinfo.ext_type = slave.ext_type;
		devinfo.handle = slave.handle;
		devinfo.developer_id = slave.developer_id;
		devinfo.is_slave = true;
		// If slave.dev_info is null, the exception is caught and logged, and main_handle and
		// main_sn stay 0.
		try {
			devinfo.main_handle = slave.dev_info.handle;
			devinfo.main_sn = slave.dev_info.sn;
		} catch (Exception e) {
			Log.Activity.d("xxxddd slave sn = " + slave.sn);
		}
		devinfo.sn = slave.sn;
		devinfo.obj_status = slave.status;
		devinfo.status_valid = slave.status_valid;
		devinfo.display_stat = this.display_stat;
		// Without a slave name, the nickname is the decimal sn, for example sn 1234 gives "1234".
		if (TextUtils.isEmpty(slave.name)) {
			devinfo.nickname = String.valueOf(slave.sn);
		} else {
			devinfo.nickname = slave.name;
		}
		devinfo.has_recv_flag_pkt = slave.has_recv_flag_pkt;
		devinfo.is_support_la = slave.is_support_la;
		return devinfo;
	}

	public UserInfo buildRFSlaveVirtualUser(@NonNull Slave slave) {
		DevInfo devinfo = new DevInfo();
		devinfo.is_login = this.is_login;
		devinfo.is_online = this.is_online;
		devinfo.sub_type = slave.dev_type;
		devinfo.ext_type = slave.ext_type;
		devinfo.handle = slave.handle;
		devinfo.developer_id = slave.developer_id;
		devinfo.is_slave = true;
		try {
			devinfo.main_handle = slave.dev_info.handle;
			devinfo.main_sn = slave.dev_info.sn;
		} catch (Exception e) {
			Log.Activity.d("xxxddd slave sn = " + slave.sn);
		}
		devinfo.sn = slave.sn;
		devinfo.obj_status = slave.status;
		devinfo.status_valid = slave.status_valid;
		devinfo.display_stat = this.display_stat;
		if (TextUtils.isEmpty(slave.name)) {
			devinfo.nickname = String.valueOf(slave.sn);
		} else {
			devinfo.nickname = slave.name;
		}
		// The user's handle is the slave's handle, and its username and local nickname both equal
		// the nickname chosen above.
		UserInfo ui = new UserInfo();
		ui.is_login = devinfo.is_login;
		ui.UserHandle = slave.handle;
		ui.username = devinfo.nickname;
		ui.local_nickname = ui.username;
		ui.dev = new DevInfo[]{devinfo};
		ui.local_devExtType = devinfo.ext_type;
		ui.local_devtype = devinfo.sub_type;
		return ui;
	}

	/**
	 * Collects the sn of every object with status 0 across the whole getObjs array. Virtual CB
	 * lamps are built with status 2, so they are never included; the list is passed to oneKeyBind
	 * even when it is empty.
	 */
	public void bindAllSlave() {
		Obj objs[] = getObjs();
		if (objs == null || objs.length <= 0) {
			return;
		}
		List<Long> sns = new ArrayList<>();
		for (Obj ob : objs) {
			if (ob.status == 0) {
				sns.add(ob.sn);
			}
		}
		RFDevGwInfo.oneKeyBind(this, sns);
	}

	public DevInfo(){ }

	/**
	 * objs is taken from getObjs, so for a CB device the copy stores the lamp-prefixed array;
	 * sub_type is not copied, so the copy's getObjs returns that array unchanged.
	 */
	public DevInfo(DevInfo info){
		this.is_online=info.is_online;
		this.is_login = info.is_login;
		this.last_err=info.last_err;
		this.handle=info.handle;
		this.num_objs=info.num_objs;
		this.num_slave=info.num_slave;
		this.idx_slave=info.idx_slave;
		this.objs=info.getObjs();
		this.com_udp_info=info.com_udp_info;
	}

	/**
	 * 获取此设备图标
	 */
	public static int getDevImg(int devType) {
		// Maps type codes to icon resources; 21 and 22 share one icon, and any other code gets
		// device_unknown.
		int imgId = R.drawable.device_unknown;
		switch (devType) {
			case 0:
				imgId = R.drawable.device_007;
				break;
			case 1:
				imgId = R.drawable.device_001e;
				break;
			case 3:
				imgId = R.drawable.device_003;
				break;
			case 6:
				imgId = R.drawable.device_006;
				break;
			case 8:
				imgId = R.drawable.device_008;
				break;
			case 9:
				imgId = R.drawable.device_807;
				break;
			case 16:
				imgId = R.drawable.device_808;
				break;
			case 21:
			case 22:
				imgId = R.drawable.dev_eplug;
				break;
			case 48:
				imgId = R.drawable.dev_ia_airconditioner;
				break;
			case 49:
				imgId = R.drawable.dev_ia_waterheater;
				break;
			case 50:
				imgId = R.drawable.dev_ia_heater;
				break;
			case 51:
				imgId = R.drawable.dev_ia_aircleaner;
				break;
			case 52:
				imgId = R.drawable.dev_ia_fan;
				break;
			default:
				imgId = R.drawable.device_unknown;
		}
		return  imgId;
	}

	/**
	 * 获取此设备图标
	 */
	public static int getDevImgLine(int dev_type) {
		// Line-style variants of getDevImg: codes 16 and 48 to 52 reuse the same icons, and 21 and
		// 22 have no case here, so they get device_unknown.
		int imgDevTypeId = R.drawable.device_unknown;
		switch(dev_type)
		{
			case 0:
				imgDevTypeId = R.drawable.device_007_line;
				break;
			case 1:
				imgDevTypeId = R.drawable.device_001e_line;
				break;
			case 3:
				imgDevTypeId = R.drawable.device_003_line;
				break;
			case 6:
				imgDevTypeId = R.drawable.device_006_line;
				break;
			case 8:
				imgDevTypeId = R.drawable.device_008_line;
				break;
			case 9:
				imgDevTypeId = R.drawable.device_807_line;
				break;
			case 16:
				imgDevTypeId = R.drawable.device_808;
				break;
			case 48:
				imgDevTypeId = R.drawable.dev_ia_airconditioner;
				break;
			case 49:
				imgDevTypeId = R.drawable.dev_ia_waterheater;
				break;
			case 50:
				imgDevTypeId = R.drawable.dev_ia_heater;
				break;
			case 51:
				imgDevTypeId = R.drawable.dev_ia_aircleaner;
				break;
			case 52:
				imgDevTypeId = R.drawable.dev_ia_fan;
				break;
		}
		return  imgDevTypeId;
	}

	public boolean isTcpDev() {
		return is_online && !is_udp_ctrl;
	}

	public boolean isUdpDev() {
		return is_online && is_udp_ctrl;
	}

	/**
	 * 获取显示的用户名，如果设置的昵称不为空，则显示昵称, 否则显示格式化后的sn
	 */
	public String getShowName() {
		// A null or empty nickname falls back to whatever MyUtils.formatSnShow makes of sn.
		if (nickname != null && !nickname.isEmpty()) {
			return nickname;
		}
		return MyUtils.formatSnShow(sn);
	}

	/**
	 * Unlike getShowName, this falls back to name rather than to a formatted sn.
	 */
	public String getShowNickorName() {
		if (nickname == null || nickname.equals("")) {
			return this.name;
		} else {
			return this.nickname;
		}
	}

	/**
	 * 是否是路由型主机
	 */
	public boolean isRouteHoset() {
		// True only for sub_type 0, 6 or 9.
		return sub_type == 6
				|| sub_type == 0
				||  sub_type == 9;
	}

	public boolean isRFGwDev() {
		return MyUtils.isGwDevice(sub_type, ext_type);
	}

	public static boolean isMcbGw10(int subType, int extType) {
		return subType == Slave.IJ_RFGW && extType == Slave.ETYPE_IJ_RFGW_S10;
	}

	public static boolean isMcbGw3(int subType, int extType) {
		return subType == Slave.IJ_RFGW && extType == Slave.ETYPE_IJ_RFGW_3;
	}

    /**
     * 是否是小终端
     */
    public boolean isSlave() {
        // An IJ_RFGW sub_type that MyUtils.isGwDevice does not accept as a gateway is treated as a
        // slave.
        return sub_type == Slave.IJ_RFGW && !isRFGwDev();
    }

	/**
	 * Swaps in a new Slave for the stored one with the same handle and returns false when no slave
	 * in range matches.
	 */
	public boolean replaceSlave(Slave slave) {
		Obj[] objs = getObjs();
		if (objs == null || num_slave <=0 || slave == null) {
			return false;
		}
		// The loop is also bounded by objs.length, so counts larger than the array cannot index
		// past its end.
		for (int i = idx_slave; i < idx_slave + num_slave && i < objs.length; ++i) {
			if (objs[i].handle == slave.handle) {
				// dev_info is set first, so the new slave already points at this gateway when the
				// light-info and type helpers receive it.
				slave.dev_info = this;
				RFDevGwInfo.replaceRfLightInfo((Slave)objs[i], slave);
				ObjLocalInfoUtil.getInstance().setObjType(slave);
				objs[i] = slave;
				// getObjs may place virtual lamps in front, so off is how many entries precede the
				// stored array. Example: 2 lamps and 3 stored entries give 5 and off = 2, and a
				// match at index 3 is written to this.objs[1]. Lamp positions (i < off) are not
				// written back.
				int off = objs.length - (this.objs == null ? 0 : this.objs.length);
				if (objs != this.objs && i >= off) {
					this.objs[i - off] = slave;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 过滤网关下的小终端: 去掉sn或类型无效的, 以及本地标记为无效且不在线、非待绑定的
	 */
	public void filterSlave() {
		// Only gateways are filtered; a kept slave needs a nonzero sn, dev_type and ext_type.
		if (!isRFGwDev()) {
			return;
		}
		Obj[] objs = getObjs();
		if (objs == null || objs.length == 0) {
			return;
		}
		ArrayList<Slave> slaves = new ArrayList<>();
		LocalSlaveInfoUtils utils = new LocalSlaveInfoUtils();
		for (Obj ob : objs) {
			if (!(ob instanceof Slave)) {
				continue;
			}
			Slave slave = (Slave) ob;
			if (slave.sn == 0 || slave.dev_type == 0 || slave.ext_type == 0) {
				continue;
			}
			// Status 0 or 2 clears the slave's local invalid mark; any other status drops the
			// slave if it is marked invalid locally.
			if (slave.status == 0 || slave.status == 2) {
				utils.setSlaveInvalid(slave.sn, false);
			} else if (utils.isSlaveInvalid(slave.sn)) {
				continue;
			}
			slaves.add(slave);
		}
		// The counts are read from the list after filterGwSlaves has run.
		RFDevGwInfo.filterGwSlaves(this, slaves);
		num_objs = slaves.size();
		num_slave = slaves.size();
		// Afterwards the stored array holds only slaves starting at index 0; with none kept it
		// becomes null.
		idx_slave = 0;
		Obj[] newObjs = null;
		if (num_slave > 0) {
			newObjs = new Obj[num_slave];
			for (int i = 0; i < num_slave; i++) {
				newObjs[i] = slaves.get(i);
			}
		}
		setObjs(newObjs);
	}

	/**
	 * True once checkUpdate has cached either tracker for this handle.
	 */
	public boolean hasCheckUpdate() {
		return JniDataPool.getInstance().getWifiDevUpgradeInfo(handle) != null
				|| JniDataPool.getInstance().getSlaveUpgradeInfo(handle) != null;
	}

	/**
	 * On the first call for a handle it creates and caches the Wi-Fi tracker, plus an RF slave
	 * tracker for gateways; later calls only refresh the cached ones.
	 */
	public void checkUpdate() {
		PhoneHandleDevUpgrade mInfo = JniDataPool.getInstance().getWifiDevUpgradeInfo(handle);
		if (mInfo == null) {
			mInfo =new PhoneHandleDevUpgrade(CLibApplication.getAppContext(), this);
			JniDataPool.getInstance().putWifiDevUpgradeInfo(handle, mInfo);
			upInfo = mInfo;
		} else {
			mInfo.refreshUpInfo(this);
		}
		if (isRFGwDev()) {
			RFSlaveUpgrade upgrade = JniDataPool.getInstance().getSlaveUpgradeInfo(handle);
			if (upgrade == null) {
				upgrade = RFSlaveUpgrade.buildInstance(this);
				JniDataPool.getInstance().putSlaveUpgradeInfo(handle, upgrade);
				rfSlaveUpgrade = upgrade;
			} else {
				upgrade.refreshUpInfo(this);
			}
		}
	}

	public boolean isWifiUpgrading() {
		return upInfo != null && upInfo.isUpgrading();
	}

	public boolean isSlaveUpgrading() {
		return rfSlaveUpgrade != null && rfSlaveUpgrade.isUpgrading();
	}

	/**
	 * Requires login, online and a Wi-Fi tracker whose current status is 0.
	 */
	public boolean isUpgradeRead() {
		return is_login && is_online && upInfo != null && upInfo.getCurrentStatus() == 0;
	}

	/**
	 * Checks only the first num_objs entries of the array from getObjs, skips nulls and returns
	 * the first match.
	 */
	public Obj findObjBySn(long sn) {
		Obj objs[] = getObjs();
		if (objs == null || objs.length == 0) {
			return null;
		}
		for (int i = 0; i < num_objs; ++i) {
			if (objs[i] == null) {
				continue;
			}
			if (objs[i].sn == sn) {
				return objs[i];
			}
		}
		return null;
	}

	public void setObjs(Obj[] objs) {
		this.objs = objs;
	}

	/**
	 * 根据本地记录的灯信息, 构造CB设备下的虚拟灯
	 */
	public ArrayList<Slave> buildVirtualCbLamps() {
		// An empty or missing dictionary entry gives an empty list. Each call builds new SlaveCb
		// objects and requests a handle for each from MyUtils.requestHandleFromSDK, so separate
		// calls return different instances.
		ArrayList<Slave> lamps = new ArrayList<>();
		String key = LampDict.getInstance().getLampDictKey(sn);
		String json = LampDict.getInstance().getmCbDict().getString(key, "");
		if (TextUtils.isEmpty(json)) {
			return lamps;
		}
		try {
			LampDictInfo dictInfo = JSONObject.parseObject(json, LampDictInfo.class);
			if (dictInfo != null && dictInfo.lamps != null) {
				for (int i = 0; i < dictInfo.lamps.size(); i++) {
					LampInfo lamp = dictInfo.lamps.get(i);
					// Null lamp entries are skipped; a parse or build exception is caught, and
					// lamps already added before it stay in the result.
					if (lamp == null) {
						continue;
					}
					SlaveCb cb = new SlaveCb();
					cb.dev_type = 30;
					cb.ext_type = 151;
					cb.id = MyUtils.byteListToArray(lamp.id);
					cb.name = lamp.name;
					cb.handle = MyUtils.requestHandleFromSDK();
					// The lamp's sn is read as a long from its id bytes starting at offset 0.
					cb.sn = MyUtils.getLong(MyUtils.byteListToArray(lamp.id), 0);
					cb.status = 2;
					cb.dev_info = this;
					lamps.add(cb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lamps;
	}

	/**
	 * CB设备时, 虚拟灯排在前面, 其后为真实的子设备
	 */
	public Obj[] getObjs() {
		// Example: 2 lamps and 3 stored objects give 5 entries, and index 3 maps to this.objs[1];
		// when objs is null, the result holds only the lamps.
		if (!MyUtils.isCbDevice(sub_type, ext_type)) {
			return this.objs;
		}
		ArrayList<Slave> lamps = buildVirtualCbLamps();
		if (lamps == null) {
			return this.objs;
		}
		Obj[] result = new Obj[(this.objs == null ? 0 : this.objs.length) + lamps.size()];
		for (int i = 0; i < result.length; i++) {
			if (i < lamps.size()) {
				result[i] = lamps.get(i);
			} else {
				result[i] = this.objs[i - lamps.size()];
			}
		}
		return result;
	}

	/**
	 * Same bounded scan as findObjBySn, matching on handle.
	 */
	public Obj findObjByHandle(int handle) {
		Obj objs[] = getObjs();
		if (objs == null || objs.length == 0) {
			return null;
		}
		for (int i = 0; i < num_objs; ++i) {
			if (objs[i] == null) {
				continue;
			}
			if (objs[i].handle == handle) {
				return objs[i];
			}
		}
		return null;
	}

	/**
	 * 是否存在子设备上是否存在某个在线的小终端
	 */
	public boolean isExistOnlineSlave(int dev_type, int ext_type){
		// Scans the whole array, not only the slave range, and needs status 2 together with an
		// exact dev_type and ext_type match.
		Obj objs[] = getObjs();
		if (objs == null) {
			return false;
		}

		for (int i = 0; i < objs.length; ++i) {
			if (objs[i] instanceof Slave) {
				Slave slave = (Slave) objs[i];
				if (slave.status != 2) {
					continue;
				}

				if (slave.dev_type == dev_type && slave.ext_type == ext_type) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first Slave in the slave range whose status is 2, or null.
	 */
	public Slave getFirstOnlineSlave() {
		Obj objs[] = getObjs();
		for (int i = idx_slave; i < idx_slave + num_slave; i++) {
			if (objs[i] instanceof Slave) {
				Slave slave = (Slave) objs[i];
				if (slave.status != 2) {
					continue;
				}
				return slave;
			}
		}
		return null;
	}

	/**
	 * Unmatched codes keep the slave_unkown_type string; 10, 4096 and 12288 have names here but no
	 * icon in getDevImg.
	 */
	public String getDevtypeName(Context ctx, int type) {
		String cue_result = ctx.getString(R.string.slave_unkown_type);
		switch (type) {
			case 0:
				cue_result = ctx.getString(R.string.slave_007);
				break;
			case 1:
				cue_result = ctx.getString(R.string.slave_001);
				break;
			case 3:
				cue_result = ctx.getString(R.string.slave_003);
				break;
			case 6:
				cue_result = ctx.getString(R.string.slave_006);
				break;
			case 8:
				cue_result = ctx.getString(R.string.slave_008);
				break;
			case 21:
			case 22:
				cue_result = ctx.getString(R.string.slave_101);
				break;
			case 9:
				cue_result = ctx.getString(R.string.slave_807);
				break;
			case 16:
				cue_result = ctx.getString(R.string.slave_808);
				break;
			case 10:
				cue_result = ctx.getString(R.string.fansbox);
				break;
			case 4096:
				cue_result = ctx.getString(R.string.slave_lan_scan);
				break;
			case 12288:
				cue_result = ctx.getString(R.string.slave_ia);
				break;
		}
		return cue_result;
	}

	/**
	 * 是否存在未绑定的小终端(小终端和混合app中有用)
	 */
	public boolean rfGwFoundNotBindSlave() {
		Obj objs[] = getObjs();
		// Only a non-slave IJ_RFGW device is checked; any slave-range entry with status 0 gives
		// true.
		if(sub_type != Slave.IJ_RFGW || is_slave) {
			return false;
		}
		for (int i = idx_slave; i < idx_slave + num_slave; i++) {
			if (objs[i].status == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否存在未绑定的小终端(小终端和混合app中有用)
	 */
	public boolean rfGwFindHutlonNotBindSlave() {
		Obj objs[] = getObjs();
		if(sub_type != Slave.IJ_RFGW || is_slave) {
			return false;
		}
		for (int i = idx_slave; i < idx_slave + num_slave; i++) {
			Obj ob = objs[i];
			if (ob instanceof Slave) {
				Slave slave = (Slave) ob;
				// Same as rfGwFoundNotBindSlave, but the entry must also be a Slave with ext_type
				// ETYPE_IJ_RFDEV_HUTLON.
				if (slave.status == 0 && slave.ext_type == Slave.ETYPE_IJ_RFDEV_HUTLON) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isJoinedOtherCommunity() {
		// True only with linkage support, a valid la_info that has is_la_new set, and a nonzero
		// home_id.
		if (!Config.getInstance().is_support_linkage) {
			return false;
		}
		if (la_info == null || !la_info.is_valid || !la_info.is_la_new) {
			return false;
		}
		if (la_info.home_id == 0) {
			return false;
		}
		return true;
	}

	public boolean isNewS3GwDev() {
		if (!Config.getInstance().is_support_linkage) {
			return false;
		}
		// True only for an IJ_RFGW with ETYPE_IJ_RFGW_3 when linkage support is on and
		// isJoinedOtherCommunity is false; isNewMacbeeDev applies the same rule to ext_type 153.
		if (sub_type != Slave.IJ_RFGW || ext_type != Slave.ETYPE_IJ_RFGW_3) {
			return false;
		}
		return !isJoinedOtherCommunity();
	}

	public boolean isNewMacbeeDev() {
		if (!Config.getInstance().is_support_linkage) {
			return false;
		}
		if (sub_type != Slave.IJ_RFGW || ext_type != 153) {
			return false;
		}
		return !isJoinedOtherCommunity();
	}

	public String getGroupDevShowShortName() {
		DevInfo info = null;
		Obj objs[] = getObjs();
		if (objs != null && objs.length > 0) {
			// Uses the parent recorded on the first child. Without children, or with a null
			// dev_info on that child, it formats this device's sn; otherwise it uses that parent's
			// nickname, or its formatted sn when the nickname is empty.
			info = objs[0].dev_info;
		}
		return info == null ? MyUtils.FormatSnLastSet(this.sn) : TextUtils.isEmpty(info.nickname) ? MyUtils.FormatSnLastSet(info.sn) : info.nickname;
	}

	public ArrayList<Obj> getUnbindObjs() {
		// Never returns null; it collects every status-0 object across the whole array.
		Obj objs[] = getObjs();
		ArrayList<Obj> result = new ArrayList<>();
		if (objs == null || objs.length <= 0) {
			return result;
		}
		for (Obj ob : objs) {
			if (ob.status == 0) {
				result.add(ob);
			}
		}
		return result;
	}

	/**
	 * The same checks as isJoinedOtherCommunity, without requiring a nonzero home_id.
	 */
	public boolean isLinkageLanDev() {
		if (!Config.getInstance().is_support_linkage) {
			return false;
		}
		if (la_info == null || !la_info.is_valid || !la_info.is_la_new) {
			return false;
		}
		return true;
	}

	public boolean isSupportChangePwd() {
		// Without linkage support every device allows a password change; with it, linkage LAN and
		// LA devices do not.
		if (!Config.getInstance().is_support_linkage) {
			return true;
		}
		if (isLinkageLanDev() || isSupportLa()) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isSupportLa() {
		// 以has_recv_flag_pkt是否为true为准则
		if (is_support_la && has_recv_flag_pkt) {
			return true;
		}
		return com_udp_info != null && com_udp_info.has_recv_flag_pkt && com_udp_info.is_support_la;
	}

	/**
	 * 2.0的超级智能中心设备是否支持定制型联动
	 */
	public boolean isSupportCustomLa() {
		// Decided only by com_udp_info; a device without it returns false.
		return com_udp_info != null && com_udp_info.has_recv_flag_pkt && com_udp_info.is_support_custom_la;
	}

	public boolean isEplug() {
		if (sub_type == Slave.IJ_101 || sub_type == Slave.IJ_102) {
			return true;
		}
		return false;
	}

	public boolean supportLightFading() {
		if (sub_type == Slave.IJ_RFGW) {
			if (ext_type == Slave.ETYPE_IJ_RFGW_6621 || ext_type == Slave.ETYPE_IJ_RFGW_2) {
				// Passes when MyUtils.compareTo of soft_ver against the threshold is 0 or more.
				// S10 gateways pass at any version, and other ext types or non-gateway devices get
				// false.
				if (MyUtils.compareTo(soft_ver, "4.0.0") >= 0) {
					return true;
				}
			} else if (ext_type == Slave.ETYPE_IJ_RFGW_3 || ext_type == Slave.ETYPE_IJ_RFGW_4
					|| ext_type == Slave.ETYPE_IJ_RFGW_9) {
				if (MyUtils.compareTo(soft_ver, "3.3.6") >= 0) {
					return true;
				}
			} else if (ext_type == Slave.ETYPE_IJ_RFGW_S10) {
				return true;
			}
		}
		return false;
	}

	public boolean isVirturalDev() {
		return sub_type == Slave.IJ_VIRTUAL_DEV;
	}

	public boolean isDevOnline() {
		// A slave must have both the is_online flag copied from its gateway and obj_status 2.
		boolean result = true;
		if (this.is_slave) {
			result = is_online && obj_status == 2;
		} else {
			result = is_online;
		}
		return result;
	}

	public boolean isDevAllOnline() {
		boolean result = true;
		// A virtual device whose ext_type is not 1 is always reported online. Unlike isDevOnline,
		// a slave is judged only by obj_status here.
		if (!isVirturalDev() || ext_type == 1 ) {
			if (Config.getInstance().is_support_dev_display_stat) {
				if (!is_slave && display_stat == DISPLAY_STAT_VIRTUAL_ONLINE) {
					return true;
				}
			}
			if (is_slave) {
				result = obj_status == 2;
			} else {
				result = is_online;
			}
		}
		return result;
	}

	public boolean isRealOnline() {
		return display_stat == DISPLAY_STAT_REAL_ONLINE && is_online;
	}

	/**
	 * Reports a low version only when linkage support is on and the version check is valid.
	 */
	public boolean isDevVersionLow() {
		if (!Config.getInstance().is_support_linkage) {
			return false;
		}
		if (!dev_ver_is_valid) {
			return false;
		}
		return dev_ver_is_too_low;
	}

	public boolean isDiffSqlDevInfo(@NonNull DevInfo old) {
		boolean result;
		// Null and empty nicknames count as equal. The result is true when the nicknames differ or
		// the types differ; for example null versus "" with the same types gives false.
		if (TextUtils.isEmpty(nickname)) {
			if (TextUtils.isEmpty(old.nickname)) {
				if (isDiffType(old.sub_type, old.ext_type)) {
					result = true;
					return result;
				} else {
					result = false;
					return result;
				}
			} else {//nickname为空，old的 nickname非空
				result = true;
				return result;
			}
		} else {
			if (TextUtils.isEmpty(old.nickname)) {//nickname非空，old的 nickname为空
				result = true;
				return result;
			} else {
				if (nickname.equals(old.nickname)) {
					if (isDiffType(old.sub_type, old.ext_type)) {
						result = true;
						return result;
					} else {
						result = false;
						return result;
					}
				} else {
					result = true;
					return result;
				}
			}
		}
	}

	public boolean isDiffType(int type , int extType) {
		return (sub_type != type || ext_type != extType);
	}

	/**
	 * Reads the objs field directly, not getObjs, and looks only at its first entry. That entry
	 * must have type 1 and a dev_type of IJ_803 or IJ_003, or the result is 0.
	 */
	public static int getSlavehandle1FromDev(DevInfo dev) {
		if (dev == null || dev.objs == null || dev.objs[0] == null) {
			return 0;
		}
		if (dev.objs[0].type == 1) {
			Slave slave = (Slave) dev.objs[0];
			if (slave.dev_type == Slave.IJ_803 || slave.dev_type == Slave.IJ_003) {
				return slave.handle;
			}
		}
		return 0;
	}

	public static String getUUID(Context context) {
		// Reads the identifier from internal storage first. If that file is absent, it moves the
		// one from external storage into internal storage, and if neither exists it generates one
		// with MyUtils.getUUID.
		String result = "";
		File file = new File(context.getFilesDir().getPath(), "ihome_p_uuid.txt");
		FileInputStream fis = null;
		boolean needCrate = false;
		try {
			if (file.exists()) {
				fis = new FileInputStream(file);
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				result = new String(buffer, "utf-8");
			} else {
				File sdFile = new File(Environment.getExternalStorageDirectory(), "ihome_p_uuid.txt");
				if (sdFile.exists()) {
					fis = new FileInputStream(sdFile);
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					result = new String(buffer, "utf-8");
					// 从sdcard读出后删除sdcard上的文件，再写入内部存储
					if (!sdFile.delete()) {
						Log.Activity.e("zzzccc delete file failed.");
					}
					needCrate = true;
				} else {
					result = MyUtils.getUUID(context);
					needCrate = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Writing the value to the internal file lets later calls take the first branch; a false
		// result from createNewFile is only logged, since the output stream opens the file anyway.
		if (needCrate) {
			FileOutputStream fout = null;
			try {
				if (!file.createNewFile()) {
					Log.Activity.e("zzzccc create new file failed.");
				}
				fout = new FileOutputStream(file);
				fout.write(result.getBytes("utf-8"));
				fout.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public static boolean checkLoginType(int handle, Activity activity, Context context) {
		// Returns true for an unknown handle; only a device whose login_type is LT_UNBIND gets the
		// dialog and a false result.
		boolean canLogin = true;
		DevInfo dev = CLib.DevLookup(handle);
		if (null != dev && dev.login_type == LT_UNBIND) {
			new CustomDialog(activity).setMessage((context.getString(R.string.bind_phone_authority_tip)))
					.setTitle((context.getString(R.string.common_prompt)))
					.setCancelable(true)
					.setPositiveButton(context.getString(R.string.common_ok),
							new CustomDialogInterface.OnClickListener() {
								@Override
								public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
									dialog.dismiss();
								}
							}).show();
			canLogin = false;
		}
		return canLogin;
	}
}
