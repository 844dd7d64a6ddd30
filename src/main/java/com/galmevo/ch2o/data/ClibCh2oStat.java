package com.galmevo.ch2o.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 甲醛统计信息.
 */
public class ClibCh2oStat implements Cloneable {
	/** 当前甲醛数据是否是非错误状态的有效数据 */
	public boolean mValid;
	/** 该甲醛传感器是否支持甲醛曲线历史记录, true-支持 false-不支持 */
	public boolean supportCh2oHisotry;
	/**当前甲醛浓度, 1 = 1/1000 mg.m-3*/
	public short mCurCh2o;
	/**上次采样时间 相对于1970-1-1的秒数*/
	public int	mLastTime;
	/**电池电量1-3格*/
	public byte mBattery;
	/**检测标准，0，CN标准；1，EU标准；2，自定义标准*/
	public byte mStd;
	/**甲醛超标阈值, 1 = 1/1000 mg.m-3*/
	public short mThrCh2o;
	/**周期上传信息周期，0禁用
		>0 上传周期 秒数*/
	public int	mPeriod;

	/** CN标准, 固定值0.08 */
	public static final float STD_CN_V = 0.08f;
	/** EU标准, 固定值0.05 */
	public static final float STD_EU_V = 0.05f;
	/** cn标准枚举 */
	public static final byte	STD_CN = 0;
	/** EU标准枚举 */
	public static final byte	STD_EU = 1;
	/** 自定义标准枚举 */
	public static final byte	STD_CUSTOM = 2;
	
	/**
	 * 成员变量按照JNI数据结构排列顺序返回.
	 * @return 排列好的成员名字.
	 */
	public static String[] memberSequence() {
		// The order must match the native struct; renaming or reordering a field means updating
		// this list.
		return new String[]{"mValid", "supportCh2oHisotry", 
							"mCurCh2o", "mLastTime", "mBattery", 
							"mStd", "mThrCh2o", "mPeriod"};
	}

	@Override
	public ClibCh2oStat clone() throws CloneNotSupportedException {
		return (ClibCh2oStat) super.clone();
	}
	
	/**
	 * 转化为mg.m^-3的标注字符串. 
	 * 1 = 0.001 mg.m^-3.
	 * 
	 * @param density 浓度值
	 * @return 转化后的字符串	density =1 返回0.00
	 */
	public static String getDensityMgPerStere(int density) {
		// Locale.CHINA symbols force '.' as the decimal separator, so Float.valueOf can parse the
		// result on any device locale.
		DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.CHINA));
		String midString = df.format((float)density / 1000);
		// The value is formatted to three decimals and the last digit is cut off: 1234 gives
		// "1.234" then "1.23", and 1 gives "0.00".
		return midString.substring(0, midString.length() - 1);
	}
	
	/**
	 * 获取浓度的单位为 mg.m-3的值.
	 *
	 * @param density 浓度值
	 * @return 转化后的值 单位mg.m-3
	 */
	public static float getDensityMgPerStereF(int density) {
		// The value passes through the two-decimal string, so 79 becomes 0.07, which stays below
		// STD_CN_V.
		return Float.valueOf(getDensityMgPerStere(density));
	}

	/**
	 * 是否为有效数据, 不是错误数据.
	 * @return true-有效数据 false-错误数据
	 */
	public boolean isDataValid() {
		return mValid;
	}
	
	/**
	 * 是否需要立刻数据上报.
	 * 如果上次采样时间为0且当前甲醛为0, 需要立刻上报数据.
	 * 
	 * @return true-需要  false-不需要
	 */
	public boolean needToCollectNow() {
		// A never-sampled sensor reports both values as 0.
		return mLastTime == 0 && mCurCh2o == 0;
	}

	/**
	 * 是否支持甲醛曲线历史记录.
	 * @return true - 支持  false-不支持
	 */
	public boolean isSupportCurve() {
		return supportCh2oHisotry;
	}

	/**
	 * 获取浓度值, 单位mg.m-3
	 * @return 浓度 单位mg.m-3, 保留两位小数
	 */
	public String getDensityMgPerStere() {
		DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.CHINA));
		String midString = df.format((float) mCurCh2o / 1000);
		return midString.substring(0, midString.length() - 1);
	}
	
	/**
	 * 获取浓度的单位为 mg.m-3的值.
	 *
	 * @return 浓度 单位mg.m-3
	 */
	public float getDensityMgPerStereF() {
		return getDensityMgPerStereF(mCurCh2o);
	}

	/**
	 * 获取最后一次采样时间是否有效. 
	 * 有效的定义为 > 0 并且小于48小时.
	 *
	 * @return true - 有效 false-无效
	 */
	public boolean isLastRecordTimeValid() {
		if (mLastTime <= 0) {
			return false;
		}
		// mLastTime is in seconds and is widened to long before multiplying by 1000 so it cannot
		// overflow; a time in the future counts as valid.
		return System.currentTimeMillis() - ((long)mLastTime * 1000) < 48 * 60 * 60 * 1000;
	}

	/**
	 * 获取电池电量值.
	 *
	 * @return 电量 1-3
	 */
	public byte getBattery() {
		return mBattery;
	}
	
	/**
	 * 是否CN检测标注.
	 * @return true - 是CN标准  false-不是CN标准
	 */
	public boolean isCnStd() {
		return mStd == STD_CN;
	}
	
	/**
	 * 是否Eu检测标准.
	 * @return true - 是Eu标准  false-不是Eu标准
	 */
	public boolean isEuStd() {
		return mStd == STD_EU;
	}
	
	/**
	 * 是否自定义检测标准.
	 * @return true - 是自定义标准  false-不是自定义标准
	 */
	public boolean isCustomStd() {
		return mStd == STD_CUSTOM;
	}
	
	public String getCusStdMgPerStere() {
		DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.CHINA));
		// Cut to two decimals like the density: 85 gives "0.08".
		String midString = df.format(getCusStdMgPerStereF());
		return midString.substring(0, midString.length() - 1);
	}
	
	public float getCusStdMgPerStereF() {
		// Not truncated, unlike the density: 85 gives 0.085.
		return (float) mThrCh2o / 1000;
	}
	
	/**
	 * 是否达到检测标准.
	 * @return true - 达到或超过  false-未达到
	 */
	public boolean isAlarm() {
		// This compares the two-decimal density; for CN, 80 gives 0.08, which alarms. An unknown
		// mStd never alarms.
		boolean res = false;
		float density = getDensityMgPerStereF();
		switch (mStd) {
		case STD_CN:
			if (density >= STD_CN_V) {
				res = true;
			}
			break;
		case STD_EU:
			if (density >= STD_EU_V) {
				res = true;
			}
			break;
		case STD_CUSTOM:
			// The custom threshold keeps three decimals while the density keeps two.
			if (density >= getCusStdMgPerStereF()) {
				res = true;
			}
			break;

		default:
			break;
		}
		return res;
	}
	
	/**
	 * 设置为CN检测标准.
	 */
	public void setToCnStd() {
		mStd = STD_CN;
	}
	
	/**
	 * 设置为EU检测标准.
	 */
	public void setToEuStd() {
		mStd = STD_EU;
	}
	
	/**
	 * 设置为自定义检测标准.
	 * @param thrCh2o  传入自定义值，单位为1/1000mg.m-3
	 */
	public void setToCustomStd(short thrCh2o) {
		mStd = STD_CUSTOM;
		mThrCh2o = thrCh2o;
	}
	
	/**
	 * 设置周期性上报自身状态的间隔.
	 * @param period 周期
	 */
	public void setPeriod(short period) {
		// The short is widened into the int field.
		mPeriod = period;
	}
	
	/**
	 * 获取超标倍数，下取整.
	 * @return 返回超标倍数, 标准未知或无效时返回0.
	 */
	public int getExceedTimesInt() {
		int times = 0;
		float density = getDensityMgPerStereF();
		float std = 0f;
		switch (mStd) {
		case STD_CN:
			std = STD_CN_V;
			break;
		case STD_EU:
			std = STD_EU_V;
			break;
		case STD_CUSTOM:
			std = getCusStdMgPerStereF();
			// A zero or negative custom threshold returns 0 instead of dividing by it.
			if (std <= 0) {
				return times;
			}
			break;

		default:
			return times;
		}
		// The result is cut down to a whole number: 170 under CN gives 0.17 / 0.08, about 2.1, so
		// 2.
		times = (int) (density / std);
		return times;
	}
}
