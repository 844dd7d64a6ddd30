/*
 * Builds the settings list for the linked controller: an optional smart-thermostat switch, an
 * optional temperature-curve switch, then the shared reboot and desktop-shortcut items. Tapping an
 * item's body opens LinkonSmartTempActivity or LinkonTempcurveActivity. Flipping its switch edits
 * the cached AcTempCtrl or the first AcTempCurve and passes it to cmdHandler.onHappened with one
 * of the two action bytes, which doSendCmd matches before writing the object to the device through
 * CLib. udpInfo, acTempCtrl and temperCurves are reloaded from devInfo on each onProvideItems
 * call, and onResume forces a refresh.
 */
package com.galmevo.linkon;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;

/**
 * 联控器设置界面
 */
public class LinkonSettingActivity extends BaseSmartSettingsActivity {

	/** 设置温控 */
	private final byte ACT_COM_CTRL_SMART_TEMP = 1;
	/** 设置温度曲线 */
	private final byte ACT_COM_CTRL_TEMP_CURVE = 2;

	/**
	 * Curves reported by the device; only element 0 is read or written on this page.
	 */
	AcTempCurve temperCurves[];
	private AcTempCtrl acTempCtrl;
	private CommUdpInfo udpInfo;

	/**
	 * Set once the thermostat item has taken the section heading, so the curve item does not add a
	 * second one.
	 */
	private boolean isAddSmartControlTitle;

	@Override
	protected boolean isEplugDevInfoPageShowAllInfo() {
		return false;
	}

	@Override
	protected void obtainExtrasData(Bundle bundle) {
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		// With no device info or no UDP info, an empty list is returned and not even the common
		// items are shown.
		if (!initDefaultDevInfo() || null == devInfo.com_udp_info) {
			return items;
		}

		udpInfo = devInfo.com_udp_info;
		// 温度控制
		acTempCtrl = devInfo.com_udp_info.tac;
		temperCurves = udpInfo.temp_curve;
		// 部分设备不支持联控器温控设置
		if (acTempCtrl != null && udpInfo.is_support_public_utc_temp_ac_ctrl) {
			// The initial switch state is acTempCtrl.enable, and the description is built from its
			// range and mode by getSmartTempDesc.
			SmartSettingsItem<Boolean> smartTemperSetItem = SmartSettingsItem
					.buildProSingleChoiceItem(getString(R.string.smart_tempe),
							null, acTempCtrl.enable, getSmartTempDesc(acTempCtrl),
							new SmartSettingsItem.OnSelectedListener<String>() {
								@Override
								public void onSelected(View view, String oldData, String newData) {
									UIHelper.showSmartThermostat(mActivity,
											LinkonSmartTempActivity.class, mHandle);
								}
							}, new SmartSettingsItem.OnSelectedListener<Boolean>() {
								@Override
								public void onSelected(View view, Boolean oldData, Boolean newData) {
									// When permission code 2601 fails, nothing is sent and the
									// refresh redraws the switch from device state, undoing the
									// user's flip.
									if(!PermissionManager.checkPermission(2601)) {
										cmdHandler.doRefreshNow();
										return;
									}
									
									if (acTempCtrl != null) {
										// A zero minimum sends the user to the thermostat page
										// instead of toggling the switch directly.
										if (acTempCtrl.temp_min == 0) {
											UIHelper.showSmartThermostat(mActivity,
													LinkonSmartTempActivity.class, mHandle);
											return;
										} else {
											// The cached object is changed in place before
											// sending, so the list reflects the new state even
											// before the refresh returns.
											acTempCtrl.enable = newData;
											cmdHandler.onHappened(ACT_COM_CTRL_SMART_TEMP, acTempCtrl);
											cmdHandler.doRefreshNow();
										}
									}
								}
							});

			smartTemperSetItem.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
			// Marks this as the section's last row only when no curve row follows it.
			if(!isSupportTemperCurve()){
				smartTemperSetItem.setLastItem(true);
			}
			
			isAddSmartControlTitle = true;
			items.add(smartTemperSetItem);
		}

		// 温控设置-温度曲线
		if(isSupportTemperCurve()){
			SmartSettingsItem<Boolean> temperCurveItem = SmartSettingsItem.buildProSingleChoiceItem(
					getString(R.string.tempe_curve), null, getTempCurveEnable(temperCurves), "",
					new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View view, String oldData, String newData) {

							UIHelper.showTemperCurve(mActivity, mHandle, LinkonTempcurveActivity.class);
						}
					}, new SmartSettingsItem.OnSelectedListener<Boolean>() {
						@Override
						public void onSelected(View view, Boolean oldData, Boolean newData) {
							if(!PermissionManager.checkPermission(2601)){
								cmdHandler.doRefreshNow();
								return;
							}
							
							if (udpInfo != null) {
								// An absent or empty curve array, or a first curve with no points,
								// opens the curve editor instead of toggling.
								if (udpInfo.temp_curve == null || udpInfo.temp_curve.length <= 0
										|| udpInfo.temp_curve[0].curves == null
										|| udpInfo.temp_curve[0].curves.length <= 0) {
									UIHelper.showTemperCurve(mActivity, mHandle, LinkonTempcurveActivity.class);

									return;
								} else {
									AcTempCurve acTempCurve = udpInfo.temp_curve[0];
									acTempCurve.enable = newData;
									cmdHandler.onHappened(ACT_COM_CTRL_TEMP_CURVE, acTempCurve);
									cmdHandler.doRefreshNow();
								}
							}
						}
					});
			
			// Takes the heading only when the thermostat row was not added; the curve row always
			// ends the section.
			if(isAddSmartControlTitle == false){
				temperCurveItem.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
			}
			
			temperCurveItem.setLastItem(true);
			items.add(temperCurveItem);
		}

		// 公共设置

		SmartSettingsItem<String> rebootItem = obtainRebootItem();
		// Starts a separate device-control section, so the reboot row always carries its own
		// heading.
		rebootItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		items.add(rebootItem);

		SmartSettingsItem<String> deskShortCutItem = obtainDeskShortcutItem();
		items.add(deskShortCutItem);
		deskShortCutItem.setLastItem(true);

		return items;
	}

	/**
	 * 获取智能温控描述字符串
	 *
	 * @param acTempCtrl 温控详细信息
	 * @return 智能温控描述字符串
	 */
	private String getSmartTempDesc(AcTempCtrl acTempCtrl) {
		if (null == acTempCtrl										// 参数无效时
				|| !acTempCtrl.enable									// 开关禁用时
				|| "en".equals(language)) {								// 英文环境下不显示
			return "";
		}

		// Example: mode 1 with a 23 to 26 range gives "23-26" plus the unit string, a space and
		// the cold label; equal limits of 24 give just "24" plus the unit and label.
		String modeStr = getString(getStringIdByMode(acTempCtrl.mode));
		int minTemp = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_min);
		int maxTemp = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_max);
		// A non-positive display value on either end yields an empty description.
		if (minTemp <= 0 || maxTemp <= 0) {
			return "";
		} else if (minTemp == maxTemp) {
			return maxTemp + MyUtils.getTempUintString(getApplicationContext()) + " " + modeStr;
		} else {
			return minTemp + "-" + maxTemp + MyUtils.getTempUintString(getApplicationContext()) + " " + modeStr;
		}
	}

	/**
	 * 获取工作模式对应 string 的资源 id
	 *
	 * @param tac_mode 工作模式
	 * @return string 资源 id
	 */
	public static int getStringIdByMode(byte tac_mode) {
		// Mode 0 maps to the heat label and 1 to cold; any other value falls back to heat.
		int id = R.string.eq_air_btn_hot;
		switch (tac_mode) {
			case 0:
				id = R.string.eq_air_btn_hot;
				break;
			case 1:
				id = R.string.eq_air_btn_cold;
				break;
			default:
				break;
		}
		return id;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every return to the page, including after the thermostat or curve editors
		// close.
		cmdHandler.doRefreshNow();
	}

	@Override
	protected void doSendCmd(int action, Object sendData, boolean need_confirm) {
		// The base class runs first; this method then handles only the two action bytes defined
		// here and ignores others.
		super.doSendCmd(action, sendData, need_confirm);
		int ret = 0;
		switch (action) {
			case ACT_COM_CTRL_TEMP_CURVE:
				AcTempCurve acTempCurve = (AcTempCurve) sendData;
				ret = CLib.ClCommSetTempCurv(mHandle, acTempCurve);
				// A non-zero return from CLib is shown as an error; a zero result shows nothing
				// here.
				if (ret != 0) CLib.showRSErro(getBaseContext(), ret);
				break;
			case ACT_COM_CTRL_SMART_TEMP:
				AcTempCtrl acTempCtrl = (AcTempCtrl) sendData;
				ret = CLib.ClCommSetTempCtrl(mHandle, acTempCtrl);
				if (ret != 0) CLib.showRSErro(getBaseContext(), ret);
				break;
			default:
				break;
		}
	}

	@Override
	protected void CallbackHandler(int action, int handle, int errid) {
		super.CallbackHandler(action, handle, errid);

		switch (action) {
			// On this callback action the user sees a failure toast and the data is re-fetched so
			// the list reverts to device state.
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
		}
	}

	private boolean getTempCurveEnable(AcTempCurve[] curves) {
		// Only the first curve's flag counts; a null or empty array reads as disabled.
		if (null != curves && curves.length >= 1) {
			return curves[0].enable;
		}

		return false;
	}

	private boolean isSupportTemperCurve() {
		return udpInfo != null && udpInfo.is_support_utc_temp_curve;
	}

	@Override
	protected UIType obtainUIType() {
		return null;
	}
}
