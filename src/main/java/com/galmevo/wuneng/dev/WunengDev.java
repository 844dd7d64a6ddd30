/*
 * Wraps one Wi-Fi smart plug described by a WunengInfo snapshot and exposes it to the app's power,
 * LED, night-light, message-config, reboot-action, electricity, timer, history, scene, speech,
 * launcher and swipe-menu features. The plug-state accessors go through checkDataValid and fall
 * back to fixed defaults when the plug data is missing or invalid. Control calls pass getHandle()
 * to static native methods and map the native return code through KitRs.clibRsMap. The settings,
 * electricity and timer helpers are created lazily, cached in fields, and get the current handle
 * pushed into them on each fetch. The history helpers come from a per-handle cache in
 * HistoryRecordAgent. Power on/off is the shared path reached from ctrlPower, ctrlDevAttr, swipe
 * actions and speech control.
 */
package com.galmevo.wuneng.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.alarm.data.ClibDevErrItem;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.impl.CommUdpElecCtrl;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.timer.impl.OnOffTimerExtraImpl;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.ClibWuneng;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.data.ClibWunengHisRecdItem;
import com.galmevo.wuneng.data.WunengInfo;
import com.galmevo.wuneng.impl.WunengAlarmInfo;
import com.galmevo.wuneng.impl.WunengDevSettingImpl;
import com.galmevo.wuneng.impl.WunengHisRecdParser;
import com.galmevo.wuneng.impl.WunengHisRecdUIImpl;
import com.galmevo.wuneng.impl.WunengTimerUiParser;
import com.galmevo.wuneng.ui.WunengTabFragment;

/**
 * 物能WIFI智能插座设备
 */
public class WunengDev extends WifiDev implements CommAlarmNotifyInterface,
		LauncherInterface, ElectricDev, HistoryRecordDev<ClibWunengHisRecdItem>,
		TimerDev, SceneDev, WuSpeechController, IWunengCtrl {

	/**
	 * Device snapshot supplied at construction; mEplug holds the plug state read by most
	 * accessors, and its other members feed electricity, timer, digest, error and common Wi-Fi
	 * info.
	 */
	private WunengInfo 					mInfo;
	private DefaultDevSettingImpl 			mDevSetting = null;
	private BaseTimerExtraImpl 				mWnTimerExtraImpl = null;
	private ElecCtrlInterface 				mElecCtrl;
	/**
	 * Reused by getSwipeActions, which clears and refills it, so a set returned earlier changes on
	 * the next call.
	 */
	private EnhBitSet 						mSwipeActions = new EnhBitSet();
	private IHisRecdUI<ClibWunengHisRecdItem> 	mHisRecdUI = null;
	private IHisRecdParser<ClibWunengHisRecdItem>
											mHisRecdParser = null;

	public WunengDev(WunengInfo info) {
		super(info);
		mInfo = info;
	}

	@Override
	public String branchId() {
		return "branch.WunengDev";
	}
	
	@Override
	public boolean checkDataValid() {
		// Plug state counts as usable only when the base check passes and mEplug exists and
		// reports itself valid; the plug-state getters below return their defaults otherwise, and
		// the local setters do nothing.
		return super.checkDataValid() && mInfo != null
				&& mInfo.mEplug != null && mInfo.mEplug.isValid();
	}

	@Override
	public int hasAlarm() {
		// Always returns 0, independent of mErrInfo.
		return 0;
	}
	
	@Override
	public boolean isSupportHisRecd() {
		return mInfo != null ? mInfo.isSupportHisRecd() : false;
	}

	/**获取插座设备当前开关状态*/
	@Override
	public boolean isPowerOn() {
		boolean onoff = false;	//默认关
		// Missing or invalid data reads as off, which makes getDevAttr set bit 2 and getSceneData
		// export 1.
		if (checkDataValid()) {
			onoff = mInfo.mEplug.isOnoff();
		}
		return onoff;
	}

	/**
	 * 获取当前是否支持LED灯控制
	 * @return  true表示支持，否则不支持
	 */
	public boolean isSupportLedCtrl() {
		boolean ret = false;
		if (checkDataValid()) {
			ret = mInfo.mEplug.isSupportLedCtrl();
		}
		return ret;
	}

	/** 控制设备开关*/
	@Override
	public int ctrlPower(boolean onOff) {
		// mInfo is not changed here; the caller only gets the native code mapped by
		// KitRs.clibRsMap.
		int ret = jniCtrlPower(getHandle(),onOff);
		return KitRs.clibRsMap(ret);
	}

	/**
	 * 控制LED灯开关
	 * @param state  0  开启状态的红绿灯，有开关状态指示
	 * 				  1  开启常亮，该状态无开关状态指示
	 * 				  2  关闭全部灯光
	 */
	public int ctrlLedPower(byte state) {
		// The state byte is forwarded to native code as is, with no check against the documented
		// 0–2 range.
		return KitRs.clibRsMap(jniCtrlLedPower(getHandle(), state));
	}
	
	/**
	 * 获取当前LED灯光状态
	 * @return  0  开启状态的红绿灯，有开关状态指示
	 * 			1  开启常亮，该状态无开关状态指示
	 * 			2  关闭全部灯光
	 */
	public byte getLedOnOff() {
	    if (checkDataValid()) {
            return mInfo.mEplug.getLedOnOff();
        }
	    // Defaults to 0, the indicator mode, when data is invalid, unlike getLed2OnOff which
	    // defaults to 2.
	    return 0;
	}
	
	/**
	 * Updates mInfo.mEplug locally without any native call; ignored while data is invalid.
	 */
	public void setLedOnOff(byte onOff) {
	    if (checkDataValid()) {
            mInfo.mEplug.setLedOnOff(onOff);
        }
	}

    /**
     * 是否支持小夜灯控制
     * @return  true表示支持，否则不支持
     */
	public boolean isSupportLed2Ctrl() {
	    boolean ret = false;
	    if (checkDataValid()) {
            ret = mInfo.mEplug.isSupportLed2Ctrl();
        }
	    return ret;
	}
	
	/**
	 * 控制小夜灯开关
	 * @param state  小夜灯状态
	 * @return  0表示成功，否则表示失败
	 */
	public int ctrlLed2Power(byte state) {
	    return KitRs.clibRsMap(jniCtrlLed2Power(getHandle(), state));
	}
	
	/**
     * 获取当前小夜灯灯光状态，数据无效时返回2
     */
	public byte getLed2OnOff() {
	    if (checkDataValid()) {
            return mInfo.mEplug.getLed2OnOff();
        }
	    return 2;
	}
	
	/**
	 * Local update only, like setLedOnOff; ignored while data is invalid.
	 */
	public void setLed2OnOff(byte onOff) {
	    if (checkDataValid()) {
            mInfo.mEplug.setLed2OnOff(onOff);
        }
	}
	
	/**
	 * 获取是否支持消息配置
	 * @return  true表示支持，否则不支持
	 */
	public boolean isSupportMsgConfig() {
	    boolean ret = false;
	    if (checkDataValid()) {
	        ret = mInfo.mEplug.isSupportMsgConfig();
	    }
	    return ret;
	}
	
	@Nullable
	public ClibMsgConfig getMsgConfig() {
	    if (checkDataValid()) {
	        return mInfo.mEplug.getMsgConfig();
	    }
	    // Null whenever data is invalid, so callers must check before use.
	    return null;
	}
	
	/**
	 * 控制消息配置
	 * @param config
	 * @return  0表示成功，否则表示失败
	 */
	public int ctrlMsgConfig(ClibMsgConfig config) {
	    // Passes the JNI-form class name together with the config object to the native call.
	    return KitRs.clibRsMap(jniMsgConfig(getHandle(), JniUtil.toJniClassName(ClibMsgConfig.class), config));
	}
	
	private static native int jniMsgConfig(int handle, String className, ClibMsgConfig config);
	
	/**
	 * 是否支持重启动作配置
	 * @return  true表示支持，否则不支持
	 */
	public boolean isSupportRebootAction() {
	    boolean ret = false;
	    if (checkDataValid()) {
	        ret = mInfo.mEplug.isSupportRebootAction();
	    }
	    return ret;
	}
	
	/**
	 * 控制设置重启后动作
	 * @param type  0  无动作
	 *              1  常开
	 *              2  常闭
	 * @return  0表示成功，否则表示失败
	 */
	public int ctrlRebootAction(byte type) {
	    // The type byte is forwarded unchecked.
	    return KitRs.clibRsMap(jniRebootActionType(getHandle(), type));
	}
	
	/**
	 * 获取重启后动作
	 * @return  0  无动作
     *          1  常开
     *          2  常闭
	 */
	public byte getRebootActionType() {
	    if (checkDataValid()) {
	        return mInfo.mEplug.getRebootActionType();
	    }
	    return 0;
	}
	
	/**
	 * Local update only; ignored while data is invalid.
	 */
	public void setRebootActionType(byte type) {
	    if (checkDataValid()) {
	        mInfo.mEplug.setRebootActionType(type);
	    }
	}

	@Override
	public void createLauncher(@NonNull String iconName) {
		// Builds a home-screen shortcut keyed by serial number using this plug's launcher
		// drawable; WunengDripDev overrides just this to swap the drawable.
		boolean result = new LauncherHelper(iconName, R.drawable.wung_ic_launcher_drawable, new LauncherHelper.Builder()
				.setDeviceSn(getSn())).create();
		LauncherHelper.showCreateToast(result);
	}

	@Override
	public void loadLauncher(Context context) {
		// Shortcut launches always use the tab route, so gotoControlPage takes its true branch.
		gotoControlPage(context, true);
	}

	@Override
	public ElectricInfo getElectricInterface() {
		// Only null-checks mInfo and skips checkDataValid, so electricity info can be returned
		// while plug state is invalid.
		return mInfo != null ? mInfo.mElecricInfo : null;
	}

	@Override
	public boolean isSupportElectric() {
		ElectricInfo info = getElectricInterface();
		return info != null ? info.isSupport() : false;
	}

	@Override
	public boolean isSupportScene() {
		return true;
	}

	/**
	 * Package-visible so subclasses can reuse the equipment-specific lookup; 0 means no mapping
	 * for this serial.
	 */
	int getEquipIconRid() {
		return WnEquipTypeHelper.getInstance().getEquipDevIconRid(getSn());
	}

	int getEquipNameRid() {
		return WnEquipTypeHelper.getInstance().getEquipDevNameRid(getSn());
	}

	@Override
	public int getIconRid() {
		// Example: a serial with no equipment mapping gives 0 from getEquipIconRid, so the generic
		// Wi-Fi plug icon is used.
		return getEquipIconRid() != 0 ? getEquipIconRid() : R.drawable.wung_dev_icon_wifi;
	}
	
	@Override
	public int getNameRid() {
		return getEquipNameRid() != 0 ? getEquipNameRid() : R.string.wung_device_name;
	}
	
	@Override
	public int getMajorColorRid() {
		// A non-zero common status colour from the base class wins; otherwise valid data gives the
		// darker black and invalid data the lighter one.
		int color = getCommDevStatusRes(true);
		if (color == 0) {
			color = checkDataValid() ? R.color.comm_black_85 : R.color.comm_black_60;
		}
		return color;
	}
	
	@Override
	public SpannableStringBuilder getMajorDesc(Context context) {
		SpannableStringBuilder sbdesc = new SpannableStringBuilder();
		// Text selection mirrors getMajorColorRid: a common status text takes priority, then on
		// (with load) or off, then connecting when data is invalid.
		int commStatsRes = getCommDevStatusRes(false);
		if (commStatsRes == 0) {
			if (checkDataValid()) {
				if (isPowerOn()) {
					sbdesc.append(context.getString(R.string.wung_device_on));
					ElectricInfo elecInfo = getElectricInterface();
					if (elecInfo != null) {
						sbdesc.append(" | ").append(ThemeManager.getString(R.string.wung_device_load)).append(" ");
						// getCurPower is divided by 1000 before formatting, e.g. 1500 becomes
						// 1.5f.
						String power = BsLogicUtils.Business.formatPower(elecInfo.getCurPower() / 1000f);
						sbdesc.append(power);
					}
				} else {
					sbdesc.append(context.getString(R.string.wung_device_off));
				}
			} else {
				sbdesc.append(context.getString(R.string.bsvw_comm_connecting));
			}
		} else {
			sbdesc.append(parseCommDevStatusText(commStatsRes));
		}
		// The whole string is tinted with the colour getMajorColorRid picks, so text and colour
		// follow the same status.
		sbdesc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, sbdesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sbdesc;
	}
	
	@Override
	public ClibDevDigest getDigest() {
		return mInfo != null ? mInfo.mDigest : null;
	}

	@Override
	public boolean gotoControlPage(Context context, boolean routeToTab) {
		if (routeToTab) {
		    // Records the analytics event before opening WunengTabFragment; gotoHisRecdPage sets
		    // the last argument to true instead.
		    UserAnalysisAgent.Dev.wifi86wuneng(context);
		    WunengTabFragment.showThisPage(context, getHandle(), false);
			return true;
		}
		
		// Without routeToTab no page is opened, and false is returned.
		return false;
	}
	
	@Override
	public int getDevAttr() {
		// Bit 1 is set when on and bit 2 when off, matching the type values ctrlDevAttr accepts;
		// 0x200 is always added, so a powered-on plug yields 0x201.
		int attr = 0;
		if (isPowerOn()) {
			attr |= 1;
		} else {
			attr |= 2;
		}
		attr |= 0x200;
		return attr;
	}
	
	@Override
	public int ctrlDevAttr(@NonNull BaseFragment fr, int type, int arg) {
		// Any type other than 1 or 2 returns -2 without sending anything; arg is not used.
		int ret = -2;
		switch (type) {
		case 1:
			ret = ctrlPower(true);
			break;
		case 2:
			ret = ctrlPower(false);
			break;
		}
		return ret;
	}

	@Override
	public boolean gotoHisRecdPage(Context context, ClibWunengHisRecdItem record) {
		// The record argument is not used; the tab page opens with the last flag set to true.
		WunengTabFragment.showThisPage(context, getHandle(), true);
		return true;
	}

	/**获取设备功能设置接口*/
	@Override
	public DefaultDevSettingImpl getDevSettingInterface() {
		// Created once and reused; the handle is set again on every call so the cached object
		// always carries the current getHandle().
		if (mDevSetting == null) {
			mDevSetting = new WunengDevSettingImpl();
		}
		
		mDevSetting.setHandle(getHandle());
		
		return mDevSetting;
	}
	
	@Override
	public ElecCtrlInterface getElecCtrlInterface() {
		// Same lazy pattern as getDevSettingInterface, using the UDP electricity controller.
		if (mElecCtrl == null) {
			mElecCtrl = new CommUdpElecCtrl();
		}
		mElecCtrl.setHandle(getHandle());
		return mElecCtrl;
	}

	@Override
	public TimerUiParser getTimerParser() {
		// A new parser is returned on every call; nothing is cached.
		return new WunengTimerUiParser();
	}

	@Override
	public TimerInterface getTimerInterface() {
		// The timer object lives in mInfo; its device handle is refreshed before it is handed out,
		// and null comes back when either is absent.
		if (mInfo != null && mInfo.mTimerInfo != null) {
			mInfo.mTimerInfo.setDevHandle(getHandle());
			return mInfo.mTimerInfo;
		}
		return null;
	}

	@Override
	public TimerExtraInterface getTimerExtraInterface() {
		if (mWnTimerExtraImpl == null) {
			// Held in a BaseTimerExtraImpl field but created as the on/off variant; reused, with
			// the handle refreshed on each call.
			mWnTimerExtraImpl = new OnOffTimerExtraImpl();
		}
		
		mWnTimerExtraImpl.setHandle(getHandle());
		
		return mWnTimerExtraImpl;
	}

	@Override
	@Nullable
	public NotificationMessage getCommAlarmNotifyMessage() {
		ClibDevErrItem pushItem = null;
		// Only the first pushed error item is considered; any further items are ignored.
		ClibDevErrInfo errInfo = mInfo.mErrInfo;
		if (errInfo != null
				&& errInfo.mPushErrItems != null
				&& errInfo.mPushErrItems.length > 0) {
			pushItem = errInfo.mPushErrItems[0];
		}
		// Items whose type WunengHisRecdParser rejects fall through to the log line and a null
		// return.
		if (pushItem != null && WunengHisRecdParser.checkTypeValid(pushItem.getErrType())) {
			// The error payload is decoded for action and on/off, which feed the type description
			// appended below.
			WunengAlarmInfo alrmInfo = new WunengAlarmInfo(pushItem.getErrData());
			NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append(UiUtils.Dev.getDevShowName(this));
			// 类型、动作、开关
			sbuilder.append(WunengHisRecdParser.getDevTypeDesc(pushItem.getErrType()
					, alrmInfo.getAction(), alrmInfo.isOnOff()));
			
			// The extra type message is appended only for error types below 50.
			if (pushItem.getErrType() < 50) {
				sbuilder.append(WunengHisRecdParser.getDevTypeMsg(pushItem.getErrType()));
			}
			// The notification opens WunengTabFragment on its history-record tab for this handle.
			builder.setHandle(getHandle())
					.setGotoPage(WunengTabFragment.class)
					.setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_history_record))
					.setMsg(sbuilder.toString());
			return builder.create();
		}
		Log.Fragment.e("wuneng sn["+getSn()+"] push err item is null");
		return null;
	}

	@Override
	protected ClibWifiDevInfo getCommWifiInfo() {
		return mInfo != null ? mInfo.mCommonInfo : null;
	}

	@Override
	public Class<ClibWunengHisRecdItem> getHisItemClass() {
		return ClibWunengHisRecdItem.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public IHisRecdUI<ClibWunengHisRecdItem> getHisRecdUiInterface() {
		if (mHisRecdUI == null) {
			// Looks in HistoryRecordAgent's cache for this handle first; only on a miss is a new
			// WunengHisRecdUIImpl created and saved there. The field then holds it, so later
			// changes in the agent are not seen.
			mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
			if (mHisRecdUI == null) {
				mHisRecdUI = new WunengHisRecdUIImpl(getHandle());
				HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
			}
		}
		return mHisRecdUI;
	}

	@Override
	public IHisRecdParser<ClibWunengHisRecdItem> getHisRecdItemParser() {
		if (mHisRecdParser == null) {
			// Same cache-then-create sequence as getHisRecdUiInterface, for the item parser.
			mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
			if (mHisRecdParser == null) {
				mHisRecdParser = new WunengHisRecdParser();
				HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
			}
		}
		
		return mHisRecdParser;
	}

	public int getDevControlPageIconRid() {
		// Unlike getIconRid there is no fallback; whatever the helper returns for the serial is
		// used.
		return WnEquipTypeHelper.getInstance().getEquipIcon(getSn());
	}

	@Override
	public SceneDevJson getSceneData() {
		SceneDevJson sceneDevJson = new SceneDevJson();
		sceneDevJson.setDeviceName("wuneng");
		sceneDevJson.setSn(getSn());
		// The single onoff config uses the inverted encoding from mapOnoffToJson, e.g. a
		// powered-on plug exports 0.
		sceneDevJson.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(isPowerOn())));
		return sceneDevJson;
	}
	
	// 场景中开为0，关为1
	private int mapOnoffToJson(boolean onoff) {
		return onoff ? 0 : 1;
	}
	/*
	 * ———————————————————— 交互 ————————————————-
	 */
	/**udp通信*/
	private static native int jniCtrlPower(int handle, boolean on);
	/**udp通信*/
	private static native int jniCtrlLedPower(int handle, byte led);
	/**udp通信*/
	private static native int jniCtrlLed2Power(int handle, byte led);
	/**udp通信*/
	private static native int jniRebootActionType(int handle, byte type);
	/**udp通信*/
    protected static native int jniCtrlCurrentThreshold(int handle, boolean enable, int curThres);
    /**udp通信*/
    protected static native int jniCtrlLoadThreshold(int handle, boolean enable, int loadThres);
    /**udp通信*/
	protected static native int jniConfigAlarmLimit(int handle, String className, ClibWunengAlarmLimit limit);
	/**udp通信*/
	protected static native int jniConfigLcdMask(int handle, byte mask);
	/**udp通信*/
	public static native int jniTimerSet(int handle, String className, ClibOnoffTimer timer);
	/**udp通信*/
	public static native int jniTimerDel(int handle, short timerId);

	/*
     * ———————————————————— 语音助手 ————————————————-
     */
    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WUNENG;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // Only the power action is handled; a request without it gets no result added for this
        // device.
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            int result = ctrlPower(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_POWER, result);
        }
    }

	/*
	 * ———————————————————— 左滑菜单 ————————————————-
	 */
	@Override
	public EnhBitSet getSwipeActions() {
		// Cleared first because the same set object is reused on every call.
		mSwipeActions.clear();
		// Open or close is offered only while online, and online with invalid plug data offers
		// open; offline devices get only the edit action.
		if (isOnline()) {
			ClibWuneng wuneng = mInfo.mEplug;
			// 开着时提供关，否则提供开
			if (wuneng != null && wuneng.isValid() && wuneng.isOnoff()) {
				mSwipeActions.set(EnhBitSet.ACTION_CLOSE);
			} else {
				mSwipeActions.set(EnhBitSet.ACTION_OPEN);
			}
		}
		// Edit is always present, online or not.
		mSwipeActions.set(EnhBitSet.ACTION_EDIT);
		return mSwipeActions;
	}

	@Override
	public int doSwipeAction(@NonNull BaseFragment fr, int actionId) {
		int ret = 0;
		switch (actionId) {
		case EnhBitSet.ACTION_OPEN:
			ret = ctrlPower(true);
			break;
		case EnhBitSet.ACTION_CLOSE:
			ret = ctrlPower(false);
			break;
		default:
			// Everything except open and close, such as edit, is passed to the base class.
			ret = super.doSwipeAction(fr, actionId);
			break;
		}
		return ret;
	}
	
}
