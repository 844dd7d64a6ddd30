/*
 * Wraps an HmLockInfo as a device the app can show and control. Native calls carry admin login and
 * the add, change and delete commands for password users, plus setting the temporary password;
 * each result is mapped through KitRs. Read accessors return defaults when the info is null. The
 * class picks a branch by bind state and builds status text and color. It blocks the slide-menu
 * control page when no admin password exists. It names users in history entries by number and
 * creates history UI and parser objects on first use, caching them per handle in
 * HistoryRecordAgent.
 */
package com.galmevo.hmlock.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.hmlock.impl.HmLockAlarmParser;
import com.galmevo.hmlock.impl.HmLockHisRecdParser;
import com.galmevo.hmlock.ui.HmLockAdminPwdFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbHmLockSlave extends MacbeeSlave implements CommAlarmNotifyInterface, HistoryRecordDev<ClibMcbHisRecdItem> {
	/** 归属设备信息 */
	private HmLockInfo mInfo;
	/** Swipe Action Item、back color ids */
	private EnhBitSet mSwipeBitSet = new EnhBitSet();

	/**
	 * Both start empty and are filled on first use, either from the agent's cache or with a new
	 * object.
	 */
	private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI = null;
	private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;

	public McbHmLockSlave(HmLockInfo info) {
		super(info);
		mInfo = info;
	}

	/**
	 * 获取设备分支ID
	 */
	@Override
	public String branchId() {
		// Unbound devices go to the generic unbound slave branch instead of the lock branch.
		return isUnBound() ? "branch.MacbeeUnbindSlave" :
				HmLockBranchDev.sBranchId;
	}


	////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////// 以下是控制相关方法         ///////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	private static native int jniLoginAdmin(int hmLock, String pwd);
	/**
	 * 门锁管理员登录
	 *
	 * @param pwd			管理员密码
	 */
	public int ctrlAdminLogin(String pwd) {
		// getHandle identifies the lock to the native layer. The raw native code is translated by
		// KitRs.clibRsMap before it is returned, as in the other ctrl methods.
		int rs = jniLoginAdmin(getHandle(), pwd);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniAddPwdUser(int hmLock, byte userId, String pwd);
	/**
	 * 门锁新增密码用户
	 *
	 * @param userId		用户id
	 * @param pwd			密码：6位~10位
	 */
	public int ctrlAddPwdUser(byte userId, String pwd) {
		// The 6 to 10 length limit is not checked here; HmLockInfo holds it as
		// MIN_HMLOCK_PASSWD_LEN and MAX_HMLOCK_PASSWD_LEN.
		int rs = jniAddPwdUser(getHandle(), userId, pwd);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniModUserPwd(int hmLock, byte userId, String pwd);
	/**
	 * 门锁修改密码
	 *
	 * @param userId		用户id
	 * @param pwd			密码：6位~10位
	 */
	public int ctrlModUserPwd(byte userId, String pwd) {
		int rs = jniModUserPwd(getHandle(), userId, pwd);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniSetTempPwd(int hmLock, int tempTime, String adminPwd);
	public int ctrlSetTempPwd(int tempTime, String adminPwd) {
		// The admin password is sent together with the time value.
		int rs = jniSetTempPwd(getHandle(), tempTime, adminPwd);
		return KitRs.clibRsMap(rs);
	}

	private static native int jniDelPwdUser(int hmLock, byte userId);
	/**
	 * 门锁删除密码用户
	 *
	 * @param userId		用户id
	 */
	public int ctrlDelPwdUser(byte userId){
		int rs = jniDelPwdUser(getHandle(), userId);
		return KitRs.clibRsMap(rs);
	}

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment host, int attr, int val) {
		// 不支持属性控制
		return -2;
	}

	@Override
	public int getDevAttr() {
		return 0;
	}

	////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////// 以下是基本信息相关方法        ///////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected ClibDevDigest getDigest() {
		if (mInfo != null) {
			return mInfo.mDigest;
		}
		return null;
	}
	@Override
	public ClibMcbCommInfo getCommMcbInfo() {
		if (mInfo != null) {
			return mInfo.mCommonInfo;
		}
		return null;
	}
	@Override
	public int getIconRid() {
		return R.drawable.hmck_dev_icon;
	}
	@Override
	public int getIconRidInGwPage() {
		return R.drawable.hmck_dev_icon;
	}
	@Override
	public int getNameRid() {
		return R.string.hmck_device_name;
	}

	@NonNull
	@Override
	public McbSlaveType getSlaveType() {
		return McbSlaveType.MCB_HM_LOCK;
	}

	public byte getBattery() {
		return mInfo != null ? mInfo.mBattery : 0;
	}

	@Override
	public int getMajorColorRid() {
		// getCommDevStatusRes returns 0 when no common status applies; the main color is used
		// then.
		int resid = getCommDevStatusRes(true);
		if (resid == 0) {
			resid = R.color.comm_main;
		}
		return resid;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		// This uses the same status lookup as getMajorColorRid but asks for text instead of a
		// color. The whole text is then colored with that color.
		int resid = getCommDevStatusRes(false);
		if (resid == 0) {
			resid = R.string.bsvw_comm_online;
		}
		String desc = ThemeManager.getString(resid);
		ssb.append(desc);
		// 最后给关键字改变颜色
		ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
				0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ssb;
	}

	@Override
	public boolean gotoControlPage(BaseFragment fragment, boolean fromSlideMenu) {
		// 没有管理密码时提示用户
		if (fromSlideMenu && !hasAdminPwd()) {
			AlertToast.showCenterTips(fragment.getActivity(), ThemeManager.getString(R.string.hmck_has_not_admin_pwd_tips), 2000);
			return true;
		}

		return super.gotoControlPage(fragment, fromSlideMenu);
	}

	@Override
	public boolean gotoControlPage(Context context, boolean fromSlideMenu) {
		// Other entry points return false so the caller handles them. The slide-menu path
		// refreshes the dictionary so user names are current, then opens the admin password page.
		if(fromSlideMenu) {
			UserAnalysisAgent.Dev.mcbHmLock(context);
			// 去控制页之前更新一下字典
			ShareData.sExtDataManager.forceQueryDict(mInfo);
			HmLockAdminPwdFragment.showThisPage(context, getHandle(), 1);
			return true;
		}
		return false;
	}

	@Override
	public boolean isSupportHisRecd() {
		return true;
	}

	@Override
	public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem recdItem) {
		// The record item is ignored; the page always opens the full history for this lock.
		CommHistoryRecordFragment.showThisPage(context, getHandle());
		return true;
	}
	@Override
	public EnhBitSet getSwipeActions() {
		mSwipeBitSet.clear();
		// The set is cleared first because it is reused, leaving bit 17 as the only action.
		mSwipeBitSet.set(17);
		return mSwipeBitSet;
	}
	@Override
	public int hasAlarm() {
		// Low battery counts only when checkDataValid passes; in that case the result is 2,
		// otherwise 0.
		return checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery()) ?
				// 低电量报警
				2 : 0;
	}
	@Override
	public int getMasterHandle() {
		// 0 means no master handle is known.
		return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.getMasterHandle() : 0;
	}

	//////////////////////////////////////// 锁用户相关 ////////////////////////////////////

	/**
	 * 返回当前有效的密码用户（不包括管理员密码、临时密码）
	 *
	 * @return 用户个数
	 */
	public int getUserNum() {
		// Only non-null, valid slots are counted, because the array may hold empty or invalid
		// slots and its length is not the user count.
		int validNum = 0;

		if(mInfo == null || mInfo.mLockUsers == null) {
			return validNum;
		}

		ClibHmLockUser[] lockUsers = mInfo.mLockUsers;
		for (ClibHmLockUser user : lockUsers) {
			if (user != null
					&& user.isValid()) {
				validNum ++;
			}
		}
		return validNum;
	}

	/**
	 * 获取门锁支持最大的用户个数
	 *
	 * @return 最大支持用户个数
	 */
	public int getMaxUserNum() {
		// A reported value of 0 means none was given, so the default of 10 is used. The & 0xFF
		// reads the byte as unsigned, so a stored (byte)200 gives 200 rather than -56.
		if (mInfo == null || mInfo.mSupportMaxUserNum == 0) {
			return HmLockInfo.MAX_HMLOCK_USER_NUM;
		}else {
			return mInfo.mSupportMaxUserNum & 0xFF;
		}
	}


	/**
	 * 获取门锁最后一个创建的用户编号
	 * @return 最后创建的用户编号，无数据时为-1
	 */
	public int getLastCreateUserId() {
		// -1 is returned only when the info is null; otherwise the stored value is returned as is.
		return mInfo != null ? mInfo.mLastCreateUserId : -1;
	}


	/**
	 * 判断门锁是否有管理员密码
	 * @return true：有；false：无或者未获取到数据
	 */
	private boolean hasAdminPwd() {
		return mInfo != null && mInfo.mHasAdminPwd;
	}


	/**
	 * 临时密码信息
	 * @return 临时密码信息，可能为null
	 */
	public String getTempPwd(){
		return mInfo != null ? mInfo.mTempPwd : null;
	}

	/**
	 * 临时密码，有效时间（秒）
	 * @return 临时密码，有效时间
	 */
	public int getTempPwdTime(){
		return mInfo != null ? mInfo.mTempPwdTime : 0;
	}
	public void setTempPwdTime(int time){
		if (mInfo != null) {
			mInfo.mTempPwdTime = time;
		}
	}

	/**
	 * 用户信息
	 * @return 用户信息，可能为null
	 */
	public ClibHmLockUser[] getLockUsers(){
		return mInfo != null ? mInfo.mLockUsers : null;
	}

	/**
	 * 通过 user id 获取用户名称
	 * @param slave 门锁
	 * @param userId 用户id
	 * @return 用户名称
	 */
	public static String parseUserName(McbHmLockSlave slave, byte userId) {
		if (userId == HmLockInfo.HIS_ITEM_VALUE_ADMIN_PWD) {
			return ThemeManager.getString(R.string.hmck_admin_pwd);
		}else if (userId == HmLockInfo.HIS_ITEM_VALUE_TEMP_PWD) {
			return ThemeManager.getString(R.string.hmck_temp_pwd);
		}

		// History ids are one below the stored user number, so history id 4 matches user 5. The &
		// 0xFF keeps the result in 0..255, so history id -1 maps to 0.
		int targetId = (userId + 1) & 0xFF;
		String name = null;
		if (slave != null) {
			ClibHmLockUser[] users = slave.getLockUsers();
			if (!SysUtils.Arrays.isEmpty(users)) {
				for (ClibHmLockUser user : users) {
					if (user == null) {
						continue;
					}
					// The first valid match wins. A blank stored name falls back to the dictionary
					// entry under the lock's serial and the key userId + 2100.
					if (user.isValid() && user.getUserId() == targetId) {
						name = user.getName();
						if (SysUtils.Text.isEmpty(name)) {
							name = ShareData.sExtDataManager.getDictValue(slave.getSn(), user.getDictId());
						}
						break;
					}
				}
			}
		}

		// If no user matched or the name is still blank, a formatted label is built with the
		// number padded to two digits, so 5 becomes 05 while 12 stays 12.
		if (SysUtils.Text.isEmpty(name)) {
			name = SysUtils.Text.format(ThemeManager.getString(R.string.hmck_user_desc_format),
					(targetId < 10 ? "0" : "") + targetId);
		}

		return name;
	}

	////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////// 以下是公共报警相关  ///////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////

	/** 获取设备公共报警通知信息（comm alarm） */
	@Override
	public NotificationMessage getCommAlarmNotifyMessage() {
		String content = null;
		if (mInfo != null) {
			// The content stays null when the info is missing, but the message still opens the
			// history page.
			content = HmLockAlarmParser.getCommAlarmString(this, mInfo.mCommAlarmInfo);
		}

		NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
		builder.setMsg(content)
				.setGotoPage(CommHistoryRecordFragment.class);
		return builder.create();
	}

	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////// 以下是历史记录相关  ///////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	@Override
	public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
		if (mHisRecdUI == null) {
			// Sharing through HistoryRecordAgent by handle means every slave object for the same
			// lock reuses one UI object. A new one is created and stored only when the agent has
			// none.
			mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());

			if (mHisRecdUI == null) {
				mHisRecdUI = new CommMacbeeV2HisRecdUIImpl(getHandle());
				HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
			}
		}
		return mHisRecdUI;
	}
	@Override
	public Class<ClibMcbHisRecdItem> getHisItemClass() {
		return ClibMcbHisRecdItem.class;
	}
	@Override
	public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
		if (mHisRecdParser == null) {
			mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());

			if (mHisRecdParser == null) {
				mHisRecdParser = new HmLockHisRecdParser();
				HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
			}
		}
		((HmLockHisRecdParser)mHisRecdParser).setHandle(getHandle());
		return mHisRecdParser;
	}
}
