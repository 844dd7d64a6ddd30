/*
 * Wraps one formaldehyde detector node under a Macbee gateway. Device state comes from the
 * McbCh2oInfo held in mInfo, and getCh2oStat returns null until both the info and its ch2o part
 * exist. Commands go through three native calls whose codes are mapped by KitRs.clibRsMap, where
 * zero means success. The history parser and history UI are created lazily and cached both on this
 * object and in HistoryRecordAgent under the device handle, so a later instance with the same
 * handle reuses them. The alarm level, main-page text, navigation and notifications all read from
 * the same info.
 */
package com.galmevo.ch2o.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oHisItem;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.data.McbCh2oInfo;
import com.galmevo.ch2o.impl.Ch2oDevSettingImpl;
import com.galmevo.ch2o.impl.Ch2oHisRecdParser;
import com.galmevo.ch2o.ui.Ch2oAlarm;
import com.galmevo.ch2o.ui.Ch2oTabFragment;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.api.impl.CommMcbHisRecdUIImpl;
import com.galmevo.history.api.impl.TimestampHisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class McbCh2oSlave extends MacbeeSlave implements
		CommAlarmNotifyInterface, // 提醒通知
		McbCh2oMainPageInterface, // 主页接口
		HistoryRecordDev<ClibMcbHisRecdItem>,// 本地历史记录设备
		WuSpeechController // 语音
{
	/** 整机信息 */
	public  McbCh2oInfo 	mInfo;
	/**
	 * One instance is reused and cleared on each call, so callers get the same shared object back
	 * every time.
	 */
	private EnhBitSet					mSwipeBitSet = new EnhBitSet();//侧滑按钮
	/**
	 * Created on first use by getDevSettingInterface.
	 */
	private DefaultDevSettingImpl mDevSettingImpl = null;//设置项
	//历史记录相关
	private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;
	/**
	 * Filled on first call to getHisRecdUiInterface, either from the agent cache or newly built.
	 */
	private IHisRecdUI<ClibMcbHisRecdItem> 	   mHisRecdUI	  = null;

	public McbCh2oSlave(McbCh2oInfo info) {
		super(info);
		// Keeps a typed reference to the same info passed to the superclass, for the ch2o-specific
		// fields.
		this.mInfo = info;
	}

	@Override
	public boolean isSupportHisRecd() {
		return true;
	}

	@Override
	protected ClibDevDigest getDigest() {
		return mInfo == null ? null : mInfo.mDigest;
	}

	@Override
	public String branchId() {
		// Unbound nodes go to the generic unbound branch rather than the formaldehyde group.
		if (isUnBound()) {
			// 未绑定, 则用无绑定的分支
			return "branch.MacbeeUnbindSlave";
		} else {
			// 否则就用甲醛的
			return McbCh2oBranchDev.sBranchId;
		}
	}

	//节点控制
	@Override
	public int hasAlarm() {
		ClibCh2oStat stat = getCh2oStat();
		//怀疑数据不全
		if(!checkDataValid()||stat==null){
			return 0;
		}
		if (stat.isAlarm()) {
			return 1;
		}
		if (UiUtils.Dev.isLowPowerAlarm(stat.getBattery())) {
			return 2;
		}
		return 0;
	}

	@Override
	public EnhBitSet getSwipeActions() {

		// Clearing first keeps bits from earlier calls from building up, so only the one action
		// below stays set.
		mSwipeBitSet.clear();// 清空
		mSwipeBitSet.set(17);
		return mSwipeBitSet;
	}

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment frag, int attr, int val) {
		// No attribute control is offered; both attribute methods just return 0.
		return 0;
	}

	@Override
	public int getDevAttr() {
		return 0;
	}


	/*
* -------------------------------------------------------------------------------------
*
* 					选项部分实现
*
* -------------------------------------------------------------------------------------
 */
	@Override
	public DefaultDevSettingImpl getDevSettingInterface() {
		if (mDevSettingImpl == null) {
			mDevSettingImpl = new Ch2oDevSettingImpl();
		}
		// The handle is set again on every call, so the cached setting object always carries the
		// current handle.
		mDevSettingImpl.setHandle(getHandle());

		return mDevSettingImpl;
	}

	@Override
	public Class<ClibMcbHisRecdItem> getHisItemClass() {
		return ClibMcbHisRecdItem.class;
	}

	@Override
	public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
		if (mHisRecdParser == null) {
			// The agent cache is checked first so a parser already saved for this handle is
			// shared; otherwise a new one is created and registered.
			mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
			if (mHisRecdParser == null) {
				mHisRecdParser = new Ch2oHisRecdParser();
				HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
			}
		}
		return mHisRecdParser;
	}


	@Override
	public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {

		if (mHisRecdUI == null) {
			mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
			if (mHisRecdUI == null) {
				// Selection order is MacbeeV2 first, then history index support, else timestamp
				// records of type MCB_DETECT; a null mInfo always falls through to the timestamp
				// variant.
				if (mInfo != null && mInfo.isSupportMacbeeV2()) {
					mHisRecdUI = new CommMacbeeV2HisRecdUIImpl(getHandle());
				} else if(mInfo != null && mInfo.isSupportHisIndex()) {
					mHisRecdUI = new CommMcbHisRecdUIImpl(getHandle());
				} else {
					mHisRecdUI = new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_DETECT);
				}
				// Saved in the agent so later lookups by this handle skip building a new one.
				HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
			}
		}
		return mHisRecdUI;
	}

	@NonNull
	@Override
	public ExecutorType getSpeechExecutorType() {
		return ExecutorType.EXE_CH2O;
	}

	@Override
	public void speechControl(@NonNull SpeechData param) {
		if (param.hasAction(ActionType.ACTION_REFRESH)) {
            // Maps the refresh result to 0 on success and -1 on failure for the speech result.
            int rs = refreshCh2o() ? 0 : -1;
			param.addResult(this, ActionType.ACTION_REFRESH, rs);
		}
	}

	@NonNull
	@Override
	public McbSlaveType getSlaveType() {
		return McbSlaveType.MCB_CH2O;
	}

	@Override
	public ClibMcbCommInfo getCommMcbInfo() {
		return mInfo == null ? null : mInfo.mCommonInfo;
	}
	/*
* -------------------------------------------------------------------------------------
*
* 					U M E N G 用户分析实现部分
*
* -------------------------------------------------------------------------------------
	 */
	/**
	 * 实现点击图标是跳转效果
	 * @param showPage 是否展示页面
	 * @return true, 此节点被点击时会调跳转到主页, 否则什么都不做*/
	@Override
	public boolean gotoControlPage(Context context, boolean showPage) {
		// With showPage false nothing is shown and false is returned.
		if(showPage){
			ClibCh2oStat stat = getCh2oStat();

			// Missing or invalid data shows a refreshing-data toast instead of opening the page.
			if (stat != null && stat.isDataValid()) {
				//友盟
				UserAnalysisAgent.Dev.mcbCh2o(context);
				// Firmware without curve support gets a version-too-low toast and no page.
				if (!stat.isSupportCurve()) {//是否支持
					String tips = ThemeManager.getString(R.string.ch2o_dev_version_low_tips);
					AlertToast.showAlert(context, tips);
					return false;
				}
				// The false flag opens the normal control page; gotoHisRecdPage passes true for
				// the same fragment.
				Ch2oTabFragment.showThisPage(context, getHandle(), false);
			} else {
				String tips = ThemeManager.getString(R.string.ch2o_refreshing_data);
				AlertToast.showAlert(context, tips);
				return false;
			}
		}
		return showPage;

	}

	@Override
	public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
		// Same data and curve checks as gotoControlPage, but it has no showPage flag and always
		// attempts to open the page.
		ClibCh2oStat stat = getCh2oStat();
		if (stat != null && stat.isDataValid()) {
			UserAnalysisAgent.Dev.mcbCh2o(context);// 友盟
			if (!stat.isSupportCurve()) {
				String tips = ThemeManager.getString(R.string.ch2o_dev_version_low_tips);
				AlertToast.showAlert(context, tips);
				return false;
			}
			Ch2oTabFragment.showThisPage(context, getHandle(), true);
		} else {
			String tips = ThemeManager.getString(R.string.ch2o_refreshing_data);
			AlertToast.showAlert(context, tips);
			return false;
		}
		return true;
	}

	/*
* -------------------------------------------------------------------------------------
*
* 					消息通知实现
*
* -------------------------------------------------------------------------------------
	 */
	@Override
	public NotificationMessage getCommAlarmNotifyMessage() {
		// mCommAlarmInfo 是当前的提醒信息
		String formLevel = mInfo != null ? Ch2oAlarm.getCh2oAlarmString(UiUtils.Dev.getDevShowName(this),
			mInfo.mCommAlarmInfo) : null;
		// 新建通知消息
		NotificationMessage.Builder msg = new NotificationMessage.Builder(this);
		// When mInfo is null the message text is null, but the message still opens
		// Ch2oTabFragment.
		msg.setMsg(formLevel).setGotoPage(Ch2oTabFragment.class);
		return msg.create();
	}

	/*
* -------------------------------------------------------------------------------------
*
* 					主页面相关
*
* -------------------------------------------------------------------------------------
	 */
	@Override
	public int getIconRid() {
		return R.drawable.ch2o_dev_icon;
	}

	@Override
	public int getIconRidInGwPage() {
		return R.drawable.ch2o_dev_icon_in_gw;
	}

	@Override
	public int getMajorColorRid() {
		int id = getCommDevStatusRes(true);
		// A status resource of 0 means no special status, so the default main color is used.
		return id == 0 ? R.color.comm_main : id;
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {


		SpannableStringBuilder builder = new SpannableStringBuilder();
		// A nonzero status id replaces the reading with that status string.
		int id = getCommDevStatusRes(false);
		if (id == 0) {
			ClibCh2oStat stat = getCh2oStat();
			// Without valid data only the online text is shown.
			if (stat == null || !stat.isDataValid()) {
				id = R.string.bsvw_comm_online;
				builder.append(ThemeManager.getString(id));// 在线
			} else {//设置描述
				// Shows the alarm or normal label, then the density in mg per cubic metre after a
				// " | " separator.
				builder.append(stat.isAlarm() ? ThemeManager.getString(R.string.aicm_com_alarm_name)
						: ThemeManager.getString(R.string.bsvw_swipe_menu_defence));
				builder.append(" | ");
				builder.append(stat.getDensityMgPerStere()).append("mg/m³");
			}
		} else {
			builder.append(ThemeManager.getString(id));
		}
		// The whole text is tinted with getMajorColorRid, which queries the device status again
		// with the color flag.
		builder.setSpan(new ForegroundColorSpan(
			ThemeManager.getColor(getMajorColorRid())),
			0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 染色
		return builder;
	}

	@Override
	public int getNameRid() {
		return R.string.ch2o_dev_name;
	}

	@Override
	public int getMasterHandle() {
		// Returns 0 when the info or its common part is missing.
		return mInfo == null || mInfo.mCommonInfo == null ? 0 : mInfo.mCommonInfo.getMasterHandle();
	}

	@Override
	public boolean refreshCh2o() {
		// Success only when the mapped native result is 0.
		return KitRs.clibRsMap(jniFlushCh2o(getHandle())) == 0;
	}

	public boolean setAlarmPeriod(short second) {
		// Sends the alarm period in seconds to the device; true when the mapped result is 0.
		return KitRs.clibRsMap(jniSetAlarmPeriod(getHandle(), second)) == 0;
	}

	public boolean setThreshold(byte type, short threshold) {
		// Sends a threshold of the given type; success follows the same mapped-zero rule.
		return KitRs.clibRsMap(jniSetThreshold(getHandle(), type, threshold)) == 0;
	}

	public ClibCh2oStat getCh2oStat() {
		// Null-safe; it returns null while info or its ch2o part is absent.
		return mInfo == null || mInfo.mCh2oInfo == null ? null : mInfo.mCh2oInfo.mStat;
	}

	public ClibCh2oHisItem[] getHistoryItems() {
		// Returns null under the same conditions as getCh2oStat.
		return mInfo == null || mInfo.mCh2oInfo == null ? null : mInfo.mCh2oInfo.mItems;
	}

	/**
	 * The native calls are static and take the device handle as their first argument.
	 */
	private static native int jniFlushCh2o(int dev);
	private static native int jniSetAlarmPeriod(int dev, short second);
	private static native int jniSetThreshold(int dev, byte type, short threshold);
}
