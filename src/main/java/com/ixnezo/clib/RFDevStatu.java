/*
 * Holds the status of one RF sub-device and the tables that translate its device-type codes. The
 * D_T_ constants are the RF type codes. D_T_To_Exttype and exttype_To_D_T map them to and from
 * extended type numbers, using a fixed switch table and WuDev's static helpers for any code the
 * table lacks. isAbilityBitEnable reads the per-device ability bitmap held in rfdev_ability, and
 * getRFDevStatus returns the status object attached to a Slave found by handle. The remaining
 * public fields are plain data with no logic in this class.
 */
package com.ixnezo.clib;

import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.CLibApplication;

public class RFDevStatu {
	public final static int D_T_UNKNOWN = 0;
	public final static int D_T_MIN = 1;
	/**
	 * The lamp type shares value 1 with D_T_MIN, so the lowest valid type code is a lamp.
	 */
	public final static int D_T_LAMP = D_T_MIN;
	public final static int D_T_DOOR_LOCK = 2;			//智能门锁 v1
	public final static int D_T_DOOR_MAGNET = 3;		//智能门磁
	public final static int D_T_DHX_SWITCH = 4;			//单火线开关
	public final static int D_T_YT_DOOR_LOCK = 5;		//智能门锁v2
	public final static int D_T_HM_MAGNET = 6;			//智能门磁
	public final static int D_T_HM_BODY_DETECT = 7;	//智能红外对射
	public final static int D_T_HM_TEMP_HM = 8;			//智能温湿度
	public final static int D_T_KTCZ = 9;				//智能空调插座
	public final static int D_T_HEATING_VALVE = 10;		//智能暖气阀
	public final static int D_T_GAS = 11;				//智能燃气阀
	public final static int D_T_QSJC = 12;				//亲水检测
	public final static int D_T_HTLLOCK = 13;			//智能门锁
	public final static int D_T_HMCO = 14;			//智能CO检测
	public final static int D_T_HMYW = 15;			//智能烟雾检测
	public final static int D_T_DWYK = 16;			//定位遥控
	public final static int D_T_WK_AIR = 17;			//网关接口
	public final static int D_T_DOOR_MAGNETV2 = 18;		//智能门磁v2
	public final static int D_T_SCENE_CONTROOLER = 19;	//场景按键
	public final static int D_T_DWHF = 20;				//报警警灯
	public final static int D_T_HMQJ = 21;				//SOS 紧急按钮 (ext_type 57)
	public final static int D_T_ZHDJ = 22;				//智慧电卡
	public final static int D_T_DHXZH_SWITCH = 29;		//单火线智慧开关
	public final static int D_T_DHXCP_SWITCH = 30;		//单火线开关
	public final static int D_T_DWYKHF = 31;			//四灯遥控器
	public final static int D_T_DHXCP_SWITCH_V2 = 72;	//单火线开关V2
	public final static int D_T_DHXZH_SWITCH_V2 = 71;	//单火线智慧开关(新规)
	public final static int D_T_DWYSTGQ = 32;			//定位语音探测器
	public final static int D_T_WK_AIR2 = 33;			//网关接口v2
	public final static int D_T_YSD = 34;			//温度显示仪
	public final static int D_T_CDQJMB = 35;			//插电墙几面板
	public final static int D_T_CH2O = 36;				//甲醛传感器
	public final static int D_T_YLLOCK = 27;			//智能门锁
	public final static int D_T_YLLIGHT = 28;			//智能喇叭灯
	public final static int D_T_DHXYS_SWITCH = 37;		//单火线预售开关
	public final static int D_T_LIGHT_SENSE = 38;		//光感
	/**
	 * Values 39 through 54 inclusive form a range of lamp v2 codes bounded by D_T_LAMP_START and
	 * D_T_LAMP_END, and no other constant here takes a value inside that range.
	 */
	public final static int D_T_LAMP_START= 39;			//智能节能灯v2
	public final static int D_T_LAMP_END = 54;			//智能节能灯v2 END
	public final static int D_T_LHX = 55;				//离火侠
	public final static int D_T_WUAN_S6 = 56;			//S6
	public final static int D_T_HEATING_VALVE_V2 = 57;	//智能暖气阀v2
	public final static int D_T_JD_SCENE_CONTROOLER = 58;	//场景开关
	public final static int D_T_JDCZ = 59;			//插座
	public final static int D_T_JD_3IN1 = 60;		//三合一
	public final static int D_T_JD_4IN1 = 61;		//四合一
	public final static int D_T_KGH = 62;		//开关号
	public final static int D_T_IRT = 63;		//红外转发器
	public final static int D_T_WUAN_CO = 64;	//一氧化碳检测仪
	public final static int D_T_HEATING_VALVE_V3 = 65;	//智能暖气阀v3
	public final static int D_T_86_CONTROLLER = 66;
	public final static int D_T_86_BOX_WUNENG = 67;	//智慧盒子
	public final static int D_T_KGH_CONTROLLER = 68;	//智慧开关控制器
	public final static int D_T_6IN1 = 69;		//六合一
	public final static int D_T_TCQ = 70;
	public final static int D_T_HAIER_AIR = 73;		//风棒子
	public final static int D_T_BIAOQIAN = 74;		//标签
	public final static int D_T_T10 = 75;		//T10红外探
	public final static int D_T_S6_2IN1 = 76;		//气电二合一
	public final static int D_T_YSTDQ = 77;		//太阳能红外
	/**
	 * One more than 77, the highest code declared here; codes are not declared in numeric order,
	 * and 23 to 26 have no constant.
	 */
	public final static int D_T_MAX = 78;

	public final static byte RFDEV_SAMPLE_CTRL_TYPE_POWEROFF = 1;
	public final static byte RFDEV_SAMPLE_CTRL_TYPE_REBOOT = 2;

	private final static byte ABILITY_LENGTH = 8;
	/**
	 * isAbilityBitEnable never reports bit numbers 37 and 38 as enabled, whatever rfdev_ability
	 * holds.
	 */
	public final static byte ABILITY_BIT_REBOOT = 37;
	public final static byte ABILITY_BIT_OFF = 38;
	
	public byte work;
	/**
	 * Ability bitmap read by isAbilityBitEnable: the last byte carries bits 1 to 8, the byte
	 * before it bits 9 to 16, and so on toward the front.
	 */
	public byte[] rfdev_ability;
	public byte is_ctrl;
	public int last_run_time;
	public int last_online_time;
	public int bind_time;
	public byte dev_support;
	public boolean is_support_macbee_v20;
	public boolean is_allow_upgrade;
	public int dev_type;

	public Object dev_priv_data;	
	public RfCommHistoryInfo chi;
	public RfCommAlarmInfo cai;
	
	public boolean reset_num_valid;
	public int reset_num;
	public long ctrl_total;
	public int ctrl_max;
	public int ctrl_min;
	public int ctrl_ok;
	public int ctrl_fail;
	public int ctrl_msec;
	public int rfrx;
	public short linkretry;
	public short work_list_cnt;
	public RFDevWorkT[] work_list;

	/**
	 * 判断对应的能力位,是否有效.
	 * @param bit 要判断的能力位
	 * @return true意味着,此能力位有支持
	 */
	public boolean isAbilityBitEnable(int bit) {

		boolean result = false;

		// A missing or empty bitmap reports no abilities, and the reboot and power-off bits are
		// forced to false before the bitmap is read.
		if(rfdev_ability==null ||rfdev_ability.length <= 0 || bit == ABILITY_BIT_REBOOT || bit == ABILITY_BIT_OFF ) {
			return result;
		}

		// Bits are numbered from 1 and counted from the end of the array; with an 8-byte array and
		// bit 10, ceil(10/8.0) is 2, so byteIndex is 6, and bitPlace (10-1)%8 is 1, so the test
		// becomes rfdev_ability[6] & 0x02.
		int byteIndex = rfdev_ability.length - (int)Math.ceil(bit/8.0);
		int bitPlace = (bit-1)%8;
		
		// A bit of 0 or below gives a byteIndex equal to or past the array length, so this check
		// leaves the result false.
		if(byteIndex < rfdev_ability.length ) {
			
			result = (rfdev_ability[byteIndex] & (1<<bitPlace)) != 0 ;
		}

		return result;
	}
	
	
	//RF设备类型转换为扩展类型
	public static int D_T_To_Exttype(int dt_type)
	{
		// Codes with an explicit case get a fixed extended type; for example, D_T_KTCZ (9) gives
		// 48. Every other code, including the lamp v2 range, is handed to WuDev.sDttype2Exttype,
		// and its result is returned unchanged.
		int ext_type = 0xff;
		
		switch(dt_type)
		{
		case D_T_LAMP:
			ext_type = 34;
			break;
		case D_T_DOOR_LOCK:
			ext_type = 35;
			break;
		case D_T_DOOR_MAGNET:
			ext_type = 36;
			break;
		case D_T_DHX_SWITCH:
			ext_type = 37;
			break;
		case D_T_YT_DOOR_LOCK:
			ext_type = 38;
			break;
		case D_T_HM_MAGNET:
			ext_type = 39;
			break;
		case D_T_HM_BODY_DETECT:
			ext_type = 40;
			break;
		case D_T_HM_TEMP_HM:
			ext_type = 41;
			break;
		case D_T_KTCZ:
			ext_type = 48;
			break;
		case D_T_HEATING_VALVE:
			ext_type = 53;
			break;
		case D_T_GAS:
			ext_type = 50;
			break;
		case D_T_QSJC:
			ext_type = 51;
			break;
		case D_T_HTLLOCK:
			ext_type = 49;
			break;
		case D_T_HMCO:
			ext_type = 54;
			break;
		case D_T_HMYW:
			ext_type = 56;
			break;
		case D_T_DWYK:
			ext_type = 52;
			break;
		case D_T_WK_AIR:
			ext_type = 65;
            break;
		case D_T_DOOR_MAGNETV2:
			ext_type = 43;
            break;
		case D_T_SCENE_CONTROOLER:
			ext_type = 64;
            break;
		case D_T_DWHF:
			ext_type = 42;
            break;
		case D_T_HMQJ:
			ext_type = 57;
            break;
		case D_T_ZHDJ:
			ext_type = 66;
			break;
		case D_T_DHXZH_SWITCH:
			ext_type = 75;
			break;
		case D_T_DHXCP_SWITCH:
			ext_type = 76;
			break;
		case D_T_DWYKHF:
			ext_type = 72;
			break;
		case D_T_DWYSTGQ:
			ext_type = 77;
			break;
		case D_T_WK_AIR2:
			ext_type = 97;
			break;
		case D_T_CDQJMB:
			ext_type = 99;
			break;
		case D_T_YSD:
			ext_type = 98;
			break;
		case D_T_CH2O:
			ext_type = 55;
			break;
		case D_T_DHXYS_SWITCH:
			ext_type = 102;
			break;
		case D_T_LIGHT_SENSE:
			ext_type = 100;
			break;
		case D_T_WUAN_S6:
			ext_type = 108;
			break;
		case D_T_HEATING_VALVE_V2:
			ext_type = 110;
			break;
		case D_T_HEATING_VALVE_V3:
			ext_type = 122;
			break;
		case D_T_S6_2IN1:
			ext_type = 155;
			break;
		default:
			ext_type = WuDev.sDttype2Exttype(dt_type);
			break;
		}
		
		return ext_type;
		
	}
	
	
	/**
	 * Each case here undoes one explicit case of D_T_To_Exttype; for example, 48 gives D_T_KTCZ
	 * (9). Extended types with no case, including 102, go to WuDev.sExttype2Dttype.
	 */
	public static int exttype_To_D_T(int ext_type)
	{

		int dt_type = 0;

		switch(ext_type)
		{
			case 34:
				dt_type = D_T_LAMP;
				break;
			case 35:
				dt_type = D_T_DOOR_LOCK;
				break;
			case 36:
				dt_type = D_T_DOOR_MAGNET;
				break;
			case 37:
				dt_type = D_T_DHX_SWITCH;
				break;
			case 38:
				dt_type = D_T_YT_DOOR_LOCK;
				break;
			case 39:
				dt_type = D_T_HM_MAGNET;
				break;
			case 40:
				dt_type = D_T_HM_BODY_DETECT;
				break;
			case 41:
				dt_type = D_T_HM_TEMP_HM;
				break;
			case 48:
				dt_type = D_T_KTCZ;
				break;
			case 53:
				dt_type = D_T_HEATING_VALVE;
				break;
			case 50:
				dt_type = D_T_GAS;
				break;
			case 51:
				dt_type = D_T_QSJC;
				break;
			case 49:
				dt_type = D_T_HTLLOCK;
				break;
			case 54:
				dt_type = D_T_HMCO;
				break;
			case 56:
				dt_type = D_T_HMYW;
				break;
			case 52:
				dt_type = D_T_DWYK;
				break;
			case 65:
				dt_type = D_T_WK_AIR;
				break;
			case 43:
				dt_type = D_T_DOOR_MAGNETV2;
				break;
			case 64:
				dt_type = D_T_SCENE_CONTROOLER;
				break;
			case 42:
				dt_type = D_T_DWHF;
				break;
			case 57:
				dt_type = D_T_HMQJ;
				break;
			case 66:
				dt_type = D_T_ZHDJ;
				break;
			case 75:
				dt_type = D_T_DHXZH_SWITCH;
				break;
			case 76:
				dt_type = D_T_DHXCP_SWITCH;
				break;
			case 72:
				dt_type = D_T_DWYKHF;
				break;
			case 77:
				dt_type = D_T_DWYSTGQ;
				break;
			case 97:
				dt_type = D_T_WK_AIR2;
				break;
			case 99:
				dt_type = D_T_CDQJMB;
				break;
			case 98:
				dt_type = D_T_YSD;
				break;
			case 55:
				dt_type = D_T_CH2O;
				break;
			case 100:
				dt_type = D_T_LIGHT_SENSE;
				break;
			case 108:
				dt_type = D_T_WUAN_S6;
				break;
			case 110:
				dt_type = D_T_HEATING_VALVE_V2;
				break;
			case 122:
				dt_type = D_T_HEATING_VALVE_V3;
				break;
			case 155:
				dt_type = D_T_S6_2IN1;
				break;
			default:
				dt_type = WuDev.sExttype2Dttype(ext_type);
				break;
		}

		return dt_type;
		
	}

	/**
	 * Looks up the object registered under the handle, passing the phone-user flag from the app's
	 * Config, and returns that Slave's rfdev. It returns null when nothing is found or the Slave
	 * has no RF status.
	 */
	public static RFDevStatu getRFDevStatus(int hide){
		RFDevStatu rfDevStatu = null;
		Slave slave = (Slave) UserManager.getObjByHandle(hide, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if(slave != null && slave.rfdev != null){
			return  slave.rfdev;
		}
		return rfDevStatu;
	}
}
