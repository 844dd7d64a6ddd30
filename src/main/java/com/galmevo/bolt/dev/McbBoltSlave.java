/*
 * Wraps one lock's McbBoltInfo and exposes it to the device list, alarms, history records, scenes
 * and speech control. Status getters read mInfo (mostly mInfo.mStat) and return false, 0 or null
 * when that data is absent. The set* methods change only that local copy. Control methods send
 * commands through static native calls keyed by getHandle() and map the result with
 * KitRs.clibRsMap. The settings object is built on first use, and the history parser and UI are
 * also taken from or stored in the HistoryRecordAgent pool under the same handle.
 */
package com.galmevo.bolt.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.impl.AlarmNotifyInterface;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bolt.R;
import com.galmevo.bolt.alarm.BoltAlarmHelper;
import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.data.ClibBoltStat;
import com.galmevo.bolt.data.ClibBoltWiFi;
import com.galmevo.bolt.data.McbBoltInfo;
import com.galmevo.bolt.impl.McbBoltDevSettingImpl;
import com.galmevo.bolt.impl.McbBoltHisRecdParser;
import com.galmevo.bolt.ui.McbBoltTabFragment;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.BaseHisRecdUI;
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
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;

/**
 * 门锁从设备
 *
 */
public class McbBoltSlave extends MacbeeSlave implements AlarmNotifyInterface, CommAlarmNotifyInterface,
		IMcbBoltCtrl, HistoryRecordDev<ClibMcbHisRecdItem>, SceneDev, WuSpeechController {
	/**
	 * Every getter null-checks this reference and its sub-objects, so a slave with missing info
	 * reports closed, unguarded and zero values instead of throwing.
	 */
	private McbBoltInfo mInfo												= null;
	/**
	 * Created on the first call to getDevSettingInterface and reused afterwards.
	 */
	private DefaultDevSettingImpl mDevSettingImpl 					= null;
	private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser 		= null;
	private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI 				= null;
	/**
	 * One instance is reused, so every getSwipeActions caller gets the same object, which the next
	 * call clears and refills.
	 */
	private EnhBitSet mSwipeBitSet= new EnhBitSet();

	/**
	 * 门锁从设备构造函数
	 *
	 * @param info 门锁设备信息
	 */
	public McbBoltSlave(McbBoltInfo info) {
		super(info);

		this.mInfo = info;
	}

	// 根据属性标志执行对应的控制：4布防、8撤防、1开锁、2关锁
	@Override
	public int ctrlDevAttr(@NonNull BaseFragment fragment, int flag, int value) {
		// Stays -1 for any flag not listed; value is ignored, and flag must be a single code, so a
		// combined value such as 5 (4|1) also returns -1.
		int rs = -1;
		switch (flag) {
		case 4:
			rs = ctrlGuard(true);
			break;
		case 8:
			rs = ctrlGuard(false);
			break;
		case 1:
			rs = ctrlLock(true);
			break;
		case 2:
			rs = ctrlLock(false);
			break;
		}
		return rs;
	}

	@Override
	public String branchId() {
		// Unbound slaves are grouped under a separate branch id instead of the lock group.
		if (isUnBound()) {
			return "branch.MacbeeUnbindSlave";
		}
		return McbBoltBranchSlave.sBranchId;
	}

	@Override
	public EnhBitSet getSwipeActions() {
		mSwipeBitSet.clear();
		// An offline lock offers only action 17; an online one also offers the lock toggle.
		if (isOnline()) {
			// doSwipeAction maps 13 to ctrlLock(false) and 12 to ctrlLock(true), so an open lock
			// offers closing and a closed lock offers opening.
			if (isLockOpen()) {
				mSwipeBitSet.set(13);
			} else {
				mSwipeBitSet.set(12);
			}
		}
        // Added in every state; doSwipeAction leaves it to the superclass.
        mSwipeBitSet.set(17);
		return mSwipeBitSet;
	}

	@Override
	public int getNameRid() {
		return R.string.bolt_device_name;
	}

	@Override
	public int getIconRid() {
		return R.drawable.bolt_dev_icon;
	}

	@Override
	public int getIconRidInGwPage() { return R.drawable.bolt_dev_icon_in_gw; }

	@Nullable
	@Override
	public ClibDevDigest getDigest() {
		return null == mInfo ? null : mInfo.mDigest;
	}

	@Override
	public int getMasterHandle() {
		// Falls back to 0 when info or its common part is missing.
		return null == mInfo || null == mInfo.mCommonInfo ? 0 : mInfo.mCommonInfo.mMasterHandle;
	}

	/**
	 * 是否支持历史记录功能
	 *
	 * @return 是否支持
	 */
	@Override
	public boolean isSupportHisRecd() {
		return true;
	}

	@Override
	public Class<ClibMcbHisRecdItem> getHisItemClass() {
		return ClibMcbHisRecdItem.class;
	}

	@Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // The agent pool is checked first, so all slaves with the same handle share one parser; a
        // new parser is stored there for later callers.
        if (null == mHisRecdParser) {
			// 尝试从缓存池中获取
			mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
			if (null == mHisRecdParser) {
				mHisRecdParser = new McbBoltHisRecdParser();
				HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
			}
        }
		((McbBoltHisRecdParser)mHisRecdParser).setHandle(getHandle());
        return mHisRecdParser;
    }

	@Override
	public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
		if (null == mHisRecdUI) {
			// 尝试从缓存池中获取
			mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
			if (null == mHisRecdUI) {
				BaseHisRecdUI ui;
				// Checked in order: MacbeeV2 support wins over history-index support, so info
				// supporting both gets the V2 UI; with neither, or with no info, timestamp records
				// are used.
				if (null != mInfo && mInfo.isSupportMacbeeV2()) {
					ui = new CommMacbeeV2HisRecdUIImpl(getHandle());
				} else if (null != mInfo && mInfo.isSupportHisIndex()) {
					ui = new CommMcbHisRecdUIImpl(getHandle());
				} else {
					ui = new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_LOCK);
				}
				mHisRecdUI = ui;
				HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
			}
		}
		return mHisRecdUI;
	}

	@Override
	public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
		// The item is not used; the call always opens the lock page and reports it handled.
		McbBoltTabFragment.showThisPage(context, getHandle(), true);
		return true;
	}

	// 根据状态组合属性值：4布防、8撤防、1开锁、2关锁
	@Override
	public int getDevAttr() {
		// Each pair is exclusive, so the result always has one of 4/8 and one of 1/2; a guarded,
		// closed lock gives 4|2 = 6, which ctrlDevAttr does not accept as a single flag.
		int rs = 0;
		if (isGuard()) {
			rs |= 4;
		} else {
			rs |= 8;
		}

		if (isLockOpen()) {
			rs |= 1;
		} else {
			rs |= 2;
		}

		return rs;
	}

	/**
	 * 获取电池电量
	 * @return 电量百分比
	 */
	public byte getBattery() {
		return null == mInfo || null == mInfo.mStat ? 0 : mInfo.mStat.mBattery;
	}

	/**
	 * 获取最后控制用户编号
	 * @return 最后控制用户编号
	 */
	public byte getLastControllerId(){
		return null == mInfo || null == mInfo.mStat ? 0 : mInfo.mStat.mLastControllerId;
	}

	/**
	 * 获取蓝牙虚拟网关CLIB数据
	 * @return 蓝牙虚拟网关CLIB数据
	 */
	@Override
	public ClibMcbCommInfo getCommMcbInfo(){
		return null == mInfo ? null : mInfo.mCommonInfo;
	}

	/**
	 * 锁是否打开
	 * @return true打开false关闭
	 */
	public boolean isLockOpen() {
		return null == mInfo || null == mInfo.mStat ? false : mInfo.mStat.mLockOpen;
	}

	/**
	 * 设置锁是否打开
	 * @param open true打开false关闭
	 */
	public void setLockOpen(boolean open) {
		if(null != mInfo && null != mInfo.mStat) {
			mInfo.mStat.mLockOpen = open;
		}
	}

	/**
	 * 门锁是否有堵转故障
	 * @return true有false无
	 */
	public boolean isMotorFault() {
		return null == mInfo || null == mInfo.mStat ? false : mInfo.mStat.mHasMotorFault;
	}

	/**
	 * 门锁是否有限位器故障
	 * @return true有false无
	 */
	public boolean isLimitFault() {
		return null == mInfo || null == mInfo.mStat ? false : mInfo.mStat.mHasLimitFault;
	}

	/**
	 * 门是否被打开
	 * @return true打开false关闭
	 */
	public boolean isDoorOpen() {
		return null == mInfo || null == mInfo.mStat ? false : mInfo.mStat.mDoorOpen;
	}

	/**
	 * 是否处于布防状态<br>
	 * 未处于布防时主要区别是可以从外部开门
	 * @return true布防false非布防
	 */
	public boolean isGuard() {
		// Guard state is read through mInfo.isGuardState(), not directly from mStat as setGuard
		// writes it.
		return null == mInfo ? false : mInfo.isGuardState();
	}

	/**
	 * 设置防区状态
	 */
	public void setGuard(boolean isGuard) {
		// Only the local status is changed and no command is sent; nothing happens when mStat is
		// missing.
		if(null != mInfo && null != mInfo.mStat) {
			mInfo.mStat.mIsGuard = isGuard;
		}
	}

	/**
	 * 门锁超时时间
	 * @return 超时生效的时间，单位为1秒(S)
	 */
	public byte getUnlockTimeout() {
		return null == mInfo || null == mInfo.mStat ? 0 : mInfo.mStat.mUnlockTimeout;
	}

	/**
	 * 门锁超时时间
	 * @param value 超时生效的时间，单位为1秒(S)
	 */
	public void setUnlockTimeout(byte value) {
		if(null != mInfo && null != mInfo.mStat) {
			mInfo.mStat.mUnlockTimeout = value;
		}
	}

	/**
	 * 门锁超时是否使能
	 * @return true使能;false禁能
	 */
	public boolean isUnlockTimeoutEnable() {
		return null == mInfo || null == mInfo.mStat ? false : mInfo.mStat.mUnlockTimeoutEnable;
	}

	/**
	 * 门锁超时是否使能
	 * @param value true使能;false禁能
	 */
	public void setUnlockTimeoutEnable(boolean value) {
		if(null != mInfo && null != mInfo.mStat) {
			mInfo.mStat.mUnlockTimeoutEnable = value;
		}
	}

	/**
	 * 获取设备告警信息，为空时使用会引起异常
	 * @return 设备告警信息对应的JRAD数据结构
	 */
	@Nullable
	public ClibMcbAlarmInfo getAlarmInfo() {
		return null == mInfo ? null : mInfo.mAlarmInfo;
	}

	/**
	 * 获取设备通讯告警信息，为空时使用会引起异常
	 * @return 设备通讯告警信息对应的JRAD数据结构
	 */
	@Nullable
	public ClibMcbCommAlarmInfo getCommAlarmInfo() {
		return null == mInfo ? null : mInfo.mCommAlarmInfo;
	}

	/**
	 * 门锁功能控制<br>
	 * @param lock   true为开，false为关闭锁
	 * @return 返回设置结果
	 */
	@Override
	public int ctrlLock(boolean lock) {
		// True asks the lock to open, as in IMcbBoltCtrl; the native code gets the lock-control
		// selector and this flag.
		return KitRs.clibRsMap(jniCtrlBolt(getHandle(), ClibBoltStat.RDL_CTRL_LOCK, lock));
	}

	/**
	 * 门锁防式控制<br>
	 * @param guard true防区开、false防区关
	 * @return 返回设置结果
	 */
	public int ctrlGuard(boolean guard) {
		return KitRs.clibRsMap(jniCtrlBolt(getHandle(), ClibBoltStat.RDL_CTRL_GUARD, guard));
	}

	/**
	 * 电子锁控制<br>
	 * @param ctrl    控制类型
	 * @param enable  true表示开启，false表示关闭
	 * @return 返回设置结果
	 */
	public int ctrlWiFiLock(byte ctrl, boolean enable, byte master, byte length) {
		// master and length are passed to native code unchanged.
		return KitRs.clibRsMap(jniCtrlWiFiLock(getHandle(), ctrl, enable, master, length));
	}

	/**
	 * 门锁超时时间设置
	 * @param enable true使能后面的参数;false禁能后面的参数
	 * @param timeout 超时生效的时间，单位为1秒(S)
	 * @return 返回设置结果
	 */
	public int ctrlUnlockTimeout(boolean enable, short timeout) {
		return KitRs.clibRsMap(jniCtrlUnLockTimeout(getHandle(), enable, timeout));
	}

	/**
	 * 控制某人的开锁权限<br>
	 * @param ctrlJson 用户权限数据
	 * @return 返回设置结果
	 */
	public int ctrlController(ClibBoltController ctrlJson) {
		// The native call receives the JNI-form class name of ClibBoltController along with the
		// object.
		return KitRs.clibRsMap(jniCtrlController(getHandle(), JniUtil.toJniClassName(ClibBoltController.class), ctrlJson));
	}

	/**
	 * 获取门锁Wi-Fi配置详情
	 * @return 门锁Wi-Fi配置详情CLIB数据
	 */
	@Nullable
	public ClibBoltWiFi getBoltWiFi() {
		return null == mInfo ? null : mInfo.mWiFi;
	}

	/**
	 * 获取门锁授权用户列表
	 * @return 门锁授权用户列表CLIB数据
	 */
	@Nullable
	public ClibBoltController[] getControllers() {
		return null == mInfo ? null : mInfo.mControllers;
	}

	/**
	 * 处理左滑消息，此函数一定在UI线程中执行
	 * @param fragment 当前页面fragment对象
	 * @param id 当前点击项的id
	 * @return 此命令是否理解并且执行，如果不理解则返回负数
	 */
	@Override
	public int doSwipeAction(@NonNull BaseFragment fragment, int id) {
		// Case 12 falls through into case 13: 12 calls ctrlLock(true), 13 calls ctrlLock(false);
		// any other id goes to the superclass.
		boolean open = false;
		switch (id) {
			case 12:
				open = true;
			case 13:
				return ctrlLock(open);
			default:break;
		}
		return super.doSwipeAction(fragment, id);
	}

	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// A nonzero common status resource replaces the lock description; only when it is 0 are
		// door, lock and guard texts joined, e.g. door closed, lock closed, guarded.
		int resId = getCommDevStatusRes(false);
		if (resId == 0) {
			String doorOpStr = ThemeManager.getString(isDoorOpen() ? R.string.bolt_door_open : R.string.bolt_door_close);
			String lockOpStr = ThemeManager.getString(isLockOpen() ? R.string.bolt_lock_open : R.string.bolt_lock_close);
			resId = isGuard() ? R.string.bolt_defence : R.string.bolt_offence;
			builder.append(doorOpStr).append("    ")
					.append(lockOpStr).append("    ");
		}
        String statusStr = ThemeManager.getString(resId);
		builder.append(statusStr);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
		// The whole text, from index 0, gets the color chosen by getMajorColorRid.
		builder.setSpan(colorSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * 获取设置接口
	 */
	@Override
	public DefaultDevSettingImpl getDevSettingInterface() {
		if (null == mDevSettingImpl) {
			mDevSettingImpl = new McbBoltDevSettingImpl();
		}
		return mDevSettingImpl;
	}

	/*********************
	 * 告警接口 begin
	 *********************/
	@Override
	public int hasAlarm() {
		// Returns 2 only when the data is valid and the battery level counts as low; every other
		// case returns 0.
		if (checkDataValid()) {
			if (UiUtils.Dev.isLowPowerAlarm(getBattery())) {
				return 2;
			}
		}
		return 0;
	}

	@Nullable
	@Override
	public NotificationMessage getAlarmNotifyMessage() {
		// With no info the message stays null, but a notification is still built with the lock
		// page as target.
		String alarmMsg = null;
		if(null != mInfo){
			String devName = UiUtils.Dev.getDevShowName(this);
			alarmMsg = BoltAlarmHelper.getAlarmString(devName, mInfo.mAlarmInfo);
		}

		NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
		builder.setMsg(alarmMsg).setGotoPage(McbBoltTabFragment.class);
		return builder.create();
	}

	@Nullable
	@Override
	public NotificationMessage getCommAlarmNotifyMessage() {
		// Same as the alarm message, but built from the communication alarm info.
		String commAlarmMsg = null;
		if(null != mInfo){
			String devName = UiUtils.Dev.getDevShowName(this);
			commAlarmMsg = BoltAlarmHelper.getCommAlarmString(devName, mInfo.mCommAlarmInfo);
		}

		NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
		builder.setMsg(commAlarmMsg).setGotoPage(McbBoltTabFragment.class);
		return builder.create();
	}
	/*********************
	 * 告警接口 end
	 *********************/

	@Override
	public int getMajorColorRid() {
		// A common device status color takes priority; otherwise the main color is used.
		int colorId = getCommDevStatusRes(true);
		return colorId == 0 ? R.color.comm_main : colorId;
	}

	/**
	 * 门锁功能控制<br>
	 * @param ctrl 1表示开关锁控制，2表示布防控制
	 * @return 返回设置结果
	 */
	private native static int jniCtrlBolt(int handle, byte ctrl, boolean value);

	/**
	 * 门锁Wi-Fi锁控制<br>
	 * @param ctrlType 控制类型
	 * @param enable true表示开启，false表示关闭
	 * @return 返回设置结果
	 */
	private native static int jniCtrlWiFiLock(int handle, byte ctrlType, boolean enable, byte master, byte length);

	/**
	 * 设置开锁超时<br>
	 * @param enable true使能后面的参数;false禁能后面的参数
	 * @param second 开门持续时间，单位秒
	 * @return 返回设置结果
	 */
	private native static int jniCtrlUnLockTimeout(int handle, boolean enable, short second);

	/**
	 * 控制用户权限<br>
	 * @param ctrlJsonName 数据类的JNI类名
	 * @param ctrlJson 用户权限数据
	 * @return 返回设置结果
	 */
	private native static int jniCtrlController(int handle, String ctrlJsonName, ClibBoltController ctrlJson);

	/**
	 * 设备可用状态下点击不同部位的回调
	 *
	 * @param context 上下文
	 */
	@Override
	public boolean gotoControlPage(Context context, boolean clickIcon) {
		// Only an icon click records the analytics event and opens the lock page; other clicks
		// return false.
		if (clickIcon) {
			UserAnalysisAgent.Dev.mcbDoorLock(context);
            McbBoltTabFragment.showThisPage(context, getHandle(), false);
            return true;
		}
		return false;
	}

	@Override
	public boolean isSupportScene() {
		return true;
	}

	@Nullable
	@Override
	public SceneDevJson getSceneData() {
		// Without a gateway there is no scene data, since the SN pair needs the gateway SN.
		Master gw = getMaster();
		if (gw == null) {
			return null;
		}
		SceneDevJson obj = new SceneDevJson();
		obj.setDeviceName("bolt");
		obj.setSn(gw.getSn(), getSn());
		// Both configs encode true as 1 and false as 0: onoff is the lock-open state, garrison the
		// guard state.
		obj.setConfigs(
				SceneDevJson.buildConfig("onoff", mapLockOpenStateToJson(isLockOpen())),
				SceneDevJson.buildConfig("garrison", mapGuardStateToJson(isGuard()))
		);
		return obj;
	}

	private int mapLockOpenStateToJson(boolean value) {
		return value ? 1 : 0;
	}

	private int mapGuardStateToJson(boolean value) {
		return value ? 1 : 0;
	}

	/*****************************************************/

	@NonNull
	@Override
	public McbSlaveType getSlaveType() {
		return McbSlaveType.MCB_BOLT;
	}

	@NonNull
	@Override
	public ExecutorType getSpeechExecutorType() {
		return ExecutorType.EXE_DOOR_LOCK;
	}

	@Override
	public void speechControl(@NonNull SpeechData speechData) {
		// Both actions may run in one call, each using getPower() and recording its own result:
		// security sets guard, power sets the lock.
		if (speechData.hasAction(ActionType.ACTION_SECURITY)) {
			int rs = ctrlGuard(speechData.getPower());
			speechData.addResult(this, ActionType.ACTION_SECURITY, rs);
		}
		if (speechData.hasAction(ActionType.ACTION_POWER)) {
			int rs = ctrlLock(speechData.getPower());
			speechData.addResult(this, ActionType.ACTION_POWER, rs);
		}
	}
}
