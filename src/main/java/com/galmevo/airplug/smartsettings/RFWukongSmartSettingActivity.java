/*
 * Builds the settings list for an RF Wukong device and turns the user's choices into device
 * commands. onProvideItems reads the latest RfWukongInfo and its stat from slaveInfo, keeps the
 * previous objects when none are available, and adds items according to what the stat and
 * rfWuKongDev report as supported. Item listeners either open other pages with mHandle, or post an
 * event through cmdHandler that doSendCmd switches on to call the library. Those events cover the
 * address, remote sync and shock control. rfWuKongDev is set in initUIParams, and onProvideItems
 * adds nothing while it is null. The item builders also rely on mWukongStat having been set by
 * onProvideItems just before them.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.CustomWheelViewHelper.CustomWheelItem;
import com.ixnezo.common.CustomWheelViewHelper.OnCustomWheelDialogDefaultListener;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.rf.freedompaster.FDPParamAdjustActivity;

import java.util.ArrayList;
import java.util.List;

public class RFWukongSmartSettingActivity extends BaseSmartSettingsActivity {

	private RfWukongInfo mWukongInfo;
	private RfWukongStat mWukongStat;
	private RFWuKongDev rfWuKongDev;

	/**
	 * Remembers whether the LED mode item is expanded, so a rebuilt list shows it the same way;
	 * set by the expand/collapse callback and cleared once a mode is picked.
	 */
	private boolean mLedExsensible = false;

	//控制项
	private static final int SF_ACTION_CHANGE_ADDR	    	= 0x0101;
	//遥控控制同步
	private static final int SF_ACTION_IR_SYNC		    	= 0x0102;
	//震动控制
	private static final int SF_ACTION_SHOCK_CTRL		    = 0x0103;

	/** 创建设备信息条目 */
	private void buildDevInfoItem(List<SmartSettingsItem> items) {
		// Decides which item carries the section header: the FAQ item when one exists, otherwise
		// the device-info item, so the header appears once.
		boolean hasFaqItem = false;
		SmartSettingsItem<String> faqItem = obtainFaqItem();
		if (faqItem != null) {
			hasFaqItem = true;
			faqItem.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
			items.add(faqItem);
		}

		// 设备信息
		SmartSettingsItem<String> infoItem = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.dev_info_title),
				null, null,
				new OnSelectedListener<String>() {

			@Override
			public void onSelected(View selectView, String itemTitle, String explainMsg) {
				UIHelper.showSlaveInfoPage(RFWukongSmartSettingActivity.this, slaveInfo);
			}
		});

		// 没有任何二级标题则添加二级标题
		if (!hasFaqItem) {
			infoItem.setTitleMsg(getString(R.string.dev_info_title), null, true, false, null);
		}

		items.add(infoItem);
	}

	/** 创建参数调整项 */
	private void buildParamAdjustItem(List<SmartSettingsItem> items) {
		SmartSettingsItem<String> adjustItem = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.parameter_adjust),
				null, null,
				new OnSelectedListener<String>() {

			@Override
			public void onSelected(View selectView, String itemTitle, String explainMsg) {
				// 跳转参数调整页面！ 传递句柄参数
				Intent intent = new Intent();
				// The parameter page receives the device only as the int extra "handle".
				intent.putExtra("handle", mHandle);
				intent.setClass(RFWukongSmartSettingActivity.this, FDPParamAdjustActivity.class);
				startActivity(intent);
			}
		});

		// 参数调整二级标题
		adjustItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);

		items.add(adjustItem);
	}

	/** 创建匹配类型设置项 */
	private void buildMatchTypeItem(List<SmartSettingsItem> items) {
		SmartSettingsItem<String> typeItem = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.v3_list_long_changmatch),
				null, null,
				new OnSelectedListener<String>() {

					@Override
					public void onSelected(View selectView, String itemTitle, String explainMsg) {
						// Permission code 809 gates the match page; when the check fails the tap
						// does nothing further here.
						if (!PermissionManager.checkPermission(809)) {
							return;
						}

						Bundle bundle = new Bundle();
						bundle.putInt("handle", mHandle);
						UIHelper.showFDPEncodeMatchPage(RFWukongSmartSettingActivity.this, bundle);
					}
				});

		items.add(typeItem);
	}

	/** 开关检测调整项 */
	private void buildOnoffAdjustItem(List<SmartSettingsItem> items) {
		// is_support_auto_check picks both this label and, in the listener, which adjustment page
		// opens.
		SmartSettingsItem<String> adjustItem = SmartSettingsItem.buildRightMoreItem(
				mWukongStat.is_support_auto_check ? getString(R.string.smart_match_same_power_title)
						: getString(R.string.rf_wukong_onoff_check),
						null, null,
				new OnSelectedListener<String>() {

					@Override
					public void onSelected(View selectView, String itemTitle, String explainMsg) {
						// Both checks must pass, permission first; checkRFWukongStatus shows its
						// own toast when the device is offline or has no matched IR id.
						if (!PermissionManager.checkPermission(810)
								|| !checkRFWukongStatus()) {
							return;
						}

						if (mWukongStat.is_support_auto_check) {
                            UIHelper.showRFWkOnOffAdjust(RFWukongSmartSettingActivity.this, mHandle);
                        } else {
                            UIHelper.showRFWukongStartAdjustActivity(RFWukongSmartSettingActivity.this, mHandle);
                        }
					}
				});

		items.add(adjustItem);
	}

	/** 方向调整 */
	private void buildOritationAdjustItem(List<SmartSettingsItem> items) {
		SmartSettingsItem<String> oriItem = SmartSettingsItem.buildRightMoreItem(
				mWukongStat.is_support_auto_check ? getString(R.string.rf_wukong_irt_adjust)
						: getString(R.string.rf_wukong_adjust_orientation),
						null, null,
						new OnSelectedListener<String>() {

							@Override
							public void onSelected(View selectView, String itemTitle, String explainMsg) {
								if (!PermissionManager.checkPermission(811)
										|| !checkRFWukongStatus()) {
									return;
								}

								// Same split as the on/off item: devices with auto check get the
								// combined adjustment page, others the orientation page.
								if (mWukongStat.is_support_auto_check) {
									UIHelper.showRFWkAllAdjust(RFWukongSmartSettingActivity.this, mHandle);
								} else {
									UIHelper.showRFWukongOrientAdjustActivity(RFWukongSmartSettingActivity.this, mHandle);
								}
							}
						});

		items.add(oriItem);
	}

	/** 添加定时设置项 */
	private void buildDevControlItems(List<SmartSettingsItem> items) {
		SmartSettingsItem<String> timerItem = obtainTimerItem(new OnSelectedListener<String>() {

			@Override
			public void onSelected(View selectView, String itemTitle, String explainMsg) {
				UIHelper.showRFTimerPage(RFWukongSmartSettingActivity.this, mHandle);
			}
		});

		// 设备控制二级标题
		timerItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);

		items.add(timerItem);
	}

	@Override
	protected void obtainExtrasData(Bundle extras) {}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
		// Keeps the base wuDev as RFWuKongDev for the support checks the builders make;
		// onProvideItems adds no items while it is null.
		rfWuKongDev = (RFWuKongDev) wuDev;
	}


/* 控制项 添加 + begin */
	/** 添加led设置项 */
	private void buildLedeSetItem(List<SmartSettingsItem> items) {
		List<SmartSettingsItem> childList = new ArrayList<>();

		// Children are added in a fixed order, with open and smart only when supported and off
		// always, so the LED item never has an empty child list.
		if (rfWuKongDev.isSupportLedOpenMode()) {
			childList.add(SmartSettingsItem.buildExtensibleChild(
					getString(R.string.v3_led_mode_on),
					getString(R.string.v3_led_mode_on_desc),
					isLedOpenMode(mWukongStat.led_mode)));
		}

		if (rfWuKongDev.isSupportLedSmartMode()) {
			// 智能模式
			childList.add(SmartSettingsItem.buildExtensibleChild(
					getString(R.string.v3_led_mode_smart),
					getString(R.string.v3_led_mode_smart_desc),
					isLedSmartMode(mWukongStat.led_mode)));
		}

		// 关灯模式
		childList.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.v3_led_mode_off),
				getString(R.string.v3_led_mode_off_desc),
				isLedCloseMode(mWukongStat.led_mode)));

		// 添加LED可扩展项
		SmartSettingsItem<String> item = SmartSettingsItem.buildExtensibleItem(getString(R.string.v3_led_mode_ctl),
				null, getCurrentLedMode(mWukongStat.led_mode), mLedExsensible, childList, new OnSelectedListener<String>() {
					@Override
					public void onSelected(View selectView, String itemTitle, String explainMsg) {
						// Without permission 806 no command is sent; an immediate refresh is
						// requested instead.
						if (!PermissionManager.checkPermission(806)) {
							cmdHandler.doRefreshNow();
							return;
						}

						// An empty title with explainMsg "true" or "false" is the expand/collapse
						// event rather than a selection.
						if (TextUtils.isEmpty(itemTitle) && ("true".equalsIgnoreCase(explainMsg) || "false".equalsIgnoreCase(explainMsg))) {
							// 可扩展项展开，则直接保存状态
							mLedExsensible = Boolean.valueOf(explainMsg);
						} else {
							// 1 智能模式，2 关灯模式，3 开灯模式
							int led_mode = 1;

							// The chosen child is recognised by its title text: the on title maps
							// to 3, the off title to 2, and anything else, including the smart
							// title, keeps 1.
							if (getString(R.string.v3_led_mode_on).equalsIgnoreCase(explainMsg)) {
								// 选中开灯模式
								led_mode = 3;
							} else if (getString(R.string.v3_led_mode_off).equalsIgnoreCase(explainMsg)) {
								// 选中关灯模式
								led_mode = 2;
							}

							// 子控件被选中
							if (mWukongStat != null) {
								// The new mode is written into the stat before ctrlSetLedMode
								// sends it for mHandle; a nonzero result is shown as an error.
								mWukongStat.led_mode = (byte) led_mode;
								int result = mWukongStat.ctrlSetLedMode(mHandle);
								if (result != 0) {
									CLib.showRSErro(getBaseContext(), result);
								}
							}

							// 保存状态
							mLedExsensible = false;
						}
					}
				});

		// 是否显示二级标题
		item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		items.add(item);
	}

	private boolean isLedSmartMode(byte led_mode) {
		// Smart counts only when the value is 1 and the device supports smart mode.
		return led_mode == 1 && rfWuKongDev.isSupportLedSmartMode();
	}

	private boolean isLedOpenMode(byte led_mode) {
		return led_mode == 3 && rfWuKongDev.isSupportLedOpenMode();
	}

	private boolean isLedCloseMode(byte led_mode) {
		// Off is the fallback for every other value, e.g. led_mode 3 on a device without open-mode
		// support is shown as off.
		return !isLedSmartMode(led_mode) && !isLedOpenMode(led_mode);
	}

	/**
	 * Uses the same tests as the children's check marks, so the summary text and the checked child
	 * agree.
	 */
	private String getCurrentLedMode(byte led_mode) {
		int resId = R.string.v3_led_mode_off;
		if (isLedSmartMode(led_mode)) {
			resId = R.string.v3_led_mode_smart;
		} else if (isLedOpenMode(led_mode)) {
			resId = R.string.v3_led_mode_on;
		}

		return getString(resId);
	}

	/** 添加红外同步控制开关项 */
	private void buildIrCtrlSyncItem(List<SmartSettingsItem> items) {
		// The switch starts at ir_sync_ctrl; a toggle posts SF_ACTION_IR_SYNC with the new value,
		// which doSendCmd passes to the library.
		items.add(SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.v3_remote_sync),
				getString(R.string.v3_remote_sync_desc),
				mWukongStat.ir_sync_ctrl, null, null, new OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View selectView, Boolean oldValue, Boolean newValue) {
						if (mWukongStat != null) {
							cmdHandler.onHappened(SF_ACTION_IR_SYNC, newValue);
						}
					}
				}));
	}

	/** 添加震动控制开关项 */
	private void buildShockCtrlItem(List<SmartSettingsItem> items) {
		// The switch starts at shock_ctrl; a toggle posts SF_ACTION_SHOCK_CTRL with the new value
		// for doSendCmd.
		items.add(SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.v3_shock_ctrl),
				getString(R.string.v3_shock_ctrl_desc),
				mWukongStat.shock_ctrl, null, null, new OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View selectView, Boolean oldValue, Boolean newValue) {
						if (mWukongStat != null) {
							cmdHandler.onHappened(SF_ACTION_SHOCK_CTRL, newValue);
						}
					}
				}));
	}
/* 控制项 添加 + end */


/*  地址 设置 begin*/
	/** 红外地址 */
	private void buildPositionAdjust(List<SmartSettingsItem> items) {
		// The current address is shown as text on the right side of the item.
		SmartSettingsItem<String> posItem = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.rf_wukong_addr_set),
				null, String.valueOf(mWukongStat.getAddr()),
				new OnSelectedListener<String>() {

					@Override
					public void onSelected(View selectView, String itemTitle, String explainMsg) {
						showPositionSetWheel(mWukongStat.getAddr());
					}
				});

		items.add(posItem);
	}

	/** 显示红外地址设置滚轮 */
	private void showPositionSetWheel(byte position) {
		// The wheel index is position - 1, so address 5 preselects index 4; address 0 leaves the
		// wheel's default selection.
		CustomWheelItem wheel = CustomWheelViewHelper.buildWheelItem().addDataSource(MyUtils.getNumberDescs(1, 16, 1));
		if (position != 0) {
			wheel.currentValue(position - 1);
		}
		List<CustomWheelItem> wheelList = new ArrayList<>();
		wheelList.add(wheel);

		OnCustomWheelDialogDefaultListener listener = new OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String... contents) {
				if (contents == null || contents.length != 3) {
					return;
				}

				if (mWukongStat == null) {
					return;
				}

				// The first wheel's text is parsed and narrowed to byte; a value equal to the
				// stored address sends nothing.
				byte setPos = (byte) LnkgCustomUtils.parseInt(contents[0]);
				// 如果设置的地址与原来地址一样则不进行设置
				if (setPos == mWukongStat.addr) {
					return;
				}

				// A different address is posted as SF_ACTION_CHANGE_ADDR; doSendCmd writes it to
				// the stat and sends it.
				cmdHandler.onHappened(SF_ACTION_CHANGE_ADDR, setPos);
			}
		};

		CustomWheelViewHelper.showCustomWheelDialog(RFWukongSmartSettingActivity.this,
				getString(R.string.rf_wukong_addr_set), wheelList, listener);
	}

	/** 检查红外王控连接状态 */
	private boolean checkRFWukongOnlineStatus() {
		// A missing slaveInfo, an offline slave and a missing stat are treated alike: one toast
		// and false.
		if (slaveInfo == null || slaveInfo.isOffline() || mWukongStat == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return false;
		}

		return true;
	}

	/** 红外王控连接状态和ID匹配状态 */
	private boolean checkRFWukongStatus() {
		// The online check runs first and guarantees mWukongStat is non-null before isIrIdInvalid
		// is called.
		if (!checkRFWukongOnlineStatus()) {
			return false;
		}

		if (mWukongStat.isIrIdInvalid()) {
			AlertToast.showAlert(this, getString(R.string.rf_wukong_no_match_remind));
			return false;
		}

		return true;
	}
/*  地址 设置 end*/


	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<>();

		// Both initDefaultSlaveInfo and a set rfWuKongDev are required, otherwise the empty list
		// is returned.
		if (initDefaultSlaveInfo() && rfWuKongDev != null) {
			RfWukongInfo tempInfo = null;
			RfWukongStat tempStat = null;
			// 能成功获取到privData
			if (slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
				tempInfo = (RfWukongInfo) slaveInfo.rfdev.dev_priv_data;
				tempStat = tempInfo.stat;
			}

			// A refresh without private data keeps the previous info and stat, so the screen shows
			// the last known state rather than going empty.
			mWukongInfo = tempInfo == null ? mWukongInfo : tempInfo;
			mWukongStat = tempStat == null ? mWukongStat : tempStat;

			// The list stays empty only when no stat has ever been obtained.
			if (mWukongStat == null) {
				/*** 当前状态为空则直接返回 */
				return items;
			}

			// led 设置
			buildLedeSetItem(items);
			// 如果支持遥控开关联动操作
			if (mWukongStat.support_ir_sync_ctrl) {
				buildIrCtrlSyncItem(items);
			}

			// 震动控制
			if (mWukongStat.support_shock_ctrl) {
				buildShockCtrlItem(items);
			}

			// 桌面快捷方式
			if (Config.getInstance().is_support_desk_short_cut) {
				items.add(obtainDeskShortcutItem());
				// The shortcut item, when present, closes the device-control group.
				items.get(items.size() - 1).setLastItem(true);
			}

			// 参数调整项
			buildParamAdjustItem(items);
			// 匹配类型
			buildMatchTypeItem(items);

			// 开关检测调整
			if (rfWuKongDev.isSupportOnoffCheck()) {
				buildOnoffAdjustItem(items);
			}

			// 方向调整项
			if (!mWukongStat.ir_one_way && rfWuKongDev.isSupportOrientation()) {
				// Orientation adjustment is offered only when IR is not one-way and the device
				// supports it.
				buildOritationAdjustItem(items);
			}

			// 地址设置项
			if (rfWuKongDev.isSupportAddrSet()) {
				buildPositionAdjust(items);
			}
			// Closes the adjustment group at whichever item came last; the list cannot be empty
			// here because the LED item is always added.
			items.get(items.size() - 1).setLastItem(true);

			// 设备信息
			buildDevInfoItem(items);
			// Marks the device-info item as the end of its group.
			items.get(items.size() - 1).setLastItem(true);
		}

		return items;
	}

	@Override
	protected void doSendCmd(int event, Object param, boolean bLongClick) {
		// Each handled case overwrites result with the library return code, which is then passed
		// to CLib.showRSErro.
		int result = -1;
		switch (event) {
			//设置地址
			case SF_ACTION_CHANGE_ADDR:
					// The address is stored on the stat before setAddr sends it for mHandle.
					mWukongStat.addr = (Byte) param;
					result = mWukongStat.setAddr(mHandle);
				break;

		//遥控联动同步
		case SF_ACTION_IR_SYNC:
			result = CLib.RfWukongSetAirIrSyncOnoff(mHandle, (Boolean) param);
			break;

		//震动控制
		case SF_ACTION_SHOCK_CTRL:
			result = CLib.RfWukongSetAirShockCtrlOnoff(mHandle, (Boolean) param);
			break;

			default:
				break;
			}

			CLib.showRSErro(RFWukongSmartSettingActivity.this, result);
		}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_AIRPLUG;
	}

	@Override
	protected boolean isAddCommItems() {
		return false;
	}
}
