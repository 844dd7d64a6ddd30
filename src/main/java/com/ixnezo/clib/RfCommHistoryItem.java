/*
 * Holds one RF device history record and turns it into a localized line of text. The record's
 * fields are type, value, ex_type, ex_value, two indices and an optional curve. getHistoryDesc
 * routes on the caller's hcType to a per-device helper, and other device types go to a general
 * switch. Each path reads type first, then value, ex_type or ex_value, and picks a string
 * resource. Items sort by global_index and then index. equals and hashCode use the same four
 * fields, and the curve getters unpack bytes from a 4-byte curve.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.Locale;

public class RfCommHistoryItem extends CommDevHisItem
{
	/**
	 * DEVICE_TYPE_* values are what getHistoryDesc compares with its hcType argument; the
	 * body-detector branch there tests the literal 0x03, which equals this constant.
	 */
	public static final byte DEVICE_TYPE_DETECTED = 3;
	public static final int DEVICE_TYPE_HUTLON = 16;
	public static final int DEVICE_TYPE_YT_LOCK = 17;
	public static final int DEVICE_TYPE_MAGNET_DOORLOCK = 1;
	public static final int DEVICE_TYPE_SECURITY = 2;
	public static final int DEVICE_TYPE_CH2O = 4;
	public static final int DEVICE_TYPE_SOUNDLIGHYT = 5;
	public static final int DEVICE_TYPE_JIADE_3IN1 = 6;
	public static final int DEVICE_TYPE_JIADE_4IN1 = 7;
	public static final int DEVICE_TYPE_6IN1 = 8;
	public static final int DEVICE_TYPE_INFREMEGNET_2IN1 = 9;
	// 磁力门锁的列表
	public static final byte TYPE_DOOR_ONOFF = 0;
	public static final byte TYPE_FORCE_DOOR = 1;
	public static final byte TYPE_FORCE_LOCK = 2;
	public static final byte TYPE_LOW_POWER = 3;
	public static final byte TYPE_LOCK_ONOFF = 4;

	/**
	 * Type codes overlap between devices, so a type only has meaning together with the device it
	 * came from. TYPE_HTL_LOCK_ONOFF and TYPE_YT_INBREAK are both 5, and TYPE_DOOR_UNLOCK and
	 * TYPE_YT_DOORBELL are both 6.
	 */
	public static final byte TYPE_HTL_LOCK_ONOFF = 5;
	public static final byte TYPE_DOOR_UNLOCK = 6;

	// 优特门锁的列表
	public static final byte TYPE_YT_INBREAK = 5; // 暴力破解
	/**
	 * The VALUE_YT_* codes are compared against item.value, not item.type, and only when type is
	 * TYPE_YT_INBREAK.
	 */
	public static final byte VALUE_YT_CARD_ERROR = 10; // 卡错误 ( 优特数值为10)
	public static final byte VALUE_YT_FINGER_ERROR = 17;// 指纹错误( 优特数值为17)
	public static final byte VALUE_YT_PWD_ERROR = 14;// 密码错误 ( 优特数值为14)
	public static final byte TYPE_YT_DOORBELL = 6; // 门铃

	/**
	 * Types 7 to 11 are turned into text only in the general branch of getHistoryDesc, and each
	 * maps to one fixed string.
	 */
	public static final byte TYPE_PWD_ERROR = 7;// 密码错误
	public static final byte TYPE_HIJACK = 8; // 劫持报警
	public static final byte TYPE_MECHANICAL = 9; // 机械锁报警
	public static final byte TYPE_FINGER_ERROR = 10;// 指纹错误
	public static final byte TYPE_CARD_ERROR = 11;// 卡错误

	/**
	 * Compared against ex_type for TYPE_LOCK_ONOFF when hcType is 1; for the remote source,
	 * ex_value is also shown as the remote number.
	 */
	public static final byte EX_TYPE_LOCK_REMOTER = 2;
	public static final byte EX_TYPE_LOCK_APP = 1;
	public static final byte EX_TYPE_LOCK_MANUAL = 3;
	public static final byte EX_TYPE_LOCK_WIFI = 4;
	public static final byte EX_TYPE_LOCK_SYSTEM = 5;

	// 人体探测器的列表
	public static final byte TYPE_INDUCTION_BODY = 0;

	// 温湿度的列表
	public static final byte HC_TYPE_All = 0;
	public static final byte HC_TYPE_BODY_DETECTOR = 1;
	public static final byte HC_TYPE_TEMP_HUMIDITY = 2;

	public static final byte HC_TYPE_WATER = 3;
	public static final byte HC_TYPE_VIBRATE = 4;
	/* PM2.5 */
	public static final byte HC_TYPE_PM25_CUR = 7;
	public static final byte HC_TYPE_PM25_HIS = 8;
	/* 二氧化碳 */
	public static final byte HC_TYPE_CO2_CUR = 9;
	public static final byte HC_TYPE_CO2_HIS = 10;
	/* 挥发物 */
	public static final byte HC_TYPE_TVOC_CUR = 11;
	public static final byte HC_TYPE_TVOC_HIS = 12;
	public static final byte HC_TYPE_MCZ_HIS = 13;
	public static final byte HC_TYPE_MP4_HIS = 14;
	/* 噪声传感器 */
	public static final byte HC_TYPE_NOISE_CUR = 15;
	public static final byte HC_TYPE_NOISE_HIS = 16;
	/* 甲醛传感器 */
	public static final byte HC_TYPE_CH2O_CUR = 5;
	public static final byte HC_TYPE_CH2O_HIS = 6;
	public static final byte TYPE_CH2O_AVG_DENSITY = 16; // 平均浓度
	/**
	 * For TYPE_CH2O_EXCEED the density is split across two fields: ex_value holds the high byte
	 * and value holds the low byte.
	 */
	public static final byte TYPE_CH2O_EXCEED = 7;// 甲醛数据超标
	public static final byte TYPE_CH2O_SAFE = 8;// 甲醛数据超标解除
	/* 一氧化碳 */
	public static final byte HC_TYPE_CO_HIS = 17;

	/**
	 * In the 6-in-1 helper only value 1 counts as an alarm and every other value reads as safe. In
	 * the sound-light helper only 0 counts as off and every other value reads as on.
	 */
	public static final byte VALUE_FALSE = 0;
	public static final byte VALUE_TRUE = 1;

	// 低电量的EX TYPE
	public static final byte EX_TYPE_POWER_LOW = 1;
	public static final byte EX_TYPE_POWER_EMPTY = 2;

	/**
	 * Despite the EX_ prefix, getInfrHistoryDesc compares these with item.type.
	 */
	public static final int EX_TYPE_INFRE_INFRE = 0;
	public static final int EX_TYPE_INFRE_DEFENSE = 2;
	public static final int EX_TYPE_INFRE_POWER = 3;

	/**
	 * As above, getInfrMagnet2in1HistoryDesc compares these with item.type; value 4 adds door open
	 * and close records.
	 */
	public static final int EX_TYPE_INFREMAGNET2IN1_INFRE = 0;
	public static final int EX_TYPE_INFREMAGNET2IN1_DEFENSE = 2;
	public static final int EX_TYPE_INFREMAGNET2IN1_POWER = 3;
	public static final int EX_TYPE_INFREMAGNET2IN1_MAGNET = 4;

	/**
	 * 6合1的type
	 */
	public static final int TYPE_6IN1_ALARM_INDUCTION = 1; // 6in1的人体感应传感器报警
	public static final int TYPE_6IN1_ALARM_VIBRATE = 2; // 6in1的震动传感器报警
	public static final int TYPE_6IN1_ALARM_WATER = 3; // 6in1的水浸传感器报警
	public static final int TYPE_6IN1_ALARM_CH2O = 4; // 6in1的甲醛传感器报警
	public static final int TYPE_6IN1_ALARM_PM25 = 5; // 6in1的PM2.5传感器报警
	public static final int TYPE_6IN1_ALARM_CO2 = 6; // 6in1的二氧化碳传感器报警
	public static final int TYPE_6IN1_ALARM_TVOC = 7; // 6in1的挥发物传感器报警
	public static final int TYPE_6IN1_ALARM_SMOKE = 8; // 6in1的烟雾传感器报警
	public static final int TYPE_6IN1_ALARM_BURNING_GAS = 9; // 6in1的燃气传感器报警
	public static final int TYPE_6IN1_ALARM_NOISE = 10; // 6in1的噪声传感器报警
	public static final int TYPE_6IN1_ALARM_CO = 11; // 6in1的一氧化碳传感器报警

	/**
	 * 3合1的type
	 */
	public static final int TYPE_JD_3IN1_ALARM_GAS = 1; // 燃气传感器报警
	public static final int TYPE_JD_3IN1_ALARM_SMOKE = 2; // 烟雾浓度传感器报警
	public static final int TYPE_JD_3IN1_ALARM_CO = 3; // 一氧化碳浓度传感器报警
	public static final int TYPE_JD_3IN1_FAULT_GAS = 4; // 燃气传感器故障
	public static final int TYPE_JD_3IN1_FAULT_SMOKE = 5; // 烟雾浓度传感器故障
	public static final int TYPE_JD_3IN1_FAULT_CO = 6; // 一氧化碳浓度传感器故障

	/**
	 * 4合1的type和ex_type
	 */
	public static final int TYPE_JD_4IN1_ALARM_CO2 = 1; // CO2浓度报警
	/**
	 * LOW/HIGH share the numbers 1 and 2 with the CO2/NOISE codes. LOW/HIGH are tested against
	 * ex_type, while CO2, NOISE, TEMP and HUMIDITY are tested against type.
	 */
	public static final int TYPE_JD_4IN1_ALARM_LOW = 1; // 低值
	public static final int TYPE_JD_4IN1_ALARM_NOISE = 2; // 噪声报警
	public static final int TYPE_JD_4IN1_ALARM_HIGH = 2; // 高值
	public static final int TYPE_JD_4IN1_ALARM_TEMP = 3; // 温度报警
	public static final int TYPE_JD_4IN1_ALARM_HUMIDITY = 4; // 湿度报警

	private static final long serialVersionUID = 1L;

	/**
	 * Only printed by toString here; getHistoryDesc takes the device type as its separate hcType
	 * argument instead.
	 */
	public int pipe_type; // 设备类型

	public byte type; // 数据类型

	public byte value; // 数据值

	public byte ex_type; // 锁 : 1-APP 2-遥控 3-手动 4-WIFI 5-系统

	public byte ex_value; // 锁 : ex_type为2时有效, 遥控器编号

	/**
	 * Primary sort key in compareTo, and one of the four fields used by equals and hashCode.
	 */
	public long global_index;

	/**
	 * Only printed by toString here.
	 */
	public long pre_index;
	
	/**
	 * The curve getters decode it only when it is exactly 4 bytes long; otherwise they return 0.
	 */
	public byte[] curve; // 历史曲线

	@Override
	public int compareTo(CommDevHisItem another)
	{
		// Items of this class compare by global_index first. The explicit greater and less tests
		// avoid turning a long difference into an int. Example: 5 vs 7 gives -1. When the global
		// indices tie, or the other item is another subclass, index - another.index decides; for
		// example index 3 vs 1 gives 2.
		if( another instanceof RfCommHistoryItem )
		{
			long gi = ((RfCommHistoryItem)another).global_index;
			if( global_index > gi )
			{
				return 1;
			}
			else if( global_index < gi )
			{
				return -1;
			}
		}

		return index - another.index;
	}

	@Override
	public boolean equals(Object obj)
	{
		if ( this == obj )
		{
			return true;
		}
		if ( obj == null )
		{
			return false;
		}
		// Needs exactly the same runtime class, so a subclass instance never equals this one. Only
		// index, global_index, timestamp and type are compared. Two records that differ only in
		// value, ex fields or curve are therefore equal.
		if ( getClass() != obj.getClass() )
		{
			return false;
		}
		RfCommHistoryItem other = (RfCommHistoryItem) obj;
		if ( index != other.index )
		{
			return false;
		}
		if ( global_index != other.global_index )
		{
			return false;
		}
		if ( timestamp != other.timestamp )
		{
			return false;
		}
		if ( type != other.type )
		{
			return false;
		}
		return true;
	}

	/**
	 * 获取浓度曲线的湿度数据
	 */
	public float getCurveHumidity()
	{
		float result = 0;
		if ( curve != null && 4 == curve.length )
		{
			// Humidity is a 12-bit count in tenths: the low nibble of curve[1] gives the high 4
			// bits and curve[2] the low 8. For example, curve[1]=0x02 and curve[2]=0x58 give
			// 0x258=600, so 60.0. The result is capped at 100.
			result = (float) ( (curve[1] & 0xFF & 0x0F) << 8 | ( curve[2] & 0xFF ) ) / 10;
			if ( result > 100 )
			{
				result = 100;
			}
		}
		return result;
	}
	
	/**
	 * 获取浓度曲线的温度数据
	 */
	public float getCurveTemp()
	{
		float result = 0;
		if ( curve != null && 4 == curve.length )
		{
			// Temperature is 12 bits in tenths: curve[0] gives the high 8 bits and the high nibble
			// of curve[1] the low 4. For example, 0x0F and 0xA2 give 0xFA=250, so 25.0. There is
			// no sign handling, so the result is never negative. curve[1] is shared with humidity.
			result = (float) ( (curve[0] & 0xFF) << 4 | ( (curve[1] & 0xFF) >> 4 ) ) / 10;
		}
		return result;
	}
	
	/**
	 * 获取浓度曲线的二氧化碳数据
	 */
	public float getCurveData()
	{
		float result = 0;
		if ( curve != null && 4 == curve.length )
		{
			// Reads curve[0] and curve[1] as an unsigned big-endian 16-bit number with no scaling;
			// 0x01 and 0xF4 give 500. These are the same bytes the temperature getter reads,
			// packed differently, so which getter fits depends on the device.
			result = (float) ( ( curve[0] & 0xFF ) << 8 | ( curve[1] & 0xFF ) );
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, so equal items hash alike. global_index is folded by XOR
		// of its two 32-bit halves, and the byte type adds with its sign.
		result = prime * result + index;
		
		result = prime * result + (int) ( global_index ^ ( global_index >>> 32 ) );
		result = prime * result + timestamp;
		result = prime * result + type;
		return result;
	}

	@Override
	public String toString()
	{
		// valid and index come from the parent class, and timestamp is rendered through TimeUtils
		// with a date-time pattern.
		return "RfCommHistoryItem [index=" + index + ", global_index=" + global_index + ", pre_index=" + pre_index
				+ ", timestamp=" + TimeUtils.getDateBySec( timestamp, "yyyy-MM-dd HH:mm:ss" ) + ", pipe_type=" + pipe_type
				+ ", type=" + type + ", value=" + value + ", ex_type=" + ex_type + ", ex_value="
				+ ex_value + ", valid=" + valid + "]";
	}

	private static String getCh2oHistoryDesc(Context ctx, RfCommHistoryItem item)
	{
		// Unknown types keep this generic alarm title rather than returning null or empty.
		String desc = ctx.getString( R.string.guard_title_alarm );
		switch (item.type)
		{
			case TYPE_LOW_POWER:
				// Only value 1 means low power; any other value gives the normal-power text.
				desc = (item.value == 1) ? ctx.getString( R.string.guard_desp_low_power ) : ctx.getString( R.string.guard_desp_normal_power );
				break;
			case TYPE_CH2O_EXCEED:
			{
				// Joins ex_value as the high byte and value as the low byte into an unsigned
				// 16-bit number. For example, ex_value=0x01 and value=0x2C give 300. RFCh2oStat
				// converts this number before Locale.CHINA formats it into the alarm string.
				int density_mg = ( item.ex_value << 8 ) & 0xFF00; // 高
				density_mg |= item.value & 0xFF;// 低
				String fmt = ctx.getString( R.string.hcho_history_desc_alrm );
				desc = String.format( Locale.CHINA, fmt, RFCh2oStat.getDensityMgPerStere( density_mg ) );
			}
				break;
			case TYPE_CH2O_SAFE:
				desc = ctx.getString( R.string.hcho_history_desc_normal );
				break;
			default:
				break;
		}
		return desc;
	}

	/**
	 * A null item returns null. hcType 3 is handled inline, 4 to 9 and 17 go to per-device
	 * helpers, and every other value takes the general switch. That switch builds text in a
	 * StringBuilder and returns an empty string when nothing matches. create_id is read only for
	 * TYPE_HTL_LOCK_ONOFF.
	 */
	public static final String getHistoryDesc(Context ctx, RfCommHistoryItem item, byte hcType, int create_id)
	{
		String desc = null;
		if ( null == item )
		{
			return desc;
		}

		// For this device only low power and body induction (type 0) produce text; any other type
		// returns null.
		if ( hcType == 0x03 )
		{
			if ( item.type == TYPE_LOW_POWER )
			{
				desc = ctx.getString( R.string.guard_desp_low_power );
			}
			else if ( item.type == TYPE_INDUCTION_BODY )
			{
				desc = ctx.getString( R.string.rf_alarm_info_body );
			}
		}
		else if ( hcType == DEVICE_TYPE_CH2O )
		{
			desc = getCh2oHistoryDesc( ctx, item );
		}
		else if ( hcType == DEVICE_TYPE_SOUNDLIGHYT )
		{
			desc = getSoundLightHistoryDesc( ctx, item );
		}
		else if ( hcType == DEVICE_TYPE_JIADE_3IN1 )
		{
			desc = getJiade3in1HistoryDesc( ctx, item );
		}
		else if ( hcType == DEVICE_TYPE_JIADE_4IN1 )
		{
			desc = getJiade4in1HistoryDesc( ctx, item );
		}
		else if ( hcType == DEVICE_TYPE_6IN1 )
		{
			desc = getSensor6in1HistoryDesc( ctx, item );
		}
		else if ( hcType == DEVICE_TYPE_INFREMEGNET_2IN1 )
		{
			desc = getInfrMagnet2in1HistoryDesc( ctx, item );
		}
		else if ( hcType == DEVICE_TYPE_YT_LOCK )
		{
			desc = getYtLockHistoryDesc( ctx, item );
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			switch (item.type)
			{
				// In the general branch the meaning of a type depends on hcType. For door on/off,
				// 1 and 2 pick different wording, and any other hcType appends nothing.
				case TYPE_DOOR_ONOFF:
					if ( hcType == 1 )
					{
						if ( item.value == 1 )
						{
							sb.append( ctx.getString( R.string.guard_desp_on ) );
						}
						else if ( item.value == 0 )
						{
							sb.append( ctx.getString( R.string.guard_desp_off ) );
						}
					}
					else if ( hcType == 2 )
					{
						if ( item.value == 1 )
						{
							sb.append( ctx.getString( R.string.guard_desp_alarm ) );
						}
						else if ( item.value == 0 )
						{
							sb.append( ctx.getString( R.string.guard_desp_safe ) );
						}
					}
					break;
				case TYPE_FORCE_DOOR:
					if ( hcType == 1 )
					{
						sb.append( ctx.getString( R.string.guard_desp_nonnormal_vibrate2 ) );
					}
					else if ( hcType == 2 )
					{
						if ( item.value == 1 )
						{
							sb.append( ctx.getString( R.string.guard_desp_pause ) );
						}
						else if ( item.value == 0 )
						{
							sb.append( ctx.getString( R.string.guard_desp_pause_canel ) );
						}
					}
					break;
				case TYPE_FORCE_LOCK:
					// Only hcType 16, the DEVICE_TYPE_HUTLON value, yields the pry alarm text.
					if ( hcType == 16 )
					{
						sb.append( ctx.getString( R.string.pry_alarm ) );
					}

					break;
				case TYPE_LOW_POWER:
					// hcType 2 treats value as a flag. Every other hcType reaching here uses
					// ex_type 1 or 2 to pick a format filled with ex_value, and otherwise shows
					// generic low-battery text.
					if ( hcType == 2 )
					{
						if ( item.value == 1 )
						{
							sb.append( ctx.getString( R.string.guard_desp_low_power ) );
						}
						else
						{
							sb.append( ctx.getString( R.string.guard_desp_normal_power ) );
						}
					}
					else
					{
						if ( item.ex_type == 1 )
						{
							sb.append( String.format( ctx.getString( R.string.guard_desp_lower_battery ), item.ex_value ) );
						}
						else if ( item.ex_type == 2 )
						{
							sb.append( String.format( ctx.getString( R.string.guard_desp_low_battery ), item.ex_value ) );
						}
						else
						{
							sb.append( ctx.getString( R.string.guard_comm_desp_low_battery ) );
						}
					}
					break;
				case TYPE_LOCK_ONOFF:
					// hcType 1 writes a source label from ex_type, then open or close from value;
					// an unknown ex_type adds no label. Example: ex_type 2, ex_value 3, value 1
					// gives the remote label, then "3 ", then the open text.
					if ( hcType == 1 )
					{
						if ( item.ex_type == EX_TYPE_LOCK_APP )
						{
							sb.append( ctx.getString( R.string.guard_desp_app ) );
						}
						else if ( item.ex_type == EX_TYPE_LOCK_REMOTER )
						{
							sb.append( ctx.getString( R.string.guard_desp_remote ) + item.ex_value ).append( " " );

						}
						else if ( item.ex_type == EX_TYPE_LOCK_MANUAL )
						{
							sb.append( ctx.getString( R.string.guard_desp_physical ) );

						}
						else if ( item.ex_type == EX_TYPE_LOCK_SYSTEM )
						{
							sb.append( ctx.getString( R.string.guard_desp_system ) );

						}
						else if ( item.ex_type == EX_TYPE_LOCK_WIFI )
						{
							sb.append( ctx.getString( R.string.guard_desp_wifi ) );
						}

						if ( item.value == 1 )
						{
							sb.append( ctx.getString( R.string.guard_desp_lock_open ) );
						}
						else
						{
							sb.append( ctx.getString( R.string.guard_desp_lock_close ) );
						}
					}
					else if ( hcType == 2 )
					{
						sb.append( ctx.getString( R.string.slave_rf_alarminfo_alarm ) );
					}
					else
					{
						sb.append( ctx.getString( R.string.rf_alarminfo_unknow ) );
					}
					break;
				case TYPE_HTL_LOCK_ONOFF:
					// Builds a 16-bit user id from value (high byte) and ex_value (low byte);
					// value 0 and ex_value 5 give 5. HtlHelper resolves this id with create_id
					// into a name, the literal 开锁 is removed from the name, and the localized
					// opened text follows. Type 5 reaches here only when hcType is not 17, because
					// the YT helper reads type 5 as a break-in.
					int user_id = ( item.value << 8 ) & 0xFF00;
					user_id = user_id | ( item.ex_value & 0x00FF );
					String name = HtlHelper.getNameByCreateId( ctx, create_id, (short) user_id );
					sb.append( name.replace( "开锁", "" ) );
					sb.append( " " ).append( ctx.getString( R.string.gatelock_open ) );
					break;
				case TYPE_HIJACK:
				{
					sb.append( ctx.getString( R.string.rob_alarm ) );
				}
					break;
				case TYPE_MECHANICAL:
				{
					sb.append( ctx.getString( R.string.mechanical_lock_alarm ) );
				}
					break;
				case TYPE_FINGER_ERROR:
				{
					sb.append( ctx.getString( R.string.error_finger_alarm ) );
				}
					break;
				case TYPE_CARD_ERROR:
				{
					sb.append( ctx.getString( R.string.error_card_alarm ) );
				}
					break;
				case TYPE_PWD_ERROR:
				{
					sb.append( ctx.getString( R.string.error_pwd_alarm ) );
				}
					break;
				case TYPE_DOOR_UNLOCK:
				{
					sb.append( ctx.getString( R.string.not_lock_alarm ) );
				}
					break;
				default:
					break;
			}
			desc = sb.toString();

		}
		return desc;
	}

	/**
	 * Not called within this class. A body record whose value is not 1 returns null. A defense
	 * record whose value is neither 0 nor 1 falls through to default, as does any unknown type,
	 * and both return an empty string.
	 */
	public static String getInfrHistoryDesc(Context ctx, RfCommHistoryItem item)
	{
		switch (item.type)
		{
			case EX_TYPE_INFRE_POWER:
				return ctx.getString( R.string.rf_infrmagnet_his_low );

			case EX_TYPE_INFRE_INFRE:
				if ( item.value == 1 )
				{
					return ctx.getString( R.string.rf_infrmagnet_his_body );
				}
				else
				{
					return null;
				}

			case EX_TYPE_INFRE_DEFENSE:
				if ( item.value == 1 )
				{
					return ctx.getString( R.string.rf_infrmagnet_his_defense );
				}
				else if ( item.value == 0 )
				{
					return ctx.getString( R.string.rf_infrmagnet_his_defense_no );
				}

			default:
				return "";
		}
	}

	/**
	 * Same mapping as getInfrHistoryDesc, plus the magnet type. Here a defense value other than 0
	 * or 1 explicitly returns an empty string.
	 */
	public static String getInfrMagnet2in1HistoryDesc(Context ctx, RfCommHistoryItem item)
	{
		switch (item.type)
		{
			case EX_TYPE_INFREMAGNET2IN1_POWER:
				return ctx.getString( R.string.rf_infrmagnet_his_low );

			case EX_TYPE_INFREMAGNET2IN1_INFRE:
				if ( item.value == 1 )
				{
					return ctx.getString( R.string.rf_infrmagnet_his_body );
				}
				else
				{
					return null;
				}

			case EX_TYPE_INFREMAGNET2IN1_DEFENSE:
				if ( item.value == 1 )
				{
					return ctx.getString( R.string.rf_infrmagnet_his_defense );
				}
				else if ( item.value == 0 )
				{
					return ctx.getString( R.string.rf_infrmagnet_his_defense_no );
				}
				return "";
			case EX_TYPE_INFREMAGNET2IN1_MAGNET:
				if ( item.value == 1 )
				{
					return ctx.getString( R.string.rf_infrmagnet_his_open );
				}
				else if ( item.value == 0 )
				{
					return ctx.getString( R.string.rf_infrmagnet_his_close );
				}
				// 其他门磁值按低电处理
				return ctx.getString( R.string.rf_infrmagnet_his_low );

			default:
				return "";
		}
	}

	/**
	 * Each alarm or fault type maps to one fixed string and value is ignored; an unknown type
	 * gives an empty string.
	 */
	private static String getJiade3in1HistoryDesc(Context ctx, RfCommHistoryItem item)
	{
		String ret = "";
		int type = item.type;

		switch (type)
		{
			case TYPE_JD_3IN1_ALARM_GAS:
				ret = ctx.getString( R.string.rf_jiade_3in1_his_alarm_on_gas );
				break;

			case TYPE_JD_3IN1_ALARM_SMOKE:
				ret = ctx.getString( R.string.rf_jiade_3in1_his_alarm_on_smoke );
				break;

			case TYPE_JD_3IN1_ALARM_CO:
				ret = ctx.getString( R.string.rf_jiade_3in1_his_alarm_on_co );
				break;

			case TYPE_JD_3IN1_FAULT_GAS:
				ret = ctx.getString( R.string.rf_jiade_3in1_his_fault_on_gas );
				break;

			case TYPE_JD_3IN1_FAULT_SMOKE:
				ret = ctx.getString( R.string.rf_jiade_3in1_his_fault_on_smoke );
				break;

			case TYPE_JD_3IN1_FAULT_CO:
				ret = ctx.getString( R.string.rf_jiade_3in1_his_fault_on_co );
				break;

			default:
				break;
		}

		return ret;
	}

	/**
	 * CO2 and noise ignore ex_type. For temperature and humidity, ex_type 2 means high and any
	 * other ex_type means low. An unknown type returns null, unlike the empty string from the
	 * 3-in-1 helper.
	 */
	public static String getJiade4in1HistoryDesc(Context ctx, RfCommHistoryItem item)
	{
		switch (item.type)
		{
			case TYPE_JD_4IN1_ALARM_CO2:
			{
				return ctx.getString( R.string.rf_jiade_4in1_alarm_co2 );
			}

			case TYPE_JD_4IN1_ALARM_TEMP:
			{
				if ( item.ex_type == TYPE_JD_4IN1_ALARM_HIGH )
				{
					return ctx.getString( R.string.rf_jiade_4in1_alarm_temp_high );
				}
				else
				{
					return ctx.getString( R.string.rf_jiade_4in1_alarm_temp_low );
				}
			}

			case TYPE_JD_4IN1_ALARM_HUMIDITY:
			{
				if ( item.ex_type == TYPE_JD_4IN1_ALARM_HIGH )
				{
					return ctx.getString( R.string.rf_jiade_4in1_alarm_hum_high );
				}
				else
				{
					return ctx.getString( R.string.rf_jiade_4in1_alarm_hum_low );
				}
			}

			case TYPE_JD_4IN1_ALARM_NOISE:
			{
				return ctx.getString( R.string.rf_jiade_4in1_alarm_noise );
			}

			default:
			{
				return null;
			}
		}
	}

	/**
	 * Induction and vibration ignore value. Every other known type shows alarm text when value is
	 * VALUE_TRUE and safe text otherwise, and an unknown type returns an empty string.
	 */
	public static String getSensor6in1HistoryDesc(Context ctx, RfCommHistoryItem item)
	{
		String ret = "";
		int type = item.type;

		switch (type)
		{
			case TYPE_6IN1_ALARM_INDUCTION:
				ret = ctx.getString( R.string.rf_6in1_history_item_induction_alarm );
				break;

			case TYPE_6IN1_ALARM_VIBRATE:
				ret = ctx.getString( R.string.rf_6in1_history_item_vibrate_alarm );
				break;

			case TYPE_6IN1_ALARM_WATER:
				if ( VALUE_TRUE == ( item.value ) )
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_water_alarm );
				}
				else
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_water_safe );
				}

				break;

			case TYPE_6IN1_ALARM_CH2O:
				if ( VALUE_TRUE == ( item.value ) )
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_ch2o_alarm );
				}
				else
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_ch2o_safe );
				}

				break;

			case TYPE_6IN1_ALARM_PM25:
				if ( VALUE_TRUE == ( item.value ) )
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_pm25_alarm );
				}
				else
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_pm25_safe );
				}

				break;

			case TYPE_6IN1_ALARM_CO2:
				if ( VALUE_TRUE == ( item.value ) )
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_co2_alarm );
				}
				else
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_co2_safe );
				}

				break;

			case TYPE_6IN1_ALARM_TVOC:
				if ( VALUE_TRUE == ( item.value ) )
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_tvoc_alarm );
				}
				else
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_tvoc_safe );
				}

				break;

			case TYPE_6IN1_ALARM_SMOKE:
				if ( VALUE_TRUE == ( item.value ) )
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_smoke_alarm );
				}
				else
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_smoke_safe );
				}

				break;

			case TYPE_6IN1_ALARM_BURNING_GAS:
				if ( VALUE_TRUE == ( item.value ) )
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_burning_gas_alarm );
				}
				else
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_burning_gas_safe );
				}

				break;

			case TYPE_6IN1_ALARM_NOISE:
				if ( VALUE_TRUE == ( item.value ) )
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_noise_alarm );
				}
				else
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_noise_safe );
				}

				break;

			case TYPE_6IN1_ALARM_CO:
				if ( VALUE_TRUE == ( item.value ) )
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_co_alarm );
				}
				else
				{
					ret = ctx.getString( R.string.rf_6in1_history_item_co_safe );
				}

				break;

			default:
				break;
		}

		return ret;
	}

	private static String getSoundLightHistoryDesc(Context ctx, RfCommHistoryItem item)
	{
		// The trigger names are loaded from resources on every call; ex_value indexes into them
		// for alarm records.
		String[] arrayTrigger = ctx.getResources().getStringArray( R.array.rf_soundlight_his_trigger );

		String desc = ctx.getString( R.string.guard_title_alarm );

		switch (item.type)
		{
			case 1: // 报警
			{
				String trigger = "";
				// ex_value is a signed byte, so this check keeps negative or too-large indices
				// from throwing and leaves trigger empty. For example, ex_value 2 with a 4-entry
				// array picks arrayTrigger[2].
				int idx = item.ex_value;
				if ( idx >= 0 && arrayTrigger.length > idx )
				{
					trigger = arrayTrigger[idx];
				}

				// A space separates trigger and state text unless the current language is Chinese.
				if ( !Config.getInstance().languageManager.isLanguage( LanguageManager.LanguageId.LANG_ZH ) )
				{
					trigger += " ";
				}

				if ( VALUE_FALSE == ( item.value ) )
				{
					desc = trigger + ctx.getString( R.string.rf_soundlight_his_alarm_off );
				}
				else
				{
					desc = trigger + ctx.getString( R.string.rf_soundlight_his_alarm_on );
				}
			}
				break;
			case 2: // 灯光
			{
				if ( VALUE_FALSE == ( item.value ) )
				{
					desc = ctx.getString( R.string.rf_soundlight_his_light_off );
				}
				else
				{
					desc = ctx.getString( R.string.rf_soundlight_his_light_on );
				}
			}

				break;

			default:
				break;
		}

		return desc;
	}

	private static String getYtLockHistoryDesc(Context ctx, RfCommHistoryItem item)
	{
		String desc = ctx.getString( R.string.guard_title_alarm );

		switch (item.type)
		{
			case TYPE_DOOR_ONOFF:
			{
				desc = ( item.value == 1 ) ? ctx.getString( R.string.youtai_history_open ): ctx.getString( R.string.youtai_history_close );
			}
				break;
			case TYPE_FORCE_DOOR:
			{
				desc = ctx.getString( R.string.youtai_history_door );
			}
				break;
			case TYPE_FORCE_LOCK:
			{
				desc = ctx.getString( R.string.youtai_history_lock );
			}
				break;
			case TYPE_LOW_POWER:
			{
				desc = ctx.getString( R.string.youtai_history_power );
			}
				break;
			// Break-in records are told apart by value codes 10, 17 and 14. Any other value keeps
			// the generic alarm title.
			case TYPE_YT_INBREAK:
			{
				if ( item.value == VALUE_YT_CARD_ERROR )
				{
					desc = ctx.getString( R.string.yt_his_inbreak_card );
				}
				else if ( item.value == VALUE_YT_FINGER_ERROR )
				{
					desc = ctx.getString( R.string.yt_his_inbreak_finger );
				}
				else if ( item.value == VALUE_YT_PWD_ERROR )
				{
					desc = ctx.getString( R.string.yt_his_inbreak_pwd );
				}
			}
				break;
			case TYPE_YT_DOORBELL:
			{
				desc = ctx.getString( R.string.yt_his_doorbell );
			}
				break;
			case TYPE_LOCK_ONOFF:
			{

				if ( item.value == 1 )
				{
					// The "[@]" placeholder is replaced by ex_type followed by ex_value padded to
					// two digits; ex_type 1 and ex_value 7 give "107".
					String temp = ctx.getString( R.string.yt_his_gatelock_open ).replace( "[@]", item.ex_type + String.format( "%02d", item.ex_value ) );
					desc = temp;
				}
				else
				{
					desc = ctx.getString( R.string.gatelock_close );
				}
			}
				break;
			default:
				break;
		}
		return desc;
	}
}
