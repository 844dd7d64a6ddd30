/*
 * Describes one device on top of Obj. It gathers the dev_type, ext_type and RF sub-type codes that
 * the switches here and other code compare against, plus the per-device state fields that other
 * code fills in. The online checks read the status field inherited from Obj, where 2 means online.
 * isRealOnline adds a display-state rule taken from Config. The RF history helpers walk
 * rfdev.chi.hiscurve_info, and getImage maps dev_type to a drawable. setShortcutPower sends its
 * request through CLib with the inherited handle and copies the values into shortcuts_onoff only
 * after the call succeeds.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class Slave extends Obj {
	public static final int IJ_CHIFFO = 0x1f;
	public static final int IJ_HTC_HP = 0x1c;
	public static final int IJ_LEDE = 0x1a;
	public static final int IJ_PDC_JCX = 0x1b;
	public static final int IJ_TMC_JNB = 0x18;
	public static final int IJ_TMC_YL = 0x19;
	public static final int IJ_HXPBJ = 0x51;
	public static final int IJ_QPCP = 0x52;
    public static final int IJ_QP_POT = 0x53;
	/**
	 * IJ_CZWK and IJ_XYWKQ share 0x54, so a dev_type of 0x54 matches both names, and one switch
	 * can carry only one of them as a case label.
	 */
	public static final int IJ_CZWK = 0x54;
    public static final int IJ_XYWKQ = 0x54;

    public static final int IJ_TL_TEMP = 0x50;

    /*
     * 主设备类型
     */
    public static final int IJ_IFANBOX = 0x96;
    public static final int IJ_WKQ = 0x60;

    public static final int IJ_OPT = 0x20; //可编程遥控器
    public static final int IJ_VIRTUAL_DEV = 0xfe; // 虚拟设备
    public static final int IJ_PAD_MUSIC = 0x64; // 智能控制面板
    public static final int IJ_RFGW = 0x1e; // RF 网关扩展
    public static final int IJ_AIRCONDITION = 0x30; // 空调
    public static final int IJ_WATERHEATER = 0x31;  // 热水器
    public static final int IJ_AIRHEATER = 0x32;    // 风暖
    public static final int IJ_AIRCLEANER = 0x33;   // 空气净化器
    public static final int IJ_ELECTRICFAN = 0x34;  // 电风扇
    public static final int IJ_BATHHEATER_AUPU = 0x35;  // 浴霸
    public static final int IJ_ZH_CURTAIN = 0x65;
    public static final int IJ_MAINTYE_SCAN = 0x1000;
    public static final int IJ_MAINTYE_UNKONWN = 0x2000;
    public static final int IJ_MAINTYE_IA = 0x3000;
    /**
     * Same value as IJ_WKQ (0x60), so either name matches the same dev_type.
     */
    public static final int IJ_THERMOTAT = 0x60;
    public static final int IJ_YINSU_WIFI_LIGHT = 0x71;
    public static final int IJ_SUBTYPE_UNKOWN = 0xff;
    public static final int IJ_EXTTYPE_UNKOWN = 0xff;

    public static final int IJ_HOMESERVER = 0x92;
    /*
     * 子设备类型
     */
    public static final int IJ_006 = 6;
    public static final int IJ_001 = 1;
    /**
     * Equal to IJ_001, so getImage and SlaveStatInfo.getDevInfoTitle handle both through their
     * IJ_001 branch.
     */
    public static final int IJ_001E = 1;
    public static final int IJ_002 = 2;
    public static final int IJ_003 = 3;
    public static final int IJ_008 = 8;
    /**
     * IJ_007 is 0, which is the default value of an int field, so a dev_type that was never
     * assigned reads as IJ_007 and getImage shows device_007 for it.
     */
    public static final int IJ_007 = 0;
    public static final int IJ_807 = 9;
    public static final int IJ_FANSBOX = 10;
    public static final int IJ_808 = 16;
    public static final int IJ_101 = 21;
    public static final int IJ_102 = 22;
    public static final int IJ_835_JS = 0x59;
    public static final int IJ_838_YT = 0x61;
    public static final int IJ_101_OEM = 0x55;
    public static final int IJ_803 = 0x37;

    /**
     * ext_type codes: the same numbers recur under many names (the value 1 alone appears more than
     * a dozen times), so an ext_type number by itself cannot tell these names apart and has to be
     * read together with the dev_type.
     */
    public static final int ETYPE_IJ_101_0 = 0;
    public static final int ETYPE_IJ_101_1 = 1;
    public static final int ETYPE_IJ_101_3 = 3;
    public static final int ETYPE_IJ_101_7 = 7;
    public static final int ETYPE_IJ_101_8 = 8;
    public static final int ETYPE_IJ_101_9 = 9;
    public static final int ETYPE_IJ_101_86 = 19;
    public static final int ETYPE_IJ_101_EB = 1;
    public static final int ETYPE_IJ_101_QL = 1;
    public static final int ETYPE_IJ_101_SA = 2;
    public static final int ETYPE_IJ_101_USB = 2;

    public static final int ETYPE_838_YT = 1;
    public static final int ETYPE_IJ_003_HS = 1;
    public static final int ETYPE_IJ_003_C2 = 2;
    public static final int ETYPE_IJ_003_C3 = 3;
    public static final int ETYPE_IJ_812_AH_5331P = 1;
    public static final int ETYPE_IJ_812_AH_HT5C05P = 2;
    public static final int ETYPE_IJ_812_AH_9505R = 3;
    public static final int intETYPE_IJ_813_HK = 1;
    public static final int ETYPE_IJ_813_NB = 2;
    public static final int ETYPE_IJ_816_LCYT = 1;
    public static final int ETYPE_IJ_820_GX = 1;
    public static final int ETYPE_IJ_821_CH = 1;
    public static final int ETYPE_IJ_822_JNB = 1;
    public static final int ETYPE_IJ_823_YL = 1;
    public static final int ETYPE_IJ_824_HTC = 1;
    public static final int ETYPE_IJ_830_LEDE = 1;
    public static final int ETYPE_IJ_840_JCX = 1;
    public static final int ETYPE_IJ_MAIN = 1;
    public static final int ETYPE_IJ_MAX = 255;
    public static final int ETYPE_IJ_YINSU_WIFI = 2;
    public static final int ETYPE_IJ_WK_GD_H_16A = 49;
    public static final int ETYPE_IJ_WK_GD_B_16A = 50;

    public static final int ETYPE_IJ_RFDEV_STM32 = 33;
    public static final int ETYPE_IJ_RFDEV_LED_LAMP = 34;
    public static final int ETYPE_IJ_RFDEV_DOOR_LOCK = 35;
    public static final int ETYPE_IJ_RFDEV_DOOR_MAGNET = 36;
    public static final int ETYPE_IJ_RFDEV_DHX_SWITCH = 37;
    public static final int ETYPE_IJ_RFDEV_YT_DOOR_LOCK = 38;
    public static final int ETYPE_IJ_RFDEV_LED_LAMP_HEF = 42;
    public static final int ETYPE_IJ_RFDEV_HUTLON = 49;
    public static final int ETYPE_IJ_RFDEV_DHXZH_SWITCH = 75;
    public static final int ETYPE_IJ_RFDEV_DHXCP_SWITCH = 76;
    public static final int ETYPE_IJ_RFDEV_DHXMl_SWITCH = 102;
    public static final int ETYPE_IJ_RFDEV_DHXZH_SWITCH_V2 = 145;
    public static final int ETYPE_IJ_RFDEV_DHXCP_SWITCH_V2 = 146;

    public static final int ETYPE_IJ_RFGW_6621 = 1;
    public static final int ETYPE_IJ_RFGW_2 = 2;
    public static final int ETYPE_IJ_RFGW_3 = 3;
    public static final int ETYPE_IJ_RFGW_4 = 4;
    public static final int ETYPE_IJ_RFGW_9 = 104;
    public static final int ETYPE_IJ_RFGW_CB = 152;
    public static final int ETYPE_IJ_RFGW_JZ = 153;
    public static final int ETYPE_IJ_RFGW_S10 = 157;
    public static final int ETYPE_IJ_RFGW_S11 = 158;
    public static final int ETYPE_IJ_RFGW_S12 = 159;
    public static final int ETYPE_IJ_RFGW_S13 = 160;
    public static final int ETYPE_IJ_RFGW_S7_1 = 165;
    public static final int ETYPE_IJ_RFGW_S7_2 = 166;
    public static final int ETYPE_IJ_RFGW_S7_3 = 167;
    public static final int ETYPE_IJ_RFGW_S7_4 = 168;

    public static final int ETYPE_LEDE_HAIPAI = 3;
    public static final int ETYPE_LEDE_L5 = 2;
    public static final int ETYPE_LEDE_JIADE = 4;
    public static final int ETYPE_IJ_TEST_CAR_WK = 1;
    public static final int ETYPE_IJ_TEST_XY = 6;
    public static final int ETYPE_IJ_IFANBOX = 1;

    public static final int ETYPE_IJ_QP_POT = 1;
    public static final int ETYPE_IJ_QP_PBJ = 2;

    public static final int ETYPE_IJ_TL_HEATER = 1;

    public static final int ETYPE_IJ_XY_WKQ = 3;
    public static final int ETYPE_IJ_ZH_CURTAIN = 1;
    public static final int ETYPE_IJ_CHIFFO_FlOOR_HEATER = 1;
    public static final int ETYPE_IJ_EB_USB = 1;
    public static final int ETYPE_IJ_EB_NO_USB = 2;
    public static final int ETYPE_IJ_EB_JNB_GLOBAL = 3;
    public static final int ETYPE_IJ_EB_JNB_WATER_DROP = 4;
    public static final int ETYPE_IJ_EB_FOXCONN = 5;

    public static final int ETYPE_IJ_EB_YHFY = 7;
    public static final int ETYPE_IJ_EB_YHFY_CN = 8;

    public static final int ETYPE_IJ_EB_S8 =0x20;
    public static final int ETYPE_IJ_IXNEZO_THERMOSTAT = 8;
    public static final int ETYPE_IJ_IXNEZO_LINKON = 9;
    public static final int ETYPE_IJ_IXNEZO_THERMOSTAT_WEB = 10;
    public static final int ETYPE_IJ_SBT_THER = 4;
    /* 808 的 ext_type 类型 */
    public static final int ETYPE_IJ_808_HOUSE = 1;
    public static final int ETYPE_IJ_808_BUSINESS = 2;
    public static final int ETYPE_IJ_808_H_WX_10A = 3;
    public static final int ETYPE_IJ_808_B_10A = 4;
    public static final int ETYPE_IJ_808_H_GALA_10A = 5;
    public static final int ETYPE_IJ_808_H_GALA_16A = 6;
    public static final int ETYPE_IJ_808_H_ENH_16A = 7;
    public static final int ETYPE_IJ_808_CN2_0 = 8;
    public static final int ETYPE_IJ_808_ITL = 9;
    public static final int ETYPE_IJ_808_H_ENH_16A_NO_INPUT = 11;
    public static final int ETYPE_IJ_808_AJ = 12;
    public static final int ETYPE_IJ_808_GER = 14;    // 德国专用型


    public static final int AIRPLUG_RC_PANEL = 0x1;

    public int uptime;// 设备重启时间
    public int online;
    public int dev_type;//设备类型
    public int ext_type;//扩展类型
    public TmGInfo tm_g_info;
    public String developer_id;//开发商id
    public int area_handle;//设备在的归属分组
    public int bind_error;//绑定错误
    public CommTimerInfo comm_timer;
    public int masterDevHandle;
    public boolean is_master_dev; //是否是主设备
    public long other_master_sn;//另一个主机的sn码
    public int conn_internet;//非0为联网
    public boolean has_rf = false;
    public String rf_stm_ver;// stm32 版本
    /**
     * rfdev is read by supportHisFromServer, getHisFromServerType and getRfLightLampType, and each
     * of them treats a null rfdev as having no data.
     */
    public RFDevStatu rfdev;

    public boolean has_video_flip = false; // 该设备是否可以支持flip直播
    public boolean has_current_detect = false; // 当前电流检测支持
    public boolean has_alarm = false;
    public boolean has_ptz = false;
    public boolean has_ir = false;
    public String soft_version;
    public String upgrade_version;
    public boolean is_upgrade_err = false;
    public boolean has_recv_flag_pkt = false;
    public boolean has_v4l2_color_setting = false;
    public boolean is_support_public_shortcuts_onoff = false;//是否开启公用的短按事件
    /**
     * setShortcutPower creates this object on its first successful call if it is still null, then
     * overwrites its fields on each later success.
     */
    public ShortcutPower shortcuts_onoff;
    public  boolean is_support_dbc=false;
    public boolean is_support_la;
    public boolean is_support_custom_la;
    public boolean has_roll_speed_ctrl = false;
    public boolean has_video_record = false;
    public boolean has_electric_stat;
    /**
     * Consulted by isRealOnline only when the display-state rule applies, meaning the Config flag
     * is on, dev_info is present and display_stat is 1.
     */
    public boolean status_valid; // 读取状态网关上的返回值

    /**
     * 是否离线，wait 和 update 这些子状态也算离线
     *
     * @return boolean
     */
    /** A camera: its video can be watched and recorded. */
    public boolean has_video() {
        // Only IJ_003 and IJ_803 count here; every other dev_type returns false.
        return dev_type == IJ_003 || dev_type == IJ_803;
    }

    /**
     * True for every status other than 2. It is the negation of the status test in isRealOnline,
     * but it ignores the display-state rule, so a device can be neither offline here nor
     * real-online there.
     */
    public boolean isOffline() {
        // 2: 在线状态
        return (this.status != 2);
    }

    /**
     * 是否为真正在线的设备，不包含 wait 和 update 态
     *
     * @return {@code true} if device is really online
     */
    public boolean isRealOnline() {
        // Status 2 is required first. The display-state check applies only when Config enables it,
        // dev_info is present and display_stat is 1; in that case status_valid decides. Example:
        // status 2, flag on, display_stat 1, status_valid false gives false; the same with
        // display_stat 0 gives true.
        return (this.status == 2)
                && (!Config.getInstance().is_support_dev_display_stat ||
                dev_info == null ||
                dev_info.display_stat != 1 || status_valid);
    }

    public boolean isSlaveAllOnline() {
        boolean isOnline = true;
        if(Config.getInstance().is_support_dev_display_stat && dev_info!=null && dev_info.display_stat == 1){
            if(!status_valid){
                // 显示状态不影响结果
            }
        }
        // The returned value depends only on status: true when it is 2, false otherwise, whatever
        // the display state.
        if(status != 2){
            isOnline = false;
        }
        return isOnline;
    }

    public boolean isSupportLa() {
        // All four conditions must hold: dev_info is non-null, dev_info reports support, a flag
        // packet has been received (has_recv_flag_pkt) and this slave's own is_support_la is set.
        // A false from any one of them hides the feature.
        return dev_info != null && dev_info.isSupportLa() && has_recv_flag_pkt && is_support_la;
    }

    public boolean isSupportCustomLa() {
        // Same four-way test as isSupportLa, using the custom variants of the dev_info check and
        // of the local flag.
        return dev_info != null && dev_info.isSupportCustomLa() && has_recv_flag_pkt && is_support_custom_la;
    }

    // 获取这个id的最后视频截图
    public static String getLastImgPath(Context ctx, int dev_type, long sn) {
        // Returns null unless external storage is present, FileUtils yields a non-empty file name
        // for this dev_type and sn, and that file exists, so callers must handle null.
        String path = null;
        FileUtils fileUtils = new FileUtils(ctx);
        if (fileUtils.hasSD()) {
            String saveFile = fileUtils.filenaleForSlaveLastImage(dev_type, sn);
            if (saveFile != null && !saveFile.equals("") && fileUtils.FileExists(saveFile)) {
                path = saveFile;
            }
        }
        return path;
    }


    public boolean supportHisFromServer() {
        // Stops at the first non-null entry whose isQueryFromServer is true. A missing rfdev, chi
        // or hiscurve_info array, or an array holding only null entries, gives false.
        if (rfdev != null && rfdev.chi != null && rfdev.chi.hiscurve_info != null) {
            for (RfCommHisCurveInfo info : rfdev.chi.hiscurve_info) {
                if(info != null && info.isQueryFromServer()) {
                    return true;
                }
            }
        }
        return false;
    }

    // 返回需要从服务器查询的历史曲线下标
    public List<Integer> getHisFromServerType() {
        // Collects array positions, not counts: null entries and entries not queried from the
        // server are skipped, but they still take up an index. Example: [null, A(query), B(no
        // query), C(query)] gives [1, 3]. Always returns a list, which is empty when rfdev, chi or
        // hiscurve_info is null.
        List<Integer> types = new ArrayList<>();
        if (rfdev != null && rfdev.chi != null && rfdev.chi.hiscurve_info != null) {
            RfCommHisCurveInfo[] hiscurve_info = rfdev.chi.hiscurve_info;
            for (int i = 0; i < hiscurve_info.length; i++) {
                RfCommHisCurveInfo info = hiscurve_info[i];
                if (info != null && info.isQueryFromServer()) {
                    types.add(i);
                }
            }
        }
        return types;
    }

	public static final int RF_IRT = 4;
	public static final int RF_GW_LAMP_RMT_CTRL = 3;
	public static final int RF_GW_GROUP = 2;
	public static final int RF_EXT_TYPE_KTCZ = 0x30;
	public static final int RF_EXT_TYPE_QSJC = 0x33;
	public static final int RF_EXT_TYPE_DWYKQ = 0x34;
	public static final int RF_EXT_TYPE_GAS = 0x32;
	public static final int RF_EXT_TYPE_HEATING_VALVE= 0x35;
    public static final int RF_EXT_TYPE_HEATING_VALVE_V2 = 0x6e;
    public static final int RF_EXT_TYPE_HEATING_VALVE_V3 = 0x7a;
	public static final int RF_EXT_TYPE_CH2O = 0x37;
	public static final int RF_EXT_TYPE_HMCO = 0x36;
	public static final int RF_EXT_TYPE_HMYW = 0x38;
	public static final int RF_EXT_TYPE_HMQJ = 0x39;
	public static final int RF_EXT_TYPE_YL_MAGENT = 0x43;
	public static final int RF_EXT_TYPE_ZH_CURTAIN = 0x42;
	public static final int RF_EXT_TYPE_WK_AIR = 0x41;
	public static final int RF_EXT_TYPE_WK_GL = 0x61;
    public static final int RF_EXT_TYPE_LHX = 0x6A;

	public static final int RF_EXT_TYPE_HM_BODY_DETECT = 0x28;
	public static final int RF_EXT_TYPE_HM_ENV_DETECT = 0x29;
	public static final int RF_EXT_TYPE_HM_MAGENT = 0x27;
	public static final int RF_EXT_TYPE_YL_SOUNDLIGHT = 0x4A;
	public static final int RF_EXT_TYPE_DWYKQ_HEF = 0x48;
	public static final int RF_EXT_TYPE_HM_REMOTER = 0x40;

    public static final int RS_EXT_TYPE_YSD = 0x62;
    public static final int RS_EXT_TYPE_CPQJMB = 0x63;
    public static final int RS_EXT_TYPE_LIGHT_SENSE = 0x64;

	// 灯的扩展类型在 0x50-0x5F
	public static final int RF_EXT_TYPE_LAMP_START = 0x50;
	public static final int RF_EXT_TYPE_LAMP_END = 0x5F;
	public static final int RF_EXT_TYPE_DWYSTGQ = 0x4D;
	public static final int RF_EXT_TYPE_V2_MAGENT = 0x2B;
	public static final int RF_EXT_TYPE_KGKZH_CONTROLLER = 0x71;
	public static final int RF_EXT_TYPE_KND_KGKZH = 0x72;
	public static final int RF_EXT_TYPE_JD_3IN1 = 0x73;
	public static final int RF_EXT_TYPE_JD_4IN1 = 0x74;
	public static final int RF_EXT_TYPE_JD_SCENE_CONTROLLER = 0x75;
	public static final int RF_EXT_TYPE_JDCZ = 0x76;
	public static final int RF_EXT_TYPE_IRT = 0x77;
	public static final int RF_EXT_TYPE_WUAN_CO = 0x78;
	public static final int RF_EXT_TYPE_WUAN_S6 = 0x6c;
    public static final int RF_EXT_TYPE_CB_LAMP = 0x97;
    public static final int RF_EXT_TYPE_HE_AIR = 0x95;
    public static final int RF_EXT_TYPE_6IN1 = 0x7d;

    public static final int RF_EXT_TYPE_REMOTER_DW_86 = 0x7b;
    public static final int RF_EXT_TYPE_WUNENG_86 = 0x7c;

    public static final int RF_EXT_TYPE_T10 = 0x9a;

    public static final int RF_EXT_TYPE_S6_INFRMAGNET = 0x9B;
    public static final int RF_EXT_TYPE_YSTDQ = 0x9c;

	public int getImage() {
		// This initial value is overwritten by every branch, including default, so an unlisted
		// type such as IJ_101 gets the help icon, not device_007. IJ_007 (0) and IJ_807 (9) share
		// one branch.
		int id = R.drawable.device_007;
		switch (dev_type) {
		case Slave.IJ_001:
			id = R.drawable.device_001e;
			break;
		case Slave.IJ_006:
            id = R.drawable.device_006;
			break;
		case Slave.IJ_808:
			id = R.drawable.device_808;
			break;
		case Slave.IJ_003:
            id = R.drawable.device_003;
			break;
		case Slave.IJ_008:
            id = R.drawable.device_008;
			break;
        case Slave.IJ_FANSBOX:
            id = R.drawable.device_fansbox;
            break;
		case Slave.IJ_007:
		case Slave.IJ_807:
            id = R.drawable.device_007;
			break;
		default:
            id = R.drawable.com_action_help;
			break;
		}
        return id;
	}

    public int getRfLightLampType() {
        // Returns lamp_type only when rfdev carries RFLightState private data. No rfdev, no
        // private data or a different state type all give -1, so -1 means there is no lamp data.
        if (rfdev != null && rfdev.dev_priv_data != null && rfdev.dev_priv_data instanceof RFLightState) {
            RFLightState light_state = (RFLightState) rfdev.dev_priv_data;
            return light_state.lamp_type;
        }
        return -1;
    }

    /**
     * 设置快捷 电源开关
     *
     * @param is_enable  是否支持
     * @param is_on      打开
     * @param shutdown_m 关闭时长
     * @return 0-设置成功
     */
    public int setShortcutPower(boolean is_enable, boolean is_on, int shutdown_m) {
        // The request goes through CLib with the inherited handle first. The cached
        // shortcuts_onoff changes only on a 0 result, so on failure it keeps its earlier values
        // and the nonzero code is returned unchanged.
        int result = CLib.ClRfCommSetShortcutOnoff(handle, is_enable, is_on, shutdown_m);
        if (result == 0) {
            // Created lazily on the first success; later successes update the same object in
            // place.
            if (shortcuts_onoff == null)
                shortcuts_onoff = new ShortcutPower();
            shortcuts_onoff.enable = is_enable;
            shortcuts_onoff.onoff = is_on;
            shortcuts_onoff.remain_time = shutdown_m;
            // time records when this local copy was last updated, stored next to remain_time,
            // which comes from shutdown_m.
            shortcuts_onoff.time = TimeUtils.getLocalTime();
        }
        return result;
    }

}
