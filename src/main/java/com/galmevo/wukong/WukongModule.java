/*
 * Hooks the Wukong device family into the app. `init` runs the native module setup and records JNI
 * copy info for each data class; `getJniClass` hands that same list out. `run` registers two
 * branch factories, the two supported device types, linkage key generators for ids 14 to 17, and
 * speech support for remote panels. That speech support is one item builder, which turns each
 * enhanced device's panel into a TV item and an STB item, and one controller for each of those
 * executor types. `release` only unregisters the four linkage generators.
 */
package com.galmevo.wukong;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechItemBuilderInterface;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukong.data.ClibPairRcFixedKey;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibPairRcMatchStat;
import com.galmevo.wukong.data.ClibPairRcUserKey;
import com.galmevo.wukong.data.ClibWukongAdjust;
import com.galmevo.wukong.data.ClibWukongCodeMatchState;
import com.galmevo.wukong.data.ClibWukongHisRecdInfo;
import com.galmevo.wukong.data.ClibWukongHisRecdItem;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.data.ClibWukongIrPanel;
import com.galmevo.wukong.data.ClibWukongLearntKey;
import com.galmevo.wukong.data.ClibWukongLed;
import com.galmevo.wukong.data.ClibWukongPairRc;
import com.galmevo.wukong.data.ClibWukongSmart;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.data.ClibWukongTimerInfo;
import com.galmevo.wukong.data.ClibWukongWorkState;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.data.WukongInfo;
import com.galmevo.wukong.dev.WukongBranch;
import com.galmevo.wukong.dev.WukongDevType;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.dev.WukongEnhBranch;
import com.galmevo.wukong.dev.WukongEnhDevType;
import com.galmevo.wukong.dev.WukongRcPanelDev;
import com.galmevo.wukong.lnkg.LnkgKeyInfoGenerator;

import java.util.ArrayList;
import java.util.List;

public class WukongModule implements ModuleInterface {
	private final static String NAME = "module_wukong";
	/**
	 * Filled only by `init` and returned as-is by `getJniClass`, so it is empty before `init`
	 * runs; a second `init` call would append a duplicate set of entries.
	 */
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

	private static native int jniInitModule();
	
	@Override
	public String moduleName() {
		return NAME;
	}

	@Override
	public int init() {
		// The native setup runs before any copy info is collected, and its return value is
		// ignored, so `init` reports 0 whatever the native call returned.
		jniInitModule();
		mClassCopyInfos.add(JniUtil.getCopyInfo(WukongInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongWorkState.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongIr.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongSmart.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongAdjust.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongLed.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongTimerInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongTimer.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongIrPanel.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongIrKey.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongCodeMatchState.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongLearntKey.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(WukongEnhInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongPairRc.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPairRcItem.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPairRcFixedKey.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPairRcUserKey.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibPairRcMatchStat.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongHisRecdInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWukongHisRecdItem.class));
		return 0;
	}

	@Override
	public void run() {
		// Branch factories are keyed by these exact strings, so the keys must match whatever looks
		// branches up by name.
		UiShareData.sApiFactory.addBranchType("branch.WukongDev", new WukongBranch());
		UiShareData.sApiFactory.addBranchType("branch.WukongENHDev", new WukongEnhBranch());
		// The plain device type takes one leading value and a matching row of second-level values;
		// the enhanced type below reuses the same leading value with its own separate row.
		WukongDevType devType = new WukongDevType(new int[] {16},
				new int[][] { { 1, 2, 3, 4,
							5, 6, 9, 12, 14,
							49, 50 } });
		ShareData.sDataManager.addSupportDev(devType);
		
		WukongEnhDevType enhDevType = new WukongEnhDevType(new int[] {16},
				new int[][] { { 7, 11 } });
		ShareData.sDataManager.addSupportDev(enhDevType);

		// 注册联动键值信息生成类
		registerLnkgKeyGenerator();
		// 注册语音遥控器面板
		registerSpeechRcPanel();
	}

	@Override
	public void release() {
		// Mirrors `registerLnkgKeyGenerator` id for id; any id added there must also be removed
		// here, or its generator stays registered after release.
		LnkgUiMediator.getInstance().unregisterDataGenerator(14);
		LnkgUiMediator.getInstance().unregisterDataGenerator(15);
		LnkgUiMediator.getInstance().unregisterDataGenerator(16);
		LnkgUiMediator.getInstance().unregisterDataGenerator(17);
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public void procCompatible(String compatibleNum) {
	}

	/**
	 * Registers one `LnkgKeyInfoGenerator` for each id from 14 to 17, and each generator is built
	 * with the same id it is registered under.
	 */
	private void registerLnkgKeyGenerator() {
		LnkgUiMediator.getInstance().registerDataGenerator(14,
				new LnkgKeyInfoGenerator(14));
		LnkgUiMediator.getInstance().registerDataGenerator(15,
				new LnkgKeyInfoGenerator(15));
		LnkgUiMediator.getInstance().registerDataGenerator(16,
				new LnkgKeyInfoGenerator(16));
		LnkgUiMediator.getInstance().registerDataGenerator(17,
				new LnkgKeyInfoGenerator(17));
	}

	/**
	 * 添加遥控面板语音条目实现
	 */
	private void registerSpeechRcPanel() {
		SpeechControllerManager controllerManager = SpeechControllerManager.getInstance();
		// 添加条目生成实现类
		controllerManager.addSpeechItemBuilderImpl(new WuSpeechItemBuilderInterface() {
			@NonNull
			@Override
			public List<SpeechItem> buildSpeechItems(@NonNull List<DevInterface> devs) {
				ArrayList<SpeechItem> items = new ArrayList<>();
				for (DevInterface dev : devs) {
					if (!(dev instanceof WukongENHDev)) {
						continue;
					}
					WukongENHDev wukongEnh = (WukongENHDev) dev;
					WukongRcPanelDev rcPanelDev = wukongEnh.getRcPanelDev();
					if (rcPanelDev != null) {
						setSpeechRcItemToList(items, rcPanelDev);
					}
				}
				return items;
			}
		});

		// 添加控制实现类（STB遥控）
		controllerManager.registerController(new WuSpeechController() {
			@NonNull
			@Override
			public ExecutorType getSpeechExecutorType() {
				return ExecutorType.EXE_STB;
			}

			@Override
			public void speechControl(@NonNull SpeechData speechData) {
				// A null panel returns without adding any result, so the caller sees no outcome at
				// all for this executor.
				WukongRcPanelDev rcPanelDev = getRcPanelDev(speechData);
				if (rcPanelDev == null) {
					// 未获取到有效的遥控面板
					return;
				}

				// When no STB is matched, one result with -28 is filed under `ACTION_POWER`,
				// whatever action was actually requested, and no key is sent.
				if (!rcPanelDev.isMatchedStb()) {
					// 面板没有匹配STB
					speechData.addResult(rcPanelDev, ActionType.ACTION_POWER, -28);
					return;
				}

				// 控制电源开关
				if (speechData.hasAction(ActionType.ACTION_POWER)) {
					int err = rcPanelDev.ctrlStbKey((byte) 12);
					speechData.addResult(rcPanelDev, ActionType.ACTION_POWER, err);
				}
				// 控制音量
				if (speechData.hasAction(ActionType.ACTION_VOICE)) {
					// `hasTrendTransfor` chooses between the two key codes of a pair; this holds
					// for both the volume and channel branches.
					int err = rcPanelDev.ctrlStbKey(speechData.hasTrendTransfor() ? (byte) 15 : (byte) 16);
					speechData.addResult(rcPanelDev, ActionType.ACTION_VOICE, err);
				} else if (speechData.hasAction(ActionType.ACTION_VOICE_SILENCE)) {
					// 控制静音
					int err = rcPanelDev.ctrlStbKey((byte) 33);
					speechData.addResult(rcPanelDev, ActionType.ACTION_VOICE_SILENCE, err);
				} else if (speechData.hasAction(ActionType.ACTION_CHANNEL_CHANGE)) {
					// 控制频道
					int err = rcPanelDev.ctrlStbKey(speechData.hasTrendTransfor() ? (byte) 13 : (byte) 14);
					speechData.addResult(rcPanelDev, ActionType.ACTION_CHANNEL_CHANGE, err);
				}
			}
		});

		// 添加控制实现类（TV遥控）
		controllerManager.registerController(new WuSpeechController() {
			@NonNull
			@Override
			public ExecutorType getSpeechExecutorType() {
				return ExecutorType.EXE_TV;
			}

			@Override
			public void speechControl(@NonNull SpeechData speechData) {
				// Follows the same flow as the STB controller, but checks the TV match and sends
				// `ctrlTvKey` codes.
				WukongRcPanelDev rcPanelDev = getRcPanelDev(speechData);
				if (rcPanelDev == null) {
					// 未获取到有效的遥控面板
					return;
				}

				// An unmatched TV also reports -28 under `ACTION_POWER` and returns before any key
				// is sent.
				if (!rcPanelDev.isMatchedTv()) {
					// 面板没有匹配TV
					speechData.addResult(rcPanelDev, ActionType.ACTION_POWER, -28);
					return;
				}

				// 控制电源开关
				if (speechData.hasAction(ActionType.ACTION_POWER)) {
					int err = rcPanelDev.ctrlTvKey((byte) 0);
					speechData.addResult(rcPanelDev, ActionType.ACTION_POWER, err);
				}
				// 控制音量
				if (speechData.hasAction(ActionType.ACTION_VOICE)) {
					int err = rcPanelDev.ctrlTvKey(speechData.hasTrendTransfor() ? (byte) 33 : (byte) 34);
					speechData.addResult(rcPanelDev, ActionType.ACTION_VOICE, err);
				} else if (speechData.hasAction(ActionType.ACTION_VOICE_SILENCE)) {
					// 控制静音
					int err = rcPanelDev.ctrlTvKey((byte) 37);
					speechData.addResult(rcPanelDev, ActionType.ACTION_VOICE_SILENCE, err);
				} else if (speechData.hasAction(ActionType.ACTION_CHANNEL_CHANGE)) {
					// 控制频道
					int err = rcPanelDev.ctrlTvKey(speechData.hasTrendTransfor() ? (byte) 35 : (byte) 36);
					speechData.addResult(rcPanelDev, ActionType.ACTION_CHANNEL_CHANGE, err);
				}
			}
		});
	}

	private WukongRcPanelDev getRcPanelDev(@NonNull SpeechData speechData) {
		// Reads back the panel that `setSpeechRcItemToList` stored as custom data; any other
		// object, including one from another module's items, gives null.
		Object customData = speechData.getExecutor().getExecuteData().getCustomData();
		return customData instanceof WukongRcPanelDev ? (WukongRcPanelDev) customData : null;
	}

	private void setSpeechRcItemToList(@NonNull List<SpeechItem> items, @NonNull WukongRcPanelDev rcPanelDev) {
		// If the nickname equals the default STB name, the TV item gets the default TV name and
		// the STB item keeps the default STB name. Otherwise both items use the nickname, so a
		// panel nicknamed "Living room" yields two items of that same name that differ only by
		// executor type.
		String defaultTvName = ThemeManager.getString(R.string.wukg_panel_tv_name);
		String defaultStbName = ThemeManager.getString(R.string.wukg_panel_device_name);
		String nickName = rcPanelDev.getNickName();
		// 昵称是否为默认名称
		boolean sameName = defaultStbName.equals(nickName);
		String tvName = sameName ? defaultTvName : nickName;
		String stbName = sameName ? defaultStbName : nickName;

		// One `ExecuteData` is shared by both items, so both carry the same panel as custom data,
		// and a later change through either item affects the other.
		ExecuteData executeData = new ExecuteData(new int[]{0});
		executeData.setCustomData(rcPanelDev);

		// 添加TV条目
		ExecutorItem tvItem = ExecutorItem.buildItem(tvName, ExecutorType.EXE_TV);
		tvItem.setExecuteData(executeData);
		// Both items are marked as tied to a specific device, and the panel in their custom data
		// is what `getRcPanelDev` later uses to find it.
		tvItem.setSpecificDev(true);
		items.add(tvItem);

		// 添加STB条目
		ExecutorItem stbItem = ExecutorItem.buildItem(stbName, ExecutorType.EXE_STB);
		stbItem.setExecuteData(executeData);
		stbItem.setSpecificDev(true);
		items.add(stbItem);
	}
}
