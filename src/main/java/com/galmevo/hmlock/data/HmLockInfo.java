/*
 * Holds the state of one lock device: battery level, pry flag, user table, temporary password
 * data, admin password flag and common alarm info, plus limits for users and passwords. It offers
 * one dictionary key built from the serial number. It reports an emergency warning when UiUtils
 * judges the battery level low. On clone it copies the user table entry by entry. It builds its
 * device wrapper through a static generator that can be replaced; by default that generator wraps
 * this info in an McbHmLockSlave.
 */
package com.galmevo.hmlock.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class HmLockInfo extends McbSlaveInfo implements DictInterface {
	//最大密码用户个数
	public static final int MAX_HMLOCK_USER_NUM = 10;
	//密码最小长度
	public static final int MIN_HMLOCK_PASSWD_LEN = 6;
	//密码最大长度
	public static final int MAX_HMLOCK_PASSWD_LEN = 10;
	//密码用户名称最大长度
	public static final int MAX_HMLOCK_USER_NAME_LEN = 21;
	//管理密码最大长度
	public static final int MAX_HMLOCK_ADMIN_PWD_LEN = 16;
	//默认临时密码有效时长
	public static final int DEF_TEMP_PWD_TIME = 600;
	//默认临时密码个数
	public static final int DEF_TEMP_PWD_NUM = 8;
	/**
	 * These marker values take the place of a user number in history items, one for the admin
	 * password and one for the temporary password. McbHmLockSlave.parseUserName checks them before
	 * it searches the user table.
	 */
	public static final byte HIS_ITEM_VALUE_ADMIN_PWD = (byte)0xCC;
	public static final byte HIS_ITEM_VALUE_TEMP_PWD = (byte)0xAA;


	public byte mBattery;					// f(db) 电池电量                                     可申报事件
	public boolean mPryLock;				// f(db) 是否撬锁                                     可申报事件
	public byte mSupportMaxUserNum;			// f(db) 最大支持的用户个数
	public int mLastCreateUserId;			// f(   ) 最后一个创建用户编号
	public int mTempPwdTime;				// f(db) 临时密码有效时间（秒）
	public String mTempPwd;					// f(db) 临时密码
	public boolean mHasAdminPwd;			// f(db) 是否有管理密码
	public ClibHmLockUser[] mLockUsers;		// f(db) 门锁用户信息表
	/* 公共报警信息 */
	public ClibMcbCommAlarmInfo mCommAlarmInfo;

	public String[] getDictKeys() {
		// There is only one key, and it is derived from the device serial number.
		return new String[] { DictUtils.getDefaultKey(getSn()) };
	}

	@Override
	public int getDictValidNum() {
		return UiUtils.Dev.getDevResetNum(getHandle());
	}

	@Override
	public boolean hasEmergencyInfo() {
		return true;
	}

	@Override
	public boolean isEmergencyWarning() {
		// The low power rule lives in UiUtils; this method only passes it the raw battery byte.
		return UiUtils.Dev.isLowPowerAlarm(mBattery);
	}

	@Override
	public HmLockInfo clone() {
		// super.clone copies fields shallowly, so the user array and its entries are copied below
		// to keep a clone's user edits apart from this object.
		HmLockInfo info = (HmLockInfo) super.clone();
		try {
			if (mLockUsers != null) {
				// The array is cloned first so null slots keep their places. Then each non-null
				// entry is replaced with its own copy.
				info.mLockUsers = mLockUsers.clone();
				for (int i = 0; i < mLockUsers.length; i++) {
					if (mLockUsers[i] != null) {
						info.mLockUsers[i] = mLockUsers[i].clone();
					}
				}
			}
		} catch (CloneNotSupportedException e) {
			// A failed entry clone is only logged, and the clone is still returned. Entries copied
			// before the failure are separate, while later ones are still shared with this object.
			e.printStackTrace();
		}
		return info;
	}

	public static String[] memberSequence() {
		// The names are listed in a fixed order that starts with the inherited mDigest and
		// mCommonInfo, followed by this class's fields in declared order.
		return new String[] {
				"mDigest",
				"mCommonInfo",
				"mBattery",
				"mPryLock",
				"mSupportMaxUserNum",
				"mLastCreateUserId",
				"mTempPwdTime",
				"mTempPwd",
				"mHasAdminPwd",
				"mLockUsers",
				"mCommAlarmInfo",
		};
	}

	/**
	 * The field is static, so setDevGenerator replaces this factory for every HmLockInfo, not just
	 * one instance.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface info) {
			return new McbHmLockSlave((HmLockInfo) info);
		}
	};

	public static void setDevGenerator(DevGenerator generator) {
		sDevGenerator = generator;
	}

	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}

	@NonNull
	@Override
	public DevAppliType getDevAppliType() {
		return DevAppliType.SECURITY;
	}

	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
		// For an unbound device the data is left untouched; otherwise only the online state is
		// recorded.
		if (isUnbindStat()) {
			return;
		}
		data.setData(isOnline());
	}
}
