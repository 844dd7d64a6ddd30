/*
 * Holds the cached state of one RF air-conditioner controller (power, mode, temperature, wind,
 * LED, battery, room readings and IR-code status) and forwards control and calibration requests to
 * native CLib calls. The instance is reached through a Slave's rfdev private data via
 * getRFWukongStat. The ctrl* methods send whatever value the matching field holds at call time, so
 * callers set the field first and then call the control method. The auto-check and auto-adjust
 * helpers are static and pass only a serial number plus fixed timing constants.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class RfWukongStat
{
	public final static byte SF_ADDR_MIN = 1;
	public final static byte SF_ADDR_MAX = 16;
	
	public boolean is_support_auto_check;//是否支持空调状态自动学习码
	
	public byte addr;//0:未设置
	public byte	onoff;
	public byte mode;
	public byte charge;//1: 充电中
	public byte temp;
	public byte wind;
	public byte wind_direct;
	public byte led_mode;// SF_RFWUKONG_LED_SMART....
	public byte battary;
	public byte room_humi;// 120 表示不支持湿度
	public int room_temp;// 120 表示不支持，   有符号温度．

	public byte tmp_adjust;
	public short ir_id;	//0:不支持	
	//本地自动配置码状态//// 
	public byte auto_check_status; //非0: 自动匹配失败，
	public boolean shock_ctrl;// 是否震荡控制
	public boolean support_shock_ctrl;
	public boolean ir_sync_ctrl;
	public boolean support_ir_sync_ctrl;
	public boolean ir_one_way;

	public final static int SF_TEMP_ADJUST_MAX = 5; //温度修正
	public final static int SF_TMP_ADJUST_MIN = -5; 

	public final static byte UNKOWN_DATA = 120;  //120 表示不支持温度,和室内湿度

	public final static byte SF_RFWUKONG_LED_SMART = 1;
	public final static byte SF_RFWUKONG_LED_CLOSE = 2;
	public final static byte SF_RFWUKONG_LED_OPEN = 3;

	private final static String SF_CHECK_FLAG = "rfwk_check_flag_";

	//拨码方向
	public final static byte SF_DIRECTION_SEND_SPACE = 2;//拨码间隔
	public final static byte SF_DIRECTION_SEND_NUM = 4;//拨码发送次数
	public final static byte SF_DIRECTION_SEND_OUTTIME = 8;//无回复超时时间 按SF_DIRECTION_SEND_SPACE 单位



	public final static int	CTRL_FAILED_MIN_REMIND_SPACE = 60; //操作失败时再次提醒的最小间隔秒

	public final static int SF_QUERY_SPACE = 10000;	

	public final static int SF_ORIENT_CHECK_RESULT_SUCCESS = 0;
	public final static int SF_ORIENT_CHECK_RESULT_TIMEOUT = 1;
	public final static int SF_ORIENT_CHECK_RESULT_FAILED = 2;


	public final static int SF_CHECK_STEP_FIRST	= 0;
	public final static int SF_CHECK_STEP_NEXT		= 1;
	public final static int SF_ADJUSTING_QUERY = 0xFF;


	public final static int SF_CHECK_RESULT_SUCCESS   = 0;
	public final static int SF_CHECK_RESULT_FAILED  = 1;
	public final static int SF_CHECK_RESULT_MAYBE	= 2;

	/**
	 * Builds a per-device storage key from the prefix, the slave's serial number and a trailing
	 * underscore; a null slave yields the key with "0" in place of the serial number.
	 */
	public static String buildKeyForCheckFlag(Slave slave)
	{
		return SF_CHECK_FLAG + (slave != null ? String.valueOf(slave.sn): "0") + "_";
	}

	
	/**
	 * Returns null when the slave, its private data, or the data's type does not match, so callers
	 * must null-check the result.
	 */
	public static RfWukongStat getRFWukongStat(Slave	slave)
	{
		if(slave == null || slave.rfdev.dev_priv_data == null || 
				! (slave.rfdev.dev_priv_data instanceof RfWukongInfo)){
			return null;
		}
		
		RfWukongInfo wukong = (RfWukongInfo) slave.rfdev.dev_priv_data;  
		return wukong.stat;
	}
	
	//设置地址
	public int setAddr(int _sn){
		// The _sn argument picks the device, but the address sent is the current addr field, so
		// assign addr before calling.
		return CLib.RfWukongSetAddr(_sn, addr);
	}
	//返回当前地址
	public byte getAddr(){
		return addr;
	}


	//自动修正
	public final static byte SF_ALL_AUTO_ADJUST = 2;
	public final static byte SF_ONLY_VIBERA_ADJUST = 1;
	/**
	 * Arguments go to CLib as send count 4, spacing 2 and timeout 8, then mode 2 (full adjust);
	 * viberAutoAdjust differs only in passing mode 1.
	 */
	public static int autoAdjust(int _sn)
	{
		return CLib.RfWukongAutoAdjustV2(_sn, 
				SF_DIRECTION_SEND_NUM, 
				SF_DIRECTION_SEND_SPACE, 
				SF_DIRECTION_SEND_OUTTIME, 
				SF_ALL_AUTO_ADJUST);
	}
	/*
	 * 只震动
	 */
	public static int viberAutoAdjust(int _sn)
	{
		return CLib.RfWukongAutoAdjustV2(_sn, 
				SF_DIRECTION_SEND_NUM, 
				SF_DIRECTION_SEND_SPACE, 
				SF_DIRECTION_SEND_OUTTIME, 
				SF_ONLY_VIBERA_ADJUST);
	}
	//拨码方式的自动修正
	public static int codeDirAutoAdjust(int _sn)
	{
		// Uses the same count, spacing and timeout as autoAdjust, with no mode argument.
		return CLib.RfWukongCodeDirAutoAdjust(_sn, 
				SF_DIRECTION_SEND_NUM, 
				SF_DIRECTION_SEND_SPACE, 
				SF_DIRECTION_SEND_OUTTIME);
	}

	//只设置本地开关状态, 不发送命令
	public void setPower(boolean isOn) {
		if (isOn) {
			onoff = 1;
		} else {
			onoff = 0;
		}
	}
	
	//第一个sn的返回值作为结果
	public int ctrlPower(int... sns) {
		// sns must hold at least one serial number, or sns[0] throws; only the first call's result
		// is returned and the results for the others are dropped. Command codes are 0 for power, 1
		// for mode, 2 for temperature, 3 for wind and 4 for wind direction.
		int _sn = sns[0];
		int ret = CLib.ClRfAirIrCtrl(_sn, (byte) 0, onoff);
		for(int i=1; i<sns.length; i++)
			CLib.ClRfAirIrCtrl(sns[i], (byte) 0, onoff);
		Log.Activity.d("mini wk ctrl onoff=" + onoff+", ret="+ret);
		return ret;
	}
	//控制制冷/制热模式
	public int ctrlMode(int... sns) {
		int _sn = sns[0];
		int ret = CLib.ClRfAirIrCtrl(_sn, (byte) 1, mode);
		for(int i=1; i<sns.length; i++)
			CLib.ClRfAirIrCtrl(sns[i], (byte) 1, mode);
		Log.Activity.d("mini wk ctrl mode=" + mode+", ret="+ret);
		return ret;
	}
	public int ctrlTemp(int... sns) {
		int _sn = sns[0];
		int ret = CLib.ClRfAirIrCtrl(_sn, (byte) 2, temp);
		for(int i=1; i<sns.length; i++)
			CLib.ClRfAirIrCtrl(sns[i], (byte) 2, temp);
		Log.Activity.d("mini wk ctrl temp=" + temp+", ret="+ret);
		return ret;
	}
	public int getTemp()
	{
		// Clamps only the returned copy to 16..30: a stored 35 gives 30 and 10 gives 16. The field
		// keeps its value, and ctrlTemp sends the unclamped temp.
		int _temp = temp;
		if (_temp > 30)
			_temp = 30;

		if (_temp < 16)
			_temp = 16;

		return _temp;
	}

	public int ctrlWind(int... sns) {
		int _sn = sns[0];
		int ret = CLib.ClRfAirIrCtrl(_sn, (byte) 3, wind);
		for(int i=1; i<sns.length; i++)
			CLib.ClRfAirIrCtrl(sns[i], (byte) 3, wind);
		Log.Activity.d("mini wk ctrl wind=" + wind+", ret="+ret);
		return ret;

	}
	//风向 wind_direct
	public int ctrlWindDirect(int... sns) {
		int _sn = sns[0];
		int ret = CLib.ClRfAirIrCtrl(_sn, (byte) 4, wind_direct);
		for(int i=1; i<sns.length; i++)
			CLib.ClRfAirIrCtrl(sns[i], (byte) 4, wind_direct);
		Log.Activity.d("mini wk ctrl wind_direct=" + wind_direct+", ret="+ret);
		return ret;
	}

	//设置led
	public int ctrlSetLedMode(int sn) {
		// led_mode should be one of the SF_RFWUKONG_LED_* values; it is sent without any check.
		return CLib.RfWukongLedMode(sn, led_mode);
	}

	//杂项控制
	public int ctrlMisc(int sn, RfAirMiscCtrl rfmisc)
	{
        return CLib.ClRfDevAirIrMiscCtrl(sn, rfmisc);
	}

	//温度修正
	public int ctrlTempAdjust(int _sn)
	{
		// tmp_adjust is sent as stored; it is not checked here against
		// SF_TMP_ADJUST_MIN..SF_TEMP_ADJUST_MAX.
		return CLib.RfWukongTempAdjust(_sn, tmp_adjust);
	}


	//自动识别码开始检查
	public static int uploadAirconCurrentStatus(int sn, boolean orient_check_flag){
		// Starts the check at step SF_CHECK_STEP_FIRST; checkAirconStepNext continues it at
		// SF_CHECK_STEP_NEXT and always passes false for the orientation flag.
		int step=SF_CHECK_STEP_FIRST;
		int ret;
		ret = CLib.RfWukongShockAutoCheck(sn, step, orient_check_flag);

		return ret;
	}

	public static int checkAirconStepNext(int sn)
	{
		int step=SF_CHECK_STEP_NEXT;
		int ret;
		ret = CLib.RfWukongShockAutoCheck(sn, step, false);

		return ret;
	}

	public  boolean autoCheckFailed()
	{
		// Reports failure only when auto-check is supported, the IR id is valid and
		// auto_check_status is non-zero; otherwise it returns false.
		if(is_support_auto_check == true && isIrIdInvalid() == false)
		{
			return (auto_check_status != 0);
		}
		return false;
	}
	

	@Override
	public boolean equals(Object o) {
		if(o == null)
			return false;
		if(!(o instanceof RfWukongStat))
			return false;
		RfWukongStat stat = (RfWukongStat)o;
		if(this == stat)
			return true;
		// When either side has no valid IR id, the states count as equal regardless of the other
		// fields.
		if (isIrIdInvalid() || stat.isIrIdInvalid()) {	//红外id无效时视为相同
			return true;
		}
		// Only onoff, mode, temp, wind and wind_direct are compared; battery, LED, room readings
		// and the other fields are ignored.
		if(onoff != stat.onoff)
			return false;
		if(mode != stat.mode)
			return false;
		if(temp != stat.temp)
			return false;
		if(wind != stat.wind)
			return false;
		if(wind_direct != stat.wind_direct)
			return false;
		return true;
	}
	
	public boolean isIrIdInvalid(){
		// Both 0 and -1 (all bits set in the short) mean no IR code.
		if (ir_id == 0 || ir_id == -1) {
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isPowerOn(){
		return onoff == 1;
	}
	
	public void setPowerOpposStatus(){
		// Any value other than 1 becomes 1, so an unexpected value such as 2 turns into on rather
		// than off.
		onoff = onoff == 1 ? (byte) 0 : (byte) 1;
	}
	
	public boolean isCharging(){
		return charge == 1;
	}
	
	public boolean isRoomtempInvalid(){
		// Compares the int room_temp against the byte sentinel 120, which is widened to int.
		return room_temp == UNKOWN_DATA;
	}
}
