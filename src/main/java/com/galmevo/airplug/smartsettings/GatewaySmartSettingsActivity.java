/*
 * Builds the settings list for an RF gateway and carries out the actions its rows trigger.
 * onProvideItems fills three titled groups: security and alarm, device control, and network
 * parameters. Each row is built only when a capability flag, a firmware version or a config flag
 * allows it. Row listeners either open another page with the device handle in a Bundle, show a
 * dialog that calls CLib directly, or pass a toggle to cmdHandler.onHappened, which reaches
 * doSendCmd. onProvideItems must run first, because initDefaultDevInfo and the mRfDevGwInfo
 * assignment set the state that the builders read.
 */
package com.galmevo.airplug.smartsettings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.DevConfigBackupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.common.CommRingHelper;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.ifanbox.ModelSelectActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.RFGWConfigManagerActivity;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.galmevo.rf.RFGWNetworkSettingsActivity;
import com.galmevo.rf.RFGWOutsideSettingActivity;
import com.galmevo.rf.RFGWVaseTabLedActivity;
import com.galmevo.rf.RFGWWiFiManageActivity;

import java.util.ArrayList;

/**
 * 智能网关设置界面.
 */
public class GatewaySmartSettingsActivity extends BaseSmartSettingsActivity {

	/**
	 * Minimum firmware version for the clear-all-sub-devices row. It is passed to
	 * SlaveStatInfo.isUpperVersion together with the gateway's reported softVersion.
	 */
	private final String SUPPORT_CLEAR_VERSION = "1.0.26";
	/**
	 * Minimum firmware version for the WiFi compatibility row, checked the same way as the
	 * clear-all version.
	 */
	private final String SUPPORT_COMPAT_VERSION = "1.0.28";
	/**
	 * Command ids passed to cmdHandler.onHappened and matched in doSendCmd after the base class
	 * has handled the id.
	 */
	private static final int CMD_GW_WIFI_RELAY = 1;
	private static final int CMD_GW_WIFI_HOTPOTS = 2;
	private static final int CMD_GW_SMART_DEFENCE = 3;
	private static final int CMD_GW_LINK_ALARM = 4;

	/**
	 * Values written into CommApConfig.enable when the hotspot command is sent.
	 */
	private static final byte ACT_DISABLE = 0;
	private static final byte ACT_ENABLE = 1;

	/**
	 * Gateway details taken from devInfo.com_udp_info.device_info in onProvideItems. It is only
	 * reassigned when device_info is non-null, so otherwise it keeps its previous value or stays
	 * null. The builders treat null as "not supported".
	 */
	private RFDevGwInfo mRfDevGwInfo = null;
	/**
	 * Tracks whether the group being built already has its header row. onProvideItems resets it
	 * before each group.
	 */
	private boolean addTitle = false;

	/**
	 * Click listener that also receives its dialog after creation. The dialog is built from a view
	 * that needs the listener first, so setDialog must be called before any click can reach
	 * onClick.
	 */
	private interface AlertDialogInterface extends View.OnClickListener{
		void setDialog(CustomSlidDialog dialog);
	}

	@Override
	protected void initUIParams(){
		// Hides the base title bar for this screen.
		setTitleVisibility(false);
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected boolean isEplugDevInfoPageShowAllInfo() {
		return false;
	}

	@Override
	protected void obtainExtrasData(Bundle extra_data) {
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_GATEWAY;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		// Rows are appended in display order. Each group's first row carries the header, and its
		// last row is flagged with setLastItem.
		ArrayList<SmartSettingsItem> items = new ArrayList<>();

		// An empty list is returned when initDefaultDevInfo fails, because the builders below
		// dereference devInfo.
		if (!initDefaultDevInfo()) {
			// 句柄无效, 不需要创建item
			return items;
		}

		// The cast assumes device_info is an RFDevGwInfo; any other runtime type throws
		// ClassCastException here.
		if(devInfo.com_udp_info!= null && devInfo.com_udp_info.device_info != null) {
			mRfDevGwInfo = (RFDevGwInfo) devInfo.com_udp_info.device_info;
		}

		// 安防与报警相关
		addTitle = false;
		SmartSettingsItem linkageItem = null;
		// 智能安防
		if ((linkageItem = buildSmartDefenceItem()) != null) {
			linkageItem.setTitleMsg(getString(R.string.gw_vase_defence_alarm), null, true, false, null);
			addTitle = true;
			items.add(linkageItem);
		}

		// 消息推送Item
		if ((linkageItem = buildHpGwPushAlarmItem()) != null) {
			if (!addTitle) {
				linkageItem.setTitleMsg(getString(R.string.gw_vase_defence_alarm), null, true, false, null);
				addTitle = true;
			}
			items.add(linkageItem);
		}

		// 网关联动报警
		if ((linkageItem = buildLinkAlarm()) != null) {
			if (!addTitle) {
				linkageItem.setTitleMsg(getString(R.string.gw_vase_defence_alarm),
						null, true, false, null);
				addTitle = true;
			}
			items.add(linkageItem);
		}

		// Marks the group's last row only if the group added something. When addTitle is still
		// false, no row from this group exists, so an earlier row is left untouched.
		if (!items.isEmpty() && addTitle) {
			items.get(items.size() - 1).setLastItem(true);
		}

		addTitle = false;
		// 尝试创建VASE RGB LED灯设置开关
		if ((linkageItem = buildHpGwLedControlItem()) != null) {
			linkageItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			items.add(linkageItem);
			addTitle = true;
		}

		// WIFI信息管理
		if ((linkageItem = buildWiFiManagerItem()) != null) {
			if (!addTitle) {
				linkageItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
				addTitle = true;
			}
			items.add(linkageItem);
		}

		// wifi 热点设置
		if ((linkageItem = buildWiFiHotItem()) != null) {
			if (!addTitle) {
				linkageItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
				addTitle = true;
			}
			items.add(linkageItem);
		}

		// Read once and shared by the compat and clear-all builders. When it is null, neither row
		// is shown.
		SlaveStatInfo sinfo = CLib.clLookupSlaveStatInfo(mHandle);

		// wifi 兼容性设置
		if ((linkageItem = buildCompatItem(sinfo)) != null) {
			if (!addTitle) {
				linkageItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
				addTitle = true;
			}
			items.add(linkageItem);
		}

		//信道设置
		if ((linkageItem = buildChannelItem()) != null) {
			if (!addTitle) {
				linkageItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
				addTitle = true;
			}
			items.add(linkageItem);
		}

		// 删除网关绑定的全部子设备
		if ((linkageItem = buildClearDeviceItem(sinfo)) != null) {
			if (!addTitle) {
				linkageItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
				addTitle = true;
			}
			items.add(linkageItem);
		}

		// 配置备份
		if ((linkageItem = buildConfigBackup()) != null) {
			if (!addTitle) {
				linkageItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
				addTitle = true;
			}
			items.add(linkageItem);
		}

		// 设备重启
		items.add(obtainRebootItem());
		addTitle = true;

		if (!items.isEmpty() && addTitle) {
			items.get(items.size() - 1).setLastItem(true);
		}

		addTitle = false;
		SmartSettingsItem item = null;

		// 路由模式
		if ((item = buildModleItem()) != null) {
			item.setTitleMsg(getString(R.string.rf_gw_s4_network_params),
					null, true, false, null);
			addTitle = true;
			items.add(item);
		}

		// 设置服务器地址
		if ((item = obtainServerAddressItem()) != null) {
			if (!addTitle) {
				item.setTitleMsg(getString(R.string.rf_gw_s4_network_params),
						null, true, false, null);
				addTitle = true;
			}
			items.add(item);
		}

		// 配置外网信息
		if ((item = buildWanItem()) != null) {
			if (!addTitle) {
				item.setTitleMsg(getString(R.string.rf_gw_s4_network_params),
						null, true, false, null);
				addTitle = true;
			}
			items.add(item);
		}

		// 配置Dhcp信息
		if ((item = buildDhcpItem()) != null) {
			if (!addTitle) {
				item.setTitleMsg(getString(R.string.rf_gw_s4_network_params),
						null, true, false, null);
				addTitle = true;
			}
			items.add(item);
		}

		if (!items.isEmpty() && addTitle) {
			items.get(items.size() - 1).setLastItem(true);
		}

		return items;
	}

	/**
	 * 构建VASE LED灯设置界面.
	 *
	 * @return {@link SmartSettingsItem}.
	 */
	private SmartSettingsItem buildHpGwLedControlItem() {
		// The LED row uses the same gate as the push-alarm row: gateway info present, hpinfo
		// non-null and support_hpinfo set.
		if(mRfDevGwInfo == null || mRfDevGwInfo.hpinfo == null || !mRfDevGwInfo.support_hpinfo) {
			return null;
		}
		return SmartSettingsItem.buildRightMoreItem(getString(R.string.gw_vase_led_control), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View v, String oldValue, String newValue) {
				// Without permission 1001 the page is not opened; cmdHandler.doRefreshNow is
				// called instead.
				if (!PermissionManager.checkPermission(1001)) {
					cmdHandler.doRefreshNow();
				} else {
					Intent intent = new Intent(mActivity, RFGWVaseTabLedActivity.class);
					intent.putExtra("handle", mHandle);
					mActivity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * VASE 网关安防消息推送设置界面.
	 *
	 */
	private SmartSettingsItem buildHpGwPushAlarmItem(){
		if(mRfDevGwInfo == null || mRfDevGwInfo.hpinfo == null || !mRfDevGwInfo.support_hpinfo) {
			return null;
		}
		return SmartSettingsItem.buildRightMoreItem(	getString(R.string.gw_vase_alarm_setting),
				null, null, new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String oldValue, String newValue) {
						// Opens the alarm push dialog for this device handle and adds no page of
						// its own.
						UIHelper.showVaseGwAlarmDialog(mActivity, mHandle);
					}
				});
	}


	// 构造 路由器模式 item
	private SmartSettingsItem buildModleItem(){
		// The label shows the routing text only when ap_mode equals TYPE_AP_MODE_ROUTING; any
		// other value shows the transparent-mode text.
		if(devInfo.com_udp_info.is_support_ap_mode){
			int ap_mode = devInfo.com_udp_info.ap_mode;
			String mode_msg = null;
			if (ap_mode == ModelSelectActivity.TYPE_AP_MODE_ROUTING){
				mode_msg = getString(R.string.ifanbox_model_routing);
			} else {
				mode_msg = getString(R.string.ifanbox_model_transtant);
			}
			return SmartSettingsItem.buildRightMoreItem(
					getString(R.string.ifanbox_menu_change_model),
					null, mode_msg, new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String oldValue, String newValue) {
							Bundle bd = new Bundle();
							bd.putInt("handle", mHandle);
							UIHelper.showPage(GatewaySmartSettingsActivity.this, ModelSelectActivity.class, bd);
						}
					});
		}
		return null;
	}

	// 构造 外网参数配置内容
	private SmartSettingsItem buildWanItem() {
		if (devInfo.com_udp_info != null
				&& devInfo.com_udp_info.is_support_wan_config) {
			return SmartSettingsItem.buildRightMoreItem(
					getString(R.string.rf_gw_s4_outside_setting), null, null,
					new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String oldValue, String newValue) {

							// wan_config is read at click time, not at build time, so it reflects
							// the device data current at the tap. One config entry opens the
							// network page with show type 1 when wan_phy_type is 1 and type 2
							// otherwise. Two entries open the outside-settings page. A null config
							// or any other length does nothing.
							CommWanConfig wan_config = devInfo.com_udp_info.wan_config;
							if (wan_config != null && wan_config.config != null && wan_config.config.length == 1) {
								Bundle bd = new Bundle();
								bd.putInt("handle", mHandle);
								if (wan_config.config[0].wan_phy_type == 1) {
									// wan口为以太网
									bd.putInt("ActivityShowType", 1);
								} else {
									// wan口为wifi
									bd.putInt("ActivityShowType", 2);
								}
								UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWNetworkSettingsActivity.class, bd);
							} else if (wan_config != null && wan_config.config != null && wan_config.config.length == 2) {
								Bundle bd = new Bundle();
								bd.putInt("handle", mHandle);
								UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWOutsideSettingActivity.class, bd);
							}
						}
					});
		}
		return null;
	}

	// 构造 内网参数配置内容
	private SmartSettingsItem buildDhcpItem() {

		if (devInfo.com_udp_info != null
				&& devInfo.com_udp_info.is_support_dhcp_server) {
			return SmartSettingsItem.buildRightMoreItem(
					getString(R.string.rf_gw_s4_inside_setting), null, null,
					new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String oldValue, String newValue) {
							Bundle bd = new Bundle();
							bd.putInt("handle", mHandle);
							// Show type 3 selects the DHCP view of the same page that the
							// single-WAN case opens with types 1 and 2.
							bd.putInt("ActivityShowType", 3);
							UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWNetworkSettingsActivity.class, bd);
						}
					});
		}
		return null;
	}

	// 构造 wifi 热点设置内容
	private SmartSettingsItem buildWiFiHotItem() {
		if (devInfo.com_udp_info != null
				&& devInfo.com_udp_info.is_support_ap_config
				&& devInfo.com_udp_info.ap_config != null) {
			// The row is built only when ap_config is non-null, and tapping it opens the hotspot
			// page with the handle.
			boolean checked = false;
			if (devInfo.com_udp_info.ap_config.enable == 1) {
				checked = true;
			}
			return SmartSettingsItem.buildRightMoreItem(
					getString(R.string.rf_gw_s4_ap_config), null, null,
					new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String oldValue, String newValue) {
							Bundle bd = new Bundle();
							bd.putInt("handle", mHandle);
							UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWHotPotsSettingActivity.class, bd);
						}
					});
		}
		return null;
	}

	// 构造wifi管理
	private SmartSettingsItem buildWiFiManagerItem() {
		// Shown only when the gateway reports WiFi state support.
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.is_support_dev_wifi_state) {
			return SmartSettingsItem.buildRightMoreItem(
					getString(R.string.rf_gw_s3_wifi_management),
					null, null, new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String oldValue, String newValue) {
							Bundle bd = new Bundle();
							bd.putInt("handle", mHandle);
							UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWWiFiManageActivity.class, bd);
						}
					});
		}
		return null;
	}

	// 网关wifi 适配模式
	private SmartSettingsItem buildCompatItem(final SlaveStatInfo sinfo) {
		// Hidden when the slave info is missing or the version check against
		// SUPPORT_COMPAT_VERSION fails.
		if (sinfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_COMPAT_VERSION, sinfo.softVersion)) {
			return SmartSettingsItem.buildRightMoreItem(
					getString(R.string.rf_gw_compat),
					null, null, new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String oldValue, String newValue) {
							// Gateway info is fetched again on tap. A null result is reported as
							// device offline instead of opening the mode chooser.
							RFDevGwInfo gwinfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
							if (gwinfo != null) {
								buildModeAlert(gwinfo.commpat, gwinfo.channel);
							} else {
								AlertToast.showAlert(GatewaySmartSettingsActivity.this,
										getString(R.string.sys_dev_offline));
							}
						}
					});
		}
		return null;
	}

	// 网关wifi信道设置 
	private SmartSettingsItem buildChannelItem() {
		// The channel row exists only when ConfigUtils.is_expo is set; otherwise no row is
		// returned.
		return (ConfigUtils.is_expo) ?
				SmartSettingsItem.buildRightMoreItem(
						getString(R.string.rf_gw_channel_switch),
						null, null, new SmartSettingsItem.OnSelectedListener<String>() {
							@Override
							public void onSelected(View v, String oldValue, String newValue) {
								RFDevGwInfo gwinfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
								if (gwinfo != null) {
									// The current commpat value is passed as the mode, so changing
									// the channel resends the existing mode alongside the new
									// channel.
									buildChannelAlert(gwinfo.commpat);
								} else {
									AlertToast.showAlert(GatewaySmartSettingsActivity.this,
											getString(R.string.sys_dev_offline));
								}
							}
						}) : null;
	}

	// 构造清空设备item
	private SmartSettingsItem buildClearDeviceItem(final SlaveStatInfo sinfo) {
		// Version-gated the same way as the compat row, but against SUPPORT_CLEAR_VERSION.
		if (sinfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, sinfo.softVersion)) {
			return SmartSettingsItem.buildRightMoreItem(
					getString(R.string.rf_gw_delete_all),
					null, null, new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String oldValue, String newValue) {
							// The formatted serial number becomes the confirmation dialog's title.
							showDeleteAllSlaveDialog(MyUtils.formatSnShow(devInfo.sn));
						}
					});
		}
		return null;
	}


	// 构造配置备份item
	private SmartSettingsItem buildConfigBackup() {
		DevConfigBackupInfo backup_info = devInfo.com_udp_info.dev_conf_backup;
		// Backup is offered when either backup type 0 or type 1 is reported as supported.
		if (backup_info != null && (backup_info.isSupport((byte) 0) || backup_info.isSupport((byte) 1))) {
			return SmartSettingsItem.buildRightMoreItem(
				getString(R.string.rf_gw_s3_wifi_config_backup),
				null, null, new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String oldValue, String newValue) {
						// On a failed permission check this listener simply returns, without the
						// refresh that other rows call.
						if (!PermissionManager.checkPermission(1001)) {
							return;
						}
							Bundle bd = new Bundle();
							bd.putInt("handle", mHandle);
							UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWConfigManagerActivity.class, bd);
					}
				});
		}
		else {
			return null;
		}
	}

	// 构造智能安防设置开关
	private SmartSettingsItem buildSmartDefenceItem(){
		if (isSupportSmartDefence()) {

			// The switch starts on only when LAN user management is supported, lum_info exists and
			// it is enabled; every other case yields false.
			boolean open_status = devInfo.com_udp_info != null && devInfo.com_udp_info.support_lanusers_manage && devInfo.com_udp_info.lum_info != null
					? devInfo.com_udp_info.lum_info.enable : false;
			return SmartSettingsItem.buildSingleChoiceItem(
					getString(R.string.linage_intelligent_safety),
					getString(R.string.linage_intelligent_safety_desc_item),
					open_status,
					new SmartSettingsItem.OnSelectedListener<Boolean>() {
						@Override
						public void onSelected(View v, Boolean oldValue, Boolean newValue) {
							// A denied permission triggers a refresh instead of sending the
							// toggle.
							if (!PermissionManager.checkPermission(1001)) {
								cmdHandler.doRefreshNow();
								return;
							}

							// The new switch value travels through cmdHandler and ends in
							// doSendCmd under CMD_GW_SMART_DEFENCE.
							cmdHandler.onHappened(CMD_GW_SMART_DEFENCE, newValue);
						}
					});
		}

		return null;
	}

	private SmartSettingsItem buildLinkAlarm() {
		SmartSettingsItem item = null;
		// The row appears only when the gateway marks the linkage alarm as valid, and it starts
		// from union_alarm_onoff.
		if (mRfDevGwInfo != null && mRfDevGwInfo.union_alarm_valid) {
			boolean checked = false;
			checked = mRfDevGwInfo.union_alarm_onoff;
			item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.rf_gw_linkalarm),
					null, checked, new SmartSettingsItem.OnSelectedListener <Boolean>() {
						@Override
						public void onSelected(View v, Boolean oldValue, Boolean newValue) {
							if (!PermissionManager.checkPermission(1001)) {
								cmdHandler.doRefreshNow();
								return;
							}
							cmdHandler.onHappened(CMD_GW_LINK_ALARM, newValue);
						}
					});
		}
		return item;
	}

	// 是否支持智能安防
	private boolean isSupportSmartDefence() {
		// All six conditions must hold: gateway type, linkage enabled, current user is creator of
		// the current community, and the device reports LAN user management.
		return RFGWS3Dev.isRFGWS3Dev(devInfo)
				&& ConfigUtils.is_support_linkage
				&& LinkageCommunityUtils.isCreatorInCurCommunity()
				&& devInfo != null
				&& devInfo.com_udp_info != null
				&& devInfo.com_udp_info.support_lanusers_manage;
	}

	@Override
	protected void CallbackOtherHandler(int arg1) {
		// Shows a centered toast for the two codes handled here; any other code is ignored.
		switch (arg1) {
			case 1243:
				AlertToast.showAlertCenter(mActivity, getString(R.string.rf_gw_s4_transtant_tips));
				break;
			case 1244:
				AlertToast.showAlertCenter(mActivity, getString(R.string.rf_gw_s4_ac_control_tips));
				break;
		}

	}

	@Override
	protected void doSendCmd(int id, Object value, boolean needwait) {
		// The base class handles its own ids first, and only this screen's ids are matched below.
		super.doSendCmd(id, value, needwait);
		switch (id) {
		case CMD_GW_WIFI_RELAY:
			if(devInfo != null && devInfo.com_udp_info != null){
				// The relay is set to the opposite of the current repeat_onoff; the passed value
				// is not used. A non-zero return is shown as an error.
				int ret = CLib.ClSetRelayOnoff(mHandle, !devInfo.com_udp_info.repeat_onoff);
				if (0 != ret) {
					CLib.showRSErro(getBaseContext(), ret);
				}
			}
			break;

		case CMD_GW_WIFI_HOTPOTS:
			if(devInfo != null && devInfo.com_udp_info != null){
				int ret;
				CommApConfig apinfo = devInfo.com_udp_info.ap_config;
				// Mutates the ap_config object held in devInfo, then sends it. A non-Boolean value
				// disables the hotspot.
				apinfo.enable = (value instanceof Boolean)
						? ((Boolean) value ? ACT_ENABLE : ACT_DISABLE)
						: ACT_DISABLE;
				ret = CLib.ClSetApConfig(mHandle, apinfo);
				if (0 != ret) {
					CLib.showRSErro(getBaseContext(), ret);
				}
			}
			break;

		case CMD_GW_SMART_DEFENCE:
			// true maps to action 1, and false or any non-Boolean to 0. The return code is only
			// logged, not shown to the user.
			int action = (value instanceof Boolean) && (boolean) value ? 1 : 0;
			int ret = CLib.ClLanuserCtrl(mHandle, (byte) 1, action);
			Log.Activity.d("ClLanuserCtrl ret:" + ret + " ,action : " + action);
			break;

		case CMD_GW_LINK_ALARM:
			boolean onOff = (value instanceof Boolean) && (boolean) value;
			// Same mapping for the linkage alarm: only Boolean true turns it on, and the result is
			// only logged.
			ret = CLib.ClRfGwUnioAlarmOnoff(mHandle, onOff);
			Log.Activity.d("ClRfGwUnioAlarmOnoff ret: " + ret + ", onoff:" + onOff);
			break;
		}
	}

	// 构造信道alert界面
	private void buildChannelAlert(final byte mode) {
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setTitle(getString(R.string.rf_gw_channel_switch));
		// Numeric input type, parsed below and checked against the range named in the hint.
		dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");
		dialog.setPositiveButton(getResources().getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = dialog.getEditView().getEditableText().toString();
				//判断
				if (TextUtils.isEmpty(content)) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_no_input));
					return ;
				}
				// Text that does not parse as an int, such as a value above Integer.MAX_VALUE,
				// becomes -1 and is rejected. The accepted range is 1 to 127, so "77" is sent and
				// "0" or "128" is refused.
				int result;
				try {
					result = Integer.parseInt(content);
				} catch (NumberFormatException e) {
					result = -1;
				}
				if (result > 127 || result <= 0) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_support));
					return ;
				}
				// Sends the existing mode together with the new channel; the byte cast is lossless
				// because the value is at most 127.
				int ret = CLib.ClRFGWModeSet(mHandle, mode, (byte) result);
				if (0 == ret) {
					AlertToast.showAlert(getBaseContext(),
							getResources().getString(R.string.common_success));
				} else {
					CLib.showRSErro(getBaseContext(), ret);
				}
				// The dialog closes only after a send attempt; empty or out-of-range input returns
				// early and leaves it open for correction.
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 构造模式选择alert
	private void buildModeAlert(final byte mode, final byte channel) {
		AlertDialogInterface listener = new AlertDialogInterface() {
			private CustomSlidDialog alertDialog;
			@Override
			public void onClick(View v) {
				// The dialog closes before the permission check, so it disappears even when the
				// command is not sent.
				alertDialog.dismiss();
				if (!PermissionManager.checkPermission(1001)) {
					return;
				}
				byte cmd = 0;
				// Maps the tapped view to a mode: txtv_alert_mode gives 0, txtv_alert_mode_1 gives
				// 1, and any other id gives 2. The toast appears before the call, and the call's
				// return value is not checked.
				final int id = v.getId();
				if (id == R.id.txtv_alert_mode) {
					cmd = 0;
					AlertToast.showAlert(getApplicationContext(),
							getString(R.string.rf_gw_compat_def));
				} else if (id == R.id.txtv_alert_mode_1) {
					cmd = 1;
					AlertToast.showAlert(getApplicationContext(),
							getString(R.string.rf_gw_compat_level) + "1");
				} else {
					cmd = 2;
					AlertToast.showAlert(getApplicationContext(),
							getString(R.string.rf_gw_compat_level) + "2");
				}
				CLib.ClRFGWModeSet(mHandle, cmd, channel);
			}
			@Override
			public void setDialog(CustomSlidDialog dialog) {
				this.alertDialog = dialog;
			}
		};
		// The order matters: listener, then view, then dialog, then setDialog, since each step
		// needs the one before it.
		View vue = buildView(listener, mode);
		CustomSlidDialog dialog = CustomSlidDialog
				.viewDialog(
						GatewaySmartSettingsActivity.this,
						vue,
						ScreenUtil.dp2px(GatewaySmartSettingsActivity.this, 96));
		listener.setDialog(dialog);
		dialog.show();
	}

	// 构造alertview
	@SuppressLint("InflateParams")
	private View buildView(View.OnClickListener listener, byte mode) {
		// Inflated without a parent because the view is handed to a dialog.
		final View vue = this.getLayoutInflater().inflate(R.layout.alert_mode_choose, null);
		final TextView mode_0 = (TextView) vue.findViewById(R.id.txtv_alert_mode);
		final TextView mode_1 = (TextView) vue.findViewById(R.id.txtv_alert_mode_1);
		final TextView mode_2 = (TextView) vue.findViewById(R.id.txtv_alert_mode_2);
		// Each option gets its own call to the background builder; the drawable reacts to the
		// view's selected state.
		mode_0.setBackgroundDrawable(buildBackgroudDrawable());
		mode_1.setBackgroundDrawable(buildBackgroudDrawable());
		mode_2.setBackgroundDrawable(buildBackgroudDrawable());
		mode_1.setText(getString(R.string.rf_gw_compat_level) + "1");
		mode_2.setText(getString(R.string.rf_gw_compat_level) + "2");
		// Preselects the current mode: 0 and 1 select their own rows, and any other value selects
		// the level-2 row.
		if (mode == 0) {
			mode_0.setSelected(true);
		} else if (mode == 1) {
			mode_1.setSelected(true);
		} else {
			mode_2.setSelected(true);
		}
		mode_0.setOnClickListener(listener);
		mode_1.setOnClickListener(listener);
		mode_2.setOnClickListener(listener);
		return vue;
	}

	// 构造背景
	private Drawable buildBackgroudDrawable() {
		// Both shapes use an 8 dp corner radius and a stroke width of 1, with fill and stroke in
		// the same color: gray for one state, the main color for the other.
		int radio = ScreenUtil.dp2px(getBaseContext(), 8);
		int color_high = getResources().getColor(R.color.gate_gray);
		int color_low = getResources().getColor(R.color.main_color);
		GradientDrawable high = ViewUtils.buildShapeStrokeDrawable(color_high, color_high, 1, radio);
		GradientDrawable low = ViewUtils.buildShapeStrokeDrawable(color_low, color_low, 1, radio);
		return ViewUtils.buildStateListDrawable(null, low, low, high);
	}

	private void showDeleteAllSlaveDialog(String name) {
		final Resources res = getResources();
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
		dialog.setTitle(name);
		dialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!PermissionManager.checkPermission(1001)) {
					return;
				}
				// ret starts non-zero, so a null devInfo goes to the error branch and is reported
				// through showRSErro.
				int ret = 4;
				if (devInfo != null) {
					ret = RFDevGwInfo.RFGWDevDelAll(devInfo);
				}
				// After a successful delete, the device's local history and ring entries are also
				// removed before the success toast.
				if (0 == ret) {
					// 删除该设备的所有历史记录
					HistoryRecordAgent.getInstance()
						.deleteLocalHistory(GatewaySmartSettingsActivity.this, devInfo, false);
					//删除设备的所有闹铃
					CommRingHelper.getHelper(GatewaySmartSettingsActivity.this).removeRingItem(devInfo, false);
					AlertToast.showAlert(getBaseContext(),
							res.getString(R.string.common_success));
				} else {
					CLib.showRSErro(getBaseContext(), ret);
				}
			}
		});
		dialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Colors and backgrounds for the right (confirm) and left (cancel) buttons are set before
		// show.
		dialog.setPositiveButtonTextColor(getResources().getColorStateList(
				R.color.selector_text_black_to_white));
		dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
		dialog.setNegativeButtonTextColor(getResources().getColorStateList(
				R.color.selector_text_gray_or_dark));
		dialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
		dialog.show();
	}
}
