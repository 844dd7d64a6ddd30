/*
 * Holds the controller's brand, mode code and policy mode and temperature. The policy getters
 * clamp the stored value by brand and write the result back into the field, so reading changes the
 * state. Brands other than DAJIN and GELI get their values back unchanged.
 */
package com.galmevo.centercontroller.data;

/**
 * 控制器状态数据
 */
public class ClibAcCtrlStat implements Cloneable {
	/**
	 * TYPE_MODE_DAJIN_OLD and TYPE_MODE_GELI share the value 1, so a mode code only makes sense
	 * together with mBrandCode.
	 */
	public static byte TYPE_BRAND_DAJIN = 1;
	public static byte TYPE_BRAND_GELI = 2;

	public static byte TYPE_MODE_DAJIN_OLD = 1;
	public static byte TYPE_MODE_DAJIN_NEW = 2;
	public static byte TYPE_MODE_GELI = 1;

	public static String[] memberSequence() {
		String[] memberList = { "mBrandCode", "mModeCode", "mPolicyMode", "mPolicyTemp" };
		return memberList;
	}

	public byte mBrandCode;
	public byte mModeCode;
	public byte mPolicyMode;
	public byte mPolicyTemp;

	@Override
	protected ClibAcCtrlStat clone() throws CloneNotSupportedException {
		ClibAcCtrlStat other = (ClibAcCtrlStat)super.clone();
		return other;
	}

	public byte getBrandCode() {
		return mBrandCode;
	}

	public byte getModeCode() {
		return mModeCode;
	}

	/**
	 * Example: DAJIN with 5 becomes 4 (MODE_HOT), and GELI with 0 becomes 1 (MODE_COLD).
	 */
	public byte getPolicyMode() {
		// 在这函数做修正
		if (mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
			if (mPolicyMode < ClibAcCtrlDev.MODE_COLD) {
				mPolicyMode = ClibAcCtrlDev.MODE_COLD;
			}else{
				if(mPolicyMode > ClibAcCtrlDev.MODE_HOT){
					mPolicyMode = ClibAcCtrlDev.MODE_HOT;
				}
			}
		}else{
			if (mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
				if (mPolicyMode < ClibAcCtrlDev.MODE_COLD) {
					mPolicyMode = ClibAcCtrlDev.MODE_COLD;
				}else{
					if(mPolicyMode > ClibAcCtrlDev.MODE_AUTO){
						mPolicyMode = ClibAcCtrlDev.MODE_AUTO;
					}
				}
			}
		}
		return mPolicyMode;
	}

	/**
	 * Example: DAJIN with 35 becomes 32 and GELI with 31 becomes 30. Brand 0 with 10 stays 10.
	 */
	public byte getPolicyTemp() {
		// 在这函数做修正
		if (mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
			if (mPolicyTemp < ClibAcCtrlDev.TEMP_MIN) {
				mPolicyTemp = ClibAcCtrlDev.TEMP_MIN;
			}else{
				if(mPolicyTemp > ClibAcCtrlDev.TEMP_MAX_DAJIN){
					mPolicyTemp = ClibAcCtrlDev.TEMP_MAX_DAJIN;
				}
			}
		}else{
			if (mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
				if (mPolicyTemp < ClibAcCtrlDev.TEMP_MIN) {
					mPolicyTemp = ClibAcCtrlDev.TEMP_MIN;
				}else{
					if(mPolicyTemp > ClibAcCtrlDev.TEMP_MAX_GELI){
						mPolicyTemp = ClibAcCtrlDev.TEMP_MAX_GELI;
					}
				}
			}
		}
		return mPolicyTemp;

	}

}
